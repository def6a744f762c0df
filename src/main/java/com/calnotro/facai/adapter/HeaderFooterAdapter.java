/*
 * Wraps another RecyclerView adapter so that its rows appear between a list of header rows and a
 * list of footer rows, in the order headers, inner items, footers. Headers are stored as an id
 * plus data and are bound by the subclass through onBindHeaderHolder. Footers are ready-made Views
 * that are wrapped as they are. Each header and footer gets its own view type, and that view type
 * is also its key in the maps. Every position-based call therefore converts the outer position
 * into a header index, an inner position or a footer index before delegating.
 */
package com.calnotro.facai.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type bases. Headers get 1000000 plus their index and footers get 2000000 plus theirs.
     * An inner adapter type that equals one of these keys would be created and spanned as a header
     * or footer instead.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 1000000;
    private static final int BASE_ITEM_TYPE_FOOTER = 2000000;

    /**
     * Keyed by header view type. Each value is a one-element SparseArray mapping the caller's
     * header id to its data.
     */
    private SparseArray<SparseArray<Object>> mHeaderDatas = new SparseArray<>();
    private SparseArray<View> mFooterViews = new SparseArray<>();

    protected RecyclerView.Adapter mInnerAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    private int getInnerItemCount() {
        if (mInnerAdapter != null) {
            return mInnerAdapter.getItemCount();
        } else {
            return 0;
        }
    }

    public void addFooterView(View v) {
        // The key is the base plus the current size, so keys rise in insertion order. SparseArray
        // keeps keys sorted, which makes keyAt(index) match the footer's display order.
        mFooterViews.put(BASE_ITEM_TYPE_FOOTER + mFooterViews.size(), v);
    }

    @SuppressWarnings("unchecked")
    public void addHeaderView(int id, Object data) {
        SparseArray sparseArray = new SparseArray();
        sparseArray.put(id, data);
        // Same keying scheme as footers, so keyAt(position) in getItemViewType returns the header
        // shown at that position.
        mHeaderDatas.put(BASE_ITEM_TYPE_HEADER + mHeaderDatas.size(), sparseArray);
    }

    public void clearFooterView() {
        mFooterViews.clear();
    }

    public void clearHeaderView() {
        mHeaderDatas.clear();
    }

    public int getFooterViewCount() {
        return mFooterViews.size();
    }

    public int getHeaderViewCount() {
        return mHeaderDatas.size();
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 inner items and 1 footer give 8 rows. Positions 0-1 are headers,
        // 2-6 are inner items and 7 is the footer.
        return getInnerItemCount() + getHeaderViewCount() + getFooterViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            return mHeaderDatas.keyAt(position);
        }
        if (isFooterViewPos(position)) {
            position = position - getHeaderViewCount() - getInnerItemCount();
            return mFooterViews.keyAt(position);
        }
        return mInnerAdapter.getItemViewType(position - getHeaderViewCount());
    }

    public boolean isFooterViewPos(int position) {
        return position >= getHeaderViewCount() + getInnerItemCount();
    }

    public boolean isHeaderViewPos(int position) {
        return getHeaderViewCount() > position;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // Wraps any existing span lookup so that header and footer rows fill the whole grid width.
        // Inner rows keep the original span size, or 1 when the grid had no lookup.
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup originSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    int basetype = getItemViewType(position);
                    if (mHeaderDatas.get(basetype) != null)
                        return gridLayoutManager.getSpanCount();
                    if (mFooterViews.get(basetype) != null)
                        return gridLayoutManager.getSpanCount();
                    if (originSpanSizeLookup != null) {
                        return originSpanSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderViewPos(position)) {
            // Reads the id from the header's one-element array, then passes that id and its data
            // to the subclass.
            int id = mHeaderDatas.get(getItemViewType(position)).keyAt(0);
            onBindHeaderHolder((CommonViewHolder) holder, position, id, mHeaderDatas.get(getItemViewType(position)).get(id));
            return;
        }
        // Footer views arrive already built, so there is nothing to bind.
        if (isFooterViewPos(position)) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
    }

    protected abstract void onBindHeaderHolder(final CommonViewHolder holder, int position, int id, Object data);

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int basetype) {
        // The view type alone decides what to create. A header builds a CommonViewHolder from the
        // header id, a footer wraps its stored View, and anything else goes to the inner adapter.
        if (mHeaderDatas.get(basetype) != null) {
            return CommonViewHolder.obtain(viewGroup.getContext(),
                    null,
                    viewGroup,
                    mHeaderDatas.get(basetype).keyAt(0),
                    -1);
        }
        if (mFooterViews.get(basetype) != null) {
            return new CommonViewHolder(viewGroup.getContext(), mFooterViews.get(basetype));
        }
        return mInnerAdapter.onCreateViewHolder(viewGroup, basetype);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        mInnerAdapter.onViewAttachedToWindow(holder);
        // The layout position selects header and footer rows, which are made full-span under
        // StaggeredGridLayoutManager, the counterpart of the grid span lookup above.
        int position = holder.getLayoutPosition();
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    public void setFooterView(View view) {
        clearFooterView();
        addFooterView(view);
    }

    @SuppressWarnings("unchecked")
    public void setHeaderView(int id, Object data) {
        // Replaces the data of every header whose id matches. A new header is appended only when
        // no existing header has that id.
        boolean add = true;
        for (int i = 0; i < mHeaderDatas.size(); i++) {
            SparseArray<Object> sparseArray = mHeaderDatas.valueAt(i);
            if (id == sparseArray.keyAt(0)) {
                sparseArray.setValueAt(0, data);
                add = false;
            }
        }
        if (add)
            addHeaderView(id, data);
    }

    @SuppressWarnings("unchecked")
    public void setHeaderView(int position, int id, Object data) {
        // An in-range index swaps the id and data in place and keeps the slot's view type. Any
        // other index appends a new header at the end.
        if (mHeaderDatas.size() > position) {
            SparseArray sparseArray = new SparseArray();
            sparseArray.put(id, data);
            mHeaderDatas.setValueAt(position, sparseArray);
        } else if (mHeaderDatas.size() == position) {
            addHeaderView(id, data);
        } else {
            addHeaderView(id, data);
        }

    }

}
