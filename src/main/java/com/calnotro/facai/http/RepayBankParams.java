/*
 * Request for the p2p repayment bank data with no fields, via CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/repay_bank", builder = CommonParamsBuilder.class)
public class RepayBankParams extends RequestParams {
}
