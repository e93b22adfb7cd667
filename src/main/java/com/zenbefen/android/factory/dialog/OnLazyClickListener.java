/*
 * Debounces clicks: onClick calls onClickView only if at least 500 ms have passed since the last
 * forwarded click. With clicks at 0, 300 and 600 ms, the first and third are forwarded.
 */
package com.zenbefen.android.factory.dialog;

import android.view.View;

public abstract class OnLazyClickListener implements View.OnClickListener {
    // 上次处理点击的时间
    private long timestamp = 0L;

    @Override
    public void onClick(View v) {
        // 在方法内获取当前系统时间
        long currentTime = System.currentTimeMillis();

        if (currentTime - timestamp >= 500) {
            timestamp = currentTime;
            //间隔500毫秒才处理点击事件
            onClickView(v);
        }

    }

    public abstract void onClickView(View v);
}
