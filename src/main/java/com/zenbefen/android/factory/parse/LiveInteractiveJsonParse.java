package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.ComLiveInteractiveChannelBean;
import com.zenbefen.android.factory.bean.ComLiveInteractiveMessageBean;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the live room's answers: channels, a day's programmes and the chat messages.
 */
public class LiveInteractiveJsonParse {
    /**
     * The index of the programme on air (zhi_play "1") in the programmes parsed last, else 0.
     */
    public static int nowPosition;

    /**
     * The channels of the answer (an array, or one object); the picture's ratio comes from its
     * aspect ("16:9"), the share texts from its share object.
     */
    public static List<ComLiveInteractiveChannelBean> getChannelData(String json) throws Exception {
        // nextValue takes an array or one object; a lone object is wrapped so both go through the
        // same loop.
        Object value = new JSONTokener(json).nextValue();
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
        List<ComLiveInteractiveChannelBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ComLiveInteractiveChannelBean bean = JsonUtil.parseObject(obj, ComLiveInteractiveChannelBean.class);
            // "16:9" splits into "16" and "9", giving a ratio of 16 by 9. With no aspect, or any
            // other form, the bean keeps its own ratio. A part that is not a number throws out of
            // the method.
            String[] aspect = obj.optString("aspect").split(":");
            if (aspect.length == 2) {
                bean.setRatio(Integer.parseInt(aspect[0].trim()), Integer.parseInt(aspect[1].trim()));
            }
            bean.setShareMap(ConfigureUtils.toMap(obj.optString("share")));
            list.add(bean);
        }
        return list;
    }

    /**
     * A day's programmes, in order; sets nowPosition.
     */
    public static ArrayList<PlayBean> parseJsonData(String json) {
        ArrayList<PlayBean> list = JsonUtil.parseList(json, PlayBean.class);
        // Reset on each parse, so an answer with nothing on air gives 0, not the last answer's
        // index.
        nowPosition = 0;
        // A null list leaves nowPosition at 0 and is returned as it is.
        for (int i = 0; list != null && i < list.size(); i++) {
            // With several programmes on air, the last one wins.
            if ("1".equals(list.get(i).getZhi_play())) {
                nowPosition = i;
            }
        }
        return list;
    }

    public static List<ComLiveInteractiveMessageBean> parseInteractiveMessageData_New(String json) {
        ArrayList<ComLiveInteractiveMessageBean> list = JsonUtil.parseList(json, ComLiveInteractiveMessageBean.class);
        // Never null: when parseList gives null, an empty list is returned instead.
        return list != null ? list : new ArrayList<ComLiveInteractiveMessageBean>();
    }
}
