/*
 * Renders each DetailSku as a row with its name, prices, remaining stock and wholesale packing
 * info, and lets the user pick a quantity. The quantity can be set with plus/minus buttons or
 * typed into a popup. Every path writes the chosen amount straight into the sku's qty field and
 * then recomputes both button states from it, so qty is the state the row keeps. Plus steps by the
 * sku's BeiShu multiple when that is positive, otherwise by one, and refuses to pass
 * getAvailable(). Minus steps the same way but clamps at zero.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.BuyView;
import com.calnotro.facai.widget.DirectEnterMoneyPop;

import java.util.ArrayList;

public class SkuBuyAdapter extends BuyView.BaseBuyAdapter {

	/**
	 * The superclass receives the skus and unit and supplies the datas list and context used in
	 * getView.
	 */
	public SkuBuyAdapter(Context context, ArrayList<DetailSku> list, String unit){
		super(context, list, unit);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SkuViewHolder holder;
		final DetailSku selectedSku = datas.get(position);

		if (convertView == null){
			holder = new SkuViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_detail_spec, null);
			holder.sizeNameText = (TextView) convertView.findViewById(R.id.tv_spec_name);
			holder.originalPriceText = (TextView) convertView.findViewById(R.id.detail_price_original);
			holder.priceText = (TextView) convertView.findViewById(R.id.detail_price);
			holder.quantityText = (TextView) convertView.findViewById(R.id.detail_number);
			holder.increaseButton = (Button) convertView.findViewById(R.id.detail_add);
			holder.decreaseButton = (Button) convertView.findViewById(R.id.detail_minus);
			holder.residualNumText = (TextView) convertView.findViewById(R.id.detail_residual_num);
			holder.specLayout = convertView.findViewById(R.id.spec_layout);
			holder.bigBoxSpecText = (TextView) convertView.findViewById(R.id.big_box_spec);
			holder.smallBoxSpecText = (TextView) convertView.findViewById(R.id.small_box_spec);
			holder.packageSpecText = (TextView) convertView.findViewById(R.id.package_spec);
			holder.multipleLayout = convertView.findViewById(R.id.is_multiple_layout);
			holder.multipleInfoText = (TextView) convertView.findViewById(R.id.multiple_info);
			// Views are looked up only when a row is first inflated; recycled rows read them back
			// from the tag.
			convertView.setTag(holder);
		} else {
			holder = (SkuViewHolder) convertView.getTag();
		}
		// For a seckill sku the per-person limit is prefixed to the remaining count. For example,
		// a limit of 2 with 10 left shows "每人限购2件，剩余数：10".
		holder.residualNumText.setText((selectedSku.isSeckill() ? "每人限购" + selectedSku.SeckillLimitBuyCount + "件，" : "") + "剩余数：" + selectedSku.ResidualNum);
		holder.sizeNameText.setText(selectedSku.SizeName);
		// priceText is always drawn struck through. When prices are visible it shows Price and
		// originalPriceText shows getPrice(). Otherwise priceText is blanked and originalPriceText
		// shows Price.
		holder.priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		if(App.canSeePrice()){
			holder.priceText.setText("¥" + FormatUtils.formatDecimal(selectedSku.Price));
			holder.originalPriceText.setText("¥" + FormatUtils.formatDecimal(selectedSku.getPrice()));
		}else{
			holder.priceText.setText("");
			holder.originalPriceText.setText("¥" + FormatUtils.formatDecimal(selectedSku.Price));
		}
		final Button increaseBtn = holder.increaseButton;
		final Button decreaseBtn = holder.decreaseButton;
		final TextView quantityText = holder.quantityText;
		// Both button states are recomputed on every bind, because a recycled row would otherwise
		// keep another sku's enabled state.
		increaseBtn.setEnabled(selectedSku.qty < selectedSku.getAvailable());
		decreaseBtn.setEnabled(selectedSku.qty > 0);
		quantityText.setText(selectedSku.qty + "");

		// 是否显示倍数
		if (selectedSku.BeiShu > 1) {
			// The multiple info only appears for BeiShu above 1. A BeiShu of exactly 1 still steps
			// the quantity by one below, the same as zero.
			holder.multipleLayout.setVisibility(View.VISIBLE);
			holder.multipleInfoText.setText(selectedSku.BeiShuInfo);
		} else {
			holder.multipleLayout.setVisibility(View.GONE);
		}
		// 是否显示编织袋、箱子
		if (selectedSku.BigBoxSpec == 0 && selectedSku.SmallBoxSpec == 0 && selectedSku.PackageSpec == 0) {
			holder.specLayout.setVisibility(View.GONE);
		} else {
			holder.specLayout.setVisibility(View.VISIBLE);
			// A zero spec blanks only its own text while the others still show. For example,
			// BigBoxSpec 20 with the others 0 shows just "大箱子:20套/箱".
			holder.bigBoxSpecText.setText(selectedSku.BigBoxSpec > 0 ? "大箱子:" + selectedSku.BigBoxSpec + "套/箱" : "");
			holder.smallBoxSpecText.setText(selectedSku.SmallBoxSpec > 0 ? "小箱子:" + selectedSku.SmallBoxSpec + "套/箱" : "");
			holder.packageSpecText.setText(selectedSku.PackageSpec > 0 ? "编织袋:" + selectedSku.PackageSpec + "件/包" : "");
		}
		// 监听以允许直接输入数量
		quantityText.setOnClickListener(new QuantityInputListener(selectedSku, quantityText, increaseBtn, decreaseBtn));
		// The listeners are reattached on each bind so they capture this row's sku and views. The
		// quantity-text listener above is replaced the same way.
		holder.increaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int count = selectedSku.qty;
				// Steps by the multiple: qty 6 with BeiShu 3 becomes 9, while a BeiShu of 0 or
				// less makes it 7.
				if (selectedSku.BeiShu > 0) {
					count += selectedSku.BeiShu;
				} else {
					count += 1;
				}
				// An over-stock step leaves qty and the display unchanged and only shows a toast.
				if (count > selectedSku.getAvailable()) {
					ToastUtils.showToast("对不起库存不足");
				} else {
					quantityText.setText(String.valueOf(count));
					selectedSku.qty = count;
					increaseBtn.setEnabled(count < selectedSku.getAvailable());
					decreaseBtn.setEnabled(count > 0);
				}
			}
		});
		holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int count = selectedSku.qty;
				if (selectedSku.BeiShu > 0) {
					count -= selectedSku.BeiShu;
				} else {
					count -= 1;
				}
				// The result is clamped at zero. For example, qty 2 with BeiShu 3 gives -1, which
				// becomes 0.
				count = count >= 0 ? count : 0;
				quantityText.setText(String.valueOf(count));
				selectedSku.qty = count;
				increaseBtn.setEnabled(count < selectedSku.getAvailable());
				decreaseBtn.setEnabled(count > 0);
			}
		});
		return convertView;
	}


	/**
	 * 监听
	 */
	class QuantityInputListener implements View.OnClickListener {

		/**
		 * The row's sku and views are captured at bind time, so the popup updates the row that was
		 * tapped.
		 */
		DetailSku detailSku;
		TextView showText;
		Button addBtn;
		Button subBtn;

		QuantityInputListener(DetailSku detailSku, TextView showText, Button addBtn, Button subBtn) {
			this.detailSku = detailSku;
			this.showText = showText;
			this.addBtn = addBtn;
			this.subBtn = subBtn;
		}

		@Override
		public void onClick(View v) {
			// A new popup is built on each tap. Cancelling changes nothing.
			DirectEnterMoneyPop pop = new DirectEnterMoneyPop(context);
			pop.setBtnListener(new DirectEnterMoneyPop.btnListener() {
				@Override
				public void cancelBtnOnClick() {

				}
				@Override
				public void confirmBtnOnClick(String enterString) {
					// The typed text is parsed as a whole number and checked against
					// getAvailable() in the same way as the plus button.
					int count = Integer.valueOf(enterString);
					if (count > detailSku.getAvailable()) {
						ToastUtils.showToast("对不起库存不足");
					} else {
						showText.setText(String.valueOf(count));
						detailSku.qty = count;
						// Uses the same enable rules as the buttons: plus is off at or above
						// stock, and minus is off at zero or below.
						addBtn.setEnabled(count >= detailSku.getAvailable() ? false : true);
						subBtn.setEnabled(count <= 0 ? false : true);
					}
				}
			});
			// 弹出
			pop.showPopupWindow(v);

			// 关闭时切换软键盘
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// On dismissal, the soft input is toggled with these flags, but only while the
					// input method manager reports itself active.
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});
		}
	}



	/**
	 * Caches a row's looked-up views so findViewById runs only when the row is first inflated.
	 */
	private static class SkuViewHolder {
		TextView sizeNameText;
		TextView originalPriceText;
		TextView priceText;
		TextView quantityText;
		Button increaseButton;
		Button decreaseButton;
		TextView residualNumText;
		// 批发的箱子规格
		View specLayout;
		TextView bigBoxSpecText;
		TextView smallBoxSpecText;
		TextView packageSpecText;
		// 批发商品的倍数
		View multipleLayout;
		TextView multipleInfoText;
	}
}
