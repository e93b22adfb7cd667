/*
 * Shared login constants: platform identifier strings, a preference key, an operation-type key
 * with its numeric codes, and a currency enum. Two static helpers call methods on another class by
 * name through ReflectUtil, so there is no compile-time reference to that class.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.util.ReflectUtil;

public class CompLoginConstant {

    /**
     * _WECHAT and _WEIXIN hold the same value, so checks against either one match the same
     * platform.
     */
    public static final String _WECHAT = "weixin";

    public static final String _WEIXIN = "weixin";

    public static final String _QQ = "qq";

    public static final String _SINA = "sina";

    //邮箱登陆
    public static final String _EMAIL = "email";

    //手机号登陆
    public static final String _SHOUJI = "shouji";

    //商家登陆
    public static final String _BUSINISS = "businessVerify";

    public static final String _TENCENT = "tencent";

    public static final String LAST_LOGIN_NAME = "last_login_name";

    // 操作类型
    public static final String OPRATION_TYPE = "opration_type";

    // 通过手机号绑定
    public static final int BIND_BY_MOBILE = 4;

    // 修改密码
    public static final int UPDATE_PASSWORD = 11;

    // 重置密码
    public static final int RESET_PASSWORD = 8;

    /**
     * The operation codes are compared as plain ints, so each must keep a distinct value (for
     * example 8 and 9 here).
     */
    public static final int RESET_BY_MOBILE = 9;

    public static void clearLoginActivities() {
        // The class and method names are plain strings that a rename won't update. The empty Class
        // array selects the no-argument method.
        ReflectUtil.invoke("com.zenbefen.android.factory.util.LoginConstant", "clearLoginActivities", new Class[]{});
    }

    public static void clearAll() {
        ReflectUtil.invoke("com.zenbefen.android.factory.util.LoginConstant", "clearAll", new Class[]{});
    }

    /**
     * name() on these constants gives the literal strings "gold", "credit1" and "credit2".
     */
    public enum CURRENCY_TYPE {
        gold,
        credit1,
        credit2,
    }

}
