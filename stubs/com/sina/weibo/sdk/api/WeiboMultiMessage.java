package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's WeiboMultiMessage: what a post holds.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
}
