// Stand-in for chanven CommonPullToRefresh 1.1.0 (not served by any registry here): wraps a
// RecyclerView adapter, passing its rows, view types and change notices through, and adds one
// text footer row after them while PtrFrameLayout has load-more enabled (setFooterText).
package com.chanven.lib.cptr.recyclerview;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private final RecyclerView.Adapter adapter;
    private CharSequence footerText;

    // Wrapped positions are passed on unshifted because this stub never puts rows before the
    // wrapped adapter's rows. The library's adapter also takes header views, which come before
    // those rows and offset their positions.
    public RecyclerAdapterWithHF(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }
        });
    }

    /** Shows the footer row with this text; null removes it. */
    public void setFooterText(CharSequence text) {
        CharSequence old = footerText;
        footerText = text;
        int position = adapter.getItemCount();
        if (old == null && text != null) notifyItemInserted(position);
        else if (old != null && text == null) notifyItemRemoved(position);
        else if (old != null && !TextUtils.equals(old, text)) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (footerText != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) return adapter.onCreateViewHolder(parent, viewType);
        TextView footer = new TextView(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) ((TextView) holder.itemView).setText(footerText);
        else adapter.onBindViewHolder(holder, position);
    }
}
