// Stand-in for the Alipay SDK 15.8 PayTask (an outside billing service, not served by any registry
// here): no payment can be made, so every pay() answers unpaid, as the Alipay app does when the
// user cancels: resultStatus 6001.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
