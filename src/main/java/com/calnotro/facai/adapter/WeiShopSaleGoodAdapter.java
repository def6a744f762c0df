/*
 * Shows the shop's on-sale goods in a two-type list. Type 1 rows carry a settings button that
 * opens a goods operation popup; type 2 rows carry a checkbox for batch selection. Each row binds
 * the picture, a sale-status badge, the name, a stock/sales/views line and one generated price
 * line per sku, and tapping a row opens the goods detail screen. The checked flag on each good is
 * the selection state: the checkbox and setAllChecked write it, and getCheckedGoods reads it back.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.FdbGoodDetailActivity;
import com.calnotro.facai.activity.FdbManageGoodActivity;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleGood;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleSku;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 出售中的商品adapter
 */
public class WeiShopSaleGoodAdapter extends BaseMultiItemQuickAdapter<WeiShopSaleGood, BaseViewHolder> {

    private Context context;
    /**
     * Red is used for off-sale badges and for prices; the colour parsed from the hex string is
     * used for on-sale badges.
     */
    private int normalColor;
    private int activeColor;

    public WeiShopSaleGoodAdapter(Context context, List<WeiShopSaleGood> data) {
        super(data);
        this.context = context;
        normalColor = context.getResources().getColor(R.color.color_red);
        activeColor = Color.parseColor("#02a702");

        // The view type each good reports picks its layout, and only types 1 and 2 have one.
        addItemType(1, R.layout.item_sale_activity);
        addItemType(2, R.layout.item_sale_single_choice);
    }


    /**
     * Marks every good and redraws the whole list so the visible checkboxes follow.
     */
    public void setAllChecked(boolean checked) {
        for (WeiShopSaleGood wg: getData()) {
            wg.checked = checked;
        }
        notifyDataSetChanged();
    }


    /**
     * Stores singleChoice on every good and redraws all rows.
     */
    public void setAllSingleChoice(boolean singleChoice) {
        for (WeiShopSaleGood wg: getData()) {
            wg.singleChoice = singleChoice;
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the goods whose checked flag is set, in list order, and returns an empty list when
     * none are.
     */
    public ArrayList<WeiShopSaleGood> getCheckedGoods() {
        ArrayList<WeiShopSaleGood> goods = new ArrayList<>();
        for (WeiShopSaleGood wg: getData()) {
            if (wg.checked) {
                goods.add(wg);
            }
        }
        return goods;
    }

    @Override protected void convert(BaseViewHolder holder, final WeiShopSaleGood good) {
        // 图片
        ImageView iv_good_pic = (ImageView) holder.getView(R.id.item_sale_good_pic);
        ImageLoader.loadRoundedImage(context, iv_good_pic, good.goods_pic,
                R.drawable.default_square, R.drawable.img_rounded_error, DensityUtil.dip2px(2));
        // 点击跳转
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FdbGoodDetailActivity.toGoodDetail(context, good.goods_id);
            }
        });

        // 上下架
        TextView tv_on_sale = (TextView) holder.getView(R.id.item_sale_good_store_mark_tv);
        // Status 6001 shows "上架" and 6004 shows "部分上架", both in the active colour. Any other
        // status is red, showing "下架" for 6002 and "停售" otherwise.
        if (good.getStatus() == 6004 || good.getStatus() == 6001) {
            tv_on_sale.setText(good.getStatus() == 6001 ? "上架" : "部分上架");
            tv_on_sale.setTextColor(activeColor);
            tv_on_sale.setBackgroundDrawable(createStatusBackground(false));
        } else {
            tv_on_sale.setText(good.getStatus() == 6002 ? "下架" : "停售" );
            tv_on_sale.setTextColor(normalColor);
            tv_on_sale.setBackgroundDrawable(createStatusBackground(true));
        }

        // 商品名称
        TextView tv_name = (TextView) holder.getView(R.id.item_sale_good_name);
        holder.setText(R.id.item_sale_good_name, good.goods_name);

        // 库存 销量 浏览量
        StringBuilder sb = new StringBuilder();
        // Stock is listed only when isSync() is true. For example, stock 5, sales 2 and views 30
        // give "库存：5    销量：2    浏览：30".
        if (good.isSync()) {
            sb.append("库存：" + good.getStock()).append("    ");
        }
        sb.append("销量：" + good.getSale()).append("    ");
        sb.append("浏览：" + good.getView());

        holder.setText(R.id.item_sale_good_store_status, sb.toString());


        // sku及价格
        final LinearLayout price_container = (LinearLayout) holder.getView(R.id.item_sale_good_sku_container_layout);
        // The container is cleared first, because a recycled row would otherwise keep the previous
        // good's sku lines.
        price_container.removeAllViews();

        for (WeiShopSaleSku sku: good.skus) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(13);
            textView.setTextColor(context.getResources().getColor(R.color.text_gray));
            String price = FormatUtils.formatYuan(sku.price);
            SpannableStringBuilder priceSsb = new SpannableStringBuilder(price);
            // Only the price part is coloured red; the size appended after the spaces keeps the
            // gray text colour.
            SpanUtils2.setForegroundColor(priceSsb, normalColor, 0, priceSsb.length());
            priceSsb.append("      ").append(sku.size);
            textView.setText(priceSsb);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(22));
            price_container.addView(textView, params);
        }


        // Type 1 rows get the settings popup, and any other type is treated as a checkbox row.
        if (holder.getItemViewType() == 1) {
            holder.getView(R.id.item_make_seckill_good_setting_layout).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    new FdbManageGoodActivity.GoodOperPop(context, good).showPopupWindow(v);
                }
            });

        } else {
            final CheckBox cb = (CheckBox) holder.getView(R.id.item_sale_single_cb);
            // The checkbox is reset from the model on each bind. The model is updated through a
            // click listener, so this setChecked call does not write back into it.
            cb.setChecked(good.checked);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    good.checked = ((CheckBox)v).isChecked();
                }
            });
        }
    }

    /**
     * Builds a square-cornered transparent rectangle with a 1px border, red when is_red is true
     * and the active colour otherwise.
     */
    public GradientDrawable createStatusBackground(boolean is_red) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(0);
        gd.setColor(Color.TRANSPARENT);
        if (is_red)
            gd.setStroke(1, normalColor);
        else
            gd.setStroke(1, activeColor);
        return gd;
    }

}
