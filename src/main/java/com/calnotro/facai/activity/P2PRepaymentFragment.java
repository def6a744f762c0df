/*
 * When its view is created, sends two independent requests: page 1 of the loan list and the
 * repayment bank info. From the list it keeps only loans whose loan_status is one of four known
 * codes and builds two-line rows. A parallel list of the kept items maps each row position to its
 * loan for the detail screen. For the bank line, a ximu account wins over the dianrong tips.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PItem;
import com.calnotro.facai.bean.P2PListRespData;
import com.calnotro.facai.bean.RepayBankData;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDianRongListParams;
import com.calnotro.facai.http.RepayBankParams;
import com.calnotro.facai.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 还款计划: the lent loans (of one channel with newInstance, of all without) with amount, due date
 * and state, and where to repay; a row opens P2PDetailActivity.
 */
@ContentView(R.layout.fragment_p2p_repayment)
public class P2PRepaymentFragment extends BaseFragment {
    @ViewInject(R.id.tv_repay_bank)
    private TextView tv_repay_bank;
    @ViewInject(R.id.lv_repayment)
    private ListView lv_repayment;

    /**
     * CODES and NAMES are parallel: a status's index in CODES picks its label. For example,
     * "WAIT_REPAYMENT" at index 1 shows "待还款". Both must keep the same length and order.
     */
    private static final List<String> CODES = Arrays.asList("ALREADY_LOAN", "WAIT_REPAYMENT", "ALREADY_OVERDUE", "ALREADY_PAYMENT");
    private static final String[] NAMES = {"已放款", "待还款", "已逾期", "已还款"};

    /**
     * The flag travels in the arguments. A fragment created without arguments makes onViewCreated
     * fall back to the one-argument P2PDianRongListParams.
     */
    public static P2PRepaymentFragment newInstance(boolean isXiMu) {
        P2PRepaymentFragment fragment = new P2PRepaymentFragment();
        Bundle args = new Bundle();
        args.putBoolean("isXiMu", isXiMu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ListView shows tv_empty while it has no adapter or the adapter has no rows. That
        // includes the case where every loan is filtered out.
        lv_repayment.setEmptyView(view.findViewById(R.id.tv_empty));
        Bundle args = getArguments();
        loadPlan(args == null ? new P2PDianRongListParams(1) : new P2PDianRongListParams(args.getBoolean("isXiMu"), 1));
        // This request does not depend on loadPlan and only sets the bank text. If the answer is
        // not correct, or neither ximu nor dianrong is present, the text stays as the layout set
        // it.
        x.http().get(new RepayBankParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                DataResp<RepayBankData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<RepayBankData>>() {
                }.getType());
                if (resp.isCorrect() && resp.data.ximu != null) {
                    tv_repay_bank.setText("还款账户：" + resp.data.ximu.open_bank_name + " " + resp.data.ximu.bank_account_name + " " + resp.data.ximu.bank_card_id);
                } else if (resp.isCorrect() && resp.data.dianrong != null) {
                    tv_repay_bank.setText(resp.data.dianrong.tips);
                }
            }
        });
    }

    private void loadPlan(P2PDianRongListParams params) {
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<P2PListRespData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<P2PListRespData>>() {
                }.getType());
                if (!resp.isCorrect()) return;
                // loans holds only items that got a row, so a position in the adapter equals an
                // index in loans. Adding rows for skipped items would make clicks open the wrong
                // loan.
                final ArrayList<P2PItem> loans = new ArrayList<>();
                ArrayList<Map<String, String>> rows = new ArrayList<>();
                for (P2PItem item : resp.data.list) {
                    int state = CODES.indexOf(item.loan_status);
                    if (state < 0) continue;
                    loans.add(item);
                    Map<String, String> row = new HashMap<>();
                    // Example: apply_bal 1500 with WAIT_REPAYMENT gives "借款¥1500.00  待还款".
                    row.put("amount", String.format("借款¥%.2f  %s", item.apply_bal, NAMES[state]));
                    row.put("date", "还款日 " + item.end_date);
                    rows.add(row);
                }
                lv_repayment.setAdapter(new SimpleAdapter(ctx, rows, android.R.layout.simple_list_item_2,
                        new String[]{"amount", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
                lv_repayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        P2PDetailActivity.toThis(ctx, loans.get(position).load_no, loans.get(position).isXiMu());
                    }
                });
            }

            @Override
            public void onFinished() {
                // Kept in onFinished so the wait dialog closes after success, failure or an answer
                // that is not correct.
                hideWait();
            }
        });
    }
}
