package com.zenbefen.android.factory.bean;

/**
 * A like of a comment made on this device: the module, the comment and the user (the anonymous
 * id when not signed in).
 */
public class SupportBean {
    private String sign;
    private String content_id;
    private String user_id;

    /**
     * Leaves all three fields null; only the other constructor fills them.
     */
    public SupportBean() {
    }

    public SupportBean(String sign, String content_id, String user_id) {
        this.sign = sign;
        this.content_id = content_id;
        this.user_id = user_id;
    }
}
