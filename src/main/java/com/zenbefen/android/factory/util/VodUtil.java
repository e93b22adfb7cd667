package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Bundle;

import com.zenbefen.android.factory.bean.FavorBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.interfaces.VodFavoriteCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * The VOD screens' share and favourite. Favourites are kept on the device (FavoriteUtil) under the
 * module's sign, unless attrs/cloudCollection is "1": those belong to the user's account on the
 * server.
 */
public class VodUtil {

    /**
     * Shares the video's title and link; fromFullScreen is "1" when asked from the full-screen
     * player.
     */
    public static void goShare(Context context, String sign, VodBean bean, String fromFullScreen) {
        Bundle bundle = new Bundle();
        bundle.putString("title", bean.getTitle());
        // The video address is the link that is shared.
        bundle.putString("content_url", bean.getVideo());
        bundle.putString("pic_url", bean.getIndexpic());
        bundle.putString("from_full_video", fromFullScreen);
        Go2Util.goShareActivity(context, sign, bundle, null);
    }

    /**
     * Toggles the video's favourite (isFavor: it is one now); the favourite keeps the route back to
     * className with the video and its column.
     */
    public static void onFavorAction(Context context, VodBean bean, String sign, String isCloudCollection, boolean isFavor,
                                     String column_id, String className, final VodFavoriteCallBack callBack) {
        // Only the local branch records the route back (outlink); cloud favourites go to the
        // server.
        if ("1".equals(isCloudCollection)) {
            FavorBean favor = new FavorBean();
            favor.setContent_id(bean.getId());
            favor.setMod_uniqueid(sign);
            // The sign fills all three module fields of the server record.
            favor.setApp_uniqueid(sign);
            favor.setModule_id(sign);
            favor.setTitle(bean.getTitle());
            favor.setIndexpic(new ImageData(bean.getIndexpic()));
            // The first listener tells the callback true, the second false. On a server error the
            // callback is not called.
            FavoriteUtil.handlerNetFavor(isFavor, context, sign, favor, netFavor(callBack, true), netFavor(callBack, false));
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put("id", bean.getId());
        args.put("column_id", column_id);
        Map<String, String> map = new HashMap<>();
        map.put("id", bean.getId());
        map.put("module_id", sign);
        map.put("title", bean.getTitle());
        map.put("pic1", bean.getIndexpic());
        // The route back: sign, className and the video's id and column_id, joined by Go2Util.
        map.put("outlink", Go2Util.join(sign, className, args));
        FavoriteUtil.handlerFavor(isFavor, Util.getFinalDb(), map, new FavoriteUtil.HandleFavor() {
            @Override
            public void addFavorite() {
                callBack.onFavor(true);
            }

            @Override
            public void removeFavorite() {
                callBack.onFavor(false);
            }
        });
    }

    public static void checkFavor(Context context, String sign, String isCloudCollection, String id, final VodFavoriteCallBack callBack) {
        if (!"1".equals(isCloudCollection)) {
            // Looked up by the same id and sign (module_id) the local favourite is saved with.
            callBack.onFavor(FavoriteUtil.isFavor(Util.getFinalDb(), id, sign));
            return;
        }
        FavorBean favor = new FavorBean();
        favor.setContent_id(id);
        favor.setMod_uniqueid(sign);
        FavoriteUtil.queryNetFavor(context, sign, favor, new FavoriteUtil.FavorListener() {
            @Override
            public void success(String response) {
                // "1" means a favourite; any other answer counts as not.
                callBack.onFavor("1".equals(response));
            }

            @Override
            public void error() {
            }
        });
    }

    /**
     * Tells the callback the video is a favourite now (added) or not (removed), once the server
     * has done it.
     */
    private static FavoriteUtil.FavorListener netFavor(final VodFavoriteCallBack callBack, final boolean added) {
        return new FavoriteUtil.FavorListener() {
            @Override
            public void success(String response) {
                callBack.onFavor(added);
            }

            @Override
            public void error() {
            }
        };
    }
}
