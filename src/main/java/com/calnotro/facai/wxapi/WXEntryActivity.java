/*
 * Creates a WeChat API bound to the app id from WxNotifyUrl and lets handleIntent pass the
 * incoming intent to onReq or onResp. Every path ends in finish(), so the activity never stays on
 * screen.
 */
package com.calnotro.facai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnotro.facai.activity.RegGetCodeActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.ApiConfig.WxNotifyUrl;

/**
 * WeChat's answer to login/link and share requests. An approved login or link ("wx_login",
 * "wx_relate") goes on to registration with the WeChat code; everything else just closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // Cancelled, denied or failed logins and all share results fall through to finish() with
        // no further action.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if ("wx_login".equals(authResp.state) || "wx_relate".equals(authResp.state)) {
                // The auth code goes to RegGetCodeActivity; any other state is ignored.
                RegGetCodeActivity.start(this, authResp.code);
            }
        }
        finish();
    }
}
