/*
 * Shows a list of image URLs as square ImageViews sized so that four fit across the screen after
 * an 82dp margin. Each image is loaded through ImageLoader.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calnotro.facai.R;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ScreenUtils;

import java.util.ArrayList;

public class ImageUrlAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> urls;

	public ImageUrlAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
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
		// Size and background are set only when the view is created; recycled views keep both and
		// only receive a new image.
		if (convertView == null) {
			convertView = new ImageView(context);
			convertView
					.setBackgroundResource(R.drawable.shape_common_bg_color);
			int size = (ScreenUtils.getScreenWidth() - ScreenUtils
					.dp2px(82)) / 4;
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		String url = urls.get(position);
		// Each entry must be non-null. Values not starting with "http", a test that also matches
		// "https", are treated as paths and given a fixed host prefix.
		if(!url.startsWith("http")){
			url = "http://appimages.mall.example/" + url;
		}
		ImageLoader.loadUrlImage(context, (ImageView) convertView, url);
		return convertView;
	}

}
