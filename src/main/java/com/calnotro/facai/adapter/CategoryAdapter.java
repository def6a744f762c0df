/*
 * Renders a two-level category list: each row shows a parent category's name above a grid of its
 * children, and an inner adapter built per row fills that grid. setCategories supplies the list
 * and triggers a redraw. getView then picks an icon resource from the static iconResMap, trying
 * the row's pid first and its SysNo second, and passes it to the grid adapter. Tapping a parent
 * name or a child cell calls GoodListActivity.toGoodList with that category's Name and SysNo; a
 * child tap also passes the list of its siblings.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.activity.GoodListActivity;
import com.calnotro.facai.bean.CategoryItem;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CategoryItem> categories;
	/**
	 * Shared by every instance and filled once when the class loads. Keys are matched against
	 * CategoryItem.pid and then SysNo; values are drawable resource ids.
	 */
	public static HashMap<Integer, Integer> iconResMap;
	static {
		iconResMap = new HashMap<Integer, Integer>();
		iconResMap.put(1000, R.drawable.makeup_icon);
		iconResMap.put(1007, R.drawable.skincare_icon);
		iconResMap.put(1001, R.drawable.light_luxury_icon);
		iconResMap.put(1008, R.drawable.tool_icon);
		iconResMap.put(1003, R.drawable.hair_icon);
		iconResMap.put(1004, R.drawable.healthy_icon);
		iconResMap.put(1005, R.drawable.fart_icon);
		iconResMap.put(1080, R.drawable.photo_icon);
		iconResMap.put(1128, R.drawable.collaboration_icon);
		iconResMap.put(1120, R.drawable.brand_icon);
	}

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the given list reference rather than a copy, then redraws. Passing null makes
	 * getCount return 0.
	 */
	public void setCategories(ArrayList<CategoryItem> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.category_group_item,
					null);
			holder = new CategoryViewHolder();
			// xUtils fills the holder's @ViewInject fields from the inflated row, so the holder is
			// stored as the tag and reused when the row is recycled.
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		final CategoryItem category = (CategoryItem) getItem(position);

		holder.nameText.setText(category.Name);
		holder.nameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodListActivity.toGoodList(context, category.Name,
						category.SysNo, null);
			}
		});

		// Stays 0 when neither pid nor SysNo is a key. For example, pid 1000 yields
		// R.drawable.makeup_icon, while an unmapped pid with SysNo 1120 yields
		// R.drawable.brand_icon.
		int iconRes = 0;
		if (iconResMap.get(category.pid) != null) {
			iconRes = iconResMap.get(category.pid);
		}
		if (iconRes == 0 && iconResMap.get(category.SysNo) != null) {
			iconRes = iconResMap.get(category.SysNo);
		}

		// A fresh grid adapter is set on every bind, so a recycled row never shows the previous
		// category's children.
		holder.childGrid.setAdapter(new SubCategoryAdapter(category.getChild(),
				iconRes));

		return convertView;
	}

	private class SubCategoryAdapter extends BaseAdapter {

		private ArrayList<CategoryItem> items;
		private int imageSize;

		/**
		 * The second argument receives the icon resource chosen in getView; a positive value
		 * selects the placeholder loading path in getView below.
		 */
		public SubCategoryAdapter(ArrayList<CategoryItem> items, int imageSize) {
			this.items = items;
			this.imageSize = imageSize;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
			View root = LayoutInflater.from(context).inflate(
					R.layout.category_child_item, null);
			ImageView imageView = (ImageView) root.findViewById(R.id.imageview);
			// Cell height is a third of (three quarters of the screen width minus 56dp). With a
			// 1080px screen and dp2px(56) returning 168, (810 - 168) / 3 = 214px, giving a padding
			// of 21px.
			int size = ScreenUtils.getScreenWidth() * 3 / 4 - ScreenUtils.dp2px(56);
			size /= 3;

			imageView.getLayoutParams().height = size;
			int padding = size / 10;
			imageView.setPadding(padding, padding, padding, padding);

			TextView categoryName = (TextView) root
					.findViewById(R.id.category_name);
			final CategoryItem category = items.get(position);
			// Zero, which the outer getView passes when no icon matched, falls back to plain URL
			// loading.
			if (imageSize > 0) {
				ImageLoader.loadImageWithPlaceholder(context, imageView, category.ImagUrl,
						imageSize, imageSize);
			} else {
				ImageLoader.loadUrlImage(context, imageView, category.ImagUrl);
			}
			categoryName.setText(category.Name);
			root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the parent-name tap, which passes null, this passes the parent's
					// whole child list along with the tapped child.
					GoodListActivity.toGoodList(context, category.Name,
							category.SysNo, items);
				}
			});

			return root;
		}

	}

	private static class CategoryViewHolder {
		@ViewInject(R.id.child_grid)
		private GridView childGrid;
		@ViewInject(R.id.category_group_name)
		private TextView nameText;
	}
}
