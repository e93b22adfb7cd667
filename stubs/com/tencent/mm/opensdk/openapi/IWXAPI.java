package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's IWXAPI (WeChat sharing is an outside service): sends a share
 * request to the WeChat app.
 */
public interface IWXAPI {
    boolean sendReq(SendMessageToWX.Req req);
}
