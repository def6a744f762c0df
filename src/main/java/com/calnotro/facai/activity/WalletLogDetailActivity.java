/*
 * Opened through toThis with an entry id and a flag. The flag picks the title and is passed with
 * the id to WalletLogDetailParams. One request then fills the source, the signed amount, the time
 * and the balance.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.WalletLogItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WalletLogDetailParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One wallet entry: a ledger entry, or a withdrawal when opened from CashLogActivity.
 */
@ContentView(R.layout.activity_wallet_log_detail)
public class WalletLogDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_source)
    private TextView tv_source;
    @ViewInject(R.id.tv_amount)
    private TextView tv_amount;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;

    /**
     * These two extras are all onCreate reads; the id defaults to 0 and the flag to false.
     */
    public static void toThis(Context ctx, int id, boolean fromCashLog) {
        Intent intent = new Intent(ctx, WalletLogDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("fromCashLog", fromCashLog);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fromCashLog = getIntent().getBooleanExtra("fromCashLog", false);
        setHeadTitle(fromCashLog ? "提现详情" : "交易详情");
        showWait();
        // The flag goes into the params as well, so the same screen loads either kind of record.
        x.http().get(new WalletLogDetailParams(getIntent().getIntExtra("id", 0), fromCashLog), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<WalletLogItem> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<WalletLogItem>>() {
                }.getType());
                // If the answer is not correct, the fields stay as the layout set them; the wait
                // dialog still closes in onFinished.
                if (resp.isCorrect()) {
                    WalletLogItem item = resp.data;
                    // Example: active_type 0 with amount 12.5 shows "-" followed by
                    // FormatUtils.formatDecimal(12.5); any other type shows "+".
                    tv_source.setText(item.source);
                    // Type 0 is money out, as in WalletAdapter.
                    tv_amount.setText((item.active_type == 0 ? "-" : "+") + FormatUtils.formatDecimal(item.amount));
                    tv_time.setText(item.createTime);
                    tv_balance.setText("余额：" + FormatUtils.formatDecimal(item.balance));
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }
}
