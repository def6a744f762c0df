/*
 * Binds shop goods with their name, stock, price and rounded image, and gives each row two
 * actions: opening the detail page and setting a shop price in a dialog. The context must be a
 * BaseActivity, because the dialog is shown through that activity's support fragment manager.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.FdbGoodDetailActivity;
import com.calnotro.facai.bean.WeiShopGoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.widget.SetWeiShopPriceDialog;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class WeiShopGoodAdapter extends BaseQuickAdapter<WeiShopGoodItem, BaseViewHolder> {
    private Context context;

    public WeiShopGoodAdapter(Context context, int layoutId, List<WeiShopGoodItem> data) {
        super(layoutId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final WeiShopGoodItem item) {
        helper.setText(R.id.tvName, item.Name);
        helper.setText(R.id.tvInventory, "库存：" + item.Inventory);
        helper.setText(R.id.tvPrice, FormatUtils.formatYuan(item.Price));
        ImageView ivGood = helper.getView(R.id.ivGood);
        ImageLoader.loadRoundedImage(context, ivGood, item.ImgUrl, R.drawable.bg_default_vertical_image,
                R.drawable.bg_default_vertical_error, DensityUtil.dip2px(2));

        // Tapping anywhere on the row opens FdbGoodDetailActivity with only the item's SysNo.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FdbGoodDetailActivity.toGoodDetail(context, item.SysNo);
            }
        });

        helper.getView(R.id.tvSetPrice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and receives the whole item through setData
                // before it is shown; the tag names the fragment inside the manager.
                SetWeiShopPriceDialog dialog = new SetWeiShopPriceDialog();
                dialog.setData(item);
                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "SetWeiShopPriceDialog");
            }
        });
    }
}
