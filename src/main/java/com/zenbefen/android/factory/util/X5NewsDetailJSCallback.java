/*
 * Declares native actions a news page can trigger to open images, audio or video.
 */
package com.zenbefen.android.factory.util;

public interface X5NewsDetailJSCallback {
    public void openImageUrl(String url);//打开一条图片

    public void openImageUrls(String urls);//打开多条图片

    public void openAudioUrl(String url);//打开音频

    public void openVideoUrl(String url);//打开视频
}
