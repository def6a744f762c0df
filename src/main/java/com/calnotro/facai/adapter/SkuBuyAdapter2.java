/*
 * Binds one purchasable SKU per row of a BuyView list: size name, stock, box and package specs, a
 * price display and a quantity stepper. The chosen quantity is written straight into each
 * DetailSku's qty field, so it survives row recycling. Quantity can change through the plus and
 * minus buttons, by tapping a tiered-price band, or through the QtyChangeListener on the quantity
 * text. Each path in this file that sets qty also recomputes the buttons' enabled state against
 * getAvailable(). Rows with two or more PriceStep entries show up to three price bands; other rows
 * show a single price label chosen by user type.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.bean.PriceStepItem;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.BuyView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SkuBuyAdapter2 extends BuyView.BaseBuyAdapter {

	public SkuBuyAdapter2(Context context, ArrayList<DetailSku> datas, String unit) {
		super(context, datas, unit);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// context, datas and unit come from the base adapter; unit is appended to quantities in
		// the spec and range texts.
		final DetailSku sku = datas.get(position);
		SkuViewHolder holder = null;
		if (convertView == null) {
			holder = new SkuViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sku_buy_item, null);
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SkuViewHolder) convertView.getTag();
		}
		holder.sizeNameText.setText(sku.SizeName);
		// The minimum-order note is appended only when buy_min is above 1; for example, stock 30
		// with buy_min 5 reads "库存:30，5件起售".
		holder.stockText.setText("库存:" + sku.Stock);
		if(sku.buy_min > 1){
			holder.stockText.append("，" + sku.buy_min + "件起售");
		}
		holder.qtyText.setText(String.valueOf(sku.qty));
		// 规格说明
		StringBuilder sb = new StringBuilder();
		// Each non-zero spec becomes its own line. A newline is added only when text already
		// precedes it, so the result never starts with a blank line.
		if (sku.BigBoxSpec > 0) {
			sb.append(String.format("大箱子:%d%s/箱", sku.BigBoxSpec, unit));
		}
		if (sku.SmallBoxSpec > 0) {
			if(sb.length() > 0){
				sb.append("\n");
			}
			sb.append(String.format("小箱子:%d%s/箱", sku.SmallBoxSpec, unit));
		}
		if (sku.PackageSpec > 0) {
			if(sb.length() > 0){
				sb.append("\n");
			}
			sb.append(String.format("编织袋:%d%s/包", sku.PackageSpec, unit));
		}
		// BeiShuInfo is shown only when BeiShu is above 1; the same BeiShu value sets the step
		// size of the plus and minus buttons.
		if(sku.BeiShu > 1){
			if(sb.length() > 0){
				sb.append("\n");
			}
			sb.append(sku.BeiShuInfo);
		}
		holder.specText.setText(sb.toString());
		
		final Button plusButton = holder.plusButton, minusButton = holder.minusButton;
		final TextView qtyText = holder.qtyText;
		// Plus stays enabled only while qty is below getAvailable(), and minus only while qty is
		// positive. Both states are recomputed on every bind because the buttons belong to a
		// recycled holder.
		plusButton.setEnabled(sku.qty < sku.getAvailable());
		minusButton.setEnabled(sku.qty > 0);
		qtyText.setOnClickListener(new QtyChangeListener(this, sku, qtyText, plusButton, minusButton));
		
		if (sku.PriceStep != null && sku.PriceStep.size() > 1) {
			// 阶梯价
			for (int i = 0; i < sku.PriceStep.size() - 1; i++) {
				// Each band's upper bound is the next band's start minus one. With starts 1, 10
				// and 50, the ranges read 1-9 and 10-49, and the last band shows ≥50. The last
				// step's next is never assigned here.
				sku.PriceStep.get(i).next = sku.PriceStep.get(i + 1).quantity - 1;
			}
			holder.priceLabelText.setVisibility(View.GONE);
			holder.stepLayout.setVisibility(View.VISIBLE);
			// Only the first three steps are displayed; entries beyond the third are not shown.
			holder.thirdStepLayout.setVisibility(sku.PriceStep.size() > 2 ? View.VISIBLE : View.GONE);
			
			holder.firstStepPriceText.setText(FormatUtils.formatYuan(sku.PriceStep.get(0).amount));
			holder.firstStepRangeText.setText(sku.PriceStep.get(0).quantity + "-" + sku.PriceStep.get(0).next + unit);
			holder.secondStepPriceText.setText(FormatUtils.formatYuan(sku.PriceStep.get(1).amount));
			
			holder.firstStepLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a band sets qty to that band's starting quantity, capped at
					// getAvailable(). The tap is ignored when BeiShu is above 1 or when
					// availability is negative.
					if (sku.BeiShu > 1 || sku.getAvailable() < 0) {
						return;
					}
					int qty = sku.PriceStep.get(0).quantity;
					if(qty > sku.getAvailable()){
						qty = sku.getAvailable();
					}
					qtyText.setText(String.valueOf(qty));
					sku.qty = qty;
					plusButton.setEnabled(qty < sku.getAvailable());
					minusButton.setEnabled(qty > 0);
				}
			});
			holder.secondStepLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sku.BeiShu > 1 || sku.getAvailable() < 0) {
						return;
					}
					int qty = sku.PriceStep.get(1).quantity;
					if(qty > sku.getAvailable()){
						qty = sku.getAvailable();
					}
					qtyText.setText(String.valueOf(qty));
					sku.qty = qty;
					plusButton.setEnabled(qty < sku.getAvailable());
					minusButton.setEnabled(qty > 0);
				}
			});
			// With exactly two steps, the second band is open-ended and the third layout stays
			// hidden.
			if(sku.PriceStep.size() > 2){
				holder.secondStepRangeText.setText(sku.PriceStep.get(1).quantity + "-" + sku.PriceStep.get(1).next + unit);
				holder.thirdStepPriceText.setText(FormatUtils.formatYuan(sku.PriceStep.get(2).amount));
				holder.thirdStepRangeText.setText("≥" + sku.PriceStep.get(2).quantity + unit);
				holder.thirdStepLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sku.BeiShu > 1 || sku.getAvailable() < 0) {
							return;
						}
						int qty = sku.PriceStep.get(2).quantity;
						if(qty > sku.getAvailable()){
							qty = sku.getAvailable();
						}
						qtyText.setText(String.valueOf(qty));
						sku.qty = qty;
						plusButton.setEnabled(qty < sku.getAvailable());
						minusButton.setEnabled(qty > 0);
					}
				});
			} else {
				holder.secondStepRangeText.setText("≥" + sku.PriceStep.get(1).quantity + unit);
			}
		} else {
			// 常规价
			if(App.isWholesaleUser()){
				// When IsHd equals 1, only the purchase price is shown. Otherwise a second,
				// smaller struck-through line shows a comparison price.
				if(1 != sku.IsHd){
					// An svip_price above 0.005 counts as set. For an SVIP user it becomes the
					// main price with the normal Price struck through; in every other case Price
					// is the main price with LsPrice struck through.
					SpanUtils.with(holder.priceLabelText)
						.append(App.isSvip() && sku.svip_price > 0.005 ? "超级会员价 " : "进货价 ").setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.label_color))
						.append(FormatUtils.formatYuan(App.isSvip() && sku.svip_price > 0.005 ? sku.svip_price : sku.Price))
						.append(App.isSvip() && sku.svip_price > 0.005 ? "\n原进货价 " : "\n零售价").setFontSize(12, true).setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.svip_color))
						.append(FormatUtils.formatYuan(App.isSvip() && sku.svip_price > 0.005 ? sku.Price : sku.LsPrice)).setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.svip_color)).setFontSize(12, true)
						.setStrikethrough()
						.create();
				} else {
					SpanUtils.with(holder.priceLabelText)
						.append("进货价 ").setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.label_color))
						.append(FormatUtils.formatYuan(sku.Price))
						.create();
				}
			} else {
				// Non-wholesale users see only the retail price LsPrice.
				SpanUtils.with(holder.priceLabelText).append("零售价 ").setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.label_color))
					.append(FormatUtils.formatYuan(sku.LsPrice)).create();
			}
			holder.priceLabelText.setVisibility(View.VISIBLE);
			holder.stepLayout.setVisibility(View.GONE);
			
		}
		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int qty = sku.qty;
				// When BeiShu is above 1, plus steps by BeiShu. Otherwise, with a minimum order,
				// the first press jumps from 0 straight to buy_min; in all other cases it adds
				// one. For example, with buy_min 5, 0 becomes 5 and then 6.
				if (sku.BeiShu > 1) {
					qty += sku.BeiShu;
				} else if (sku.buy_min > 1 && qty == 0) {
					qty = sku.buy_min;
				} else {
					qty++;
				}
				// A result above getAvailable() shows the out-of-stock toast and leaves both qty
				// and the displayed number unchanged.
				if (qty > sku.getAvailable()) {
					ToastUtils.showToast("对不起库存不足");
					return;
				}
				qtyText.setText(String.valueOf(qty));
				sku.qty = qty;
				plusButton.setEnabled(qty < sku.getAvailable());
				minusButton.setEnabled(qty > 0);
			}
		});
		minusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int qty = sku.qty;
				if (sku.BeiShu > 1) {
					qty -= sku.BeiShu;
				} else if (sku.buy_min > 1 && qty <= sku.buy_min) {
					qty = 0;
				} else {
					qty--;
				}
				// Clamps BeiShu steps that go below zero; for example, qty 4 with BeiShu 6 ends at
				// 0.
				if (qty < 0) {
					qty = 0;
				}
				qtyText.setText(String.valueOf(qty));
				sku.qty = qty;
				plusButton.setEnabled(qty < sku.getAvailable());
				minusButton.setEnabled(qty > 0);
			}
		});
		return convertView;
	}

	private static class SkuViewHolder {
		/** 进货价、零售价 */
		@ViewInject(R.id.sku_buy_price_label_text)
		private TextView priceLabelText;
		/** 规格名称 */
		@ViewInject(R.id.sku_buy_size_name_text)
		private TextView sizeNameText;
		/** 库存 */
		@ViewInject(R.id.sku_buy_stock_text)
		private TextView stockText;
		@ViewInject(R.id.sku_buy_step_layout)
		private LinearLayout stepLayout;
		/** 一档价格 */
		@ViewInject(R.id.sku_buy_first_step_price_text)
		private TextView firstStepPriceText;
		/** 一档数量 */
		@ViewInject(R.id.sku_buy_first_step_range_text)
		private TextView firstStepRangeText;
		@ViewInject(R.id.sku_buy_first_step_layout)
		private LinearLayout firstStepLayout;
		/** 二档价格 */
		@ViewInject(R.id.sku_buy_second_step_price_text)
		private TextView secondStepPriceText;
		/** 二档数量 */
		@ViewInject(R.id.sku_buy_second_step_range_text)
		private TextView secondStepRangeText;
		@ViewInject(R.id.sku_buy_second_step_layout)
		private LinearLayout secondStepLayout;
		/** 三档价格 */
		@ViewInject(R.id.sku_buy_third_step_price_text)
		private TextView thirdStepPriceText;
		/** 三档数量 */
		@ViewInject(R.id.sku_buy_third_step_range_text)
		private TextView thirdStepRangeText;
		@ViewInject(R.id.sku_buy_third_step_layout)
		private LinearLayout thirdStepLayout;
		/** 减号 */
		@ViewInject(R.id.sku_buy_minus_bt)
		private Button minusButton;
		/** 数量 */
		@ViewInject(R.id.sku_buy_qty_text)
		private TextView qtyText;
		/** 加号 */
		@ViewInject(R.id.sku_buy_plus_bt)
		private Button plusButton;
		/** 规格说明 */
		@ViewInject(R.id.sku_buy_spec_text)
		private TextView specText;

	}

}
