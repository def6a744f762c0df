/*
 * Shows a two-level picker of sale categories. Each top-level row has an "all" checkbox and a grid
 * of children, and the children's isCheck fields hold the only selection state. Every checkbox
 * write and clearAllChecks post a CateChangedEvent on App.eventBus rather than refreshing this
 * list. getCheckedIds and hasChecked read the selection back out of those same fields.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.WeishopSaleCateItem;

import java.util.List;

import event.CateChangedEvent;

public class WeiShopSaleCateAdapter extends BaseQuickAdapter<WeishopSaleCateItem, BaseViewHolder> {
    private Context context;

    public WeiShopSaleCateAdapter(Context context, int layoutId, List<WeishopSaleCateItem> data) {
        super(layoutId, data);
        this.context = context;
    }

    /**
     * Each top-level item's cate_item list is iterated without a null check; one event follows
     * once every flag is false.
     */
    public void clearAllChecks() {
        List<WeishopSaleCateItem> list = getData();
        for (WeishopSaleCateItem item : list) {
            List<WeishopSaleCateItem> cate = item.cate_item;
            for (WeishopSaleCateItem cateItem : cate) {
                cateItem.isCheck = false;
            }
        }

        App.eventBus.post(new CateChangedEvent());
    }

    @Override
    protected void convert(BaseViewHolder helper, final WeishopSaleCateItem cateItem) {
        helper.setText(R.id.tvCateName, cateItem.cate_name);
        CheckBox cbAll = helper.getView(R.id.cbAll);
        // The "all" box is recomputed from the children through allCheck() on every bind.
        cbAll.setChecked(cateItem.allCheck());
        GridView gv = helper.getView(R.id.gv);
        // A grid adapter is rebuilt on each bind over the row's own cate_item list, so grid rows
        // and the "all" box change the same objects.
        WeiShopSaleCateAdapter.SaleCateGridAdapter adapter = new WeiShopSaleCateAdapter
                .SaleCateGridAdapter(context, cateItem.cate_item);
        gv.setAdapter(adapter);
        cbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<WeishopSaleCateItem> list = cateItem.cate_item;
                for (WeishopSaleCateItem item : list) {
                    item.isCheck = ((CheckBox) v).isChecked();
                }

                App.eventBus.post(new CateChangedEvent());
            }
        });
    }

    /**
     * Produces a comma-joined list of checked cate_id values, such as "2,5,9" for three checked
     * children. deleteCharAt(length - 1) throws when nothing was appended, so hasChecked() must be
     * true before calling.
     */
    public String getCheckedIds() {
        List<WeishopSaleCateItem> data = getData();
        StringBuilder ids = new StringBuilder();

        for (WeishopSaleCateItem cateItem : data) {
            for (WeishopSaleCateItem item : cateItem.cate_item) {
                if (item.isCheck) {
                    ids.append(item.cate_id).append(",");
                }
            }
        }

        ids.deleteCharAt(ids.length() - 1);
        return ids.toString();
    }

    /**
     * Stops at the first checked child; returns false for empty data or when no child is checked.
     */
    public boolean hasChecked() {
        List<WeishopSaleCateItem> data = getData();

        for (WeishopSaleCateItem cateItem : data) {
            for (WeishopSaleCateItem item : cateItem.cate_item) {
                if (item.isCheck) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Grid of child checkboxes for one sale category row; getItem and getItemId always return null
     * and 0.
     */
    public static class SaleCateGridAdapter extends BaseAdapter {
        public Context context;
        public List<WeishopSaleCateItem> cateList;

        public SaleCateGridAdapter(Context context, List<WeishopSaleCateItem> cateList) {
            this.context = context;
            this.cateList = cateList;
        }

        @Override
        public int getCount() {
            // A null child list shows an empty grid instead of failing.
            return cateList == null ? 0 : cateList.size();
        }

        @Override
        public Object getItem(int item) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView, and bound to the child at
            // position.
            View view = View.inflate(context, R.layout.view_cate_grid_item, null);
            CheckBox cbItem = (CheckBox) view.findViewById(R.id.cbItem);
            final WeishopSaleCateItem cateItem = cateList.get(position);
            cbItem.setText(cateItem.cate_name);
            cbItem.setChecked(cateItem.isCheck);
            cbItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the shared child directly, so the row's "all" box and getCheckedIds
                    // pick up the change.
                    cateItem.isCheck = ((CheckBox) v).isChecked();
                    App.eventBus.post(new CateChangedEvent());
                }
            });
            return view;
        }
    }
}
