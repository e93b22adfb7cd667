package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.factory.modshakestyle4.R;

import java.util.Random;

public
class ModShakeStyle4FlowerView
        extends View
{
    Bitmap mFlowers = null;// 花瓣的位图
    MyFlower[] flowers = new MyFlower[50];
    Random random = new Random();
    Paint paint = new Paint();
    int mW = 480, mH = 800;
    float density = 0f;
    boolean isAdd = true;

    public
    ModShakeStyle4FlowerView(Context context) {
        super(context);
    }

    public
    ModShakeStyle4FlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public
    ModShakeStyle4FlowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public
    void setWH(int pW, int pH, float density) {
        mW = pW;
        mH = pH;
        this.density = density;
    }

    /**
     * 花瓣
     */
    class MyFlower {
        int x, y, speed,delay;
        /**
         * 初始化
         */
        public
        void init() {
            // Keeps x inside an 80-pixel margin on both sides; mW must exceed 160, e.g. 480 gives
            // x from 80 to 399.
            x = random.nextInt(mW - 160) + 80;
            y = 0;
            // Start delay of 1 to 105 frames, so drops begin staggered.
            delay = random.nextInt(105) + 1;
            // Fall speed is 12 pixels per frame scaled by density, e.g. density 2.0 gives 24.
            speed = (int) (12 * density);
        }

        public
        MyFlower() {
            init();
        }
    }


    @Override
    protected
    void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // flowers must be filled by addFlowers before the first draw, or each element is null.
        for (int i = 0; i < 50; i++) {
            MyFlower flower = flowers[i];
            int delay = flower.delay;
            delay--;
            // A drop waits until its delay counts down, then falls by speed each frame.
            if(delay<=0){
                flower.y += flower.speed;
                canvas.save();
                // Reloads the bitmap after recly so drawing continues.
                if (mFlowers == null || mFlowers.isRecycled()) {
                    loadFlower();
                }
                try {
                    canvas.drawBitmap(this.mFlowers, flower.x, flower.y, paint);
                    canvas.restore();
                } catch (Exception e) {
                }
            }
            flower.delay = delay;
            // A drop below the bottom restarts at the top with a new position, delay and speed.
            if (flower.y >= mH) {
                // 落到底部后重新初始化
                flower.init();
            }
            flowers[i] = flower;
        }
    }

    public
    void loadFlower() {
        // A bitmap of the view's own: the one of the resources' drawable is shared, and recly
        // recycles this one.
        mFlowers = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.shake4_icon_coin);
    }

    public
    void recly() {
        // Clearing the field after recycling lets onDraw and isRecycled detect the need to reload.
        if (mFlowers != null && !mFlowers.isRecycled()) {
            mFlowers.recycle();
            mFlowers = null;
            System.gc();
        }
    }

    public
    boolean isRecycled() {
        return (mFlowers == null) ? true : mFlowers.isRecycled();
    }

    public
    void addFlowers() {
        for (int i = 0; i < 50; i++) {
            flowers[i] = new MyFlower();

        }
    }

    public
    void inva() {
        this.invalidate();
    }
}
