/*
 * Feeds a grid with one cell per box of a single BinningItem, showing each box's id and piece
 * count at a fixed aspect ratio. Tapping a cell opens BinningPackageActivity with the whole
 * BinningItem and the tapped index. Cells are recycled through a view holder whose TextViews
 * xUtils injects by annotation.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.activity.BinningPackageActivity;
import com.calnotro.facai.bean.BinningItem;
import com.calnotro.facai.bean.BoxItem;
import com.calnotro.facai.utils.ScreenUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 分箱box adapter
 */
public class BinningBoxAdapter extends BaseAdapter {

    private Context context;
    /**
     * Source of the cells. When it is null, getCount returns zero, so the grid is empty.
     */
    private BinningItem binningItem;

    public BinningBoxAdapter(Context context, BinningItem binningItem) {
        this.context  = context;
        this.binningItem = binningItem;
    }

    @Override public int getCount() {
        return binningItem == null ? 0 : binningItem.items.size();
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        BinningBoxViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.item_binning_box, null);
            holder = new BinningBoxViewHolder();

            // The size is set only when a view is first inflated, so recycled cells keep it. Two
            // columns share the screen width less 30dp; for example, a 1080px screen at density 3
            // gives (1080 - 90) / 2 = 495px per cell.
            int itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(30)) / 2;
            // Keeps a 350:454 width-to-height ratio. A 495px width gives 495 * 454 / 350 = 642px
            // after integer division.
            int itemHeight = itemWidth * 454 / 350;
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

            // Binds the annotated fields before the holder is stored in the tag, so recycled views
            // can reuse the lookups.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BinningBoxViewHolder) convertView.getTag();
        }

        final BoxItem boxItem = binningItem.items.get(position);
        // Box id 3 with 12 pieces shows "3箱" and "共12件".
        holder.boxIdText.setText(boxItem.boxId + "箱");
        holder.totalCountText.setText("共" + boxItem.totalCount + "件");

        // The listener is replaced on every bind, so a recycled cell reports its current position
        // rather than the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BinningPackageActivity.toThis(context, binningItem, position);
            }
        });
        return convertView;
    }

    private static class BinningBoxViewHolder {
        @ViewInject(R.id.binning_box_id_tv) private TextView boxIdText;
        @ViewInject(R.id.binning_box_total_count_tv) private TextView totalCountText;
    }

}
