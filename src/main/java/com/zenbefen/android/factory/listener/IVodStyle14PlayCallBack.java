package com.zenbefen.android.factory.listener;

import com.zenbefen.android.factory.bean.VodBean;

/**
 * Told which video of the VOD detail list was tapped.
 */
public interface IVodStyle14PlayCallBack {
    void playCallBack(VodBean bean);
}
