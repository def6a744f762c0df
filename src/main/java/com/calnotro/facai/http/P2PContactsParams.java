/*
 * Submits two contacts for the p2p application, each as a name, a phone and an integer relation
 * code; relative1 and relative2 go out as relation1 and relation2.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/contacts", builder = CommonParamsBuilder.class)
public class P2PContactsParams extends RequestParams {
    public P2PContactsParams(String name1, String phone1, int relative1, String name2, String phone2, int relative2) {
        addParameter("name1", name1);
        addParameter("phone1", phone1);
        addParameter("relation1", relative1);
        addParameter("name2", name2);
        addParameter("phone2", phone2);
        addParameter("relation2", relative2);
    }
}
