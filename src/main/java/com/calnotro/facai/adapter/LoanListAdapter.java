/*
 * A ListView adapter for a loan list. Row 0 shows credit balances with notice and repay buttons,
 * and the rows after it are one per loan. When there are no loans, row 1 is an empty-state row
 * instead. Each loan row shows the loan's fields, a colored status label and an action button that
 * depends on the status. Signing opens a web page, and repaying shows bank details that are
 * fetched over HTTP once and then cached in repayBankData. The adapter assumes its Context is a
 * BaseActivity, and nothing is shown until setP2pData supplies data.
 */
package com.calnotro.facai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.activity.WebViewActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PData;
import com.calnotro.facai.bean.P2PItem;
import com.calnotro.facai.bean.RepayBankData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.RepayBankParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.widget.ColorArcProgressBar;

import com.google.gson.reflect.TypeToken;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressWarnings("all")
public class LoanListAdapter extends BaseAdapter {

    /**
     * Stays null until setP2pData is called. getCount and getView treat null the same as an empty
     * list, apart from row 0.
     */
    private P2PData p2pData;
    private Context context;
    /**
     * Cached response of the first successful repay-bank request. Once it is set, later repay
     * clicks skip the network.
     */
    private RepayBankData repayBankData;
    /**
     * Status background colors, parsed once per adapter instance and reused on every bind.
     */
    private final int colorYellow = Color.parseColor("#ffc500");
    private final int colorGray = Color.parseColor("#dedede");
    private final int colorGreen = Color.parseColor("#7dd449");
    private final int colorRed = Color.parseColor("#ff6f7e");

    public LoanListAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    private View createBalanceView() {
        View view = View.inflate(context, R.layout.view_loan_item_header, null);
        TextView quotaTextView = (TextView) view.findViewById(R.id.balance_textview);
        quotaTextView.setText(PopupUtils.sizeSpan(String.format("授信额度:¥%.2f元",
                        p2pData.total_bal),
                10, 3));
        TextView amountTextView = (TextView) view.findViewById(R.id.quota_textview);
        amountTextView.setText(PopupUtils.sizeSpan(String.format("已用额度:¥%.2f元",
                        p2pData.spending_bal),
                10, 3));
        ColorArcProgressBar progressBar = (ColorArcProgressBar) view.findViewById(R.id.arc_progressbar);
        progressBar.setMaxValues((float) p2pData.total_bal);
        progressBar.setCurrentValues((float) p2pData.available_bal);
        ImageView imgView = (ImageView) view.findViewById(R.id.anim_img_view);
        AnimationDrawable animation = (AnimationDrawable) imgView.getDrawable();
        animation.start();
        view.findViewById(R.id.notice_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoticePopup();
            }
        });
        view.findViewById(R.id.repay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRepayClicked();
            }
        });
        return view;
    }

    private void showRepayBankInfo() {
        // Requires repayBankData to be non-null. It is called only from onRepayClicked, after the
        // data is cached or has just been fetched.
        @SuppressLint("InflateParams") View bankView = View.inflate(context, R.layout.view_repay_bank_info, null);
        TextView bankTextView = (TextView) bankView.findViewById(R.id.bank_textview);
        bankTextView.setText(repayBankData.capitalBankName);
        TextView bankCardTextView = (TextView) bankView.findViewById(R.id.bank_card_textview);
        bankCardTextView.setText(repayBankData.capitalBankNo);
        TextView bankAddressTextView = (TextView) bankView.findViewById(R.id.bank_address_textview);
        bankAddressTextView.setText(repayBankData.capitalOpenBank);
        PopupWindow popupWindow = PopupUtils.createPopup(context, bankView, null);
        popupWindow.showAtLocation(bankView, Gravity.BOTTOM, 0, 0);
    }

    @SuppressLint("InflateParams")
    private void showNoticePopup() {
        View view = View.inflate(context, R.layout.view_loan_item_notice, null);
        PopupWindow popupWindow = PopupUtils.createPopup(context, view, null);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void onRepayClicked() {
        // The first click shows the wait indicator and requests the bank data. onFinished hides
        // the indicator on success and on failure alike. If the parsed response is not correct,
        // nothing is cached or shown, so the next click retries the request.
        if (repayBankData == null) {
            ((BaseActivity) context).showWait();
            x.http().get(new RepayBankParams(), new EmptyCallback() {
                @Override
                public void onFinished() {
                    ((BaseActivity) context).hideWait();
                }

                @Override
                public void onSuccess(String result) {
                    // Parses into DataResp<RepayBankData> through a TypeToken, because generic
                    // type arguments are erased at runtime.
                    DataResp<RepayBankData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<RepayBankData>>() {
                    }.getType());
                    if (resp.isCorrect()) {
                        repayBankData = resp.data;
                        showRepayBankInfo();
                    }
                }
            });
        } else {
            showRepayBankInfo();
        }
    }

    @Override
    public int getCount() {
        // An empty list still needs room for the empty-state row
        if (p2pData != null && p2pData.list != null && p2pData.list.size() > 0) {
            // Example: with 3 loans, there are 4 rows, row 0 for the balance and rows 1-3 for the
            // loans.
            return p2pData.list.size() + 1;
        } else {
            // Row 0 for the balance or a blank view, and row 1 for the empty-state layout.
            return 2;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Before any data arrives, row 0 is an empty View, so the list shows nothing above the
        // empty row.
        if (position == 0) {
            if (p2pData == null) {
                return new View(context);
            } else {
                return createBalanceView();
            }
        }
        // This is reached only when there are no loans, so row 1 becomes the empty row. Its button
        // finishes the hosting activity.
        if (position == 1) {
            if (p2pData == null || p2pData.list == null || p2pData.list.size() == 0) {
                View view = View.inflate(context, R.layout.view_empty_item, null);
                view.findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) context).finish();
                    }
                });
                return view;
            }
        }
        LoanItemViewHolder holder;
        // Only loan rows carry a holder tag. A recycled balance view or empty view has no tag, so
        // it is never reused as a loan row and a new loan layout is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            holder = new LoanItemViewHolder();
            convertView = View.inflate(context, R.layout.view_loan_item, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (LoanItemViewHolder) convertView.getTag();
        }
        // Row 1 maps to list index 0, because row 0 is the balance.
        final P2PItem item = p2pData.list.get(position - 1);
        holder.orderNoView.setText(" 单号：" + item.out_list_code);
        holder.interestView.setText(PopupUtils.sizeSpan(String.format("%.2f", item.inte), 14, 2));
        holder.periodView.setText(PopupUtils.sizeSpan(item.loan_period, 14, 1));
        holder.loanDateView.setText("贷款日：" + (TextUtils.isEmpty(item.action_date) ? "———" : item.action_date));
        holder.dueDateView.setText("到期日：" + (TextUtils.isEmpty(item.end_date) ? "———" : item.end_date));
        holder.amountView.setText(PopupUtils.sizeSpan(String.format("%.2f", item.apply_bal), 14, 2));
        // Maps each known loan_status code to a label and a background color. Any other code
        // clears both, so a recycled row does not keep the previous loan's status.
        if ("WAIT_LOAN_CONFIRM".equals(item.loan_status)) {
            holder.statusView.setText("待放款");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorYellow));
        } else if ("WAIT_COLLECTION_CONFIRM".equals(item.loan_status)) {
            holder.statusView.setText("待确认\n收款");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorYellow));
        } else if ("ALREADY_LOAN".equals(item.loan_status)) {
            holder.statusView.setText("已放款");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorGreen));
        } else if ("ALREADY_PAYMENT".equals(item.loan_status)) {
            holder.statusView.setText("已还款");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorGreen));
        } else if ("ALREADY_OVERDUE".equals(item.loan_status)) {
            holder.statusView.setText("已逾期");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorRed));
        } else if ("WAIT_REPAYMENT".equals(item.loan_status)) {
            holder.statusView.setText("待还款");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorRed));
        } else if ("WAIT_CUST_CONT_SIGN".equals(item.loan_status)) {
            holder.statusView.setText("待签\n合同");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorYellow));
        } else if ("CUST_SIGN".equals(item.loan_status)) {
            holder.statusView.setText("已签\n合同");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorYellow));
        } else if ("DENIED".equals(item.loan_status)) {
            holder.statusView.setText("资金方\n拒绝");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorGray));
        } else if ("CUST_SIGN_FAIL".equals(item.loan_status)) {
            holder.statusView.setText("合同签\n署失败");
            holder.statusView.setBackgroundDrawable(PopupUtils.colorBackground(colorGray));
        } else {
            holder.statusView.setText("");
            holder.statusView.setBackgroundDrawable(null);
        }
        // Every listener is set again on each bind because the row view may be recycled from
        // another loan. The final item is captured so that each click acts on this row's loan.
        holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoticePopup();
            }
        });
        // Contract statuses open the signing page, and the label differs after a failed signature.
        // If the item has no url, the click does nothing.
        if ("WAIT_CUST_CONT_SIGN".equals(item.loan_status) || "CUST_SIGN_FAIL".equals(item.loan_status)) {
            holder.actionButton.setText("签署合同");
            if ("CUST_SIGN_FAIL".equals(item.loan_status))
                holder.actionButton.setText("重新签署合同");
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.url)) {
                        WebViewActivity.toThis(context, "合同签署", item.url);
                    }
                }
            });
        } else if ("ALREADY_LOAN".equals(item.loan_status) || "ALREADY_OVERDUE".equals(item.loan_status) || "WAIT_REPAYMENT".equals(item.loan_status)) {
            // Loaned, overdue and awaiting-repayment statuses share the repay flow used by the
            // balance row.
            holder.actionButton.setText("我要还款");
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRepayClicked();
                }
            });
        } else {
            // Other statuses show an empty button with no listener, so a recycled row cannot
            // trigger the action of an earlier loan.
            holder.actionButton.setText("");
            holder.actionButton.setOnClickListener(null);
        }
        return convertView;
    }

    public void setP2pData(P2PData p2pData) {
        // Replaces the whole data set and redraws every row, which also rebuilds the balance row.
        this.p2pData = p2pData;
        notifyDataSetChanged();
    }

    /**
     * Fields are filled by xUtils x.view().inject from the ViewInject ids when a loan row is first
     * inflated. They are then read back through the view's tag.
     */
    private static class LoanItemViewHolder {
        @ViewInject(R.id.order_no_view)
        private TextView orderNoView;
        @ViewInject(R.id.interest_view)
        private TextView interestView;
        @ViewInject(R.id.loan_date_view)
        private TextView loanDateView;
        @ViewInject(R.id.due_date_view)
        private TextView dueDateView;
        @ViewInject(R.id.amount_view)
        private TextView amountView;
        @ViewInject(R.id.period_view)
        private TextView periodView;
        @ViewInject(R.id.status_view)
        private TextView statusView;
        @ViewInject(R.id.action_button)
        private TextView actionButton;
    }
}
