/*
 * Lists track items as single text rows in a RecyclerView. Each row shows the item's toString(),
 * and a tap on the text hands that item to the TrackSelectListener.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.widget.TrackSelectDialog;

import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackHolder> {

    private List<TrackItem> items;
    private TrackSelectDialog.TrackSelectListener listener;
    private LayoutInflater inflater;
    private Context context;

    public TrackAdapter(Context context, List<TrackItem> list, TrackSelectDialog.TrackSelectListener listener) {
        this.context = context;
        this.items = list;
        this.listener = listener;
        // The inflater is created once and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        final TrackItem item = items.get(position);
        // The label is whatever toString() returns for the item.
        holder.title.setText(item.toString());
        // The listener is rebound on every bind, so a recycled holder always reports its current
        // item. A null listener makes taps do nothing.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrackSelected(item);
                }
            }
        });
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(inflater.inflate(R.layout.item_list_single_text, parent, false));
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to trigger the
     * refresh. It returns this for chaining.
     */
    public TrackAdapter setItems(List<TrackItem> items) {
        this.items = items;
        return this;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public static class TrackHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TrackHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
