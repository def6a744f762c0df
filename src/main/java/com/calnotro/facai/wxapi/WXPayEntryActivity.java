/*
 * Creates a WeChat API with the app id from WxNotifyUrl, which is filled from the pay config, and
 * lets handleIntent route the call to onReq or onResp. A pay result is wrapped in WxPayResult and
 * sent as a local broadcast under AbsPayActivity.WX_PAY_RESULT. Only receivers registered with
 * LocalBroadcastManager inside this app hear it. The activity finishes on every path.
 */
package com.calnotro.facai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calnotro.facai.activity.AbsPayActivity;
import com.calnotro.facai.pay.WxPayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.ApiConfig.WxNotifyUrl;

/**
 * WeChat's answer to a payment: passed on to the paying screen (AbsPayActivity) by a local
 * broadcast, then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxNotifyUrl.appId, false);
        // An intent WeChat can't handle leaves nothing to wait for, so the screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest WeChat call delivered to a running instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types close without broadcasting anything.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(AbsPayActivity.WX_PAY_RESULT);
            // errCode and errStr travel together under the extra key "resp".
            intent.putExtra("resp", new WxPayResult(resp.errCode, resp.errStr));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
