package com.zenbefen.android.factory.util;

/**
 * The actions of a detail page's footer.
 */
public interface MixBottomLayoutListener {
    void onShareAction();

    void onFavorAction();

    void onCommentAction();

    void goCommentList();

    void onDownloadPicAction();

    /**
     * isChecked is the new state of the danmu switch.
     */
    void onDanmuAction(boolean isChecked);
}
