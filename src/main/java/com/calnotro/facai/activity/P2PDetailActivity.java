/*
 * Shows one loan's detail screen. onCreate reads the loan number and the isXiMu flag from the
 * launching Intent, then loadData fetches the record and fills the amount, date and status views.
 * toThis puts both extras under the keys onCreate reads back. The repay button forwards only
 * isXiMu to the repayment screen, not the loan number.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PDetailRespData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDetailParams;
import com.calnotro.facai.utils.JsonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2p_detail)
public class P2PDetailActivity extends BaseActivity {
    /**
     * Loan number from the Intent extra, 0 when the extra is absent; it is the only input to the
     * detail request.
     */
    private int load_no;

    /**
     * Carried through unchanged to P2PRepaymentActivity when the user repays.
     */
    private boolean isXiMu;

    @ViewInject(R.id.tv_company)//贷款公司
    private TextView tv_company;
    @ViewInject(R.id.tv_date)//贷款日期
    private TextView tv_date;
    @ViewInject(R.id.tv_repay)//还款日期
    private TextView tv_repay;
    @ViewInject(R.id.tv_repay_real)
    private TextView tv_repay_real;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;

    @ViewInject(R.id.tv_paycapital)//应还本金
    private TextView tv_paycapital;
    @ViewInject(R.id.tv_payedcapital)//已还本金
    private TextView tv_payedcapital;
    @ViewInject(R.id.tv_payinterest)//应还利息
    private TextView tv_payinterest;
    @ViewInject(R.id.tv_payedinterest)//已还利息
    private TextView tv_payedinterest;
    @ViewInject(R.id.tv_paydefaultinte)//应还违约金
    private TextView tv_paydefaultinte;
    @ViewInject(R.id.tv_payeddefaultinte)//已还违约金
    private TextView tv_payeddefaultinte;

    /**
     * Status colors: yellow for pending states, green for a finished loan or repayment, red for
     * overdue or awaiting repayment, gray for refusal or failed signing.
     */
    private final int yellow = Color.parseColor("#ffa10e");
    private final int gray = Color.parseColor("#808080");
    private final int green = Color.parseColor("#4daf11");
    private final int red = Color.parseColor("#f54648");

    /**
     * The wait indicator is shown before the request and hidden in onFinished, which runs after
     * success or failure, so the two calls always pair up.
     */
    private void loadData() {
        showWait();
        x.http().get(new P2PDetailParams(load_no), new EmptyCallback(true) {
            @Override
            public void onSuccess(String response) {
                // The anonymous TypeToken keeps the generic P2PDetailRespData type, so Gson builds
                // comp.data as that bean rather than a raw map.
                DataResp<P2PDetailRespData> comp = JsonUtils.fromJson(response, new TypeToken<DataResp<P2PDetailRespData>>() {
                }.getType());
                // When the response is not correct, nothing is written, so the views keep their
                // layout values.
                if (comp.isCorrect()) {
                    tv_company.setText(comp.data.load_company);
                    tv_date.setText(comp.data.load_date);
                    tv_repay.setText(comp.data.repay_date);
                    tv_repay_real.setText(comp.data.act_date);
                    tv_paycapital.setText(comp.data.s_capi);
                    tv_payedcapital.setText(comp.data.r_capi);
                    tv_payinterest.setText(comp.data.s_fine);
                    tv_payedinterest.setText(comp.data.r_fine);
                    tv_paydefaultinte.setText(comp.data.sa_fine);
                    tv_payeddefaultinte.setText(comp.data.ra_fine);

                    // Maps the server status code to a label and a color; a code not listed here
                    // leaves tv_status untouched. For example, ALREADY_OVERDUE yields the overdue
                    // label in red.
                    String status = comp.data.status;
                    if ("WAIT_LOAN_CONFIRM".equals(status)) {
                        tv_status.setText("待放款");
                        tv_status.setTextColor(yellow);
                    } else if ("WAIT_COLLECTION_CONFIRM".equals(status)) {
                        tv_status.setText("待确认收款");
                        tv_status.setTextColor(yellow);
                    } else if ("ALREADY_LOAN".equals(status)) {
                        tv_status.setText("已放款");
                        tv_status.setTextColor(green);
                    } else if ("ALREADY_PAYMENT".equals(status)) {
                        tv_status.setText("已还款");
                        tv_status.setTextColor(green);
                    } else if ("ALREADY_OVERDUE".equals(status)) {
                        tv_status.setText("已逾期");
                        tv_status.setTextColor(red);
                    } else if ("WAIT_REPAYMENT".equals(status)) {
                        tv_status.setText("待还款");
                        tv_status.setTextColor(red);
                    } else if ("WAIT_CUST_CONT_SIGN".equals(status)) {
                        tv_status.setText("待签合同");
                        tv_status.setTextColor(yellow);
                    } else if ("CUST_SIGN".equals(status)) {
                        tv_status.setText("已签合同");
                        tv_status.setTextColor(yellow);
                    } else if ("DENIED".equals(status)) {
                        tv_status.setText("资金方拒绝");
                        tv_status.setTextColor(gray);
                    } else if ("CUST_SIGN_FAIL".equals(status)) {
                        tv_status.setText("合同签署失败");
                        tv_status.setTextColor(gray);
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * Puts load_no and isXiMu under the same keys onCreate reads, so renaming a key means changing
     * both places.
     */
    public static void toThis(Context context, int load_no, boolean isXiMu) {
        Intent intent = new Intent(context, P2PDetailActivity.class);
        intent.putExtra("load_no", load_no);
        intent.putExtra("isXiMu", isXiMu);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("借款详情");
        // The extras must be read before loadData runs, because the request is built from load_no.
        load_no = getIntent().getIntExtra("load_no", 0);
        isXiMu = getIntent().getBooleanExtra("isXiMu", false);
        loadData();
    }

    //立即还款
    @Event(value = R.id.tv_p2p_repay)
    private void repay(View view) {
        // Only isXiMu is handed over; the repayment screen gets no loan number from here.
        P2PRepaymentActivity.toThis(ctx, isXiMu);
    }
}
