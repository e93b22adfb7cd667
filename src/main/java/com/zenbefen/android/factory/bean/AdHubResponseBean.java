package com.zenbefen.android.factory.bean;

/**
 * An answer of the AdHub ad service; the video page only keeps a field of this type.
 */
public class AdHubResponseBean {
}
