/*
 * Waiting screen shown after a loan application is submitted. A Handler counts down 60 seconds on
 * the button and polls the contract check every fifth second. The first reply carrying a contract
 * URL clears the Handler queue and turns the button into a working sign-contract button.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.ContractResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PCheckParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SpanUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2p_dianrong_contract)
public class P2PDianRongContractActivity extends BaseActivity {
    private int load_no;
    private String days;
    private String money;
    private String inte;
    private String order;

    /**
     * Each message's what holds the seconds left. A positive value relabels and disables the
     * button, queues what minus one a second later, and polls when divisible by 5. Starting at 60
     * gives polls at 60, 55 and so on down to 5, twelve in all. At 0 the button stays disabled
     * with the review label and no further message is queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                tv_contract.setText(String.format("签署合同（请等待%d秒）", msg.what));
                tv_contract.setEnabled(false);
                sendEmptyMessageDelayed(msg.what - 1, 1000);
                if (msg.what % 5 == 0) loadData();
            } else {
                tv_contract.setText("签署合同（等待审核）");
                tv_contract.setEnabled(false);
            }
        }
    };

    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_contract)
    private TextView tv_contract;

    private void initView() {
        setHeadTitle("提交成功");

        // The numeric arguments below are positions in each literal, so rewording a text moves or
        // breaks its colored span.
        int color = getResources().getColor(R.color.btn_blue);
        SpannableStringBuilder time = new SpannableStringBuilder("您的借款申请提交成功，审核后即可签署借款合同，最长1个工作日内审核完成。");
        SpanUtils2.setForegroundColor(time, color, 25, 30);
        tv_time.setText(time);

        SpannableStringBuilder tips = new SpannableStringBuilder("签署协议后，预计24小时内放款。");
        SpanUtils2.setForegroundColor(tips, color, 8, 12);
        tv_tips.setText(tips);

    }

    private void loadData() {
        P2PCheckParams params = new P2PCheckParams(load_no);
        x.http().post(params, new EmptyCallback(false) {
            @Override
            public void onSuccess(String response) {
                ContractResp resp = JsonUtils.fromJson(response, ContractResp.class);
                // Only a zero error with a non-empty cont_url ends the wait; any other reply
                // leaves the countdown running until the next poll.
                if (resp.error == 0) {
                    if (!TextUtils.isEmpty(resp.cont_url)) {
                        // Clearing the queue first keeps a later countdown tick from overwriting
                        // the enabled label.
                        handler.removeCallbacksAndMessages(null);
                        tv_contract.setText("签署合同");
                        tv_contract.setEnabled(true);
                        tv_contract.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reuses the extras stored in onCreate, so the contract screen
                                // gets the same loan terms that were passed in.
                                P2PContractActivity.toThis(ctx, load_no, "签署合同", resp.cont_url, days, money, inte, order, false);
                            }
                        });
                    }
                }
            }
        });
    }

    public static void toThis(Context context, int load_no, String days, String money, String inte, String order) {
        Intent intent = new Intent(context, P2PDianRongContractActivity.class);
        intent.putExtra("load_no", load_no);
        intent.putExtra("days", days);
        intent.putExtra("money", money);
        intent.putExtra("inte", inte);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load_no = getIntent().getIntExtra("load_no", 0);
        days = getIntent().getStringExtra("days");
        money = getIntent().getStringExtra("money");
        inte = getIntent().getStringExtra("inte");
        order = getIntent().getStringExtra("order");
        initView();
        // Starts the countdown at 60; that first message polls at once, since 60 is a multiple of
        // 5.
        handler.sendEmptyMessage(60);
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the Handler no longer touches views or starts requests once the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
