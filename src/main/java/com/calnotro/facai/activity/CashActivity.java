/*
 * Lets the user withdraw wallet money to a saved payout account, with a fee charged only on
 * amounts at or above a threshold. The withdrawable sum comes from two intent extras. The fee rate
 * and threshold start as defaults and are replaced by a rate request, and the first saved account
 * comes from an account-list request. Each edit of the amount field checks amount plus fee against
 * the withdrawable sum and turns the cash button on or off. The button opens a confirm popup, and
 * its confirm button opens an SMS code dialog. Only a correct code sends the withdrawal request,
 * and success opens the result screen and closes this one.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.AccountItem;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.http.AccountListParams;
import com.calnotro.facai.http.CashParams;
import com.calnotro.facai.http.CashRateParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cash)
public class CashActivity extends AbsReceiveSMSActivity {
    @ViewInject(R.id.bt_cash)
    private Button bt_cash;
    private double cash_amount;// 当前可提现金额
    private double available = 0;// 钱包余额
    private double non_present_amount;// 不可提现金额
    /**
     * Replaced by loadCate from the server; every fee check here compares the amount against this
     * value with >=.
     */
    private int cashRateMin = 1000;// 免手续费最低提现金额
    private double cashRate = 0.006;// 手续费比例
    /**
     * Confirm popup and its view, both null until initPop runs on the first showPop.
     */
    private View popview;
    private PopupWindow popwindow;

    @ViewInject(R.id.et_money)
    private EditText et_money;

    @ViewInject(R.id.ll_set_account)
    private LinearLayout ll_set_account;

    @Event(R.id.bt_add_account)
    private void add_cash(View view) {
        startActivity(new Intent(ctx, CashAddAccountActivity.class));
    }

    // 全部提现
    @Event(R.id.tv_cashall)
    private void cashAll(View view) {
        double real_cash_amount = cash_amount;
        double cash = 0.0D;
        // Below the threshold the full sum is offered with no fee. Example with the defaults: 2000
        // withdrawable gives a fee of 12 and 1988 in the field. With 1003, the amount after the
        // fee would be 996.982, under the threshold, so 999.99 is offered instead with no fee.
        if (real_cash_amount >= cashRateMin) {
            cash = real_cash_amount * cashRate;// 手续费
            if (real_cash_amount - cash < cashRateMin) {
                real_cash_amount = cashRateMin - 0.01;
                cash = 0.0D;
            }
        }
        // setText fires the text watcher from onCreate, which sets the button and the status line
        // first. The fee line below then replaces that status text, with the fee taken on the
        // whole withdrawable sum.
        et_money.setText(FormatUtils.formatDecimal(real_cash_amount - cash));
        if (cash > 0.0) {
            tv_cashmoney.setText(String.format("额外扣除¥%.2f手续费（费率%.1f%%）", cash,
                    cashRate * 100));
        }
    }

    @ViewInject(R.id.ll_add_account)
    private LinearLayout ll_add_account;// 添加账户

    @ViewInject(R.id.tv_account)
    private TextView tv_account;// 提现账户
    @Event(R.id.tv_account)
    private void setAccount(View view) {
        // Opens the account picker with the current selection, which is null until an account has
        // been set.
        CashAccountActivity.start(ctx, checkedItem);
    }

    /**
     * Last amount parsed from et_money; written by the text watcher and toCash, read by showPop
     * and sent by cash.
     */
    private double money;
    /**
     * Newest code-entry dialog; onReceiveMsg feeds SMS codes into it.
     */
    private InsertCodeView insertView;

    /**
     * Only reached after the popup has been shown, so popwindow already exists here.
     */
    private void hidePop() {
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    /**
     * Built once, on the first showPop, and reused after that. MATCH_PARENT both ways, so the
     * popup covers the screen. The transparent background lets outside touches dismiss it.
     */
    private void initPop() {
        popview = LayoutInflater.from(ctx)
                .inflate(R.layout.pop_simpleactive, null);
        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(0));
        popwindow.setAnimationStyle(R.style.PopupAnimation);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        popview.findViewById(R.id.bt_startactive).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cashWithSms();
                    }
                });
        popview.findViewById(R.id.bt_cancle).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hidePop();
                    }
                });
    }

    @Event(R.id.bt_cash)
    private void toCash(View view) {
        try {
            // The button is only enabled by the text watcher, so this parse normally repeats the
            // value the watcher already stored; a failed parse falls back to 0.
            money = Double.parseDouble(et_money.getText().toString());
        } catch (Exception e) {
            money = 0;
        }
        // Compares the amount alone, without the fee, against the withdrawable sum. Clearing the
        // field runs the watcher, which disables the button again.
        if (money > cash_amount) {
            ToastUtils.showToast("输入金额超出可提现金额，请重新输入");
            et_money.setText("");
            return;
        }
        if (checkedItem == null) {
            ToastUtils.showToast("请选择提现账户");
            return;
        }
        KeyboardUtils.hideKeyboard(et_money, ctx);
        showPop();
    }

    /**
     * Asynchronous. The notice text is drawn again with the rate and threshold that arrive.
     */
    private void loadCate() {
        x.http().get(new CashRateParams(), new EmptyCallback() {

            @Override
            public void onSuccess(String result) {
                // Only a correct response changes the values; otherwise the defaults stay. Fee
                // text already on screen keeps the old rate until the amount field changes again.
                CateResp cate = JsonUtils.fromJson(result, CateResp.class);
                if (cate.isCorrect()) {
                    cashRate = cate.poundage;
                    cashRateMin = cate.min_balance;
                    showRule();
                }
            }
        });
    }

    private void showPop() {
        if (popwindow == null) {
            initPop();
        }
        // This local view is the popup's own tv_cashmoney and shadows the activity field of the
        // same name.
        TextView tv_cashmoney = popview.findViewById(R.id.tv_cashmoney);
        tv_cashmoney.setText("提现金额:" + FormatUtils.formatDecimal(money) + "元");
        // Example with the defaults: 1500 shows the amount plus a 0.6% fee note, while 999 shows
        // only the amount.
        if (money >= cashRateMin) {
            tv_cashmoney.append(String.format(",额外扣除%.1f%%手续费", cashRate * 100));
        }
        // showPop can run again while the popup is open, and then it only refreshes the text.
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }

    @Event(R.id.todial)
    private void todial(View view) {
    }

    @ViewInject(R.id.tv_cashall)
    private TextView tv_cashall;

    @ViewInject(R.id.tv_cashmoney)
    private TextView tv_cashmoney;

    @ViewInject(R.id.todial)
    private TextView todial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("我要提现");
        setRightText("明细", R.drawable.sel_mingxi);
        loadCate();
        // Both extras default to 0, so a start without them, as from the withdrawal log screen,
        // gives a withdrawable sum of 0.
        available = getIntent().getDoubleExtra("available", 0.0D);
        non_present_amount = getIntent().getDoubleExtra("non_present_amount",
                0.0D);
        // 保留两位小数；固定 Locale 以保证小数点可被 parseDouble 解析
        cash_amount = Double.parseDouble(String.format(Locale.US, "%.2f", available
                - non_present_amount));
        // Negative when the non-withdrawable part exceeds the balance; the clamp keeps the limit
        // used by the checks at 0 or above.
        if (cash_amount < 0) {
            cash_amount = 0;
        }
        tv_cashmoney.setText(String.format("钱包余额%.2f元，当前可提现金额：%.2f元",
                available, cash_amount));
        // Drawn now with the defaults, and drawn again if loadCate gets a correct response.
        showRule();

        // Stays off until the watcher sees an amount that fits.
        bt_cash.setEnabled(false);
        et_money.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    money = Double.parseDouble(s.toString());
                } catch (Exception e) {
                    money = 0;
                }
                // Under one cent, including empty or non-numeric input, the field counts as
                // holding no amount.
                if (money < 0.01) {
                    tv_cashmoney.setTextColor(ContextCompat.getColor(ctx, R.color.text));
                    tv_cashmoney.setText(String.format("钱包余额%.2f元，当前可提现%.2f元", available,
                            cash_amount));
                    tv_cashall.setVisibility(View.VISIBLE);
                    bt_cash.setEnabled(false);
                    return;
                }
                double cash = 0.0D;
                if (money >= cashRateMin) {
                    cash = money * cashRate;// 手续费
                }
                // Example with the defaults and 1500 withdrawable: 1400 carries a fee of 8.4, and
                // 1408.4 fits, so the fee line shows and the button turns on. 1495 carries 8.97,
                // and 1503.97 does not fit. Exactly 1000 against 1000 withdrawable fails too,
                // because the 6 fee pushes it over.
                if (money + cash <= cash_amount) {
                    bt_cash.setEnabled(true);
                    tv_cashmoney.setTextColor(ContextCompat.getColor(ctx, R.color.text));
                    if (cash > 0.0) {
                        tv_cashmoney.setText(String.format(
                                "额外扣除¥%.2f手续费（费率%.1f%%）", cash, cashRate * 100));
                        tv_cashall.setVisibility(View.INVISIBLE);
                    } else {
                        tv_cashmoney.setText(String.format("钱包余额%.2f元，当前可提现%.2f元",
                                available, cash_amount));
                        tv_cashall.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_cashmoney.setTextColor(ContextCompat.getColor(ctx, R.color.accent));
                    tv_cashmoney.setText("输入金额超过可提现金额");
                    tv_cashall.setVisibility(View.INVISIBLE);
                    bt_cash.setEnabled(false);
                }

            }
        });
        // loadCate and loadData both run in the background, so the order in which their responses
        // arrive is not fixed.
        loadData();
        KeyboardUtils.showKeyboard(et_money, ctx);
    }

    /**
     * The notice with the fee threshold and rate in use.
     */
    private void showRule() {
        // %d needs cashRateMin to stay an int; the rate prints as a percentage with one decimal,
        // so 0.006 shows as 0.6.
        todial.setText(String
                .format("1.提现申请处理后，预计3-5个工作日（节假日顺延）到账;\n2.退货结算费、退货运费、退货补贴费仅可用于消费,不可提现;\n3.提现金额大于或等于%d元，收取%.1f%%的手续费，手续费从提现金额中直接扣除;\n4.所有提现从支付时的使用的渠道原路退回，与发起的提现申请的账户无关;\n5.系统监测到异常提现的，账户将冻结30天，冻结期间账户余额暂无法使用。异常情况如：大金额充值后连续多次申请提现，或者示例商城监测到其他可能影响账户安全的情况。",
                cashRateMin, cashRate * 100));
    }

    private void loadData() {
        AccountListParams param = new AccountListParams();
        // Hidden again in onFinished, which runs after both success and failure.
        showWait();
        x.http().get(param, new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<AccountItem>> data = (DataResp<ArrayList<AccountItem>>) JsonUtils
                        .fromJson(result,
                                new TypeToken<DataResp<ArrayList<AccountItem>>>() {
                                }.getType());
                if (data.isCorrect()) {
                    // The first account becomes the selection. An empty list leaves the
                    // add-account row visible and checkedItem unchanged.
                    if (data.data.size() > 0) {
                        setAccount(data.data.get(0));
                        ll_set_account.setVisibility(View.VISIBLE);
                        ll_add_account.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveMsg(String msg) {
        // Messages without a code give an empty result and are dropped; a code that arrives before
        // any dialog exists is dropped as well.
        msg = FormatUtils.extractYearCode(msg);// 正则匹配
        if (!TextUtils.isEmpty(msg)) {
            if (insertView != null) {
                insertView.autoComplete(msg);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Reloads accounts only while none is selected, for example after coming back from adding
        // the first one.
        if (checkedItem == null) {
            loadData();
        }
        super.onRestart();
    }

    @Override
    public void onRightClick(View v) {
        startActivity(new Intent(ctx, CashLogActivity.class));
    }

    @Override
    protected void onStop() {
        KeyboardUtils.hideKeyboard(et_money, ctx);
        super.onStop();
    }

    /**
     * 提现输入短信验证码
     */
    public void cashWithSms() {
        // A new dialog each time; insertView always points to the newest one.
        insertView = new InsertCodeView(ctx, App.getPhone(),12);
        insertView.setInsertListener(new InsertCodeView.InsertCodeListener() {

            @Override
            public void codeIsRight(String value) {
                // Only a correct code leads to the withdrawal request.
                cash();
            }
        });
        insertView.show();
    }


    private AccountItem checkedItem;

    public void cash() {
        // Sends the money value last parsed, formatted by FormatUtils. checkedItem is set here,
        // because toCash refuses to open the popup without it.
        final CashParams params = new CashParams(checkedItem.account_id,
                FormatUtils.formatDecimal(money));
        showWait();
        x.http().post(params, new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                // On failure or an error response, the popup stays open, so the user can confirm
                // again.
                if (resp.isCorrect()) {
                    WalletRechargeResultActivity.toCash(ctx, params.amount,
                            checkedItem.account);
                    // The popup is dismissed before finish, so it goes away together with the
                    // activity.
                    hidePop();
                    finish();
                }
            }
        });
    }

    @Subscribe
    public void setAccount(AccountItem data) {
        this.checkedItem = data;
        tv_account.setText(data.account);
    }

    public static void toThis(Context ctx, double balance,
                              double non_present_amount) {
        // Blocks balances that round to 0.00. The non-withdrawable part is not checked here, so
        // the screen can still open with 0 withdrawable.
        if (balance < 0.005) {
            ToastUtils.showToast("可用余额不足");
            return;
        }
        Intent intent = new Intent(ctx, CashActivity.class);
        intent.putExtra("available", balance);
        intent.putExtra("non_present_amount", non_present_amount);
        ctx.startActivity(intent);
    }

    // 获取手续费返回实体类
    public static class CateResp extends CommonResp {
        /**
         * loadCate copies poundage into cashRate and min_balance into cashRateMin.
         */
        public double poundage;
        public int min_balance;
    }
}
