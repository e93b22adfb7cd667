package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import java.util.ArrayList;

public class VodJsonParse {

    public static ArrayList<VodBean> getVodList(String json) {
        return JsonUtil.parseList(json, VodBean.class);
    }
}
