package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenbefen.android.factory.MainActivity;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.util.LogUtil;

import java.util.Map;

/**
 * The app's navigation. A route is "sign/Class?key=value&...": it opens the screen
 * com.zenbefen.android.factory.ClassActivity with the sign, the arguments and the bundle as
 * extras. With no class, the sign (or module id) names a module: its "detail" screen when the
 * configuration gives one, otherwise the module itself. An http link opens in the browser. A screen
 * that this program doesn't hold is handed over the same way, by its class name.
 */
public class Go2Util {
    public static final String SCREEN_PACKAGE = "com.zenbefen.android.factory.";
    /**
     * The live room's screen (CompLiveInteractiveStyle2Activity).
     */
    public static final String LIVE_INTERACTIVE = "CompLiveInteractiveStyle2";

    public static String join(String sign, String className, Map<String, String> args) {
        // A null sign or class becomes empty: join(null, "Camera", null) gives "/Camera".
        StringBuilder route = new StringBuilder(sign == null ? "" : sign).append('/').append(className == null ? "" : className);
        if (args != null) {
            // The first argument follows '?' and the rest follow '&', in the map's order. Keys and
            // values are URI-encoded and a null value is sent empty: {id: "5"} gives
            // "news/Detail?id=5".
            char separator = '?';
            for (Map.Entry<String, String> entry : args.entrySet()) {
                route.append(separator).append(Uri.encode(entry.getKey())).append('=')
                        .append(Uri.encode(entry.getValue() == null ? "" : entry.getValue()));
                separator = '&';
            }
        }
        return route.toString();
    }

    /**
     * Opens the item's own outlink when it has one, else the configured one, else the route.
     */
    public static void goTo(Context context, String route, String outlink, String configOutlink, Bundle bundle) {
        // An empty outlink falls through to the next choice. When all three are empty nothing
        // opens.
        String link = !Util.isEmpty(outlink) ? outlink : !Util.isEmpty(configOutlink) ? configOutlink : route;
        if (Util.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Only http and https links go to the browser. Any other text is taken as a route.
        if (link.startsWith("http://") || link.startsWith("https://")) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        } else {
            // The prefix makes the route a hierarchical URI, which getQueryParameterNames needs.
            Uri uri = Uri.parse("route:///" + link);
            String path = link.contains("?") ? link.substring(0, link.indexOf('?')) : link;
            // A path with no '/' keeps an empty sign and is read whole as the class. "news/Detail"
            // gives sign "news" and class "Detail".
            String sign = path.contains("/") ? path.substring(0, path.indexOf('/')) : "";
            String className = path.substring(path.indexOf('/') + 1);
            ModuleBean module = ConfigureUtils.getModule(sign);
            if (module != null) {
                // The module's own sign replaces what the route gave, for example a module id.
                sign = module.getSign();
                if (className.length() == 0) {
                    className = ConfigureUtils.getSingleValue(module.getModule_data(), "detail", "");
                }
            }
            // No class and no configured detail screen: the main screen opens.
            if (className.length() == 0) {
                intent.setClass(context, MainActivity.class);
            } else {
                // The class "Detail" opens com.zenbefen.android.factory.DetailActivity. If no such
                // screen exists, start only logs it.
                intent.setClassName(context, SCREEN_PACKAGE + className + "Activity");
            }
            intent.putExtra("sign", sign);
            // These are set after the bundle, so "sign" and the route's arguments replace bundle
            // extras of the same key. Every value arrives as a String.
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
        }
        start(context, intent);
    }

    /**
     * The link that the module's settings give to a place of its screens (attrs/&lt;name&gt;), which
     * then opens instead of the route; "" when none. type: the kind of link (1: a link or route).
     */
    public static String parseConfigOutLink(String sign, String name, int type) {
        // The result is "" when the module's settings hold no such link.
        return ConfigureUtils.getMultiValue(ConfigureUtils.getModuleData(sign), "attrs/" + name, "");
    }

    public static void startDetailActivity(Context context, String sign, String className, Map<String, String> args, Bundle extras) {
        goTo(context, join(sign, className, args), null, null, extras);
    }

    /**
     * The comment screen of a content: its list, or with isCreate the box to write one.
     */
    public static void goToComment(Context context, String sign, boolean isCreate, Bundle bundle) {
        // isCreate is written into the caller's own bundle when one is given.
        Bundle extras = bundle == null ? new Bundle() : bundle;
        extras.putBoolean("isCreate", isCreate);
        goTo(context, join(sign, "Comment", null), null, null, extras);
    }

    /**
     * Shares the title and link of the bundle (or the share map) through Android's share chooser.
     */
    public static void goShareActivity(Context context, String sign, Bundle bundle, Map<String, String> shareMap) {
        // For each of the title and the link, the bundle wins over the share map.
        String title = bundle != null && bundle.getString("title") != null ? bundle.getString("title")
                : shareMap != null ? shareMap.get("title") : null;
        String link = bundle != null && bundle.getString("content_url") != null ? bundle.getString("content_url")
                : shareMap != null ? shareMap.get("content_url") : null;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text is "title link". Either part may be missing, and with both missing it is "".
        send.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + (link == null ? "" : link));
        start(context, Intent.createChooser(send, title));
    }

    /**
     * The live room of a channel (args: id, isAudio), or the channel's outlink when it has one.
     */
    public static void goLiveInteractive(Context context, String sign, Map<String, String> args, Bundle bundle, String outlink) {
        goTo(context, join(sign, LIVE_INTERACTIVE, args), outlink, null, bundle);
    }

    /**
     * The image picker, a screen of its own ("ImagesSelection"); it posts the picked images as
     * the event Bimp.imageSelectedAction.
     */
    public static void go2ImagesSelection(Context context, Bundle bundle) {
        goTo(context, join(null, "ImagesSelection", null), null, null, bundle);
    }

    /**
     * The camera, a screen of its own ("Camera"), with its settings as extras; a recorded video
     * comes back by the broadcast CameraConfig.camera_broadcast_action.
     */
    public static void goCamera(Context context, String sign, int type, int maxImages, int maxSeconds, boolean crop,
                                boolean video, boolean picture, int minSeconds, boolean album, Bundle extras,
                                boolean frontCamera, boolean square) {
        // The settings go into the caller's bundle when given, replacing any keys of the same
        // name.
        Bundle bundle = extras == null ? new Bundle() : extras;
        bundle.putInt("type", type);
        bundle.putInt("maxImages", maxImages);
        bundle.putInt("maxSeconds", maxSeconds);
        bundle.putBoolean("crop", crop);
        bundle.putBoolean("video", video);
        bundle.putBoolean("picture", picture);
        bundle.putInt("minSeconds", minSeconds);
        bundle.putBoolean("album", album);
        bundle.putBoolean("frontCamera", frontCamera);
        bundle.putBoolean("square", square);
        goTo(context, join(sign, "Camera", null), null, null, bundle);
    }

    private static void start(Context context, Intent intent) {
        // Starting a screen from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no screen for " + intent);
        }
    }
}
