/*
 * Gathers share settings from Variable, the configuration map and app resources into a Bundle and
 * hands it to ShareCommonUtil.init. The Variable fields must be filled in before this runs. The
 * Bundle keys must match the names the share component reads.
 */
package com.zenbefen.android.factory.util;

import android.os.Bundle;

import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.factory.utils.ShareCommonUtil;
import com.zenbefen.android.factory.variable.Variable;

public class ShareInitUtil {

    public static void initShareComp(){
        Bundle bundle = new Bundle();
        bundle.putString("SHARE_URL_DEFAULT", Variable.SHARE_URL_DEFAULT);
        // The share platform list defaults to "" when the attribute is absent.
        bundle.putString("SHARE_PLATS", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/share_plant", ""));
        // A drawable resource id is passed, not the image itself.
        bundle.putInt("APP_LOGO", R.drawable.app_logo);
        // get returns null when "app_name" is missing, and putString stores that null as it is.
        bundle.putString("APP_NAME",  ConfigureUtils.config_map.get("app_name"));
        bundle.putString("SINA_APP_SECRET",  Variable.SINA_APP_SECRET);
        bundle.putString("SINA_SUNSUMER_KEY", Variable.SINA_SUNSUMER_KEY);
        bundle.putString("SINA_REDIRECT_URL",  Variable.SINA_REDIRECT_URL);
        bundle.putString("WEIXIN_APP_ID",  Variable.WEIXIN_APP_ID);
        bundle.putString("WEIXIN_SECRET",  Variable.WEIXIN_SECRET);
        bundle.putString("TENCENT_ZONE_APP_ID",  Variable.TENCENT_ZONE_APP_ID);
        bundle.putString("TENCENT_ZONE_APP_KEY",  Variable.TENCENT_ZONE_APP_KEY);
        // This is the only boolean entry, and its key is spelled exactly as the reader expects.
        bundle.putBoolean("SHARE_PREIX_CONMENT",  Variable.SharePrefixforContent);

        ShareCommonUtil.init(bundle);
    }
}
