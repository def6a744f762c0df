/*
 * Runs in-app payment through WeChat Pay, Alipay and an lkl QR flow for subclasses, which supply
 * the order number, body, notify URLs and the success and failure callbacks. onCreate registers a
 * local receiver for WeChat results and loads the pay configuration into the static WxNotifyUrl
 * and AliNotifyUrl holders. wxPay and aliPay both pass through checkPayParams first. WeChat
 * results arrive as the WX_PAY_RESULT broadcast and Alipay results arrive through mHandler from a
 * worker thread. The lkl flow records an out-trade number that onResume uses to query the outcome.
 * The shared ispaying flag makes checkPayParams refuse a second wxPay or aliPay while one is in
 * flight.
 */
package com.calnotro.facai.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.LklData;
import com.calnotro.facai.bean.PayConfig;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.LklPreorderParams;
import com.calnotro.facai.http.LklQueryParams;
import com.calnotro.facai.http.PayConfigParams;
import com.calnotro.facai.pay.AliPayUtils;
import com.calnotro.facai.pay.PayResult;
import com.calnotro.facai.pay.WxPayResult;
import com.calnotro.facai.pay.WxPayUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.LogUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.TipsDialog;
import com.calnotro.facai.wxapi.WeiXinUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;

import config.ApiConfig.AliNotifyUrl;
import config.ApiConfig.WxNotifyUrl;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class AbsPayActivity extends BaseActivity {
    private static final String PREPAY_API = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    /**
     * The WeChat callback must send this action through LocalBroadcastManager, with a WxPayResult
     * under the "resp" extra, for wxPayReceiver to see it.
     */
    public static final String WX_PAY_RESULT = "com.calnotro.facai.WX_PAY_RESULT";
    // 第三方支付回调地址
    private String aliNotifyUrl;
    private String wxNotifyUrl;
    private String orderId;
    private double price;
    private String extra;
    /**
     * Cached after the first successful unified order, so later wxPay calls skip createPrepay and
     * resend the same id.
     */
    private String prepay_id;
    /**
     * Set after an lkl preorder returns a code; while it is non-empty, each onResume queries that
     * trade.
     */
    private String lkl_out_trade_no;

    /**
     * 微信结果广播
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ispaying is cleared before dispatching, so the user can retry. Error codes other
            // than OK, user cancel and ERR_COMM match no case and only reset the flag.
            if (WX_PAY_RESULT.equals(intent.getAction())) {
                ispaying = false;
                WxPayResult wxResult = (WxPayResult) intent.getSerializableExtra("resp");
                switch (wxResult.errCode) {
                    case BaseResp.ErrCode.ERR_OK: //成功
                        ToastUtils.showToast("支付成功");
                        paySucceed(false);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL: //取消
                        ToastUtils.showToast("已取消");
                        payFail(false, true);
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        ToastUtils.showToast("微信支付失败" + wxResult.errStr);
                        payFail(false, false);
                        break;
                }
            }
        }
    };
    /**
     * Set by sendWxReq and aliPay, and cleared by each result path and by an empty prepay
     * response.
     */
    private boolean ispaying = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the Alipay app opened by jumpAlipay lands here, so the recorded lkl trade
        // is polled on resume.
        if (!TextUtils.isEmpty(lkl_out_trade_no)) {
            lkl_query();
        }
    }

    public abstract void setNotifyUrl();

    public abstract void paySucceed(boolean isAli);

    public abstract void payFail(boolean isAli, boolean cancel);

    public abstract String getOutTradeNo();

    public abstract String getBody();

    public AbsPayActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the local broadcast manager, so only in-process WX_PAY_RESULT broadcasts
        // reach it; onDestroy unregisters from the same manager.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(wxPayReceiver, new IntentFilter(WX_PAY_RESULT));
        // Asynchronous: sendWxReq reads WxNotifyUrl.appId, so a payment started before this reply
        // arrives uses whatever those static fields already held.
        getPayConfig();
    }

    protected void onDestroy() {
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(wxPayReceiver);
        // Drops queued Alipay result messages, so handleMessage does not call paySucceed or
        // payFail on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 微信支付
     */
    public void wxPay() {
        // The parameter checks run before the install test, and a cached prepay_id is reused
        // instead of creating a new order.
        if (!checkPayParams()) return;
        if (!WeiXinUtil.isWXinstall()) {
            ToastUtils.showToast("您还未安装微信客户端");
            return;
        }
        if (TextUtils.isEmpty(prepay_id)) {
            createPrepay();
        } else {
            sendWxReq();
        }

    }

    /**
     * 微信小程序支付
     */
    public void wxMiniPay(String path, String appId) {
        // Opens the mini program, then asks the user. The positive button calls paySucceed(false)
        // as soon as it is tapped, and the negative button only closes the dialog.
        WeiXinUtil.wxMiniapp(path, appId);
        //引导用户在微信中进行支付
        TipsDialog.Builder builder = new TipsDialog.Builder(ctx);
        builder.setTitle("温馨提示").setMessage("是否在小程序中完成支付").
                setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // 模拟一次回调
                        paySucceed(false);
                    }
                }).setNegativeButton("未完成支付", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        TipsDialog nd = builder.create();
        nd.show();
    }

    /**
     * 创建微信支付预处理
     * 自助生成 prepay_id,用于支付
     */
    private void createPrepay() {
        // 构造请求参数
        String body = WxPayUtils.getPrepayParams(getOutTradeNo(), getBody(), extra, getWxPrice(), wxNotifyUrl);
        // 向微信发送请求，获取prepay_id
        RequestParams params = new RequestParams(PREPAY_API);
        params.setBodyContent(body);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                // decodeXml turns the XML reply into a map. prepay_id is stored even when it is
                // empty, so after a failed order the next wxPay tries createPrepay again.
                HashMap<String, String> resultMap = WxPayUtils.decodeXml(result);
                // 如果支付单创建成功，resultMap中有prepay_id字段
                prepay_id = resultMap.get("prepay_id");
                String return_msg = resultMap.get("return_msg");
                String err_code_des = resultMap.get("err_code_des");
                if (TextUtils.isEmpty(prepay_id)) {
                    ToastUtils.showToast("微信支付错误\n" +
                            (return_msg == null ? "" : return_msg) + " " + (err_code_des == null ? "" : err_code_des));
                    ispaying = false;
                    return;
                }
                sendWxReq();
            }
        });
    }

    /**
     * 向微信发送支付请求
     */
    private void sendWxReq() {
        // Marks the payment in flight; the outcome comes back as the WX_PAY_RESULT broadcast. The
        // API object is created and registered with the app id from getPayConfig on every call.
        ispaying = true;
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, WxNotifyUrl.appId, false);
        wxAPI.registerApp(WxNotifyUrl.appId);
        WxPayUtils.sendWxReq(wxAPI, prepay_id);
    }

    /**
     * 支付宝支付
     */
    public void aliPay() {
        if (!checkPayParams()) return;
        // Builds the order from the subclass order number and body, extra, the two-decimal price
        // and aliNotifyUrl, then wraps it with getPayInfo.
        final String orderInfo = AliPayUtils.getOrderInfo(getOutTradeNo(), getBody(), extra, getAliPrice(), aliNotifyUrl);
        final String payInfo = AliPayUtils.getPayInfo(orderInfo);
        ispaying = true;
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread and posts
        // the raw result string to mHandler.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((BaseActivity) ctx);
                String result = alipay.pay(payInfo, false);
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        payThread.start();
    }

    protected Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Cleared first, so another payment can start after any outcome, including the pending
            // 8000 case.
            ispaying = false;
            PayResult payResult = new PayResult((String) msg.obj);
            // 9000 reports success. 8000 only shows a pending toast and calls neither callback.
            // Any other status reports failure, and counts as a cancel when the memo contains 取消.
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                Toast.makeText(ctx, "支付成功", Toast.LENGTH_SHORT).show();
                paySucceed(true);
            } else if (TextUtils.equals(resultInfo, "8000")) {
                Toast.makeText(ctx, "支付结果确认中,请稍等几分钟再试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                payFail(true, payResult.getMemo().contains("取消"));
            }
        }

    };

    /**
     * 验证支付参数
     */
    public boolean checkPayParams() {
        // setNotifyUrl runs first so the subclass can fill aliNotifyUrl and wxNotifyUrl before
        // they are checked. A price under 0.005 would format to "0.00" in getAliPrice, e.g. 0.004,
        // so it is treated as already paid. Both notify URLs are required whichever channel is
        // used.
        setNotifyUrl();
        if (price < 0.005) {
            ToastUtils.showToast("已支付完成");
            return false;
        } else if (ispaying) {
            ToastUtils.showToast("等待支付完成");
            return false;
        } else if (TextUtils.isEmpty(getOutTradeNo()) ||
                TextUtils.isEmpty(getBody()) ||
                TextUtils.isEmpty(aliNotifyUrl) ||
                TextUtils.isEmpty(wxNotifyUrl)) {
            ToastUtils.showToast("参数异常");
            return false;
        }
        return true;
    }

    /**
     * 获取一个四位随机数
     */
    protected int getRandom() {
        // nextInt(9000) yields 0 to 8999, so the result is 1000 to 9999, always four digits.
        Random random = new Random();
        int x = random.nextInt(9000) + 1000;
        return x;
    }

    /**
     * 获取支付宝提交金额
     */
    public String getAliPrice() {
        // Yuan with two decimals, rounded half-up by the formatter, e.g. 12.345 gives "12.35"; the
        // default locale decides the decimal separator.
        return String.format("%.2f", price);
    }

    /**
     * 获取微信提交金额
     */
    public String getWxPrice() {
        // Converts yuan to whole fen. The format rounds the double product, so 0.29 * 100 =
        // 28.999999999999996 still gives "29".
        return String.format("%.0f", price * 100);
    }

    public double getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAliNotifyUrl(String aliNotifyUrl) {
        this.aliNotifyUrl = aliNotifyUrl;
    }

    public void setWxNotifyUrl(String wxNotifyUrl) {
        this.wxNotifyUrl = wxNotifyUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLkl_out_trade_no(String lkl_out_trade_no) {
        this.lkl_out_trade_no = lkl_out_trade_no;
    }

    /**
     * 支付宝扫码支付
     */
    public void lklAlipay(boolean isLkl) {
        // Preorders by getOrderId rather than getOutTradeNo, and does not go through
        // checkPayParams, so neither ispaying nor the empty-parameter checks apply here.
        LklPreorderParams params = new LklPreorderParams(getOrderId(), getAliPrice(), "订单：" + getOrderId(), isLkl);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                LogUtils.log(result);
                DataResp<LklData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<LklData>>() {
                }.getType());
                // A non-empty code is handed to the Alipay app, and out_trade_no is recorded so
                // onResume can query the trade when the user returns.
                if (resp.data != null && resp.data.acc_resp_fields != null && !TextUtils.isEmpty(resp.data.acc_resp_fields.code)) {
                    jumpAlipay(resp.data.acc_resp_fields.code);
                    setLkl_out_trade_no(resp.data.out_trade_no);
                } else {
                    ToastUtils.showToast("支付宝支付失败");
                }
            }
        });
    }

    public void jumpAlipay(String content) {
        try {
            // The code is URL-encoded as the qrcode parameter of an alipays: deep link.
            // resolveActivity returns null when no installed app handles the link. UTF-8 is always
            // supported by Java, so the catch does not fire.
            String s = "alipays://platformapi/startapp?saId=10000007&qrcode=" + URLEncoder.encode(content, "UTF-8");
            Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            ComponentName componentName = alipayIntent.resolveActivity(getPackageManager());
            if (componentName != null) {
                startActivity(alipayIntent);
            } else {
                ToastUtils.showToast("请在应用商店安装支付宝APP后再试");
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // 查询是否成功
    public void lkl_query() {
        LklQueryParams params = new LklQueryParams(lkl_out_trade_no);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                LogUtils.log(result);
                DataResp<LklData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<LklData>>() {
                }.getType());
                // Only trade_state SUCCESS counts, and account_type ALIPAY sets the isAli flag.
                // Any other state shows a toast and does not call payFail.
                if (resp.data != null && TextUtils.equals(resp.data.trade_state, "SUCCESS")) {
                    paySucceed(TextUtils.equals(resp.data.account_type, "ALIPAY"));
                } else {
                    ToastUtils.showToast("支付未完成，请重试");
                }
            }
        });

    }

    /**
     * 获取支付参数
     */
    public void getPayConfig() {
        PayConfigParams params = new PayConfigParams();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<PayConfig> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<PayConfig>>() {
                }.getType());
                // Fields are copied only when isCorrect passes; otherwise the static holders keep
                // their previous values.
                if (resp.isCorrect()) {
                    PayConfig data = resp.data;
                    WxNotifyUrl.apiKey = data.wxpay_api_key;
                    WxNotifyUrl.mchId = data.wxpay_mch_id;
                    WxNotifyUrl.appId = data.wxpay_app_id;
                    WxNotifyUrl.orderNotifyUrl = data.wxpay_order_notify_url;
                    WxNotifyUrl.walletNotifyUrl = data.wxpay_wallet_notify_url;

                    AliNotifyUrl.partner = data.alipay_partner;
                    AliNotifyUrl.seller = data.alipay_seller;
                    AliNotifyUrl.rsaPrivate = data.alipay_rsa_private;
                    AliNotifyUrl.orderNotifyUrl = data.alipay_order_notify_url;
                    AliNotifyUrl.walletNotifyUrl = data.alipay_wallet_notify_url;
                }
            }
        });
    }
}
