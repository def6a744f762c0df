/*
 * Binds product items for an event list. It uses a single-row layout when listType is 1 and a
 * two-column layout otherwise. Each bind sets the image, tag, name and price, then applies three
 * options from setOptions: a struck-through original price, remaining stock and a countdown to the
 * event end. The options default to 0, so until setOptions passes 1s the original price, stock and
 * countdown stay hidden. When a running countdown finishes, the row switches its price to the
 * original price.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.EventCountDownTextView;

import java.util.List;

public class EventGoodListAdapter extends BaseQuickAdapter<GoodItem, BaseViewHolder> {
    private Context context;
    /**
     * Display switches stored by setOptions; each feature checks for the value 1 only.
     */
    private int priceMode, showInventory, showCountdown, listType;

    public EventGoodListAdapter(Context context, List<GoodItem> data, int listType) {
        super(listType == 1 ? R.layout.item_good_single : R.layout.item_good_double, data);
        this.context = context;
        this.listType = listType;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GoodItem item) {
        final ImageView ivGood = helper.getView(R.id.ivGood);

        // Index among data items with headers excluded, so column parity is not shifted by a
        // header.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        int padding = ScreenUtils.dp2px(8);

        if (listType == 1) {
            // 单行显示
            ImageLoader.loadImageWithAltDefaults(context, ivGood, item.ImgUrl);
        } else {
            // 双列显示
            if (position % 2 == 0) {
                // Even positions form the left column: full padding on the outer left and half on
                // the inner right. The two neighbouring halves add up to one full gap between the
                // columns.
                helper.getConvertView().setPadding(padding, padding, padding / 2, 0);
            } else {
                helper.getConvertView().setPadding(padding / 2, padding, padding, 0);
            }

            // Two columns plus three padding gaps fill the screen width. With a 1080px screen and
            // 24px padding, width is (1080 - 72) / 2 = 504 and height is 504 * 3 / 4 = 378, giving
            // a 4:3 image.
            int width = (ScreenUtils.getScreenWidth() - 3 * padding) / 2;
            int height = width * 3 / 4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            ivGood.setLayoutParams(params);
            ImageLoader.loadCornerImage(context, ivGood, item.ImgUrl, R.drawable.bg_default_horizontal_image,
                    R.drawable.bg_default_horizontal_error, ScreenUtils.dp2px(3));
        }

        ImageView ivTag = helper.getView(R.id.ivTag);
        if (TextUtils.isEmpty(item.TagImg)) {
            helper.setVisible(R.id.ivTag, false);
        } else {
            helper.setVisible(R.id.ivTag, true);
            ImageLoader.loadUrlImage(context, ivTag, item.TagImg);
        }

        helper.setText(R.id.tvName, item.Name);
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder(FormatUtils.formatYuan(item
                .Price));
        // A length above 3 keeps the range from 1 to length - 2 non-empty. The span sets size 17
        // there and leaves the first character and the tail at their default size.
        if (priceBuilder.length() > 3) {
            SpanUtils2.setAbsoluteSize(priceBuilder, 17, 1, priceBuilder.length() - 2);
        }
        helper.setText(R.id.tvPrice, priceBuilder);
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.toGoodDetail(context, item.SysNo, item.ActivityType);
            }
        });

        long curSecond = System.currentTimeMillis() / 1000; // 当前时间戳

        // 划线价格
        final TextView tvOldPrice = helper.getView(R.id.tvOrgPrice);
        // OR-ing keeps the paint's other flags, and repeating it on a recycled view leaves the
        // flags unchanged.
        tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // 显示划线价格 && 老价格不为空 && 老价格不等于0 && 老价格和现价不相等
        if (priceMode == 1 && !TextUtils.isEmpty(item.OrgPrice) && !"0".equals(item.OrgPrice)
                && !FormatUtils.formatDecimal(item.Price).equals(item.OrgPrice)) {
            // Reached only when priceMode is 1 and OrgPrice is non-empty, is not "0", and differs
            // as text from Price formatted by formatDecimal. Both strings must therefore share one
            // format for the comparison to work.
            SpannableStringBuilder oldPriceBuilder = new SpannableStringBuilder("¥" + item.OrgPrice);
            if (oldPriceBuilder.length() > 3) {
                // Same span range rule as the current price, at size 10.
                SpanUtils2.setAbsoluteSize(oldPriceBuilder, 10, 1, oldPriceBuilder.length() - 2);
            }
            // The event counts as ended once the current second reaches the end time: with end
            // 1000 and now 1000, 1000 - 1000 = 0, so the struck price is cleared.
            if (curSecond - item.getEndTime() >= 0) {
                // 活动已结束，不显示划线价格
                tvOldPrice.setText("");
            } else {
                tvOldPrice.setText(oldPriceBuilder);
            }
        } else {
            tvOldPrice.setText("");
        }

        // 显示库存
        helper.setVisible(R.id.tvRemain, showInventory == 1 && item.Inventory >= 0);
        // The text is set even while hidden; the view is visible only when showInventory is 1 and
        // Inventory is 0 or more.
        helper.setText(R.id.tvRemain, "剩余:" + item.Inventory);

        final EventCountDownTextView tvCountdown = helper.getView(R.id.tvCountDown);
        // Stop any timer from a previous bind so it cannot update this item.
        tvCountdown.stop();

        // The countdown row shows for any item with IsAtc 1 and both times set. The timer only
        // starts when now lies strictly inside the start–end window, so before the start or after
        // the end the row is visible but no timer runs.
        if (showCountdown == 1 && item.IsAtc == 1 && item.getStartTime() > 0 && item
                .getEndTime() > 0) {
            helper.setVisible(R.id.llCountdown, true);

            if (curSecond < item.getEndTime() && curSecond > item.getStartTime()) {
                // Remaining seconds to the end, narrowed to int: with end 5000 and now 4400, the
                // timer starts at 600.
                int startSec = (int) (item.getEndTime() - curSecond);
                tvCountdown.setSec(startSec);
                tvCountdown.start();

                // When the timer finishes, the price shows OrgPrice with the same size-17 span,
                // the struck price is cleared and the countdown row is hidden. The helper and
                // tvOldPrice used here are the ones captured in this bind.
                tvCountdown.setListener(new EventCountDownTextView.CountDownListener() {
                    @Override
                    public void onFinish() {
                        // 更改价格
                        SpannableStringBuilder priceBuilder = new SpannableStringBuilder("¥" + item.OrgPrice);

                        if (priceBuilder.length() > 3) {
                            SpanUtils2.setAbsoluteSize(priceBuilder, 17, 1, priceBuilder.length() - 2);
                        }
                        helper.setText(R.id.tvPrice, priceBuilder);
                        tvOldPrice.setText("");
                        helper.setVisible(R.id.llCountdown, false);
                    }

                    @Override
                    public void onCount(int sec) {

                    }
                });
            }
        } else {
            helper.setVisible(R.id.llCountdown, false);
        }
    }

    /**
     * 设置相关状态
     */
    public void setOptions(int priceMode, int showInventory, int showCountdown) {
        // Only stores the values; rows already on screen keep their look until they are bound
        // again.
        this.priceMode = priceMode;
        this.showInventory = showInventory;
        this.showCountdown = showCountdown;
    }
}
