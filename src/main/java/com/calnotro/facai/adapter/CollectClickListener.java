/*
 * Click handler for a product card's collect icon; GoodListRecyclerAdapter creates a new one on
 * each bind. After a login check it shows the wait indicator and sends a GET request through
 * xUtils, and CollectCallback then hides the indicator and updates the item.
 */
package com.calnotro.facai.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.CollectParams;

import org.xutils.x;

class CollectClickListener implements View.OnClickListener {
    final GoodListRecyclerAdapter adapter;
    final GoodItem item;
    final BaseViewHolder holder;

    CollectClickListener(GoodListRecyclerAdapter adapter, GoodItem item, BaseViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (!App.checkLogin(adapter.context)){
            return;
        }
        ((BaseActivity) adapter.context).showWait();
        // Passes the item's current collect flag; the flag is only flipped later, after a correct
        // response.
        CollectParams params = new CollectParams(item.SysNo, item.isCollect());
        x.http().get(params, new CollectCallback(this, true));
    }
}
