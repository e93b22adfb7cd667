/*
 * Static helpers shared by the app: null-tolerant view and text setters, dp-to-pixel sizing,
 * network and storage checks, soft keyboard and WebView helpers, starting other apps, and a small
 * cache of server answers keyed by request URL. The cache works as a pair: save writes an answer
 * through FinalDb under its URL after deleting earlier rows for it, and find reads it back, so
 * each URL normally holds one row. The application-wide lookups go through
 * BaseApplication.getInstance(), which must be set up before they are called.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.variable.Variable;

import net.tsz.afinal.db.FinalDb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Util {
    /**
     * Created on first use in getHandler and then shared by every caller; it posts to the main
     * (UI) thread.
     */
    private static Handler handler;

    /**
     * Whitespace-only text counts as empty, so "  " gives true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * dp to pixels of this screen.
     */
    public static int toDip(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * Variable.DESITY + 0.5f);
    }

    public static int dip2px(int dp) {
        return toDip(dp);
    }

    public static boolean isConnected() {
        // Uses the application context, so no caller context is needed; a missing service or no
        // active network reads as not connected.
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only for a connected Wi-Fi network; mobile data or no network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    public static FinalDb getFinalDb() {
        // Opens the app's database file "factory.db" on each call; callers pass the result on to
        // find, save and the other FinalDb helpers.
        return FinalDb.create(BaseApplication.getInstance(), "factory.db");
    }

    /**
     * The cached row of a request URL, or null.
     */
    public static <T> T find(FinalDb fdb, Class<T> cls, String url) {
        if (fdb == null || url == null) {
            return null;
        }
        // Should several rows match, the last one in the list FinalDb returns is used.
        List<T> list = fdb.findAllByWhere(cls, "url = ?", url);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Keeps a server answer as the cached row of its request URL, replacing the old one.
     */
    public static void save(FinalDb fdb, Class<?> cls, String data, String url) {
        if (fdb == null || url == null) {
            return;
        }
        try {
            // cls must be a DBDetailBean type with a no-argument constructor; otherwise the
            // exception is caught below and the old row stays, since nothing has been deleted yet.
            DBDetailBean bean = (DBDetailBean) cls.newInstance();
            bean.setUrl(url);
            bean.setData(data);
            bean.setSave_time(String.valueOf(System.currentTimeMillis()));
            // Deleting before saving keeps one row per URL, which find relies on to return this
            // answer.
            fdb.deleteByWhere(cls, "url = ?", url);
            fdb.save(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Handler getHandler(Context context) {
        // The context is not used; the handler is always bound to the main looper.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static TextView getNewTextView(Context context) {
        return new TextView(context);
    }

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    /**
     * Sizes the TextView's drawable at pos (0 left, 1 top, 2 right, 3 bottom) to w x h.
     */
    public static void setCompoundDrawables(TextView textView, int w, int h, int pos) {
        // The array holds four entries in left, top, right, bottom order; a pos outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawables[pos] != null) {
            drawables[pos].setBounds(0, 0, w, h);
            // Setting the drawables again makes the view lay out with the new bounds.
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setWebViewData(WebView webView, String html) {
        // No base URL and no history URL; a null html loads an empty page.
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }

    public static boolean getAppState(String pkg, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts an activity of another installed app, handing it params.
     */
    public static void openApp(Context context, String pkg, String activity, String params) {
        Intent intent = new Intent();
        intent.setClassName(pkg, activity);
        intent.putExtra("params", params);
        // Needed when context is not an Activity, such as the application context; startActivity
        // throws if the package or activity does not exist.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean hasStorage() {
        // Read-only media gives false; only storage mounted for reading and writing counts.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String enCodeUtf8(String str) throws UnsupportedEncodingException {
        // Form encoding: a space becomes "+", so "a b" gives "a+b".
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * The address of the picture at the size w x h (the server scales it); "" for no picture.
     */
    public static String getImageUrlByWidthHeight(String url, int w, int h) {
        if (isEmpty(url)) {
            return "";
        }
        // Joins with "&" when the URL already has a query: "a.jpg" at 200 x 100 gives
        // "a.jpg?w=200&h=100", and "a.jpg?v=1" gives "a.jpg?v=1&w=200&h=100".
        return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h;
    }
}
