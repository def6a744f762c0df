/*
 * Default builder for the app's API requests. Before signing, buildParams adds a random number, a
 * version, a source tag, the time in seconds and, for a logged-in user, Uid. buildSign then
 * MD5-signs either the query or the body parameters with getKey() and adds the result as token.
 * buildUri joins the apiServer base URL and the annotation path with a slash.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.App;
import com.calnotro.facai.utils.DigestUtils;

import config.ApiConfig;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.xutils.common.util.KeyValue;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

public class CommonParamsBuilder extends DefaultParamsBuilder {

    /**
     * 生成0到9999之间的随机数
     */
    private static int getTokenKey() {
        Random random = new Random();
        return random.nextInt(10000);
    }

    /**
     * TreeMap sorting makes the token independent of insertion order; for example, date=5, Uid=3
     * and api_source=x sign "Uid=3&api_source=x&date=5" plus the key, because uppercase letters
     * sort first. A repeated key keeps its last value.
     */
    public static String sign(List<KeyValue> keyList, String pTokenKey) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        StringBuilder signBuilder = new StringBuilder();
        if (keyList != null && keyList.size() > 0) {
            for (KeyValue org : keyList) {
                treeMap.put(org.key, org.value.toString());
            }
            for (Map.Entry<String, String> map : treeMap.entrySet()) {
                signBuilder.append(map.getKey()).append('=').append(map.getValue()).append('&');
            }
            signBuilder.deleteCharAt(signBuilder.length() - 1);
            signBuilder.append(pTokenKey);
        }
        String sign = DigestUtils.md5(signBuilder.toString());
        return sign;
    }

    /**
     * 每次访问都会被调用
     */
    @Override
    public void buildParams(RequestParams params) {
        // A number from 0 to 9999, drawn fresh for every request.
        params.addParameter("random", getTokenKey());
        params.addParameter("ver", 20250519);
        params.addParameter("api_source", "hemijiaju");//	api来源
        // Seconds, not milliseconds.
        params.addParameter("date", System.currentTimeMillis() / 1000L);
        // Logged-out requests carry no Uid.
        if (App.getUserInfo() != null) {
            params.addParameter("Uid", App.getUserInfo().SysNo);
        }
    }

    /**
     * 每次访问都会被调用
     */
    @Override
    public void buildSign(RequestParams params, String[] paramsType) {
        // For a method that allows no body, such as GET, the query-string parameters are signed;
        // for any other method, or when no method is set, the body parameters are signed.
        if (params.getMethod() != null && !HttpMethod.permitsRequestBody(params.getMethod())) {
            params.addParameter("token", sign(params.getQueryStringParams(), getKey()));
        } else {
            params.addParameter("token", sign(params.getBodyParams(), getKey()));
        }
    }

    /**
     * 基地址加上api的路径
     */
    @Override
    public String buildUri(RequestParams params, HttpRequest request) {
        return ApiConfig.apiServer.getUrl() + "/" + request.path();
    }


    /**
     * FdbParamsBuilder overrides this, so its requests are signed with a different key.
     */
    protected String getKey() {
        return "YOUR_API_SIGN_KEY";
    }

}
