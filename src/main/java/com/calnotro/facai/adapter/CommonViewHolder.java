/*
 * Serves as a row holder for both RecyclerView and ListView-style adapters. For list adapters,
 * obtain either inflates a new row and stores the holder in the row's tag, or takes the holder
 * back from a recycled row's tag and updates its position. getView caches child lookups by id in a
 * SparseArray, so each id is normally searched only once per row, and setText chains through that
 * cache.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private int layoutId;
    private int position;
    private View itemView;

    private SparseArray<View> views;

    /**
     * Only this constructor stores the holder in the row's tag, which is what obtain reads back
     * when the row is recycled.
     */
    public CommonViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.position = position;
        views = new SparseArray<>();
        this.itemView.setTag(this);
    }

    /**
     * Leaves position at 0 and sets no tag, so rows built here can't be passed back into obtain.
     */
    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    /**
     * A non-null convertView must carry a CommonViewHolder in its tag, which means it must have
     * been created by this method.
     */
    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            CommonViewHolder holder = new CommonViewHolder(context, itemView, parent, position);
            holder.layoutId = layoutId;
            return holder;
        } else {
            CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public CommonViewHolder setText(int viewId, String text) {
        // viewId must name a TextView, because getView casts to whatever type the caller asks for.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    // looks the view up once and caches it by id
    public <T extends View> T getView(int vId) {
        View view = views.get(vId);
        if (view == null) {
            // If nothing matches, null is cached and the search runs again on the next call.
            view = itemView.findViewById(vId);
            views.put(vId, view);
        }
        // The cast is unchecked, so a wrong T only fails later, where the caller uses the result.
        return (T) view;
    }
}
