package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.SupportBean;
import com.zenbefen.android.factory.variable.Variable;

import net.tsz.afinal.db.FinalDb;

import java.util.List;

/**
 * The likes given on this device, by module (sign), liked item and user; without a signed-in
 * user they go by the anonymous id.
 */
public class SupportUtil {

    /**
     * Saved under Variable.ANONYMITY_SETTING_USER_ID, so getUnLoginSupportData finds it only when
     * given that same id.
     */
    public static void saveUnLoginSupportData(FinalDb fdb, String sign, String id) {
        fdb.save(new SupportBean(sign, id, Variable.ANONYMITY_SETTING_USER_ID));
    }

    public static void saveSupportData(FinalDb fdb, String sign, String id, String userId) {
        fdb.save(new SupportBean(sign, id, userId));
    }

    public static List<SupportBean> getUnLoginSupportData(FinalDb fdb, String sign, String id, String anonId) {
        return getSupportData(fdb, sign, id, anonId);
    }

    public static List<SupportBean> getSupportData(FinalDb fdb, String sign, String id, String userId) {
        // All three columns must match, so a like of the same item by another user or under
        // another module is not found. An empty list means no like yet.
        return fdb.findAllByWhere(SupportBean.class, "sign = ? and content_id = ? and user_id = ?", sign, id, userId);
    }
}
