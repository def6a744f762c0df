/*
 * Full-screen image viewer. toThis checks the URL list and the start index, then onCreate builds
 * one zoomable ImageView per URL and pages through them with ImagePagerAdapter. A 1-based page
 * indicator follows the selected page. Bitmaps load asynchronously, so a page stays blank until
 * its image arrives, and savePic saves the current page only once its image is loaded. Tapping an
 * image or pressing back closes the screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calnotro.facai.R;
import com.calnotro.facai.adapter.ImagePagerAdapter;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.MediaFileUtils;

import java.util.ArrayList;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import uk.co.senab.photoview.PhotoViewAttacher;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片轮播
 */

@ContentView(R.layout.activity_photopage)
public class PhotoPageActivity extends BaseActivity {

    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.indicator)
    private TextView indicator;

    private ImagePagerAdapter adapter;
    /**
     * Its order matches the pager positions, which savePic relies on when indexing by
     * getCurrentItem.
     */
    private ArrayList<View> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
        int index = getIntent().getIntExtra("index", 0);
        initView(urls);
        adapter = new ImagePagerAdapter(views);
        pager.setAdapter(adapter);
        // The indicator is set by hand because onPageSelected only fires on later changes; with
        // index 0 of 5 images it receives 1 and 5.
        indicator.setText(getString(R.string.image_page_indicator, index + 1, adapter.getCount()));
        pager.setCurrentItem(index);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setText(getString(R.string.image_page_indicator, position + 1, adapter.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView(ArrayList<String> urls) {
        views = new ArrayList<>();
        for (String str : urls) {
            // Declared final so the asynchronous load callback can set the bitmap on this view.
            final ImageView iv = new ImageView(ctx);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            // The user can zoom between 0.8x and 4x.
            mAttacher.setMaximumScale(4);
            mAttacher.setMinimumScale(0.8f);
            String path;
            // Names without an "http" prefix get a fixed image host prefixed; the check also lets
            // "https" URLs through unchanged.
            if (!str.startsWith("http")) {
                path = "http://images.shop.example/" + str;
            } else {
                path = str;
            }
            ImageLoader.loadBitmap(this, path, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    iv.setImageBitmap(resource);
                    // update() makes the attacher recompute its matrix for the newly set bitmap.
                    mAttacher.update();
                }
            });
            views.add(iv);
        }
    }

    @Event(R.id.save)
    private void save(View view) {
        savePic();
    }

    public void savePic() {
        // Reads whatever drawable the current page holds; before its bitmap has loaded this is
        // null and nothing is saved.
        BitmapDrawable drawable =
                (BitmapDrawable) ((ImageView) views.get(pager.getCurrentItem())).getDrawable();

        //get bitmap from bitmap drawable in image view
        if (drawable == null) {
            return;
        }
        Bitmap bitmap  = drawable.getBitmap();
        MediaFileUtils.saveBitmapWithPermission(ctx, bitmap, "已保存到相册");
    }

    @Event(R.id.back)
    private void back(View view) {
        finish();
    }

    public static void toThis(Context context, ArrayList<String> urls, int index) {
        // Nothing is launched for a null or empty list or an index outside 0 to size-1; for
        // example, three URLs with index 3 are rejected.
        if (null == urls || urls.size() <= 0 || index < 0 || index >= urls.size()) {
            return;
        }
        Intent intent = new Intent(context, PhotoPageActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }
}
