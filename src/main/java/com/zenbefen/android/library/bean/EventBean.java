package com.zenbefen.android.library.bean;

/**
 * An event of EventUtil: who sent it (sign), what happened (action) and its data.
 */
public class EventBean {
    public String sign;
    public String action;
    public Object object;

    /**
     * All fields stay public and can be changed. The tests post with a null sign.
     */
    public EventBean(String sign, String action, Object object) {
        this.sign = sign;
        this.action = action;
        this.object = object;
    }
}
