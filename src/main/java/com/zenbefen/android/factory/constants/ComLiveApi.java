package com.zenbefen.android.factory.constants;

/**
 * The live room's notice state: the server's notice total last read, and whether the notice tab
 * shows its badge.
 */
public class ComLiveApi {
    /**
     * Static and shared by the whole app; these start at 0 and false.
     */
    public static int LIVE_NOTICE_NUM;
    public static boolean LIVE_NOTICE_SHOW;
}
