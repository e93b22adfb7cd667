/*
 * Base dialog that builds itself inside its constructor. init runs initFirst, applies the layout
 * id from setContentView if it is positive, and turns off closing on an outside touch. It then
 * calls initView, initData, initListener and initOther in that order. Because the hooks run during
 * construction, subclass field initialisers have not yet run when the hooks are called.
 */
package com.zenbefen.android.factory.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class BaseDialog extends Dialog {
    protected View root_view;
    protected Handler mHandle = new Handler(Looper.getMainLooper());
    protected Context mContext;

    /**
     * This constructor uses theme 0 and leaves mContext null.
     */
    public BaseDialog(Context context) {
        super(context, 0);
        init();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        initFirst();//比如进度条dialog等就需要在这里设置setContentView
        if (setContentView() > 0) {
            super.setContentView(setContentView());
        }
        setCanceledOnTouchOutside(false);
        initView();//需要在外面提供rootview的就在这里提前赋值
        initData();
        initListener();
        initOther();
    }

    //先得初始化其他的比如一些需要在setcontenview之前需要设置的
    protected abstract void initFirst();

    //setContentView的资源
    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initOther();
}
