/*
 * Wraps Glide behind a set of loadingImg overloads that all build their request through load,
 * which sets the placeholder (also used as the error image) and an optional fixed size. Callers
 * without their own placeholder get loading_400; the WithOutAnim versions skip Glide's fade-in,
 * the listener version reports the outcome, and loadingCircleImage adds a rounded-corner
 * transform.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.library.CoreImageLoaderUtil;

/**
 * Loads images with Glide, showing a placeholder until the image arrives.
 */
public class ImageLoaderUtil {
    /**
     * Not final: changing these changes the default placeholder for every later load.
     */
    public static int loading_50 = R.drawable.loading_50;
    public static int loading_400 = R.drawable.loading_400;

    public static void loadingImg(Context context, String url, ImageView imageView) {
        // Size 0 x 0 means no override, so Glide sizes the image to the view.
        load(context, url, loading_400, 0, 0).into(imageView);
    }

    public static void loadingImg(Context context, String url, ImageView imageView, int w, int h) {
        load(context, url, loading_400, w, h).into(imageView);
    }

    public static void loadingImg(Context context, String url, ImageView imageView, int placeholder, int w, int h) {
        load(context, url, placeholder, w, h).into(imageView);
    }

    public static void loadingImgWithOutAnim(Context context, String url, ImageView imageView, int placeholder) {
        load(context, url, placeholder, 0, 0).dontAnimate().into(imageView);
    }

    public static void loadingImgWithOutAnim(Context context, String url, ImageView imageView, int w, int h) {
        load(context, url, loading_400, w, h).dontAnimate().into(imageView);
    }

    public static void loadingImgWithOutAnim(Context context, String url, ImageView imageView, int placeholder, int w, int h) {
        load(context, url, placeholder, w, h).dontAnimate().into(imageView);
    }

    /**
     * As above, telling the listener when the image is ready or failed. The two flags are the
     * callers' (false, false); they select nothing here.
     */
    public static void loadingImg(Context context, String url, ImageView imageView, int placeholder,
                                  final CoreImageLoaderUtil.LoadingImageListener listener, boolean flag1, boolean flag2, int w, int h) {
        // listener must not be null, since both callbacks call it.
        load(context, url, placeholder, w, h).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                listener.onLoadFailed();
                // Returning false lets Glide go on and show the error image in the view as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                listener.onResourceReady(resource);
                // Returning false lets Glide still set the image into the view after the listener
                // has seen it.
                return false;
            }
        }).into(imageView);
    }

    private static DrawableRequestBuilder<String> load(Context context, String url, int placeholder, int w, int h) {
        // The application context ties the request to the app's lifecycle rather than a screen's,
        // so it is not cancelled when an activity stops.
        DrawableRequestBuilder<String> request = Glide.with(context.getApplicationContext()).load(url)
                .placeholder(placeholder).error(placeholder);
        // The size is fixed only when both sides are positive; 200 x 0, for example, loads at the
        // view's size.
        return w > 0 && h > 0 ? request.override(w, h) : request;
    }

    /**
     * The picture at w x h with its corners rounded by radius (half the size: a circle).
     */
    public static void loadingCircleImage(Context context, String url, ImageView imageView, int w, int h, final int radius, int placeholder) {
        load(context, url, placeholder, w, h).bitmapTransform(new BitmapTransformation(context.getApplicationContext()) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
                // ARGB_8888 keeps the cut-off corners transparent; the result has the source's own
                // size, and outWidth and outHeight are not used.
                Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                // The clamped shader paints the source only inside the rounded rectangle: a 100 x
                // 100 picture with radius 50 becomes a circle, while a non-square one becomes a
                // rounded rectangle.
                new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
                return result;
            }

            @Override
            public String getId() {
                // Glide keys its cache on this id, so pictures rounded with different radii are
                // cached apart.
                return "round" + radius;
            }
        }).into(imageView);
    }
}
