/*
 * Request for the channel status with no fields, built through CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/channel_status", builder = CommonParamsBuilder.class)
public class P2PDianRongStatusParams extends RequestParams {
}
