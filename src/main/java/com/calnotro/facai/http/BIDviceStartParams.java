package com.calnotro.facai.http;

import com.blankj.utilcode.util.DeviceUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.utils.CallUtils;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/gather/device_point/dv_start", builder = BIParamsBuilder.class)
public class BIDviceStartParams extends BiBaseParams {

    public BIDviceStartParams() {
        setBody(new BIDviceStart());
    }

    public static class BIDviceStart {
        /**
         * All fields are read once when the body is built, so App.getUserInfo() must be non-null at
         * that moment.
         */
        public int cid = App.getUserInfo().SysNo;
        public int dv_system = 1;//系统，1为安卓
        public String dv_system_no = "android " + CallUtils.getOsVersion();//系统版本
        public int dv_load = 1;//默认1
        public String dv_mark = DeviceUtils.getAndroidID();//设备标识
        /**
         * Brand and model are joined with no separator, while AgreeParams puts a dash between
         * them.
         */
        public String dv_model = CallUtils.getBrand() + CallUtils.getModel();//型号
    }
}
