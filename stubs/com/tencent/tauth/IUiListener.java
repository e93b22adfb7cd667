package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener, the type of the share's result listener.
 */
public interface IUiListener {
}
