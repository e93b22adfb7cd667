package com.zenbefen.android.factory.bean;

import java.io.Serializable;

/**
 * One stream rate of a channel.
 */
public class VideoRateBean implements Serializable {
}
