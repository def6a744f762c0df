/*
 * Shows recommended goods as cards with an image, name, price, sold-out and coupon markers, and a
 * favourite toggle. Rows are recycled with the holder kept as the view tag, and the card size is
 * set only when a row is first inflated. Tapping the image opens the good's detail. Tapping the
 * star sends a collect or uncollect request, and when it succeeds the item's flag flips and the
 * list refreshes.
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

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.TestService;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.RecommendGood;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecommendGoodAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RecommendGood> goods;

	public RecommendGoodAdapter(Context context, ArrayList<RecommendGood> goods) {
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
		RecommendGoodHolder holder;
		View view;

		if (convertView == null) {
			holder = new RecommendGoodHolder();

			view = View.inflate(context, R.layout.good_item, null);
			x.view().inject(holder, view);

			// Two cards share the screen width minus 17dp, at a 640:480 width-to-height ratio. If
			// the screen is 1080 pixels and dp2px(17) is 51, the width is 1029 / 2 = 514 and the
			// height 514 * 480 / 640 = 385.
			int itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(17)) / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					itemWidth, itemWidth * 480 / 640);

			holder.cardLayout.setLayoutParams(params);

			view.setTag(holder);
		} else {
			holder = (RecommendGoodHolder) convertView.getTag();
			view = convertView;
		}

		final RecommendGood item = goods.get(position);

		ImageLoader.loadImageWithAltDefaults(context, holder.goodImage,
				item.ImgUrl);

		holder.goodImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodDetailActivity.toGoodDetail(context, item.SysNo);
			}
		});

		// Zero or negative inventory shows the sold-out mask.
		holder.soldOutMask.setVisibility(item.Inventory > 0 ? View.INVISIBLE
				: View.VISIBLE);
		holder.couponTag.setVisibility(item.IsCoupon == 1 ? View.VISIBLE
				: View.INVISIBLE);
		holder.nameText.setText(item.Name);

		// Builds the price text for priceText: Price first, then, for wholesale users, LsPrice in
		// red after two spaces. create() writes the result into the view passed to with().
		SpanUtils spanUtils = new SpanUtils();
		spanUtils = spanUtils.with(holder.priceText).append(
				FormatUtils.formatYuan(item.Price));

		if (App.isWholesaleUser()) {
			spanUtils = spanUtils
					.append("  " + FormatUtils.formatYuan(item.LsPrice))
					.setForegroundColor(ColorUtils.getColor(R.color.colorRed));
		}

		// When App.canSeePrice() is false, the price hint replaces the text, whatever list price was
		// added above.
		if (App.canSeePrice()) {
			spanUtils.create();
		} else {
			holder.priceText.setText(App.getPriceHiddenText());
		}

		holder.collectIcon
				.setImageResource(item.isCollect() ? R.drawable.ic_is_holl
						: R.drawable.ic_star);

		holder.collectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If checkLogin returns false, the tap does nothing more.
				if (!App.checkLogin(context)) {
					return;
				}

				((BaseActivity) context).showWait();
				// The showWait call above needs the adapter's context to be a BaseActivity.
				// CollectParams receives the collect state from before the tap.
				final CollectParams params = new CollectParams(item.SysNo,
						item.isCollect());

				// hideWait sits in onFinished, so the wait indicator closes whether the request
				// succeeds or fails.
				x.http().get(params, new EmptyCallback(true) {
					@Override
					public void onFinished() {
						((BaseActivity) context).hideWait();
					}

					@Override
					public void onSuccess(String result) {
						TestService.sendInfo(params, result);

						// Only a response that parses to a correct CommonResp changes state. The
						// toast is chosen before the flag flips, so an item that was collected
						// reports removal.
						if (JsonUtils.fromJson(result, CommonResp.class).isCorrect()) {
							ToastUtils.showToast(item.isCollect() ? "取消收藏成功"
									: "添加收藏成功");
							item.setCollect(!item.isCollect());
							notifyDataSetChanged();
						}
					}
				});
			}
		});

		return view;
	}

	/**
	 * x.view().inject fills these fields from the annotated ids in good_item.
	 */
	private static class RecommendGoodHolder {
		@ViewInject(R.id.good_image)
		private ImageView goodImage;

		@ViewInject(R.id.coupon_tag)
		private ImageView couponTag;

		@ViewInject(R.id.sold_out_mask)
		private ImageView soldOutMask;

		@ViewInject(R.id.good_collect)
		private ImageView collectIcon;

		@ViewInject(R.id.good_name)
		private TextView nameText;

		@ViewInject(R.id.good_price)
		private TextView priceText;

		@ViewInject(R.id.card_layout)
		private RelativeLayout cardLayout;
	}
}
