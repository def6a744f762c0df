/*
 * Lists packages for sale. Each row shows the name, the saving and the total price, two SKU
 * thumbnails, and an expandable list of every SKU with a buy button. Rows are recycled through a
 * PackageHolder stored as the view tag, so getView resets each piece of row state it sets:
 * thumbnails, expansion state and the inflated SKU rows. Expansion is kept in PackageItem.isOpen,
 * so it survives recycling, and toggling it calls notifyDataSetChanged to redraw.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.PackageItem;
import com.calnotro.facai.bean.PackageSku;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.BuyPackageView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PackageListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PackageItem> packages;
	/**
	 * Resolved once from colorPrimary and used for the amount part of both price spans.
	 */
	private int highlightColor;

	public PackageListAdapter(Context context, ArrayList<PackageItem> packages) {
		this.context = context;
		this.packages = packages;

		highlightColor = context.getResources().getColor(R.color.colorPrimary);
	}

	@Override
	public int getCount() {
		return packages == null ? 0 : packages.size();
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
		PackageHolder holder;

		// A holder is inflated and bound only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_package_item, null);
			holder = new PackageHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (PackageHolder) convertView.getTag();
		}

		final PackageItem item = packages.get(position);
		holder.packageName.setText(item.package_name);

		String discountText = "立省:" + FormatUtils.formatYuan(item.package_discount_amount) + "元";
		SpannableStringBuilder discountSpan = new SpannableStringBuilder(discountText);
		// Colouring starts at index 3, just past the three-character prefix 立省:, so only the
		// amount and 元 are highlighted.
		SpanUtils2.setForegroundColor(discountSpan, highlightColor, 3, discountSpan.length());

		holder.discountText.setText(discountSpan);
		holder.discountCopy.setText(discountSpan);

		String priceText = "套餐总金额:" + FormatUtils.formatYuan(item.package_price) + "元";
		SpannableStringBuilder priceSpan = new SpannableStringBuilder(priceText);

		// Index 6 skips the six-character prefix 套餐总金额:, so only the amount and unit are
		// highlighted.
		SpanUtils2.setForegroundColor(priceSpan, highlightColor, 6, priceSpan.length());
	
		holder.totalPriceText.setText(priceSpan);
		holder.totalPriceCopy.setText(priceSpan);

		// The two thumbnails are set only when there are at least two SKUs. Otherwise they are
		// cleared here.
		if (item.sku_list != null && item.sku_list.size() > 1) {
			ImageLoader.loadImageWithAltDefaults(context, holder.firstSkuImage,
					MediaFileUtils.buildThumbnailUrl(item.sku_list.get(0).img));

			ImageLoader.loadImageWithAltDefaults(context, holder.secondSkuImage,
					MediaFileUtils.buildThumbnailUrl(item.sku_list.get(1).img));
		} else {
			// A load still pending from the row's previous package is cancelled first.
			Glide.with(context).clear(holder.firstSkuImage);
			Glide.with(context).clear(holder.secondSkuImage);
			holder.firstSkuImage.setImageDrawable(null);
			holder.secondSkuImage.setImageDrawable(null);
		}

		final LinearLayout expandedLayout = holder.expandedLayout;
		final View collapsedLayout = holder.collapsedLayout;
		final ImageView arrowIcon = holder.arrowIcon;

		// Both branches set all three views, because a recycled row may still show the previous
		// package's state.
		if (item.isOpen) {
			expandedLayout.setVisibility(View.VISIBLE);
			collapsedLayout.setVisibility(View.GONE);
			arrowIcon.setImageResource(R.drawable.icon_up_arrow);
		} else {
			expandedLayout.setVisibility(View.GONE);
			collapsedLayout.setVisibility(View.VISIBLE);
			arrowIcon.setImageResource(R.drawable.icon_down_arrow);
		}

		// The listener is replaced on every bind, so it always toggles the package now shown in
		// this row.
		holder.headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.isOpen = !item.isOpen;
				notifyDataSetChanged();
			}
		});

		// drop previously added sku rows, keeping the layout's last two children
		while (expandedLayout.getChildCount() >= 3) {
			// Removing at index 0 works because SKU rows are always inserted ahead of the two
			// fixed children. A row that showed three SKUs has five children and loses three.
			expandedLayout.removeViewAt(0);
		}

		// Each SKU gets a freshly inflated row with its own holder; these rows are not reused
		// across binds.
		for (int i = 0; i < item.sku_list.size(); i++) {
			PackageSku sku = item.sku_list.get(i);

			View skuView = View.inflate(context, R.layout.fragment_package_sku, null);
			PackageSkuHolder skuHolder = new PackageSkuHolder();
			x.view().inject(skuHolder, skuView);

			ImageLoader.loadImageWithAltDefaults(context, skuHolder.goodsImage,
					MediaFileUtils.buildThumbnailUrl(sku.img));

			// Only the sale_price text is struck through. Because skuView is new each time, the
			// flag never carries over to another row.
			skuHolder.salePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			skuHolder.goodsName.setText(sku.goods_name);
			skuHolder.sizeText.setText(sku.size);
			skuHolder.countText.setText("x" + sku.package_number);

			skuHolder.originalPriceText.setText(FormatUtils.formatYuan(sku.p_price));
			skuHolder.salePriceText.setText(FormatUtils.formatYuan(sku.sale_price));
			// Inserting at i keeps the SKUs in list order, ahead of the layout's fixed trailing
			// children.
			expandedLayout.addView(skuView, i);
		}

		holder.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new purchase view for this package.
				BuyPackageView buyPackageView = new BuyPackageView(context, item);
				buyPackageView.show();
			}
		});

		return convertView;
	}

	/**
	 * x.view().inject fills these fields from the annotated ids in fragment_package_item.
	 */
	private static class PackageHolder {
		@ViewInject(R.id.package_middle_sku1)
		private ImageView firstSkuImage;

		@ViewInject(R.id.package_middle_sku2)
		private ImageView secondSkuImage;

		@ViewInject(R.id.package_header_more)
		private ImageView arrowIcon;

		@ViewInject(R.id.package_collapsed)
		private LinearLayout collapsedLayout;

		@ViewInject(R.id.package_expanded)
		private LinearLayout expandedLayout;

		@ViewInject(R.id.package_header)
		private LinearLayout headerLayout;

		@ViewInject(R.id.package_name)
		private TextView packageName;

		@ViewInject(R.id.package_total_price)
		private TextView totalPriceText;

		@ViewInject(R.id.package_discount)
		private TextView discountText;

		@ViewInject(R.id.package_total_price_copy)
		private TextView totalPriceCopy;

		@ViewInject(R.id.package_discount_copy)
		private TextView discountCopy;

		@ViewInject(R.id.package_buy)
		private Button buyButton;

	}

	private static class PackageSkuHolder {
		@ViewInject(R.id.good_image)
		private ImageView goodsImage;

		@ViewInject(R.id.package_sku_name)
		private TextView goodsName;

		@ViewInject(R.id.package_sku_size)
		private TextView sizeText;

		@ViewInject(R.id.package_sku_count)
		private TextView countText;

		@ViewInject(R.id.package_sku_original_price)
		private TextView originalPriceText;

		@ViewInject(R.id.package_sku_sale_price)
		private TextView salePriceText;

	}
}
