/*
 * At process start, records the application as the shared instance, stores the screen width,
 * height and density, the package name and the files directory in Variable, then loads the
 * configuration before the share, analytics and login set-up. loadConfig reads
 * assets/app_config.json whole as UTF-8 text and fills ConfigureUtils: config_map from the whole
 * file, api_map and list_style_map from its "api" and "list_style" entries, and module_list from
 * AppJsonUtil.
 */
package com.zenbefen.android.factory.base;

import android.app.Application;
import android.util.DisplayMetrics;

import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.util.AppJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.MAgentUtil;
import com.zenbefen.android.factory.util.ShareInitUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The app's start: the screen values, then the configuration of assets/app_config.json (its
 * api_host is the server's address).
 */
public class BaseApplication extends Application {
    public static final String CONFIG_FILE = "app_config.json";
    /**
     * Set in onCreate; null before the application is created.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Variable.WIDTH = metrics.widthPixels;
        Variable.HEIGHT = metrics.heightPixels;
        Variable.DESITY = metrics.density;
        Variable.PACKAGE_NAME = getPackageName();
        // The trailing slash lets callers append a file name directly.
        Variable.FILE_PATH = getFilesDir().getAbsolutePath() + "/";
        // Runs before any activity, whose screens read the ConfigureUtils maps when created.
        loadConfig();
        ShareInitUtil.initShareComp();
        MAgentUtil.initMAgent(this);
        LoginUtil.getInstance(this);
    }

    private void loadConfig() {
        String json;
        try {
            InputStream in = getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            json = out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable file stops the app from starting.
            throw new IllegalStateException("no " + CONFIG_FILE, e);
        }
        ConfigureUtils.config_map = ConfigureUtils.toMap(json);
        ConfigureUtils.api_map = ConfigureUtils.toMap(ConfigureUtils.config_map.get("api"));
        ConfigureUtils.list_style_map = ConfigureUtils.toMap(ConfigureUtils.config_map.get("list_style"));
        ArrayList<ModuleBean> modules = AppJsonUtil.getCustomModuleList(json);
        // A null module list becomes an empty one, so loops over module_list still run.
        ConfigureUtils.module_list = modules != null ? modules : new ArrayList<ModuleBean>();
    }
}
