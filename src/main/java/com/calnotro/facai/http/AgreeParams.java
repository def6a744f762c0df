/*
 * Request to api/p2p/agreementSign that describes the device. The field initializers read the
 * Android ID, brand, model, OS version and app version when the object is built. The Context
 * constructor adds network type and carrier name, and sets the SIM type, push token and owner name
 * to empty strings.
 */
package com.calnotro.facai.http;

import android.content.Context;

import com.blankj.utilcode.util.DeviceUtils;
import com.calnotro.facai.utils.CallUtils;
import com.calnotro.facai.utils.NetworkUtils;

import config.ApkInstallUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/p2p/agreementSign", builder = CommonParamsBuilder.class)
public class AgreeParams extends RequestParams {
    public String udid = DeviceUtils.getAndroidID();// 设备唯一标识
    public String device_type = "android";// 设备系统类型
    public String device_model = CallUtils.getBrand() + "-" + CallUtils.getModel(); // 设备型号
    public String device_os_version = CallUtils.getOsVersion();// 设备 os 版本号
    public String app_version = ApkInstallUtils.getVersionName();
    public String device_network_type;
    public String device_isp_name;
    public String isp_card_type;
    public String device_token;
    public int load_no; // 加载页面编号
    public String device_own_name;

    public AgreeParams(Context context) {
        device_network_type = NetworkUtils.getNetworkType(context);// 网络类型
        device_isp_name = CallUtils.getIspName(context);// 设备运营商名称
        isp_card_type = "";// 设备 sim 卡类型
        device_token = "";// 移动设备操作系统推送 token
        device_own_name = "";
    }

    /**
     * With the one-argument constructor, load_no keeps the int default of 0.
     */
    public AgreeParams(Context cxt, int load_no) {
        this(cxt);
        this.load_no = load_no;
    }
}
