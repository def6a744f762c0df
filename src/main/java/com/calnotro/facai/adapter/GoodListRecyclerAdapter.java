/*
 * Binds product items into two-column home list cards showing an image, tags, name, sales count
 * and a price. The price shown depends on login state, price permission and item type. The collect
 * icon is wired to CollectClickListener, which later calls notifyItemChanged on this adapter so
 * that the icon is rebound with the new state.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.widget.RoundedBackgroundSpan;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class GoodListRecyclerAdapter extends BaseQuickAdapter<GoodItem, BaseViewHolder> {
    /**
     * Package-visible because CollectClickListener and CollectCallback read it and cast it to
     * BaseActivity to show and hide the wait indicator; it must therefore be a BaseActivity.
     */
    Context context;

    public GoodListRecyclerAdapter(Context context, List<GoodItem> data) {
        super(R.layout.item_home_list_good, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GoodItem item) {
        helper.setVisible(R.id.tvTicket, item.canUseTicket());//是否显示代金券
        //判断是否可以显示到货通知 商品状态

        helper.setVisible(R.id.tv_arrive, item.Inventory==0);

        ImageView ivTag = helper.getView(R.id.ivTag);
        // The tag image is requested before the empty check; the view is then hidden when TagImg
        // is empty.
        ImageLoader.loadUrlImage(context, ivTag, item.TagImg);
        if (TextUtils.isEmpty(item.TagImg)){
            helper.setVisible(R.id.ivTag, false);
        }else{
            helper.setVisible(R.id.ivTag, true);
        }

        if(!TextUtils.isEmpty(item.CategoryName)){
            helper.setVisible(R.id.ll_tag, true);
            helper.setText(R.id.tvTag, item.CategoryName);
        }else {
            helper.setVisible(R.id.ll_tag, false);
        }

        helper.setText(R.id.tvGoodName, item.Name);

        //交易商品 标项目
        if(!TextUtils.isEmpty(item.trade_name)){
            // With a trade name, the text becomes trade_name, a space, then Name. A rounded gray
            // background with white text covers only indices 0 to trade_name.length(), with a
            // radius of 12sp converted to pixels.
            TextView good_name = ((TextView)helper.getView(R.id.tvGoodName));
            String show=item.trade_name+" "+item.Name;
            float radius= SizeUtils.sp2px(12);
            SpannableString text = new SpannableString(show);
            RoundedBackgroundSpan span1 = new RoundedBackgroundSpan(com.blankj.utilcode.util.ColorUtils.getColor(R.color.gray_dark),Color.WHITE, radius);
            text.setSpan(span1, 0,item.trade_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            good_name.setText(text);
            // In this holder's setGone the boolean means visible, so the sample icon shows only
            // when a trade name is present.
            helper.setGone(R.id.iv_sample, true);
        }else {
            // iv_sample is hidden when there is no trade name.
            helper.setGone(R.id.iv_sample, false);
        }


        TextView price_txt = helper.getView(R.id.tvPrice);//现价
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.with(price_txt);
        // The SVIP tag needs a logged-in user, an item whose is_hd is not 1, and svip_price above
        // 0.005, so a value such as 0.004 counts as no SVIP price.
        helper.setGone(R.id.tvSvip, App.isLogin() && item.is_hd!=1 ? (item.svip_price>0.005?true:false): false);

        if(App.isLogin()){
            // When canSeePrice is false, neither price view is written in this bind.
            if(App.canSeePrice()){

                //蜜采显示
                if(item.is_hd ==1){
                    helper.setText(R.id.tvPrice, FormatUtils.formatYuan(item.hd_price));
                    helper.setText(R.id.tvOldPrice, new SpanUtils().append(FormatUtils.formatYuan(item.old_price)).setStrikethrough().create());
                }else {
                    //有svip价格时优先显示svip价格
                    if(item.svip_price>0.005){
                        helper.setText(R.id.tvPrice, FormatUtils.formatYuan(item.svip_price));
                        helper.setText(R.id.tvOldPrice, new SpanUtils().append(FormatUtils.formatYuan(item.Price)).setStrikethrough().create());
                    }else {
                        helper.setText(R.id.tvPrice, FormatUtils.formatYuan(item.Price));
                        helper.setText(R.id.tvOldPrice, new SpanUtils().append(FormatUtils.formatYuan(item.LsPrice)).setStrikethrough().create());
                    }
                }
            }
        }else{
            //未登录时的价格
            helper.setText(R.id.tvPrice, App.getPriceHiddenText());
            helper.setText(R.id.tvOldPrice, "");
        }

        // The sold count is always written; ShowSaleNum only controls whether it is visible.
        helper.setText(R.id.tvSaleNum, "已售" + item.SaleNum);
        //是否显示已售
        helper.setVisible(R.id.tvSaleNum,item.ShowSaleNum);

        ImageView ivGood = helper.getView(R.id.ivGood);
        ImageView ivCollect = helper.getView(R.id.ivCollect);
        // The image box is 4:3 of (screen - 23dp) / 2, while the card is (screen - 21dp) / 2 wide.
        // On a 1080px screen at density 3, size = (1080 - 69) / 2 = 505 with height 378, and the
        // card width is (1080 - 63) / 2 = 508.
        int size = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(23)) / 2;
        helper.getConvertView().getLayoutParams().width = (DensityUtil.getScreenWidth() - DensityUtil
                .dip2px(21)) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                size * 3 / 4);
        helper.getView(R.id.ivGoodBg).setLayoutParams(params);
        ImageLoader.loadCornerImage(context, ivGood, item.ImgUrl, R.drawable.bg_default_horizontal_image, R.drawable
                .bg_default_horizontal_error, DensityUtil.dip2px(3));
        // Only the image opens the detail page, passing SysNo and ActivityType.
        ivGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.toGoodDetail(context, item.SysNo, item.ActivityType);
            }
        });

        // The icon reflects the flag at bind time; after CollectCallback flips the flag and
        // notifies the adapter, this bind runs again.
        ivCollect.setImageResource(item.isCollect() ? R.drawable.ic_collect_good : R.drawable.ic_uncollect_good);
        // A new listener on each bind holds this item and holder, so the position refreshed after
        // the reply comes from the holder's current layout position.
        ivCollect.setOnClickListener(new CollectClickListener(this, item, helper));
    }
}
