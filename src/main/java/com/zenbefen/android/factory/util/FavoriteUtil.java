package com.zenbefen.android.factory.util;

import android.content.Context;

import com.zenbefen.android.factory.bean.FavorBean;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.variable.Variable;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's favourites kept on the device: one row per content id and module. With
 * attrs/cloudCollection "1" they are kept on the user's account on the server instead (api
 * favorite/add, favorite/delete and favorite/list, by the user's token).
 */
public class FavoriteUtil {

    /**
     * Told which way a toggle went.
     */
    public interface HandleFavor {
        void addFavorite();

        void removeFavorite();
    }

    /**
     * A favourite as kept in the database.
     */
    public static class Favorite {
        private String content_id;
        private String module_id;
        private String title;
        private String pic1;
        private String outlink;
    }

    /**
     * At least one row must match both the id and the module. The same content under another
     * module does not count.
     */
    public static boolean isFavor(FinalDb fdb, String id, String type) {
        List<Favorite> rows = fdb.findAllByWhere(Favorite.class, "content_id = ? and module_id = ?", id, type);
        return !rows.isEmpty();
    }

    /**
     * Removes the favourite when isFavor, else keeps it. The map holds its id, module_id, title,
     * pic1 and outlink (the route back to it).
     */
    public static void handlerFavor(boolean isFavor, FinalDb fdb, Map<String, String> map, HandleFavor callBack) {
        // isFavor is the state before the toggle: true means the favourite is removed now.
        if (isFavor) {
            // Every row of the pair is deleted, so a duplicate saved earlier goes too.
            fdb.deleteByWhere(Favorite.class, "content_id = ? and module_id = ?", map.get("id"), map.get("module_id"));
            callBack.removeFavorite();
        } else {
            Favorite favorite = new Favorite();
            favorite.content_id = map.get("id");
            favorite.module_id = map.get("module_id");
            favorite.title = map.get("title");
            favorite.pic1 = map.get("pic1");
            favorite.outlink = map.get("outlink");
            // Nothing checks for an existing row here. Passing false for a pair already kept saves
            // a second row, which isFavor and the delete above still treat as one favourite.
            fdb.save(favorite);
            callBack.addFavorite();
        }
    }

    /**
     * Runs the check of a favourite kept on the device.
     */
    public interface IsFavor {
        void isFavorite();
    }

    /**
     * Told the server's answer, or that the server could not be asked.
     */
    public interface FavorListener {
        void success(String response);

        void error();
    }

    public static void isFavor(IsFavor isFavor) {
        // The check runs at once, on the calling thread.
        isFavor.isFavorite();
    }

    /**
     * Asks the server whether the content is a favourite of the signed-in user; the listener gets
     * "1" or "0" ("0" without a signed-in user).
     */
    public static void queryNetFavor(Context context, String sign, FavorBean bean, final FavorListener listener) {
        // Without a token no request is made. The answer comes through success as "0", not through
        // error.
        if (Util.isEmpty(Variable.SETTING_USER_TOKEN)) {
            listener.success("0");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Variable.SETTING_USER_TOKEN);
        params.put("content_id", bean.getContent_id());
        params.put("mod_uniqueid", bean.getMod_uniqueid());
        DataRequestUtil.getInstance(context).request(ConfigureUtils.getUrl(ConfigureUtils.api_map, "favorite/list", params),
                new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        try {
                            // Any non-empty array counts as a favourite. An answer that is not an
                            // array goes to error.
                            listener.success(new JSONArray(response).length() > 0 ? "1" : "0");
                        } catch (Exception e) {
                            listener.error();
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        listener.error();
                    }
                });
    }

    /**
     * Removes the favourite from the user's account when isFavor, else adds it; onAdd or onRemove
     * hears the outcome. Without a signed-in user, the sign-in comes first.
     */
    public static void handlerNetFavor(final boolean isFavor, final Context context, final String sign, final FavorBean bean,
                                       final FavorListener onAdd, final FavorListener onRemove) {
        // After sign-in the whole call runs again with the same arguments, now with a token. If
        // the sign-in never succeeds, neither listener is told.
        if (Util.isEmpty(Variable.SETTING_USER_TOKEN)) {
            LoginUtil.getInstance(context).goLogin(sign, new ILoginListener() {
                @Override
                public void onLoginSuccess(Context context) {
                    // The retry uses the context that the sign-in hands back.
                    handlerNetFavor(isFavor, context, sign, bean, onAdd, onRemove);
                }
            });
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Variable.SETTING_USER_TOKEN);
        params.put("content_id", bean.getContent_id());
        params.put("mod_uniqueid", bean.getMod_uniqueid());
        params.put("app_uniqueid", bean.getApp_uniqueid());
        params.put("module_id", bean.getModule_id());
        params.put("title", bean.getTitle());
        // Content without a picture sends an empty indexpic.
        params.put("indexpic", bean.getIndexpic() == null ? "" : bean.getIndexpic().url);
        // The listener is picked before the request, so the answer reaches the one for the
        // direction asked.
        final FavorListener listener = isFavor ? onRemove : onAdd;
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, isFavor ? "favorite/delete" : "favorite/add", params);
        DataRequestUtil.getInstance(context).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // An answer the validator rejects counts as an error even though the request
                // itself went through.
                if (ValidateHelper.isValidData(context, response)) {
                    listener.success(response);
                } else {
                    listener.error();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                listener.error();
            }
        });
    }
}
