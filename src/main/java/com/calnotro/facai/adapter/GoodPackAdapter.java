/*
 * Shows the goods of a recommended pack as cards, each with an image, name, price, buy button and
 * collect button. getView reuses rows through a GoodHolder kept in the row tag, with its fields
 * filled by xUtils injection. Tapping the image opens the goods detail screen. Buy opens a BuyView
 * built from the item's SKU. Collect sends a request from the item's current flag and, when the
 * response is correct, flips that flag and redraws the list. The context must be a BaseActivity,
 * because the collect handler shows and hides its wait indicator.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.TestService;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.RecommendPackResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.BuyView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodPackAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecommendPackResp.PackGood> goods;

    public GoodPackAdapter(Context context, ArrayList<RecommendPackResp.PackGood> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodHolder holder;
        if (convertView == null) {
            holder = new GoodHolder();
            convertView = View.inflate(context, R.layout.view_good, null);
            x.view().inject(holder, convertView);
            // Two cards fit per row after 17dp of spacing. For example, on a 1080px screen at
            // density 3, 17dp is 51px, so the width is (1080 - 51) / 2 = 514.
            int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(17.0F)) / 2;
            // Keeps a 640:480 ratio, and multiplying before dividing avoids losing precision. For
            // a width of 514, the height is 514 * 480 / 640 = 385.
            int height = (width * 480) / 640;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
            holder.container.setLayoutParams(param);
            convertView.setTag(holder);
        } else {
            holder = (GoodHolder) convertView.getTag();
        }

        // The item is final so the click listeners below can capture it. They are set again on
        // every bind, so a reused row never acts on an earlier item.
        final RecommendPackResp.PackGood item = goods.get(position);

        ImageLoader.loadImageWithAltDefaults(context, holder.image, item.img);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.toGoodDetail(context, item.goods_id);
            }
        });
        // Badge and tag are hidden on every bind, including reused rows.
        holder.badge.setVisibility(View.INVISIBLE);
        holder.tagView.setVisibility(View.INVISIBLE);

        holder.nameView.setText(item.goods_name);
        holder.priceView.setText("¥" + item.getPrice());

        holder.buyButton.setVisibility(View.VISIBLE);
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyView buy = new BuyView(context, "件", item.getSku(), false);
                buy.setGood(item.goods_id, item.goods_name, item.img);
                buy.show();
            }
        });
        // The icon reflects the collect state at bind time, and notifyDataSetChanged redraws it
        // after a toggle.
        holder.collectButton.setImageResource(item.isCollect() ? R.drawable.collect_good : R.drawable.collect_uncheck);
        holder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showWait();
                // The request is built from the state before the toggle, so it asks the server to
                // reverse it.
                final CollectParams params = new CollectParams(item.goods_id, item.isCollect());
                x.http().get(params, new EmptyCallback(true) {
                    @Override
                    public void onSuccess(String result) {
                        TestService.sendInfo(params, result);
                        // Nothing changes locally unless the response parses as correct.
                        if (JsonUtils.fromJson(result, CommonResp.class).isCorrect()) {
                            // The message is chosen before the flag flips, so it names the action
                            // just performed.
                            ToastUtils.showToast(item.isCollect() ? "取消收藏成功" : "添加收藏成功");
                            item.setCollect(!item.isCollect());
                            notifyDataSetChanged();
                        }
                    }

                    // Releases the wait indicator that the click handler showed.
                    @Override
                    public void onFinished() {
                        ((BaseActivity) context).hideWait();
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Fields are filled by x.view().inject from the view ids in their annotations.
     */
    private static class GoodHolder {
        @ViewInject(R.id.root_view)
        private RelativeLayout container;
        @ViewInject(R.id.iv_product)
        private ImageView image;
        @ViewInject(R.id.iv_product_tag)
        private ImageView badge;
        @ViewInject(R.id.v_tag)
        private ImageView tagView;
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        @ViewInject(R.id.tv_price)
        private TextView priceView;
        @ViewInject(R.id.iv_buy)
        private ImageView buyButton;
        @ViewInject(R.id.iv_collect)
        private ImageView collectButton;
    }
}
