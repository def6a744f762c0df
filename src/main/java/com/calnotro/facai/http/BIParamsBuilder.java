/*
 * Builds requests for the BI server. The URL is the biServer base URL followed directly by the
 * annotation path, and the empty overrides add no common parameters and no token.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.DigestUtils;

import config.ApiConfig;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

public class BIParamsBuilder extends DefaultParamsBuilder {

    /**
     * 生成0到9999之间的随机数
     */
    private static int getTokenKey() {
        Random random = new Random();
        return random.nextInt(10000);
    }

    /**
     * Sorts the parameters by key in a TreeMap, joins them as key=value with '&', drops the
     * trailing '&', appends pTokenKey, and returns the MD5. For example, b=1 and a=2 become
     * "a=2&b=1" plus the key. A repeated key keeps its last value, and a null or empty list hashes
     * empty input with no key appended.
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
     * 基地址加上api的路径
     */
    @Override
    public String buildUri(RequestParams params, HttpRequest request) {
        // No slash is inserted, so the base URL or the path must supply it, unlike
        // CommonParamsBuilder.
        return ApiConfig.biServer.getUrl() + request.path();
    }


    protected String getKey() {
        return "YOUR_BI_SIGN_KEY";
    }

    /**
     * Left empty, so BI requests get none of the random, ver, date or Uid parameters.
     */
    @Override
    public void buildParams(RequestParams params) {

    }

    /**
     * Left empty, so BI requests carry no token parameter.
     */
    @Override
    public void buildSign(RequestParams params, String[] paramsType) {

    }
}
