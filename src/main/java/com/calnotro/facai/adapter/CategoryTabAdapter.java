/*
 * Draws one tab per category. The tab at selectedIndex gets the orange text color, the active_icon
 * image and the selected background; every other tab gets the plain color, the icon image and the
 * unselected background. setSelectedIndex moves the highlight and redraws. The index starts at 0,
 * so the first tab is highlighted until it is called.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.CategoryItem;
import com.calnotro.facai.common.ImageLoader;

import java.util.ArrayList;

public class CategoryTabAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CategoryItem> categories;
	private int selectedIndex;

	public CategoryTabAdapter(Context context, ArrayList<CategoryItem> categories) {
		this.context = context;
		this.categories = categories;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so each tab's text color, image and background are
		// set from scratch for the current selection.
		View root = LayoutInflater.from(context).inflate(R.layout.category_tab_item, null);
		ImageView imageView = (ImageView) root.findViewById(R.id.category_tab_image);
		TextView categoryName = (TextView) root.findViewById(R.id.category_tab_name);

		CategoryItem category = categories.get(position);
		if(category.Name != null){
			// Names longer than three characters are cut to their first three characters. A null
			// name leaves whatever text the layout defines.
			categoryName.setText(category.Name.length() > 3 ? category.Name.subSequence(0, 3) : category.Name);
		}
		int selectedColor = context.getResources().getColor(R.color.common_orange);
		int unSelectedColor = context.getResources().getColor(R.color.title_text_color);
		categoryName.setTextColor(position == selectedIndex ? selectedColor : unSelectedColor);
		ImageLoader.loadUrlImage(context, imageView, position == selectedIndex ? category.active_icon : category.icon);
		root.setBackgroundResource(position == selectedIndex ? R.drawable.selected_category_leaf : R.drawable.unselected_category_leaf);

		return root;
	}

}
