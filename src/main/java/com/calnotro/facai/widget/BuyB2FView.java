/*
 * Shows a full-screen bottom popup listing the sizes (SKUs) of one goods item, lets the user pick
 * a quantity per size, and posts every picked size to the cart service. The outer object builds
 * the window and wires its close and add buttons. The nested adapter keeps each quantity in the
 * B2FSku objects it was given and rewrites the deposit total into a text view owned by the popup.
 * Adding reads the chosen rows back from the adapter, so selections last as long as this object,
 * across show and hide; ctx must be a BaseActivity for the wait indicator.
 */
package com.calnotro.facai.widget;

import com.calnotro.facai.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.activity.ShopCarActivity;
import com.calnotro.facai.activity.TestService;
import com.calnotro.facai.bean.B2FGoodDetailResp.B2FSku;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.SkuView;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.AddShopCarParams.AddShopCar;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.ChangeNumDialog.ChangeNumListener;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BuyB2FView implements OnClickListener {
	private B2FBuyAdapter adapter;
	private Context ctx;
	private PopupWindow popwindow;
	private View popview;
	private int b2fId, goodId;

	public BuyB2FView(Context ctx, ArrayList<B2FSku> datas, int b2fId) {
		this.ctx = ctx;
		this.b2fId = b2fId;
		popview = View.inflate(ctx, R.layout.popup_buy_b2f, null);
		popwindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A background drawable, here fully transparent, is set so that together with
		// outside-touchable and focusable the window can be dismissed by touches outside it and by
		// the back key.
		popwindow.setBackgroundDrawable(new ColorDrawable(0));
		popwindow.setAnimationStyle(R.style.PopupBottomAnim);
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(true);
		popwindow.setFocusable(true);
		popview.findViewById(R.id.view_close).setOnClickListener(this);
		popview.findViewById(R.id.btn_buy_addcart).setOnClickListener(this);
		popview.findViewById(R.id.btn_buy_tocart).setOnClickListener(this);

		ListView listview = (ListView) popview.findViewById(R.id.lv_buy_sku);
		TextView tv_deposit = (TextView) popview
				.findViewById(R.id.tv_buy_deposit);
		// The deposit view is handed to the adapter so that each quantity change can rewrite the
		// total directly.
		adapter=new B2FBuyAdapter(ctx, datas, b2fId,tv_deposit);
		listview.setAdapter(adapter);
	}

	
	/**
	 * With no row above zero it only shows a toast and sends nothing. isJump true opens the cart
	 * screen after a successful add; false just closes the popup.
	 */
	private void addGoods(boolean isJump){
		ArrayList<AddShopCar> datas=adapter.getData();
		if (datas.size() == 0) {
			ToastUtils.showToast("请选择商品");
			return;
		}
		((BaseActivity) ctx).showWait();
		final AddShopCarParams params=new AddShopCarParams(datas);
		x.http().post(params,new EmptyCallback(true) {
			@Override
			public void onSuccess(String result) {
				// Every response, correct or not, is posted on the event bus with the request text
				// before it is checked.
				App.eventBus.post(new TestService.HttpReqInfo(params.toString(), result));
				// Only a response whose parsed CommonResp reports correct refreshes the cart
				// count, closes the popup and optionally navigates; otherwise the popup stays open
				// as it was.
				if (JsonUtils.fromJson(result, CommonResp.class).isCorrect()) {
					ToastUtils.showToast("加入成功");
					App.refreshCartNum();
					hide();
					if(isJump)
						ctx.startActivity(new Intent(ctx, ShopCarActivity.class));
				}
			}

			@Override
			public void onFinished() {
				((BaseActivity) ctx).hideWait();
			}
		});
	}
	
	public void hide() {
		if (popwindow.isShowing())
			popwindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy_addcart:
			addGoods(false);
			break;
		case R.id.view_close:
			hide();
			break;
		case R.id.btn_buy_tocart:
			addGoods(true);
			break;
		}
	}

	/**
	 * Fills the header image, rounded with a 3dp radius, and the name; the constructor leaves the
	 * header empty, so this is called separately.
	 */
	public void setGood(int bid, String name, String img) {
		ImageView img_tag = (ImageView) popview.findViewById(R.id.iv_buy_good);
		ImageLoader.loadRoundedImage(ctx, img_tag, img, 0, 0, ScreenUtils.dp2px(3.0F));
		TextView tv_name = (TextView) popview.findViewById(R.id.tv_buy_name);
		tv_name.setText(name);
		goodId=bid;
	}

	public void show() {
		if (!popwindow.isShowing())
			popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Writes each chosen quantity into the item's qty field in place, so the caller's list carries
	 * the selections and getData, getBiLog and freshMoney all read the same objects.
	 */
	public static class B2FBuyAdapter extends BaseAdapter {
		private int b2fId;
		private TextView tv_deposit;
		private Context context;
		private ArrayList<B2FSku> datas;

		public B2FBuyAdapter(Context context, ArrayList<B2FSku> datas,
				int b2fId, TextView tv_deposit) {
			this.context = context;
			this.datas = datas;
			this.b2fId = b2fId;
			this.tv_deposit = tv_deposit;
		}

		/**
		 * Sums DepositAmount times qty over rows with positive qty; e.g. rows of 5.0 × 3 and 2.5 ×
		 * 4 give 25.0. A null list shows 0.
		 */
		public void freshMoney() {
			double money = 0;
			if (datas != null) {
				for (B2FSku item : datas) {
					if (item.qty > 0)
						money += item.DepositAmount * item.qty;
				}
			}
			tv_deposit.setText(FormatUtils.formatDecimal(money));
		}

		/**
		 * Only selected rows are included, each with its retail Price and chosen quantity.
		 */
		public ArrayList<SkuView> getBiLog() {
			ArrayList<SkuView> result = new ArrayList<>();
			if (datas != null) {
				for (B2FSku item : datas) {
					if (item.qty > 0) {
						result.add(new SkuView(item.SkuId, item.SizeName,
								item.Price, item.qty));
					}
				}
			}
			return result;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		public ArrayList<AddShopCar> getData() {
			ArrayList<AddShopCar> result = new ArrayList<>();
			if (datas != null) {
				for (B2FSku item : datas) {
					if (item.qty > 0) {
						AddShopCar car = new AddShopCar(item.GoodsId,
								item.SkuId, item.qty);
						// Each entry also carries the row's SysNo in B2fNo.
						car.B2fNo = item.SysNo;
						result.add(car);
					}
				}
			}
			return result;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row gets its holder from the tag, so every text and listener below is set
			// again for the current position.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_b2f_buy_sku, null);
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			final B2FSku item = datas.get(position);
			holder.tv_size.setText(item.SizeName);
			holder.tv_price.setText(FormatUtils.formatYuan(item.Price));
			// The span replaces the text set just above. Wholesale users see the group price with
			// a smaller struck-through retail price on a second line; others see only LsPrice.
			if (App.isWholesaleUser()) {
				new SpanUtils()
						.with(holder.tv_price)
						.append("聚单价 ")
						.setForegroundColor(ColorUtils.getColor(R.color.c_gray_label))
						.append(FormatUtils.formatYuan(item.Price))
						.append("\n零售价")
						.setFontSize(12, true)
						.setForegroundColor(ColorUtils.getColor(R.color.c_gray_hint))
						.append(FormatUtils.formatYuan(item.LsPrice))
						.setForegroundColor(ColorUtils.getColor(R.color.c_gray_hint)).setFontSize(12, true).setStrikethrough().create();
			}else
				new SpanUtils()
				.with(holder.tv_price)
				.append("零售价 ")
				.setForegroundColor(ColorUtils.getColor(R.color.c_gray_label))
				.append(FormatUtils.formatYuan(item.LsPrice))
				.create();
			holder.tv_min.setText(String.format("%d套起订", item.MinOrderQty));
			final Button btn_add = holder.btn_2;
			final TextView tv_num = holder.tv_num;
			final Button btn_reduce = holder.btn_1;
			// Specs of zero or less are left out and the rest are joined by newlines; e.g.
			// BigBoxSpec 10 and PackageSpec 50 give two lines.
			StringBuilder builder = new StringBuilder();
			if (item.BigBoxSpec > 0)
				builder.append("大箱子:" + item.BigBoxSpec + "套/箱");
			if (item.SmallBoxSpec > 0) {
				if (builder.length() > 0)
					builder.append('\n');
				builder.append("小箱子:" + item.SmallBoxSpec + "套/箱");
			}
			if (item.PackageSpec > 0) {
				if (builder.length() > 0)
					builder.append('\n');
				builder.append("编织袋:" + item.PackageSpec + "件/包");
			}
			holder.tv_pack.setText(builder.toString());
			// Adding needs stock that covers one minimum order and a quantity still below stock.
			btn_add.setEnabled(item.Stock >= item.MinOrderQty
					&& item.qty < item.Stock);
			btn_reduce.setEnabled(item.qty > 0);
			tv_num.setText("" + item.qty);
			tv_num.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog opens only if stock can meet the minimum order, and gets
					// MinOrderQty and Stock as its bounds.
					if (item.Stock >= item.MinOrderQty) {
						new ChangeNumDialog(context, item.MinOrderQty,
								item.Stock, new ChangeNumListener() {
									@Override
									public void onNumInsert(int num) {
										tv_num.setText(String.valueOf(num));
										item.qty = num;
										btn_add.setEnabled(num < item.Stock);
										btn_reduce.setEnabled(num > 0);
										freshMoney();
									}
								}).show();
					}
				}
			});
			btn_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// below the minimum order quantity, the first step adds the whole minimum
					int num = item.qty < item.MinOrderQty ? item.qty
							+ item.MinOrderQty : item.qty + 1;
					// With MinOrderQty 5 and Stock 7, taps give 0, 5, 6, 7, and at 7 the add
					// button turns off.
					tv_num.setText(String.valueOf(num));
					item.qty = num;
					btn_add.setEnabled(item.Stock >= item.MinOrderQty
							&& num < item.Stock);
					btn_reduce.setEnabled(num > 0);
					freshMoney();
				}
			});
			btn_reduce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// at or below the minimum order quantity, the quantity drops to zero
					int num = item.qty > item.MinOrderQty ? item.qty - 1 : 0;
					// With MinOrderQty 5, taps give 7, 6, 5, 0, so these buttons never leave a
					// positive quantity below the minimum.
					tv_num.setText(String.valueOf(num));
					item.qty = num;
					btn_add.setEnabled(item.Stock >= item.MinOrderQty
							&& num < item.Stock);
					btn_reduce.setEnabled(num > 0);
					freshMoney();
				}
			});
			return convertView;
		}

		/**
		 * xUtils injection fills these fields from the annotated ids when a row is first inflated.
		 */
		private static class ViewHolder {
			@ViewInject(R.id.tv_buy_min)
			TextView tv_min;
			@ViewInject(R.id.btn_num_add)
			Button btn_2;
			@ViewInject(R.id.btn_num_reduce)
			Button btn_1;
			@ViewInject(R.id.tv_buy_num)
			TextView tv_num;
			@ViewInject(R.id.tv_buy_pack)
			TextView tv_pack;
			@ViewInject(R.id.tv_item_price)
			TextView tv_price;
			@ViewInject(R.id.tv_buy_size)
			TextView tv_size;
		}
	}
}
