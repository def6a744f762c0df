/*
 * Takes a recharge amount and starts a wallet top-up through Alipay or WeChat, triggered by the
 * two pay rows. pay validates the amount, stores it with setPrice and posts a recharge order. On a
 * correct reply it records the order id and picks a payment route from the server's flags. The
 * base class reports the outcome through paySucceed or payFail, which open the result screen with
 * the stored price.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.RechargeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReChargeParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SpanUtils;
import com.calnotro.facai.utils.ToastUtils;

import androidx.core.content.ContextCompat;

import config.ApiConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_wallet_recharge)
public class WalletRechargeActivity extends AbsPayActivity {
    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.tv_help)
    private TextView tv_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("钱包充值");
        SpanUtils sp = new SpanUtils();
        // Only the second segment is coloured blue, but tapping anywhere on the text opens the
        // help page through showHelp.
        sp.append("充值前，请先阅读").append("钱包说明").setForegroundColor(ContextCompat.getColor(ctx, R.color.blue));
        tv_help.setText(sp.create());
    }

    @Event(R.id.ll_wx)
    private void wx(View v) {
        pay(false);
    }

    @Event(R.id.ll_ali)
    private void ali(View v) {
        pay(true);
    }

    private void pay(final boolean isAli) {
        // A blank or unparsable entry leaves m at 0, which the check below rejects.
        double m = 0;
        try {
            m = Double.parseDouble(et_money.getText().toString());
        } catch (Exception e) {
        }
        // Anything under half a cent is rejected, such as 0.004; 0.005 and above pass.
        if (m < 0.005) {
            ToastUtils.showToast("金额不正确");
            return;
        }
        // The price is stored first because the request below and both result screens read it back
        // through getAliPrice.
        setPrice(m);
        ReChargeParams rc = new ReChargeParams(getAliPrice(), isAli);
        showWait();
        x.http().post(rc, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<RechargeRespData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<RechargeRespData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    // The order id is stored before any route starts, since getBody and
                    // getOutTradeNo read it.
                    setOrderId(resp.data.out_trade_no);
                    if (isAli) {
                        // A flag of 1 selects the code-based Alipay route, which needs a non-empty
                        // code nested in pay_data; without one, only a failure toast appears. Any
                        // other flag value uses the base class's aliPay.
                        if (resp.data.lkl_alipay == 1) {
                            if (resp.data != null && resp.data.pay_data != null && resp.data.pay_data.acc_resp_fields != null
                                    && !TextUtils.isEmpty(resp.data.pay_data.acc_resp_fields.code)) {
                                jumpAlipay(resp.data.pay_data.acc_resp_fields.code);
                                setLkl_out_trade_no(resp.data.out_trade_no);
                            } else {
                                ToastUtils.showToast("支付宝支付失败");
                            }
                        } else {
                            aliPay();
                        }
                    } else {
                        // A flag of 1 opens the mini-program path and user name from the reply;
                        // any other value uses wxPay.
                        if(resp.data.lkl_wechat==1){
                            wxMiniPay(resp.data.wxmini_path,resp.data.wxmini_username);
                        }else{
                            wxPay();
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getBody() {
        return "充值：" + getOrderId();
    }

    @Override
    public String getOutTradeNo() {
        return getOrderId();
    }

    @Override
    public void setNotifyUrl() {
        setAliNotifyUrl(ApiConfig.AliNotifyUrl.getWalletUrl());
        setWxNotifyUrl(ApiConfig.WxNotifyUrl.getWalletUrl());
    }

    @Override
    public void paySucceed(boolean isAli) {
        WalletRechargeResultActivity.toRecharge(ctx, true, getAliPrice(), isAli);
        // Finishing removes the recharge form so that it is not returned to after a successful
        // payment.
        finish();
    }

    @Override
    public void payFail(boolean isAli, boolean jump) {
        // When jump is true, no failure screen is opened.
        if (!jump) {
            WalletRechargeResultActivity.toRecharge(ctx, false, getAliPrice(), isAli);
        }
    }

    @Event(R.id.tv_help)
    private void showHelp(View v) {
        WebViewActivity.toThis(ctx, "钱包说明", ApiConfig.AgreementUrls.getWalletHelpUrl());
    }
}
