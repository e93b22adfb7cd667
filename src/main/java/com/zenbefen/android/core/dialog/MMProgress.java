package com.zenbefen.android.core.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A waiting dialog: a spinner and a message.
 */
public class MMProgress {

    /**
     * Untitled and indeterminate; cancelable decides whether the back key dismisses it.
     */
    public static Dialog showProgress(Context context, String msg, boolean cancelable) {
        return ProgressDialog.show(context, null, msg, true, cancelable);
    }
}
