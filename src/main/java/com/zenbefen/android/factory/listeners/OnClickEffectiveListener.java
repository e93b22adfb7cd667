package com.zenbefen.android.factory.listeners;

import android.view.View;

import com.zenbefen.android.factory.dialog.OnLazyClickListener;

/**
 * A click listener that drops repeated taps (see OnLazyClickListener).
 */
public abstract class OnClickEffectiveListener extends OnLazyClickListener {

    @Override
    public void onClickView(View v) {
        // Only taps that OnLazyClickListener lets through get here, and they go on to
        // onClickEffective.
        onClickEffective(v);
    }

    public abstract void onClickEffective(View v);
}
