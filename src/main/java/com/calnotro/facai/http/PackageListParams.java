/*
 * Paged package list in two forms, both sending page and size first: the String overload adds key
 * and the int overload adds package_id, so the third argument's type picks the filter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/package_list", builder = CommonParamsBuilder.class)
public class PackageListParams extends RequestParams {
    /**
     * key: "" lists every package, a goods id its packages.
     */
    public PackageListParams(int page, int size, String key) {
        addParameter("page", page);
        addParameter("size", size);
        addParameter("key", key);
    }

    public PackageListParams(int page, int size, int packageId) {
        addParameter("page", page);
        addParameter("size", size);
        addParameter("package_id", packageId);
    }
}
