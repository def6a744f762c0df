/*
 * Shows the result of a submitted loan request. onCreate reads the term, amount, interest, loan id
 * and order id from the extras that toThis puts in, and shows each value in red after a plain
 * label. It links to the order detail and to the loan list. It also posts AgreeParams for the loan
 * on every onCreate and does not look at the reply.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AgreeParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.SpanUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * P2P交易借款结果页面
 */

@ContentView(R.layout.activity_p2p_result)
public class PayP2PSuccessActivity extends BaseActivity {

    @ViewInject(R.id.tv_days)
    private TextView tv_days;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_inte)
    private TextView tv_inte;
    @ViewInject(R.id.tv_order)
    private TextView tv_order;
    @ViewInject(R.id.tv_p2plist)
    private TextView tv_p2plist;

    /**
     * Must be loaded before getText is used; onCreate sets it before the first call.
     */
    private int redColor;
    /**
     * Defaults to 0 when the "loan" extra is absent.
     */
    private int loan;

    /**
     * Colours only the content: a five-character title followed by "30" gives a red span from
     * index 5 to 7.
     */
    public CharSequence getText(String title, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title + content);
        builder = SpanUtils2.setForegroundColor(builder, redColor, title.length(), builder.length());
        return builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("提交成功");
        redColor = getResources().getColor(R.color.red);
        String days = getIntent().getStringExtra("days");
        String money = getIntent().getStringExtra("money");
        String inte = getIntent().getStringExtra("inte");
        loan = getIntent().getIntExtra("loan", 0);
        String order = getIntent().getStringExtra("order");
        tv_days.setText(getText("借款周期：", days));
        tv_money.setText(getText("借款金额：", money));
        tv_inte.setText(getText("预计利息：", inte));
        tv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.toOrderDetail(ctx, order);
            }
        });
        tv_p2plist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P2PEnterActivity.toThis(ctx, 0);
            }
        });
        // Sent in the background with EmptyCallback, so a failure does not change this screen.
        AgreeParams params = new AgreeParams(ctx, loan);
        x.http().post(params, new EmptyCallback(false));
    }


    /**
     * The extra keys here must match those read in onCreate.
     */
    public static void toThis(Context context, int loan, String days, String money, String inte, String order) {
        Intent intent = new Intent(context, PayP2PSuccessActivity.class);
        intent.putExtra("loan", loan);
        intent.putExtra("days", days);
        intent.putExtra("money", money);
        intent.putExtra("inte", inte);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }
}
