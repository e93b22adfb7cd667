package com.zenbefen.android.factory.bean;

/**
 * The host of a live room.
 */
public class ComLiveInteractiveCompereBean {
}
