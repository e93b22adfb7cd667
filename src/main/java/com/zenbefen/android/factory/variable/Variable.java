/*
 * Plain public static fields with no locking or checks. Any code can read or overwrite them at any
 * time, and a reader sees the initial value until something assigns it. The share keys here are
 * separate from ShareCommonUtil.shareConfig, where QQ and WeiXin read their app ids, so setting
 * these fields alone does not change those shares.
 */
package com.zenbefen.android.factory.variable;

import android.content.Intent;

import com.zenbefen.android.factory.bean.CustomAdBean;

/**
 * The app's global values. BaseApplication fills the screen and app values at start; the rest are
 * set by the screens that own them.
 */
public class Variable {
    // screen
    public static int WIDTH;
    public static int HEIGHT;
    /**
     * Starts at 1, so sizes scaled by it before it is set stay unscaled.
     */
    public static float DESITY = 1;

    // the signed-in user
    public static String SETTING_USER_TOKEN = "";
    public static String SETTING_USER_ID = "";
    public static String SETTING_USER_NAME = "";
    public static String SETTING_USER_MOBILE = "";
    public static String SETTING_USER_AVATAR = "";
    /**
     * Kept apart from SETTING_USER_ID.
     */
    public static String ANONYMITY_SETTING_USER_ID = "";

    // location
    public static String LNG = "";
    /**
     * Coordinates are held as text, empty until a location is set.
     */
    public static String LAT = "";
    public static String LOCATION_PROVINCE_NAME = "";

    // app
    public static int DEFAULT_COUNT = 20;
    public static String PACKAGE_NAME = "";
    public static String FILE_PATH = "";
    public static boolean NO_WIFI_NO_PIC = false;
    public static boolean IS_DEBUG = false;
    /**
     * 255 is fully opaque on Android's 0 to 255 alpha scale.
     */
    public static int ACTIONBAR_ALPHA = 255;

    // screen capture
    public static int REQUEST_MEDIA_PROJECTION = 1001;
    /**
     * Null until a screen sets it.
     */
    public static Intent CAPTUREINTENT;
    public static int CAPTURERESULT;

    // ads
    public static String ADCDSP_SPOT_FEED_POSTID = "";
    public static int ADCDSP_SPOT_FEED_POSITION = 3;
    public static String adimg = "";
    public static String adforce = "";
    public static String adtime = "";
    public static String is_over = "";
    public static String forceShowAdImage = "";
    public static String PULL_DOWN_AD = "";
    /**
     * Null until set, so readers must check it.
     */
    public static CustomAdBean adBean;

    // share
    public static String SHARE_Default_Link = "";
    public static String SHARE_URL_DEFAULT = "";
    public static String SINA_APP_SECRET = "";
    public static String SINA_SUNSUMER_KEY = "";
    public static String SINA_REDIRECT_URL = "";
    public static String WEIXIN_APP_ID = "";
    public static String WEIXIN_SECRET = "";
    public static String TENCENT_ZONE_APP_ID = "";
    public static String TENCENT_ZONE_APP_KEY = "";
    /**
     * Off until set.
     */
    public static boolean SharePrefixforContent = false;
}
