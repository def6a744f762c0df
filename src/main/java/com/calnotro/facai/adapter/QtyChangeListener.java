/*
 * Handles a tap on one row's quantity in SkuBuyAdapter2. It opens a DirectEnterMoneyPop, checks
 * the typed number against the SKU's stock, multiple and minimum rules, and on success writes it
 * to the text view and to sku.qty. It then sets the plus and minus buttons for the new value. When
 * the pop closes, the soft keyboard is toggled.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.DirectEnterMoneyPop;

/**
 * Tap on a SkuBuyAdapter2 quantity: the quantity is typed into a DirectEnterMoneyPop and kept only
 * when it fits the stock and the row's step rules (a multiple of BeiShu, buy_min at least).
 */
class QtyChangeListener implements View.OnClickListener {

    /**
     * The row's SKU. Its qty field is changed in place when a value is accepted.
     */
    private DetailSku sku;
    private TextView qtyText;
    private Button plusButton;
    private Button minusButton;

    /**
     * The row's views are updated directly, so the adapter itself is not needed here.
     */
    QtyChangeListener(SkuBuyAdapter2 adapter, DetailSku sku, TextView qtyText, Button plusButton, Button minusButton) {
        this.sku = sku;
        this.qtyText = qtyText;
        this.plusButton = plusButton;
        this.minusButton = minusButton;
    }

    @Override
    public void onClick(View v) {
        // Kept final so the dismiss listener can still reach the input method service.
        final Context context = v.getContext();
        DirectEnterMoneyPop pop = new DirectEnterMoneyPop(context);
        pop.setBtnListener(new DirectEnterMoneyPop.btnListener() {
            @Override
            public void cancelBtnOnClick() {

            }

            @Override
            public void confirmBtnOnClick(String enterString) {
                // Checks run in order and the first failing one shows its message. Example with
                // available 100, BeiShu 6, buy_min 12: 150 fails the stock check, 50 is not a
                // multiple of 6, 6 is below the minimum, and 24 is accepted. 0 passes every check,
                // because the minimum applies only above 0.
                int qty = Integer.valueOf(enterString);
                if (qty > sku.getAvailable()) {
                    ToastUtils.showToast("对不起库存不足");
                } else if (sku.BeiShu > 1 && qty % sku.BeiShu != 0) {
                    ToastUtils.showToast("购买数量须为" + sku.BeiShu + "的倍数");
                } else if (sku.buy_min > 1 && qty > 0 && qty < sku.buy_min) {
                    ToastUtils.showToast(sku.buy_min + "件起售");
                } else {
                    qtyText.setText(String.valueOf(qty));
                    sku.qty = qty;
                    // Plus turns off once the quantity reaches the cap, and minus turns off at
                    // zero.
                    plusButton.setEnabled(qty < sku.getAvailable());
                    minusButton.setEnabled(qty > 0);
                }
            }
        });
        // The dismiss listener is attached after the pop is shown.
        pop.showPopupWindow(v);
        // 关闭时切换软键盘
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }
}
