package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's TextObject: the text of a post, with its link.
 */
public class TextObject {
    public String title;
    public String text;
    public String actionUrl;
}
