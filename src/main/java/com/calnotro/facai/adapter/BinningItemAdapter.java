/*
 * Lists invoices, each row titled with its invoice id and holding a nested grid of that invoice's
 * boxes backed by a BinningBoxAdapter. Rows are recycled through an xUtils-injected view holder.
 * The grid's adapter is rebuilt on every bind.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.BinningItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 分箱adapter
 */
public class BinningItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BinningItem> items;

    public BinningItemAdapter(Context context, ArrayList<BinningItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        BinningItemViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.item_binning_item, null);
            holder = new BinningItemViewHolder();
            // Lookups happen once per inflated row; later binds read the holder back from the tag.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BinningItemViewHolder) convertView.getTag();
        }


        BinningItem item = items.get(position);
        holder.titleText.setText("发货单号" + item.invoiceId);

        // A fresh box adapter is created on each bind, so a recycled row's grid shows the boxes of
        // the invoice now at this position rather than the previous one.
        BinningBoxAdapter adapter = new BinningBoxAdapter(context, item);
        holder.boxGridView.setAdapter(adapter);

        return convertView;
    }

    private static class BinningItemViewHolder {
        @ViewInject(R.id.binning_item_title_tv) private TextView titleText;
        @ViewInject(R.id.binning_item_box_gridview) private GridView boxGridView;
    }
}
