/*
 * Drives payment of a single order: it loads the order's amounts and payment options from the
 * server, lets the user pick an optional wallet deduction plus one exclusive method, and hands off
 * to a wallet, credit-line, app-payment, mini-program or bank-transfer flow. onCreate reads the
 * order id and calls loadData(false) to fill the screen. The confirm button calls loadData(true),
 * which fetches the order again and only then runs payOrder on the new amounts. payClick keeps
 * useWallet and payway in step with the checkboxes, and setUseWallet turns them into the price and
 * extra string handed to the AbsPayActivity base. Outcomes end in paySucceed or baiLingResult,
 * which replace the whole layout with a result screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.RecommendGoodAdapter;
import com.calnotro.facai.bean.BailingResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.OrderDetailResp;
import com.calnotro.facai.bean.RecommendGoodResp;
import com.calnotro.facai.http.BailingParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetOrderDetailParams;
import com.calnotro.facai.http.RecommGoodParams;
import com.calnotro.facai.http.WalletPayParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;
import com.squareup.otto.Subscribe;

import config.ApiConfig;
import event.CartRefreshEvent;
import event.ContractCloseEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay)
public class PayActivity extends AbsPayActivity {

    @ViewInject(R.id.tv_needpay)
    private TextView tv_needpay;
    @ViewInject(R.id.tv_timeout)
    private TextView tv_timeout;
    @ViewInject(R.id.bt_comfirm)
    private Button bt_comfirm;

    @ViewInject(R.id.tv_walletpay)
    private TextView tv_walletpay;
    @ViewInject(R.id.tv_fangdaibao)
    private TextView tv_fangdaibao;
    @ViewInject(R.id.cb_walletpay)
    private CheckBox cb_walletpay;
    @ViewInject(R.id.cb_fdbpay)
    private CheckBox cb_fdbpay;
    @ViewInject(R.id.cb_alipay)
    private CheckBox cb_alipay;
    @ViewInject(R.id.cb_wxpay)
    private CheckBox cb_wxpay;
    @ViewInject(R.id.cb_linepay)
    private CheckBox cb_linepay;
    @ViewInject(R.id.tv_orderid)
    private TextView tv_orderid;
    @ViewInject(R.id.ll_walletpay)
    private LinearLayout ll_walletpay;

    /**
     * Toggled only in payClick and only while walletmoney is positive; it can be combined with any
     * payway.
     */
    private boolean  useWallet = false; //是否使用钱包余额
    private double ordermoney;//订单金额
    private double walletmoney;//钱包余额
    private OrderDetailResp.BaiLingStatus bailing;//纺贷宝使用情况
    /**
     * Holds at most one of the constants FANGDAIBAO to LINEPAY declared at the bottom, so the four
     * methods are mutually exclusive.
     */
    private int payway; //0,未选
    /**
     * Copied from the order detail response and passed to wxMiniPay when lkl_wechat is 1.
     */
    private String wxmini_username ,wxmini_path;
    /**
     * Server flags: a value of 1 routes to lklAlipay or wxMiniPay instead of aliPay or wxPay.
     */
    private int lkl_alipay,lkl_wechat;

    @Override
    public void setNotifyUrl() {
        // Uses the order-payment notify URLs from ApiConfig for both the Ali and Wx flows in the
        // base class.
        setAliNotifyUrl(ApiConfig.AliNotifyUrl.getOrderUrl());
        setWxNotifyUrl(ApiConfig.WxNotifyUrl.getOrderUrl());
    }

    @Override
    public String getOutTradeNo() {
        // Joins the user's SysNo, the order id and the current WeChat price with underscores, so
        // the same order paid at a different price, for example after a wallet deduction, yields a
        // different trade number.
        return App.getUserInfo().SysNo + "_" + getOrderId() +"_"+ getWxPrice();
    }

    @Override
    public String getBody() {
        return "订单：" + getOrderId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("支付订单");
        setRightText("找货", R.mipmap.icon_like);
        // The id comes from the "orderId" extra that toPay puts in.
        setOrderId(getIntent().getStringExtra("orderId"));
        tv_orderid.setText("请您尽快付款！订单号：" + getOrderId());
        // Confirm and the wallet checkbox stay disabled until loadData's response enables them
        // from canPay and the balance.
        bt_comfirm.setEnabled(false);
        cb_walletpay.setEnabled(false);

        ll_walletpay.setVisibility(App.getUserInfo().showWallet ? View.VISIBLE : View.GONE);

        loadData(false);
    }

    @Override
    public void onRightClick(View v) {
        MainActivity.toThis(ctx, 2);
        finish();
    }

    /**
     * Fetches the order detail, refreshes every amount field and label, and when needPay is true
     * goes on to payOrder only if the order can still be paid and has no pending loan.
     */
    private void loadData(final boolean needPay) {
        showWait();
        GetOrderDetailParams params = new GetOrderDetailParams(getOrderId());
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                OrderDetailResp resp = JsonUtils.fromJson(result, OrderDetailResp.class);
                // On an incorrect response the screen keeps its old values; onFinished still hides
                // the wait dialog.
                if (!resp.isCorrect()) {
                    return;
                }

                ordermoney = resp.PayAmount;
                walletmoney = resp.WalletBalance;
                // bailing stays null until this first response, which is why payClick checks it
                // for null.
                bailing = resp.bl_status;
                wxmini_username = resp.wxmini_username;
                wxmini_path = resp.wxmini_path;
                lkl_alipay = resp.lkl_alipay;
                lkl_wechat = resp.lkl_wechat;

                int color = getResources().getColor(R.color.red);
                int garycolor = getResources().getColor(R.color.textGaryColor);
                String wallet = "钱包余额支付(可用余额:" + FormatUtils.formatDecimal(walletmoney) + "元)";
                SpannableStringBuilder builder1 = new SpannableStringBuilder(wallet);
                // The span starts at index 6, the opening bracket after the six-character label,
                // so only the balance part turns red when positive and gray when it is zero.
                SpanUtils2.setForegroundColor(builder1, walletmoney > 0 ? color : garycolor, 6, builder1.length());
                SpanUtils2.setAbsoluteSize(builder1, 9, 6, builder1.length());
                tv_walletpay.setText(builder1);
                cb_walletpay.setEnabled(walletmoney > 0);
                // Same layout as the wallet label, with the coloured span starting at index 3
                // after the three-character label.
                String fdb = "纺贷宝(3期余额:" + FormatUtils.formatDecimal(bailing.avAmount) + "元)";
                SpannableStringBuilder builder3 = new SpannableStringBuilder(fdb);
                SpanUtils2.setForegroundColor(builder3, bailing.avAmount > 0 ? color : garycolor, 3, builder3.length());
                SpanUtils2.setAbsoluteSize(builder3, 9, 3, builder3.length());
                tv_fangdaibao.setText(builder3);
                cb_fdbpay.setEnabled(bailing.avAmount > 0);

                // The full order amount is set as the price here; any wallet deduction is applied
                // later in setUseWallet.
                setPrice(ordermoney);
                tv_needpay.setText("¥" + getAliPrice());
                tv_timeout.setText("未付款订单将于" + resp.ExpireTime + "自动失效");
                bt_comfirm.setEnabled(resp.canPay());

                if (needPay) {
                    if (resp.canPay()) {
                        // LoanStatus true blocks payment with a toast that a loan application is
                        // still pending.
                        if (resp.LoanStatus) {
                            ToastUtils.showToast("贷款申请中，请耐心等待");
                        } else {
                            payOrder();
                        }
                    } else {
                        ToastUtils.showToast("订单已付款或已作废");
                    }
                }
            }
        });
    }

    @Event(R.id.bt_comfirm)
    private void toPay(View view) {
        // Fetches the order again before paying, so payOrder uses the current amounts and status
        // instead of those shown when the page opened.
        loadData(true);
    }

    private void payOrder() {
        // Only a wallet that covers the whole order takes this path, for example order 100 and
        // wallet 120; it needs no payway and skips setUseWallet.
        if (useWallet&& walletmoney >= ordermoney) {
            walletPayWithSms();
        } else {
            setUseWallet();
            switch (payway) {
                case FANGDAIBAO:
                    // Both the available and the total credit amount must cover the price, and the
                    // price must also reach minAmount; with a price of 500 and minAmount 1000 only
                    // the minimum-amount toast appears.
                    if (bailing.avAmount >= getPrice() && bailing.amount >= getPrice()) {
                        if (bailing.minAmount > getPrice()) {
                            ToastUtils.showToast(String.format("纺贷宝最低使用金额为%.2f元", bailing.minAmount));
                        } else {
                            showWait();
                            // The server reply supplies the rates and limits that P2PPayActivity
                            // shows, together with the price already formatted.
                            x.http().get(new BailingParams(getOrderId(), getPrice(),useWallet), new EmptyCallback() {
                                @Override
                                public void onFinished() {
                                    hideWait();
                                }

                                @Override
                                public void onSuccess(String result) {
                                    BailingResp resp = JsonUtils.fromJson(result, BailingResp.class);
                                    if (resp.isCorrect()) {
                                        P2PPayActivity.toThis(ctx, getOrderId(), useWallet, FormatUtils.formatDecimal(getPrice()), resp.rate, resp.dianrongRate, resp.dianrongMin, resp.dianrongDays);
                                    }
                                }
                            });
                        }
                    } else {
                        ToastUtils.showToast("纺贷宝额度不足");
                    }
                    break;
                case ALIPAY:
                    // With a wallet deduction the SMS code must be entered first; without one the
                    // payment starts directly.
                    if (useWallet) {
                        InsertCodeView view = new InsertCodeView(ctx, App.getPhone(), 4);
                        view.setInsertListener(new InsertCodeView.InsertCodeListener() {
                            @Override
                            public void codeIsRight(String code) {
                                if(lkl_alipay==1){
                                    lklAlipay(useWallet);
                                }else{
                                    aliPay();
                                }
                            }
                        });
                        view.show();
                    } else {
                        if(lkl_alipay==1){
                            lklAlipay(useWallet);
                        }else{
                            aliPay();
                        }
                    }
                    break;
                case WXPAY:
                    if (useWallet) {
                        InsertCodeView view = new InsertCodeView(ctx, App.getPhone(), 4);
                        view.setInsertListener(new InsertCodeView.InsertCodeListener() {
                            @Override
                            public void codeIsRight(String code) {
                                if(lkl_wechat==1){
                                    wxMiniPay(wxmini_path,wxmini_username);
                                }else{
                                    wxPay();
                                }
                            }
                        });
                        view.show();
                    } else {
                        if(lkl_wechat==1){
                            wxMiniPay(wxmini_path,wxmini_username);
                        }else{
                            wxPay();
                        }
                    }
                    break;
                case LINEPAY:
                    // Bank transfer only opens an instructions page and does not change any
                    // payment state here.
                    String url = ApiConfig.AgreementUrls.getLinePayUrl();
                    WebViewActivity.toThis(ctx, "汇款支付", url);
                    break;
                default:
                    // Reached when no method is selected; with the wallet on, the full-coverage
                    // case has already returned, so the balance alone is too small.
                    if (useWallet) {
                        ToastUtils.showToast("钱包余额不足，请选择其它支付方式");
                    } else {
                        ToastUtils.showToast("请选择支付方式");
                    }
                    break;
            }
        }
    }

    private void setUseWallet() {
        // With order 100 and wallet 30 the price becomes 70 with a use_wallat flag of 1 in the
        // extra; with the wallet off the price stays 100 with flag 0.
        if (useWallet) {
            setPrice(ordermoney - walletmoney);
            setExtra("#{\"use_wallat\":1}#");
        } else {
            setPrice(ordermoney);
            setExtra("#{\"use_wallat\":0}#");
        }
    }


    @Override
    public void paySucceed(boolean fromWallet) {
        // Posting CartRefreshEvent lets subscribers reload cart data after the purchase.
        App.eventBus.post(new CartRefreshEvent());
        // The old layout is replaced, so the @ViewInject fields no longer point at visible views
        // and the new ones are looked up with findViewById.
        setContentView(R.layout.activity_pay_success);
        setHeadTitle("支付完成");
        setRightText("继续找货");
        ((TextView) findViewById(R.id.tv_moneyinfo)).setText("金额：" + FormatUtils.formatYuan(ordermoney) + "元");
        findViewById(R.id.tv_goorderlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MainActivity.toThis(ctx, 3);
            }
        });
        final GridView gv_like = (GridView) findViewById(R.id.gv_like);
        // If the recommendation request fails or is incorrect the grid simply stays empty.
        x.http().get(new RecommGoodParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                RecommendGoodResp resp = JsonUtils.fromJson(result, RecommendGoodResp.class);
                if (resp.isCorrect()) {
                    gv_like.setAdapter(new RecommendGoodAdapter(ctx, resp.Items));
                }
            }
        });
    }

    @Override
    public void payFail(boolean fromWallet, boolean error) {
    }

    /**
     * Shows the credit-line result screen; msg is split on '|' and needs at least three parts, for
     * example "A|B|C". Otherwise the layout's default texts stay.
     */
    public void baiLingResult(boolean success,String msg) {
        App.eventBus.post(new CartRefreshEvent());
        setContentView(R.layout.activity_bailing_result);
        setHeadTitle(success ? "支付成功" : "支付失败");
        if (success && !TextUtils.isEmpty(msg)) {
            String[] strs = msg.split("\\|");
            if (strs.length > 2) {
                ((TextView) findViewById(R.id.tv_title)).setText(strs[0]);
                ((TextView) findViewById(R.id.tv_content)).setText(strs[1]+"\n"+strs[2]);
            }
        }
        // On failure the split is grouped differently: the first two parts form the title and the
        // third is the content.
        if (!success && !TextUtils.isEmpty(msg)) {
            String[] strs = msg.split("\\|");
            if (strs.length > 2) {
                ((TextView) findViewById(R.id.tv_ftitle)).setText(strs[0]+"\n"+strs[1]);
                ((TextView) findViewById(R.id.tv_fcontent)).setText(strs[2]);
            }
        }
        findViewById(R.id.ll_success).setVisibility(success ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_fail).setVisibility(success ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Success opens MainActivity on tab 2; failure opens a new PayActivity for the
                // same order so the user can retry.
                if (success) {
                    MainActivity.toThis(ctx, 2);
                } else {
                    toPay(ctx, getOrderId());
                }
            }
        });
    }

    public void payClick(View view) {
        switch (view.getId()) {
            case R.id.ll_walletpay:
                // The wallet switch works independently of payway and ignores clicks while the
                // balance is zero.
                if (walletmoney > 0) {
                    useWallet = !useWallet;
                    cb_walletpay.setChecked(useWallet);
                }
                break;
            case R.id.ll_fangdaibao:
                // The credit option can be chosen only after the order has loaded and only with a
                // positive available amount; clicking the selected method again resets payway to
                // 0.
                if (bailing != null && bailing.avAmount > 0) {
                    if (payway == FANGDAIBAO) {
                        payway = 0;
                    } else {
                        payway = FANGDAIBAO;
                    }
                }
                break;
            case R.id.ll_alipay:
                if (payway == ALIPAY) {
                    payway = 0;
                } else {
                    payway = ALIPAY;
                }
                break;
            case R.id.ll_wxpay:
                if (payway == WXPAY) {
                    payway = 0;
                } else {
                    payway = WXPAY;
                }
                break;
            case R.id.ll_linepay:
                if (payway == LINEPAY) {
                    payway = 0;
                } else {
                    payway = LINEPAY;
                }
                break;
        }
        // All four checkboxes are rewritten from payway on every click, so at most one of them
        // shows as checked.
        cb_fdbpay.setChecked(payway == FANGDAIBAO);
        cb_alipay.setChecked(payway == ALIPAY);
        cb_wxpay.setChecked(payway == WXPAY);
        cb_linepay.setChecked(payway == LINEPAY);
    }


    /**
     * Asks for the SMS code for the user's phone and calls walletPay only after the listener
     * reports codeIsRight.
     */
    private void walletPayWithSms() {
        InsertCodeView view = new InsertCodeView(ctx, App.getPhone(), 4);
        view.setInsertListener(new InsertCodeView.InsertCodeListener() {
            @Override
            public void codeIsRight(String code) {
                walletPay();
            }
        });
        view.show();
    }

    private void walletPay() {
        // Only the order id is sent, so the server decides the amount taken from the wallet.
        WalletPayParams params = new WalletPayParams(getOrderId());
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    paySucceed(true);
                } else {
                    payFail(true, false);
                }
            }
        });
    }

    @Subscribe
    public void ContractClose(ContractCloseEvent event) {
        finish();
    }

    /**
     * Entry point: the "orderId" extra put here is what onCreate reads back.
     */
    public static void toPay(Context context, String orderId) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    /**
     * The method codes start at 100, so none of them collides with payway's "none" value of 0.
     */
    public static final int  FANGDAIBAO = 100;
    public static final int  ALIPAY = 101;
    public static final int  WXPAY = 102;
    public static final int  LINEPAY = 103;
}
