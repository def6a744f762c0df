/*
 * Shows the outcome of a wallet recharge or a cash withdrawal on one shared layout. The two
 * launchers set different extras, and onCreate takes the recharge path whenever the account extra
 * is missing or empty. initRecharge shows success or failure with the amount and payment method.
 * initCash always shows success with the amount and destination account. Both colour parts of the
 * text using fixed character offsets.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.SpanUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wallet_recharge_result)
public class WalletRechargeResultActivity extends BaseActivity {
    @ViewInject(R.id.bt_back)
    private Button bt_back;
    @ViewInject(R.id.ll_paysuceess)
    private LinearLayout ll_paysuceess;
    @ViewInject(R.id.ll_payfail)
    private LinearLayout ll_payfail;
    @ViewInject(R.id.tv_payresult)
    private TextView tv_payresult;
    @ViewInject(R.id.tv_pay_amount)
    private TextView tv_pay_amount;
    @ViewInject(R.id.iv_paysuccess)
    private ImageView iv_paysuccess;
    @ViewInject(R.id.tv_pay_balance)
    private TextView tv_pay_balance;
    @ViewInject(R.id.tv_pay_way)
    private TextView tv_pay_way;
    private int red;
    private int green;
    public static void toRecharge(Context ctx, boolean isSuccess, String amount, boolean isAli) {
        Intent i = new Intent(ctx, WalletRechargeResultActivity.class);
        i.putExtra("isSuccess", isSuccess);
        i.putExtra("amount", amount);
        i.putExtra("isAli", isAli);
        ctx.startActivity(i);
    }
    /**
     * Sets no isSuccess, because initCash shows success unconditionally.
     */
    public static void toCash(Context ctx, String amount, String account) {
        Intent i = new Intent(ctx, WalletRechargeResultActivity.class);
        i.putExtra("amount", amount);
        i.putExtra("account", account);
        ctx.startActivity(i);
    }

    @Event(R.id.bt_back)
    private void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        red = getResources().getColor(R.color.red);
        green = getResources().getColor(R.color.green);
        String account = getIntent().getStringExtra("account");
        // An empty account string passed to toCash also ends up here, on a recharge screen.
        if(TextUtils.isEmpty(account)){
            initRecharge();
        }else{
            initCash(account);
        }
    }
    private void initRecharge(){
        boolean isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        // With no extras, the method defaults to Alipay while the result defaults to failure.
        boolean isAli = getIntent().getBooleanExtra("isAli", true);
        String amount = getIntent().getStringExtra("amount");
        setHeadTitle(isSuccess ? "充值成功" : "充值失败");
        tv_payresult.setText(isSuccess ? "恭喜您！充值成功啦！" : "很抱歉！充值失败！");
        tv_payresult.setTextColor(isSuccess ? green : red);
        iv_paysuccess.setImageResource(isSuccess ? R.mipmap.paysucess : R.mipmap.payfail);
        ll_paysuceess.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        ll_payfail.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        // On failure the button is labelled for retrying, but back only finishes this screen;
        // after a failed recharge that returns to the recharge form, which payFail leaves open.
        bt_back.setText(isSuccess ? "返回钱包首页" : "重新充值");
        if (isSuccess) {
            tv_pay_amount.setText("充值金额：¥" + amount + "元");
            tv_pay_balance.setText("当前金额：¥" + amount + "元");
            // The balance line is filled with the recharged amount but hidden, so its span below
            // has no visible effect.
            tv_pay_balance.setVisibility(View.GONE);
            tv_pay_way.setText("充值方式：" + (isAli ? "支付宝" : "微信") + "充值");
            SpannableStringBuilder pay_amount = new SpannableStringBuilder(tv_pay_amount.getText().toString());
            // Offsets assume the five-character label before the ¥ sign. Example: amount "100"
            // gives "充值金额：¥100元" of length 10, so red covers 5..10 ("¥100元") and size 18 covers
            // 6..9, just "100".
            SpanUtils2.setForegroundColor(pay_amount, red, 5, pay_amount.length());
            SpanUtils2.setAbsoluteSize(pay_amount, 18, 6, pay_amount.length() - 1);
            tv_pay_amount.setText(pay_amount);
            SpannableStringBuilder balance = new SpannableStringBuilder(tv_pay_balance.getText().toString());
            // The span ends one before the length, leaving the trailing 元 uncoloured.
            tv_pay_balance.setText(SpanUtils2.setForegroundColor(balance, red, 5, balance.length() - 1));
        }
    }

    private void initCash(String account){
        setHeadTitle("提现成功");
        String amount = getIntent().getStringExtra("amount");
        tv_payresult.setText("恭喜您！提现成功啦！");
        tv_payresult.setTextColor(green);
        ll_paysuceess.setVisibility(View.VISIBLE);
        ll_payfail.setVisibility(View.GONE);
        tv_pay_amount.setText("提现金额：¥" + amount + "元");
        tv_pay_balance.setText("提现账户：" + account);
        tv_pay_way.setText("预计24小时到账，请注意查收");
        SpannableStringBuilder pay_amount = new SpannableStringBuilder(tv_pay_amount.getText().toString());
        // Red runs from the ¥ sign up to but not including the trailing 元; for amount "50" the
        // length is 9, so 5..8 covers "¥50".
        tv_pay_amount.setText(SpanUtils2.setForegroundColor(pay_amount, red, 5, pay_amount.length()-1));
        SpannableStringBuilder balance = new SpannableStringBuilder(tv_pay_balance.getText().toString());
        // The account label is also five characters long, so the whole account, to the end, is
        // red.
        tv_pay_balance.setText(SpanUtils2.setForegroundColor(balance, red, 5, balance.length()));
    }
}
