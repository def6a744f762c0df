/*
 * Lets the user pick replenishment quantities per SKU in a full-screen bottom popup, then submits
 * them. The constructor adds one row with plus and minus buttons for each DetailSku, and the
 * buttons change ReplenishmentQuantity directly on the caller's objects. xUtils injects the
 * annotated views and binds the cancel and confirm handlers. Confirm sends only the SKUs with a
 * positive quantity; on success it closes this popup and opens ReplenishFinishView.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReplenishParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReplenishView {
    private Context ctx;
    private View popview;
    private PopupWindow popwindow;
    /**
     * These are the caller's own objects, so quantities set here stay on them after the popup
     * closes.
     */
    private ArrayList<DetailSku> skuList;
    @ViewInject(R.id.ll_replenish)
    private LinearLayout ll_replenish;
    @ViewInject(R.id.tv_bh_tip)
    private TextView tv_bh_tip;

    public ReplenishView(Context ctx, ArrayList<DetailSku> skuList, String unit) {
        this.ctx = ctx;
        this.skuList = skuList;

        popview = View.inflate(ctx, R.layout.popup_replenish, null);
        x.view().inject(this, popview);

        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popwindow.setBackgroundDrawable(new ColorDrawable(0));
        popwindow.setAnimationStyle(R.style.PopupBottomAnim);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        String text = tv_bh_tip.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Highlights three characters starting at the first "30" in the tip text that comes from
        // the layout.
        SpanUtils2.setForegroundColor(builder, Color.parseColor("#fe902e"), text.indexOf("30"), text.indexOf("30") + 3);
        tv_bh_tip.setText(builder);

        for (int i = 0; i < skuList.size(); i++) {
            DetailSku sku = skuList.get(i);
            View v = View.inflate(ctx, R.layout.item_replenish_sku, null);
            SkuViewHolder holder = new SkuViewHolder();
            x.view().inject(holder, v);
            holder.tv_size.setText("规格:" + sku.SizeName + "\n库存:" + sku.Stock + unit);

            holder.tv_num.setText(sku.ReplenishmentQuantity + "");
            holder.bt_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A quantity is either 0 or above the stock; for example, with Stock 5 the
                    // first tap jumps from 0 to 6, and later taps go 7, 8 and on.
                    if (sku.ReplenishmentQuantity <= sku.Stock) {
                        sku.ReplenishmentQuantity = sku.Stock + 1;
                    } else {
                        sku.ReplenishmentQuantity++;
                    }

                    holder.tv_num.setText(sku.ReplenishmentQuantity + "");
                }
            });

            holder.bt_reduce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Going down from above stock+1 subtracts one; at stock+1 it drops straight to
                    // 0. For example, with Stock 5 a quantity of 7 goes to 6, then to 0.
                    if (sku.ReplenishmentQuantity > sku.Stock + 1) {
                        sku.ReplenishmentQuantity--;
                        holder.tv_num.setText(sku.ReplenishmentQuantity + "");
                    } else {
                        sku.ReplenishmentQuantity = 0;
                        holder.tv_num.setText(sku.ReplenishmentQuantity + "");
                    }
                }
            });

            // Inserting at i + 1 keeps the rows in list order after the container's first child.
            ll_replenish.addView(v, i + 1);
        }
    }

    @Event(R.id.tv_sheet_cancel)
    private void cancel(View v) {
        hide();
    }

    @Event(R.id.tv_replenish_confirm)
    private void confirm(View v) {
        ArrayList<ReplenishParams.ReplenishItem> items = new ArrayList<>();
        for (DetailSku sku : skuList) {
            if (sku.ReplenishmentQuantity > 0) {
                items.add(new ReplenishParams.ReplenishItem(sku.SkuId, sku.ReplenishmentQuantity));
            }
        }
        // Nothing is posted when every quantity is 0.
        if (items.size() == 0) {
            ToastUtils.showToast("您未选择商品");
            return;
        }

        ReplenishParams replenishParams = new ReplenishParams(items);
        ((BaseActivity) ctx).showWait();
        x.http().post(replenishParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp commonResp = JsonUtils.fromJson(result, CommonResp.class);
                // When the response is not correct, the popup stays open and the quantities stay
                // as they were.
                if (commonResp.isCorrect()) {
                    hide();
                    ReplenishFinishView rfv = new ReplenishFinishView(ctx);
                    rfv.show();
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }
        });
    }

    public void hide() {
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    public void show() {
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Serves as the injection target for one inflated row; each row's click listeners capture
     * their own holder and SKU.
     */
    private static class SkuViewHolder {
        @ViewInject(R.id.tv_size)
        private TextView tv_size;
        @ViewInject(R.id.bt_add)
        private Button bt_add;
        @ViewInject(R.id.bt_reduce)
        private Button bt_reduce;
        @ViewInject(R.id.tv_num)
        private TextView tv_num;
    }
}
