package com.zenbefen.android.factory.bean;

/**
 * A cached first page of a list, kept in FinalDb under its request URL.
 */
public class DBListBean extends DBDetailBean {
}
