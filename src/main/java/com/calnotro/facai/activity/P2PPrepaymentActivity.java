/*
 * Runs the early-repayment screen for one loan. onCreate shows the total passed in the intent and
 * starts two independent GET requests. One request fetches today's payoff amount, stores it in
 * today and enables the prepay button. The other fills in the repayment bank account and attaches
 * an explanation dialog to the question icon. Pressing prepay sends id and today, and a correct
 * response switches the layout to the success state through showSuccess.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.RepayBankData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PPrepayApplyParams;
import com.calnotro.facai.http.P2PPrepaymentParams;
import com.calnotro.facai.http.RepayBankParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.widget.CustomDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2p_prepayment)
public class P2PPrepaymentActivity extends BaseActivity {
    @ViewInject(R.id.tv_allmoney)
    private TextView tv_allmoney;
    @ViewInject(R.id.tv_todaymoney)
    private TextView tv_todaymoney;

    @ViewInject(R.id.bt_home)
    private Button bt_home;
    @ViewInject(R.id.bt_back)
    private Button bt_back;

    @ViewInject(R.id.ll_prepay_tips)
    private LinearLayout ll_prepay_tips;
    @ViewInject(R.id.ll_apply)
    private LinearLayout ll_apply;
    @ViewInject(R.id.ll_success)
    private LinearLayout ll_success;

    /**
     * Holds s_total from the payoff request and is sent by prepay; bt_prepay is enabled only after
     * this value is set.
     */
    private String today;
    private String allmoney;
    @ViewInject(R.id.bt_prepay)
    private Button bt_prepay;

    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    @ViewInject(R.id.tv_account)
    private TextView tv_account;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    @ViewInject(R.id.iv_question)
    private ImageView iv_question;

    private String id;
    private String orderMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setHeadTitle("提前还款");
        id = getIntent().getStringExtra("id");
        orderMoney = getIntent().getStringExtra("orderMoney");
        allmoney = getIntent().getStringExtra("allmoney");
        tv_allmoney.setText(allmoney);
        // Each of the two requests calls showWait and hides it in its own onFinished, on success
        // or on failure.
        showWait();
        x.http().get(new P2PPrepaymentParams(id, orderMoney), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                // The anonymous TypeToken keeps the generic DataResp<P2PPrepaymentData> type so
                // that Gson can fill in data.
                DataResp<P2PPrepaymentData> resp = JsonUtils.fromJson(s, new TypeToken<DataResp<P2PPrepaymentData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    today = resp.data.s_total;
                    tv_todaymoney.setText(resp.data.s_total);
                    bt_prepay.setEnabled(true);
                }
            }
        });

        showWait();
        x.http().get(new RepayBankParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                DataResp<RepayBankData> resp = JsonUtils.fromJson(s, new TypeToken<DataResp<RepayBankData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    // Bank details and the question-icon listener are set only when the ximu block
                    // is present; otherwise the views keep their layout contents.
                    if (resp.data.ximu != null) {
                        tv_bank.setText(resp.data.ximu.open_bank_name);
                        tv_name.setText(resp.data.ximu.bank_account_name);
                        tv_account.setText(resp.data.ximu.bank_card_id);

                        iv_question.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog shows the tips from the dianrong block and does
                                // nothing when that block is missing.
                                if (resp.data.dianrong == null) {
                                    return;
                                }

                                CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
                                builder.setTitle("还款说明")
                                        .setPositive(ContextCompat.getColor(ctx, R.color.main_blue), 0)
                                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setMessage(resp.data.dianrong.tips).create().show();
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * The Gson target for the payoff response's data field; only s_total is read.
     */
    public static class P2PPrepaymentData {
        public String s_total;
    }

    @Event(R.id.bt_back)
    private void back(View view) {
        finish();
    }

    @Event(R.id.bt_prepay)
    private void prepay(View view) {
        showWait();
        // Sends the amount that was shown as today's payoff, stored by the first request.
        x.http().get(new P2PPrepayApplyParams(id, today), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                CommonResp resp = JsonUtils.fromJson(s, CommonResp.class);
                if (resp.isCorrect()) {
                    showSuccess();
                }
            }
        });
    }

    @Event(R.id.bt_home)
    private void home(View view) {
        MainActivity.toThis(ctx, 0);
    }

    /**
     * Hides the apply views and shows the success views with the Home and Back buttons. No code in
     * this class switches them back.
     */
    public void showSuccess() {
        bt_prepay.setVisibility(View.GONE);
        ll_prepay_tips.setVisibility(View.GONE);
        bt_home.setVisibility(View.VISIBLE);
        bt_back.setVisibility(View.VISIBLE);
        ll_apply.setVisibility(View.GONE);
        ll_success.setVisibility(View.VISIBLE);
    }

    /**
     * Extra keys must match the reads in init.
     */
    public static void start(Context context, String id, String orderMoney, String allmoney) {
        Intent intent = new Intent(context, P2PPrepaymentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("orderMoney", orderMoney);
        intent.putExtra("allmoney", allmoney);
        context.startActivity(intent);
    }

}
