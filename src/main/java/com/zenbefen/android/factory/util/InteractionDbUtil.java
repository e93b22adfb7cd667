package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.CompLiveInteractionDbBean;

import net.tsz.afinal.db.FinalDb;

import java.util.List;

/**
 * The played marks of chat messages kept on the device, by message id.
 */
public class InteractionDbUtil {

    public static List<CompLiveInteractionDbBean> getDataById(FinalDb fdb, String id) {
        // The id is matched against the content_id column. The list is empty when none match.
        return fdb.findAllByWhere(CompLiveInteractionDbBean.class, "content_id = ?", id);
    }

    public static void deleteById(FinalDb fdb, String id) {
        // Every row of that id is removed.
        fdb.deleteByWhere(CompLiveInteractionDbBean.class, "content_id = ?", id);
    }
}
