/*
 * Thin wrappers around the analytics SDK classes MobclickAgent and UMConfigure, plus update checks
 * passed on to UpDateInfoUtil. initUmeng sets the scenario type and config, and it is the setup
 * the event and timing wrappers rely on.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;

import com.zenbefen.android.factory.util.file.UpDateInfoUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengUtil {

    /**
     * 友盟初始化
     */

    public static void initUmeng(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);

        // Uncaught exceptions are reported through the SDK as well.
        MobclickAgent.setCatchUncaughtExceptions(true);
        // SDK logging follows the app's debug flag.
        UMConfigure.setLogEnabled(Variable.IS_DEBUG);
        // Automatic activity duration tracking is turned off, so timing depends on callers pairing
        // onResume with onPause.
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 保存数据
     */
    public static void saveUmeng(Context context) {
        // Saves pending analytics data. It has to run before the process is killed, or that data
        // is lost.
        MobclickAgent.onKillProcess(context);
    }

    /**
     * 检查版本更新
     */
    public static void umengUpdateAgent(Context context) {
        UpDateInfoUtil.checkUpdate(context);
    }

    /**
     * 检查版本更新
     */
    public static void goCheckUpdate(Context context) {
        // This does the same as umengUpdateAgent: both call UpDateInfoUtil.checkUpdate.
        UpDateInfoUtil.checkUpdate(context);
    }

    /**
     * 统计模块点击事件
     */
    public static void onEvent(Context context, String module_name) {
        // The module name is used directly as the event id.
        MobclickAgent.onEvent(context, module_name);
    }

    /**
     * 统计时长
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

}
