/*
 * Reads the order total and the coupon list from the intent and shows them as a multiple-choice
 * list. If earlier choices were passed, those coupons are pre-checked by CouponCode. Otherwise
 * only the single highest-priced coupon not above the total is pre-checked. A tap that pushes the
 * checked sum over the total is undone. OK posts the checked coupons and closes.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.TicketUseData;
import com.calnotro.facai.bean.TicketUseItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import event.TicketUseEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 使用纺券: the order's usable coupons ("data"), those of "useticket" checked, else the most valuable
 * one that fits "price"; the checked ones go back as TicketUseEvent.
 */
@ContentView(R.layout.activity_useticket)
public class UseTicketActivity extends BaseActivity {
    @ViewInject(R.id.lv_ticket)
    private ListView lv_ticket;

    /**
     * Defaults to 0 when the extra is absent. Then only coupons priced 0 can be pre-checked, and
     * any positive checked sum is refused.
     */
    private double price;
    private ArrayList<TicketUseItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("使用纺券");
        price = getIntent().getDoubleExtra("price", 0);
        items = JsonUtils.fromJson(getIntent().getStringExtra("data"), TicketUseData.class).items;
        ArrayList<String> rows = new ArrayList<>();
        for (TicketUseItem item : items) rows.add(item.CouponInfo + "  -¥" + item.Price);
        lv_ticket.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_ticket.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_multiple_choice, rows));

        // Any passed list, even an empty one, turns off the automatic pick; only null leads to
        // choosing a best coupon.
        ArrayList<TicketUseItem> used = (ArrayList<TicketUseItem>) getIntent().getSerializableExtra("useticket");
        int best = -1;
        for (int i = 0; i < items.size(); i++) {
            double value = Double.parseDouble(items.get(i).Price);
            if (used != null) {
                for (TicketUseItem u : used) {
                    if (u.CouponCode.equals(items.get(i).CouponCode)) lv_ticket.setItemChecked(i, true);
                }
            } else if (value <= price && (best < 0 || value > Double.parseDouble(items.get(best).Price))) {
                best = i;
            }
        }
        if (best >= 0) lv_ticket.setItemChecked(best, true);

        lv_ticket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The coupons together may not take off more than the goods price.
                if (lv_ticket.isItemChecked(position) && sum() > price) {
                    // Example: price 100 with 80 checked; tapping 30 makes the sum 110, so that
                    // row is unchecked again and a toast is shown.
                    lv_ticket.setItemChecked(position, false);
                    ToastUtils.showToast("纺券金额超过商品金额");
                }
            }
        });
    }

    private ArrayList<TicketUseItem> checked() {
        ArrayList<TicketUseItem> list = new ArrayList<>();
        // get(i) is false for positions never checked, and the result follows the order of items.
        SparseBooleanArray states = lv_ticket.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (states.get(i)) list.add(items.get(i));
        }
        return list;
    }

    private double sum() {
        double sum = 0;
        // Price is a string and is parsed on every call; a non-numeric value throws
        // NumberFormatException.
        for (TicketUseItem item : checked()) sum += Double.parseDouble(item.Price);
        return sum;
    }

    @Event(R.id.bt_ok)
    private void ok(View v) {
        App.eventBus.post(new TicketUseEvent(checked()));
        finish();
    }
}
