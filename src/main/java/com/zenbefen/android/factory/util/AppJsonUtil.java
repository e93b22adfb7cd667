/*
 * Parses the launch-screen ad payload into the static ad fields on Variable and persists the key
 * ones through SharedPreferenceService. parseWelcomeAd reads the pull-down ad first, then the
 * "launch" object. It signals the listener's onNext once the stored values are written. A missing
 * ad or a parse error goes through clearCacheData, which blanks the same fields and stored keys.
 * The same class also reads the "module" array into a module list and deletes files and
 * directories recursively.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.CustomAdBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.interfaces.AdDownLoadListener;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.LogUtil;
import com.zenbefen.android.util.SharedPreferenceService;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppJsonUtil {

    // 解析开机启动页广告
    public static void parseWelcomeAd(String json, AdDownLoadListener mAdDownLoadListener) {
        // Empty input counts as no ad: the cached ad state is wiped and the listener is still
        // advanced, so the caller is not left waiting.
        if (TextUtils.isEmpty(json)) {
            clearCacheData();
            if (mAdDownLoadListener != null) {
                mAdDownLoadListener.onNext();
            }
            return;
        }
        try {
            JSONObject object = new JSONObject(json);

            // The pull-down ad is read separately from the launch ad and catches its own errors,
            // so it can be set even when "launch" is missing.
            parsePullAd(object);

            JSONObject launchObj = null;
            // If "launch" is present but is not an object, the error is swallowed and launchObj
            // stays null, which is handled the same as no ad.
            try {
                if (object.has("launch")) {
                    launchObj = object.getJSONObject("launch");
                }
            } catch (Exception e) {
            }
            //无广告
            if (launchObj == null) {
                clearCacheData();
                if (mAdDownLoadListener != null) {
                    mAdDownLoadListener.onNext();
                }
                return;
            }

            JSONObject materialObj = null;
            try {

                if (launchObj.has("material")) {
                    materialObj = launchObj.getJSONObject("material");
                }
            } catch (Exception e) {
                Variable.adimg = "";
            }

            if (materialObj != null) {

                // The four parts are joined in order with no separators added, e.g. host "h/", dir
                // "a/", filepath "b/" and filename "c.jpg" give "h/a/b/c.jpg".
                Variable.adimg = JsonUtil.parseJsonBykey(materialObj, "host") + JsonUtil.parseJsonBykey(materialObj, "dir")
                        + JsonUtil.parseJsonBykey(materialObj, "filepath") + JsonUtil.parseJsonBykey(materialObj, "filename");
            } else {
                Variable.adimg = "";
            }
            Variable.adforce = JsonUtil.parseJsonBykey(launchObj, "force");
            JSONObject paramObj = null;
            try {
                if (launchObj.has("param")) {
                    paramObj = launchObj.getJSONObject("param");
                }
            } catch (Exception e) {
            }


            // paramObj is still null here when "param" is absent or is not an object, and it is
            // passed to parseJsonBykey as it is.
            Variable.adtime = JsonUtil.parseJsonBykey(paramObj, "time");
            Variable.is_over = JsonUtil.parseJsonBykey(paramObj, "is_over");
            Variable.forceShowAdImage = JsonUtil.parseJsonBykey(paramObj, "forceShowAdImage");
            // When the param level gives an empty forceShowAdImage, the value one level up, on the
            // launch object, is used instead.
            if (Util.isEmpty(JsonUtil.parseJsonBykey(paramObj, "forceShowAdImage"))) { //取广告上一层的数据
                Variable.forceShowAdImage = JsonUtil.parseJsonBykey(launchObj, "forceShowAdImage");
            }
            //解析广告参数
            Variable.adBean = new CustomAdBean();
            // A new bean is built on every successful parse, so fields from an earlier ad never
            // carry over.
            Variable.adBean.setAd_id(JsonUtil.parseJsonBykey(launchObj, "ad_id"));
            Variable.adBean.setAd_title(JsonUtil.parseJsonBykey(launchObj, "title"));
            Variable.adBean.setAd_brief(JsonUtil.parseJsonBykey(launchObj, "brief"));
            Variable.adBean.setImptracker(JsonUtil.parseJsonBykey(launchObj, "imptracker"));
            Variable.adBean.setClktracker(JsonUtil.parseJsonBykey(launchObj, "clktracker"));
            Variable.adBean.setAd_outlink(JsonUtil.parseJsonBykey(launchObj, "link"));

        } catch (Exception e) {
            // Malformed JSON and any other parse error wipe the cached state, just as empty input
            // does.
            clearCacheData();
            if (mAdDownLoadListener != null) {
                mAdDownLoadListener.onNext();
                return;
            }
        }
        // Only the image, time, is_over and the bean (as JSON) are stored. adforce and
        // forceShowAdImage stay in memory only. These keys are the ones clearCacheData blanks.
        SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(BaseApplication.getInstance());
        if (Util.isEmpty(Variable.adimg)) {
            Variable.adimg = "";
        }
        mSharedPreferenceService.put("AD_IMG", Variable.adimg);
        mSharedPreferenceService.put("AD_TIME", Variable.adtime);
        mSharedPreferenceService.put("AD_ISOVER", Variable.is_over);
        if (Variable.adBean != null) {
            mSharedPreferenceService.put("AD_BEAN", JsonUtil.getJsonFromObject(Variable.adBean));
        }
        // The listener is called last, after the preferences are written, so anything it triggers
        // reads the new stored values.
        if (mAdDownLoadListener != null) {
            mAdDownLoadListener.onNext();
        }
    }

    /**
     * 清除缓存数据
     */
    private static void clearCacheData() {
        // Resets each in-memory launch-ad field to "" and the bean to null, then writes the same
        // blanks to the four stored keys. PULL_DOWN_AD is not touched.
        Variable.adimg = "";
        Variable.adforce = "";
        Variable.adtime = "";
        Variable.is_over = "";
        Variable.forceShowAdImage = "";
        Variable.adBean = null;
        SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(BaseApplication.getInstance());
        mSharedPreferenceService.put("AD_IMG", Variable.adimg);
        mSharedPreferenceService.put("AD_TIME", Variable.adtime);
        mSharedPreferenceService.put("AD_ISOVER", Variable.is_over);
        mSharedPreferenceService.put("AD_BEAN", null);
    }

    /**
     * 下拉刷新广告
     */
    private static void parsePullAd(JSONObject object) {
        JSONObject pullObj = null;
        try {
            // When "pull_down_adv" is absent, PULL_DOWN_AD keeps whatever value it had before.
            if (object.has("pull_down_adv")) {
                pullObj = object.getJSONObject("pull_down_adv");
            }
            if (pullObj != null) {
                // A missing "material" makes getJSONObject throw. The failure is only logged, and
                // PULL_DOWN_AD keeps its earlier value.
                JSONObject pulladObj = pullObj.getJSONObject("material");
                Variable.PULL_DOWN_AD = JsonUtil.parseJsonBykey(pulladObj, "host") + JsonUtil.parseJsonBykey(pulladObj, "dir")
                        + JsonUtil.parseJsonBykey(pulladObj, "filepath") + JsonUtil.parseJsonBykey(pulladObj, "filename");
            }
        } catch (Exception e) {
            LogUtil.e("下拉刷新广告解析失败");
        }
    }

    /**
     * 读取自定义组件
     */
    public static ArrayList<ModuleBean> getCustomModuleList(String json) {
        // The result stays null if the JSON is invalid, has no "module" array, or fails to parse,
        // so callers must check for null.
        ArrayList<ModuleBean> list = null;
        try {
            JSONObject jsonobj = new JSONObject(json);
            JSONArray moduleobj = jsonobj.getJSONArray("module");
            // The cast expects parseModuleList to return an ArrayList. Any other list type throws
            // here, the exception is caught, and null is returned.
            list = (ArrayList<ModuleBean>) JsonUtil.parseModuleList(moduleobj);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return list;
    }

    //递归删除文件
    public static void RecursionDeleteFile(File file) {
        // Children are deleted before their directory, because File.delete removes only empty
        // directories. The result of each delete is ignored.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null on an I/O error. In that case, and for an empty directory, a
            // direct delete is attempted.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }
}
