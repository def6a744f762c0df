/*
 * Shows a strip of images as square cells, five per screen width, and loads each one from a URL.
 * Relative paths get the image host prefix before loading.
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

public class ImageStripAdapter extends BaseAdapter {
    private ArrayList<String> imageUrls;
    private Context context;

    public ImageStripAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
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
        if (convertView == null) {
            // The cell is the ImageView itself, so no holder or tag is needed for reuse.
            convertView = new ImageView(context);
            convertView.setBackgroundResource(R.drawable.image_placeholder);
            // Splits the width left after 40dp into five squares. For example, 1080px with 40dp at
            // density 3 (120px) gives (1080 - 120) / 5 = 192px.
            int widthPixels = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40.0F)) / 5;
            convertView.setLayoutParams(new AbsListView.LayoutParams(widthPixels, widthPixels));
        }

        String url = imageUrls.get(position);
        // relative paths are served from the image host
        if (!url.startsWith("http")) {
            url = "http://appimages.shop.example/" + url;
        }
        ImageLoader.loadImageWithDefaults(context, (ImageView) convertView, url);

        return convertView;
    }
}
