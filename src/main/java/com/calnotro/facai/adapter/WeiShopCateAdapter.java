/*
 * Shows a two-level category picker. Each top-level row has an "all" checkbox and a grid of child
 * categories, and every selection lives in the children's isCheck fields. The row and grid
 * checkboxes write those fields directly and post a CateChangedEvent on App.eventBus, as
 * clearAllChecks does. None of these paths redraws the list here. getCheckedIds and hasChecked
 * read the same fields to report the selection.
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
import com.calnotro.facai.bean.WeishopCateItem;

import java.util.List;

import event.CateChangedEvent;

public class WeiShopCateAdapter extends BaseQuickAdapter<WeishopCateItem, BaseViewHolder> {
    private Context context;

    public WeiShopCateAdapter(Context context, int layoutId, List<WeishopCateItem> data) {
        super(layoutId, data);
        this.context = context;
    }

    /**
     * Iterates each top-level item's cate list without a null check, and posts one event after all
     * flags are cleared.
     */
    public void clearAllChecks() {
        List<WeishopCateItem> list = getData();
        for (WeishopCateItem item : list) {
            List<WeishopCateItem> cate = item.cate;
            for (WeishopCateItem cateItem : cate) {
                cateItem.isCheck = false;
            }
        }

        App.eventBus.post(new CateChangedEvent());
    }

    @Override
    protected void convert(BaseViewHolder helper, final WeishopCateItem cateItem) {
        helper.setText(R.id.tvCateName, cateItem.cate_name);
        CheckBox cbAll = helper.getView(R.id.cbAll);
        // The "all" state is not stored; on each bind it is derived from the children through
        // allCheck().
        cbAll.setChecked(cateItem.allCheck());
        GridView gv = helper.getView(R.id.gv);
        // A new grid adapter is built on each bind over the same child list, so the grid and the
        // "all" box share one state.
        CateGridAdapter adapter = new CateGridAdapter(context, cateItem.cate);
        gv.setAdapter(adapter);
        cbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<WeishopCateItem> list = cateItem.cate;
                for (WeishopCateItem item : list) {
                    item.isCheck = ((CheckBox) v).isChecked();
                }

                App.eventBus.post(new CateChangedEvent());
            }
        });
    }

    /**
     * Joins the checked children's cate_id values with commas; ids 3 and 7 give "3,7".
     * deleteCharAt removes the trailing comma but throws on an empty builder, so callers must
     * check hasChecked() first.
     */
    public String getCheckedIds() {
        List<WeishopCateItem> data = getData();
        StringBuilder ids = new StringBuilder();

        for (WeishopCateItem cateItem : data) {
            for (WeishopCateItem item : cateItem.cate) {
                if (item.isCheck) {
                    ids.append(item.cate_id).append(",");
                }
            }
        }

        ids.deleteCharAt(ids.length() - 1);
        return ids.toString();
    }

    /**
     * Returns at the first checked child; returns false when there is no data or nothing is
     * checked.
     */
    public boolean hasChecked() {
        List<WeishopCateItem> data = getData();

        for (WeishopCateItem cateItem : data) {
            for (WeishopCateItem item : cateItem.cate) {
                if (item.isCheck) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Grid of child checkboxes for one top-level row; getItem and getItemId return the fixed
     * values null and 0.
     */
    public static class CateGridAdapter extends BaseAdapter {
        public Context context;
        public List<WeishopCateItem> cateList;

        public CateGridAdapter(Context context, List<WeishopCateItem> cateList) {
            this.context = context;
            this.cateList = cateList;
        }

        @Override
        public int getCount() {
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
            // Inflates a new row on each call without using convertView, and binds its text and
            // checked state from the child at position.
            View view = View.inflate(context, R.layout.view_cate_grid_item, null);
            CheckBox cbItem = (CheckBox) view.findViewById(R.id.cbItem);
            final WeishopCateItem cateItem = cateList.get(position);
            cbItem.setText(cateItem.cate_name);
            cbItem.setChecked(cateItem.isCheck);
            cbItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes straight to the shared child, so the parent's "all" box and
                    // getCheckedIds see the change.
                    cateItem.isCheck = ((CheckBox) v).isChecked();
                    App.eventBus.post(new CateChangedEvent());
                }
            });
            return view;
        }
    }
}
