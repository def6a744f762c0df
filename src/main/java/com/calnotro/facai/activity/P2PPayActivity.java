/*
 * Runs the loan application screen for one order. It reads the order id, amount and the rates for
 * two lenders from the launching intent, and lets the user choose a lender. The choice can be made
 * by radio buttons, or fixed when only one rate is usable. Each selection runs changeCheck, which
 * recomputes the fee, term and interest, blocks submission below the minimum amount, and calls
 * loadContract. Submitting runs commitClick, then the optional registration request, then
 * commitWithSmsCode, then commit, which opens the matching contract screen and finishes. The
 * fields isXiMu, inte, previewUrl and insertView carry state between these steps.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.ContractResp;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PCommitParams;
import com.calnotro.facai.http.P2PRegParams;
import com.calnotro.facai.http.P2PViewContractParams;
import com.calnotro.facai.utils.SpanUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;
import config.ApiConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2p_pay)
public class P2PPayActivity extends AbsReceiveSMSActivity {

    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_interest)
    private TextView tv_interest;
    @ViewInject(R.id.cb_xieyi)
    private CheckBox cb_xieyi;
    @ViewInject(R.id.bt_comfirm)
    private Button bt_comfirm;
    @ViewInject(R.id.ll_tips)
    private LinearLayout ll_tips;

    @ViewInject(R.id.rb_p2p_dianrong)
    private RadioButton rb_p2p_dianrong;
    @ViewInject(R.id.rb_p2p_ximu)
    private RadioButton rb_p2p_ximu;
    @ViewInject(R.id.rg_p2prepay)
    private RadioGroup rg_p2prepay;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    private String inte;

    private String order_id;
    private boolean use_wallet;
    private String money;
    private double rate;

    @ViewInject(R.id.ll_xieyi)
    private LinearLayout ll_xieyi;
    @ViewInject(R.id.tv_money_big)
    private TextView tv_money_big;
    @ViewInject(R.id.tv_rate)
    private TextView tv_rate;
    @ViewInject(R.id.tv_xieyi)
    private TextView tv_xieyi;
    private boolean isXiMu;
    private String previewUrl;
    /**
     * Loan term in days, sent unchanged with both the contract-preview and the commit requests,
     * and shown as "30天" on the contract screen.
     */
    private final int time = 30;
    /**
     * Filled from an int extra and widened to double; it is the day count in the non-XiMu interest
     * formula.
     */
    private double dianrongDays;
    private double dianrongRate;
    private double dianrongMin;
    @ViewInject(R.id.tv_dianrongmin)
    private TextView tv_dianrongmin;
    /**
     * When true, commitClick sends the registration request before the SMS step, and xiMuContract
     * adds two extra agreement links.
     */
    private boolean needReg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setHeadTitle("申请借款");

        order_id = getIntent().getStringExtra("order_id");
        use_wallet = getIntent().getBooleanExtra("use_wallet", false);
        money = getIntent().getStringExtra("money");
        rate = getIntent().getDoubleExtra("rate", 0.0);
        // Read with getIntExtra because toThis stores dianrongDays as an int; reading it as a
        // double would fall back to the default.
        dianrongDays = getIntent().getIntExtra("dianrongDays", 0);
        dianrongRate = getIntent().getDoubleExtra("dianrongRate", 0.0);
        dianrongMin = getIntent().getDoubleExtra("dianrongMin", 0.0);

        // Must run after the extras are read, because initView parses money and branches on the
        // rates.
        initView();
    }

    private void initView() {
        // Listeners are attached before the setChecked calls below, so the initial selection
        // already runs changeCheck.
        rb_p2p_dianrong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isXiMu = false;
                    changeCheck();
                }
            }
        });
        rb_p2p_ximu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isXiMu = true;
                    changeCheck();
                }
            }
        });
        // %.0f rounds to whole yuan, so a minimum of 500.4 is shown as 500.
        tv_dianrongmin.setText(String.format("最低借款金额不得低于%.0f元", dianrongMin));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("当前订单需借款" + money + "元");
        // The prefix "当前订单需借款" is 7 characters, so coloring runs from the amount up to, but not
        // including, the trailing "元". For money "1000" the text has length 12 and the span covers
        // 7 to 11.
        SpanUtils2.setForegroundColor(spannableStringBuilder, (ctx.getResources().getColor(R.color.dark_red)), 7, spannableStringBuilder.length() - 1);
        tv_money.setText(spannableStringBuilder);
        tv_money_big.setText(money);

        // parseDouble throws on a null or non-numeric money extra, so callers must pass a numeric
        // string.
        double d = Double.parseDouble(money);
        // A provisional 30/360 figure held in a local that hides the field; changeCheck replaces
        // the text once a radio button is checked. With rate 0.18 and money 1000, the result is
        // 0.18*1000*30/360 = 15.00元.
        double inte = rate * d * 30.0 / 360;
        tv_interest.setText(String.format("%.2f元", inte));

        // If both rates are positive, the group is shown and dianrong is preselected. If only rate
        // is positive, XiMu is used. Otherwise dianrong is used, which includes the case where
        // both rates are zero.
        if (rate > 0 && dianrongRate > 0) {
            //点融、习木都有
            rg_p2prepay.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
            rb_p2p_dianrong.setChecked(true);
        } else if (rate > 0) {
            //习木
            rg_p2prepay.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            rb_p2p_ximu.setChecked(true);
        } else {
            //点融
            rg_p2prepay.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            rb_p2p_dianrong.setChecked(true);
        }


        // Without LinkMovementMethod, the ClickableSpans set by xiMuContract would not react to
        // taps.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void changeCheck() {
        // Turns an annual rate into a daily percentage, and %% prints a literal percent sign. For
        // example, 0.18*100/360 gives "费率0.05%/天".
        tv_rate.setText(String.format("费率%.2f%%/天", (isXiMu ? rate : dianrongRate) * 100 / 360));
        tv_time.setText(isXiMu ? "30天" : "1个月");
        double d = Double.parseDouble(money);
        if (isXiMu) {
            // The formatted string, including "元", is kept in the field because commit passes it
            // on to the contract screens.
            inte = String.format("%.2f元", d * rate * 30 / 360);
        } else {
            // With money 1000, dianrongRate 0.12 and dianrongDays 30, the result is
            // 1000*0.12*30/360 = "10.00元".
            inte = String.format("%.2f元", d * dianrongRate * dianrongDays / 360);
        }
        tv_interest.setText(inte);

        // The button is reset on every call, so switching from a blocked dianrong state to XiMu
        // enables it again.
        bt_comfirm.setEnabled(true);
        bt_comfirm.setText("提交申请");
        tv_dianrongmin.setVisibility(View.GONE);
        // A minimum of 0.005 or less counts as no minimum, and the block applies only to dianrong.
        // For example, a minimum of 500 with money 300 disables submission.
        if (dianrongMin > 0.005 && d < dianrongMin && !isXiMu) {
            //点融金额低于最低借款金额，禁止申请
            bt_comfirm.setEnabled(false);
            bt_comfirm.setText("不可申请");
            tv_dianrongmin.setVisibility(View.VISIBLE);
        }

        loadContract();
    }

    private void loadContract() {
        if (isXiMu) {
            ll_tips.setVisibility(View.GONE);
            ll_xieyi.setVisibility(View.VISIBLE);
            xiMuContract();
            // previewUrl keeps its earlier value, null at first, until a correct response arrives,
            // and a failed response leaves it unchanged.
            P2PViewContractParams params = new P2PViewContractParams(order_id, use_wallet, time, isXiMu);
            x.http().post(params, new EmptyCallback(false) {
                @Override
                public void onSuccess(String s) {
                    ContractResp contractResp = JsonUtils.fromJson(s, ContractResp.class);
                    if (contractResp.isCorrect()) {
                        previewUrl = contractResp.cont_url;
                    }
                }
            });
        } else {
            ll_tips.setVisibility(View.VISIBLE);
            ll_xieyi.setVisibility(View.GONE);
        }

    }

    @Event(R.id.left_menu)
    private void back(View view) {
        finish();
    }

    @Event(R.id.bt_comfirm)
    private void commitClick(View view) {
        // Only the XiMu path requires the agreement checkbox; dianrong goes straight to the SMS
        // step.
        if (isXiMu) {
            if (!cb_xieyi.isChecked()) {
                ToastUtils.showToast(needReg ?
                        "请先阅读并签署《一期金融借款合同》、《e签宝注册协议》、《e签宝隐私声明》后再提交" :
                        "请先阅读并签署《一期金融借款合同》后再提交");
                return;
            }

            if (needReg) {
                //提交e签宝注册接口通知后台
                x.http().get(new P2PRegParams(), new EmptyCallback(true) {
                    @Override
                    public void onSuccess(String s) {
                        CommonResp resp = JsonUtils.fromJson(s, CommonResp.class);
                        if (resp.isCorrect()) {
                            commitWithSmsCode();
                        }
                    }
                });
            } else {
                commitWithSmsCode();
            }
        } else {
            commitWithSmsCode();
        }
    }

    /**
     * Held as a field so that onReceiveMsg can fill in the code; it stays null until the first SMS
     * dialog is shown.
     */
    private InsertCodeView insertView;

    private void commitWithSmsCode() {
        // When SMS is skipped by the API configuration, the request is sent immediately without a
        // code dialog.
        if (ApiConfig.isSmsSkipped()) {
            commit();
        } else {
            insertView = new InsertCodeView(ctx, App.getPhone(), 5);
            insertView.setInsertListener(new InsertCodeView.InsertCodeListener() {
                @Override
                public void codeIsRight(String code) {
                    commit();
                }
            });
            insertView.show();
        }
    }

    private void commit() {
        // Uses the same time and isXiMu as the preview request, so the committed order matches the
        // lender currently selected.
        P2PCommitParams params = new P2PCommitParams(order_id, use_wallet, time, isXiMu);
        // Each showWait here is paired with the hideWait in onFinished.
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                ContractResp resp = JsonUtils.fromJson(s, ContractResp.class);
                if (resp.isCorrect()) {
                    if (isXiMu) {
                        // Passes the formatted amount and interest strings, and finish removes
                        // this screen so that Back does not return to it.
                        P2PContractActivity.toThis(ctx, resp.load_no, "签署合同", resp.cont_url, time + "天", money + "元", inte, order_id, isXiMu);
                        finish();
                    } else {
                        // The term label "1个月" matches the one shown by changeCheck for dianrong.
                        P2PDianRongContractActivity.toThis(ctx, resp.load_no, "1个月", money + "元", inte, order_id);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Builds the agreement sentence as clickable spans. previewUrl is read when the link is
     * tapped, so a response that arrives after the text is built is still used.
     */
    private void xiMuContract() {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append("我已阅读并同意签署")
                .append("《一期金融借款合同》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.toThis(ctx, "借款合同预览", previewUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws each link in the blue field color with no underline.
                ds.setColor(blue);
                ds.setUnderlineText(false);
            }
        });
        if (needReg) {
            spanUtils.append("、")
                    .append("《e签宝注册协议》").setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.toThis(ctx, "", ApiConfig.AgreementUrls.getEsignRegisterUrl());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(blue);
                    ds.setUnderlineText(false);
                }
            })
                    .append("、")
                    .append("《e签宝隐私声明》").setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.toThis(ctx, "", ApiConfig.AgreementUrls.getEsignPrivacyUrl());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(blue);
                    ds.setUnderlineText(false);
                }
            });

        }
        tv_xieyi.setText(spanUtils.create());
    }

    /**
     * An instance field initialized when the object is constructed, so it is already set when
     * xiMuContract builds the spans.
     */
    private int blue = Color.parseColor("#007aff");

    /**
     * The extra keys and types here must match the reads in init, including dianrongDays as an
     * int.
     */
    public static void toThis(Context from, String order_id,
                              boolean use_wallet, String money, double rate, double dianrongRate, double dianrongMin, int dianrongDays) {
        Intent intent = new Intent(from, P2PPayActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("use_wallet", use_wallet);
        intent.putExtra("money", money);
        intent.putExtra("rate", rate);
        intent.putExtra("dianrongRate", dianrongRate);
        intent.putExtra("dianrongMin", dianrongMin);
        intent.putExtra("dianrongDays", dianrongDays);
        from.startActivity(intent);
    }

    @Override
    public void onReceiveMsg(String text) {
        String code = FormatUtils.extractYearCode(text);
        // A code is filled in only when a non-empty one is extracted and a code dialog has been
        // created.
        if (!TextUtils.isEmpty(code)) {
            if (insertView != null) {
                insertView.autoComplete(code);
            }
        }
    }
}
