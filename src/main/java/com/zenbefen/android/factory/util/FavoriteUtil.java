package com.zenbefen.android.factory.util;

import net.tsz.afinal.db.FinalDb;

import java.util.List;
import java.util.Map;

/**
 * The user's favourites kept on the device: one row per content id and module.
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

    public static boolean isFavor(FinalDb fdb, String id, String type) {
        List<Favorite> rows = fdb.findAllByWhere(Favorite.class, "content_id = ? and module_id = ?", id, type);
        return !rows.isEmpty();
    }

    /**
     * Removes the favourite when isFavor, else keeps it. The map holds its id, module_id, title,
     * pic1 and outlink (the route back to it).
     */
    public static void handlerFavor(boolean isFavor, FinalDb fdb, Map<String, String> map, HandleFavor callBack) {
        if (isFavor) {
            fdb.deleteByWhere(Favorite.class, "content_id = ? and module_id = ?", map.get("id"), map.get("module_id"));
            callBack.removeFavorite();
        } else {
            Favorite favorite = new Favorite();
            favorite.content_id = map.get("id");
            favorite.module_id = map.get("module_id");
            favorite.title = map.get("title");
            favorite.pic1 = map.get("pic1");
            favorite.outlink = map.get("outlink");
            fdb.save(favorite);
            callBack.addFavorite();
        }
    }
}
