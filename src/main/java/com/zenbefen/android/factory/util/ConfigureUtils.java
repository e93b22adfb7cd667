package com.zenbefen.android.factory.util;

import android.graphics.Color;
import android.net.Uri;

import com.zenbefen.android.factory.bean.ModuleBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app configuration, loaded at start from the configuration file. Nested settings are kept
 * as JSON text and read by path, e.g. "attrs/menuHeight".
 */
public class ConfigureUtils {
    /**
     * The server's address setting: relative URLs of the configuration are resolved against it.
     */
    public static final String API_HOST = "api_host";

    /**
     * Static and shared by the whole app; filled at start, read from anywhere after.
     */
    public static Map<String, String> config_map = new HashMap<>();
    public static Map<String, String> api_map = new HashMap<>();
    public static Map<String, String> list_style_map = new HashMap<>();
    public static List<ModuleBean> module_list = new ArrayList<>();

    /**
     * The URL of an API key; one that is not absolute is taken as relative to the server.
     */
    public static String getUrl(Map<String, String> api_data, String key) {
        // key may be a path here, as getMultiValue reads it.
        String url = getMultiValue(api_data, key, "");
        if (url.length() == 0 || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String host = getSingleValue(config_map, API_HOST, "");
        return host.endsWith("/") || url.startsWith("/") ? host + url : host + "/" + url;
    }

    public static String getUrl(Map<String, String> api_data, String key, Map<String, String> params) {
        StringBuilder url = new StringBuilder(getUrl(api_data, key));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The first parameter opens the query with "?" unless the URL already has one; the
                // rest use "&". Values are encoded, keys are not, and null values become empty.
                url.append(url.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append("=")
                        .append(entry.getValue() == null ? "" : Uri.encode(entry.getValue()));
            }
        }
        return url.toString();
    }

    /**
     * The value at a path of keys; the default when a part is missing or the value is empty.
     */
    public static String getMultiValue(Map<String, String> map, String path, String def) {
        if (map == null || path == null) {
            return def;
        }
        // keys[0] is a top-level key, and each later key opens the previous value as a JSON
        // object. "attrs/menuHeight" reads attrs, then its menuHeight.
        String[] keys = path.split("/");
        String value = map.get(keys[0]);
        try {
            for (int i = 1; i < keys.length && value != null; i++) {
                JSONObject obj = new JSONObject(value);
                // A missing or null key ends the walk with the default; a value that is not an
                // object ends it through the catch.
                value = obj.has(keys[i]) && !obj.isNull(keys[i]) ? obj.getString(keys[i]) : null;
            }
        } catch (Exception e) {
            value = null;
        }
        return value == null || value.length() == 0 ? def : value;
    }

    public static int getMultiNum(Map<String, String> map, String path, int def) {
        try {
            // Parsed as a float so "44.5" reads as 44. The default goes in as text, so a missing
            // value returns it unchanged.
            return (int) Float.parseFloat(getMultiValue(map, path, "" + def));
        } catch (Exception e) {
            return def;
        }
    }

    public static int getMultiColor(Map<String, String> map, String path, String defColor) {
        return parseColor(getMultiValue(map, path, defColor), defColor);
    }

    /**
     * The module's colour at key, else the app's at fallbackKey, else the default.
     */
    public static int getMultiColorByMain(Map<String, String> module_data, Map<String, String> config, String key, String fallbackKey, String def) {
        // The app's colour is looked up first and passed in as the module's default.
        return parseColor(getMultiValue(module_data, key, getMultiValue(config, fallbackKey, def)), def);
    }

    private static int parseColor(String color, String def) {
        try {
            // trim lets " #FF0000 " parse. A bad colour falls back to def, which must parse itself
            // or this throws.
            return Color.parseColor(color.trim());
        } catch (Exception e) {
            return Color.parseColor(def);
        }
    }

    public static String getSingleValue(Map<String, String> map, String key, String def) {
        String value = map == null ? null : map.get(key);
        return value == null || value.length() == 0 ? def : value;
    }

    /**
     * The module's settings by its sign or module id; null when the configuration has none.
     */
    public static Map<String, String> getModuleData(String sign) {
        ModuleBean module = getModule(sign);
        return module == null ? null : module.getModule_data();
    }

    public static ModuleBean getModule(String sign) {
        if (sign == null) {
            return null;
        }
        // Signs are searched across all modules before any module_id, so a sign wins over an equal
        // id.
        for (ModuleBean module : module_list) {
            if (sign.equals(module.getSign())) {
                return module;
            }
        }
        for (ModuleBean module : module_list) {
            // Each module must have module data, or this lookup throws.
            if (sign.equals(module.getModule_data().get("module_id"))) {
                return module;
            }
        }
        return null;
    }

    /**
     * A JSON object's keys with their values as text; nested objects stay JSON text.
     */
    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns numbers and booleans into text and nested objects and arrays
                // into JSON text; JSON null is stored as null.
                map.put(key, obj.isNull(key) ? null : obj.getString(key));
            }
        } catch (Exception e) {
            // no settings
        }
        // Bad JSON gives an empty map, not null.
        return map;
    }

    /**
     * A "more" module is reached from a link, not from the bottom menu.
     */
    public static boolean isMoreModule(String sign) {
        // Only "1" counts; an unknown module is not a more module.
        return "1".equals(getSingleValue(getModuleData(sign), "more", "0"));
    }

    /**
     * The share platforms that attrs/share_plant lists, comma separated.
     */
    public static List<String> readSharePlat() {
        List<String> plats = new ArrayList<>();
        for (String plat : getMultiValue(config_map, "attrs/share_plant", "").split(",")) {
            // Blank entries are dropped, so "a, ,b," gives [a, b].
            if (plat.trim().length() > 0) {
                plats.add(plat.trim());
            }
        }
        return plats;
    }
}
