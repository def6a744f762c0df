/*
 * Lets the user pick a shop main image, either from a list of image URLs passed in as "urls" or
 * from a new gallery or camera photo. The URLs fill a swipeable, zoomable pager with a page
 * indicator and a two-column thumbnail grid. Tapping a thumbnail turns the pager to that image,
 * shows the pager and shows the save button. Saving returns the URL at index, which the pager
 * listener keeps in step with the visible page. A photo taken through the base class is cropped to
 * the options from getCrop, its local path is returned, and the file is uploaded before the screen
 * closes.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.calnotro.facai.R;
import com.calnotro.facai.adapter.ImagePagerAdapter;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.rd.PageIndicatorView;

import java.util.ArrayList;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoViewAttacher;

@ContentView(R.layout.activity_editpic)
public class FdbEditPicActivity extends AbsTakePhotoActivity {

    @ViewInject(R.id.pageIndicatorView)
    private PageIndicatorView pageIndicatorView;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.lv_pics)
    private GridView lv_pics;
    private ArrayList<String> urls;
    /**
     * Holds the pager's selected page. It starts at 0, so saving before any swipe returns the
     * first URL.
     */
    private int index;

    /**
     * Each page gets its own PhotoViewAttacher allowing 0.8x to 4x zoom. The bitmap loads
     * asynchronously, so update() is called after it arrives to reset the zoom bounds for the real
     * image size.
     */
    private ImageView getImageView(String url) {
        ImageView iv = new ImageView(ctx);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
        mAttacher.setMaximumScale(4.0f);
        mAttacher.setMinimumScale(0.8f);
        ImageLoader.loadBitmap(this, url, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                iv.setImageBitmap(resource);
                mAttacher.update();
            }

        });
        return iv;
    }

    private void initView() {
        setHeadTitle("店铺主图");
        // The loop below walks this list directly, so the caller must pass the "urls" extra.
        urls = getIntent().getStringArrayListExtra("urls");
        ArrayList<View> ivs = new ArrayList<View>();
        for (String url : urls) {
            ivs.add(getImageView(url));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
            }
        });
        pager.setAdapter(new ImagePagerAdapter(ivs));
        pageIndicatorView.setUnselectedColor(Color.parseColor("#d5d5d5"));
        pageIndicatorView.setSelectedColor(Color.parseColor("#b5b5b5"));
        pageIndicatorView.setRadius(4);
        pageIndicatorView.setPadding(8);
        pageIndicatorView.setAnimationType(com.rd.animation.type.AnimationType.WORM);
        // The indicator is linked after the adapter is set, so it can read the page count.
        pageIndicatorView.setViewPager(pager);

        lv_pics.setAdapter(new MyGridAdapter(ctx, urls));
        lv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pager.setCurrentItem(position);
                pager.setVisibility(View.VISIBLE);
                pageIndicatorView.setVisibility(View.VISIBLE);
                // The save label is only set once a thumbnail is tapped, which is also when the
                // pager is made visible.
                setRightText("保存");
            }
        });
    }

    @Event(value = R.id.selectpic)
    private void selectpic(View v) {
        selectImage();
    }

    @Event(value = R.id.takepic)
    private void takepic(View v) {
        selectCam();
    }

    @Override
    public CropOptions getCrop() {
        CropOptions opts = new CropOptions();
        // The 330:136 crop ratio matches the grid cell shape, and the output is twice those
        // numbers in pixels.
        opts.aspectX = 330;
        opts.aspectY = 136;
        opts.outputX = 660;
        opts.outputY = 272;
        return opts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent();
        // Returns a URL from the list passed in, not a new file.
        intent.putExtra("result", urls.get(index));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void takeSuccess() {
        Intent intent = new Intent();
        // The local path is placed in the result before the upload call, and finish() delivers it.
        intent.putExtra("result", getOutFile().getAbsolutePath());
        setResult(RESULT_OK, intent);
        MediaFileUtils.uploadToQiniu(getOutFile());
        finish();
    }

    public static class MyGridAdapter extends BaseAdapter {
        public Context ctx;
        public ArrayList<String> urls;
        /**
         * Caches the screen width once when the adapter is built, for sizing the grid cells.
         */
        public int sw;

        public MyGridAdapter(Context ctx, ArrayList<String> urls) {
            this.ctx = ctx;
            this.urls = urls;
            sw = ScreenUtils.getScreenWidth();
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
            ImageView iv = new ImageView(ctx);
            // Splits the screen width, less 45dp, into two columns and keeps the 330:136 ratio.
            // With a 1080px screen at density 3, 45dp is 135px, so itemw = (1080-135)/2 = 472 and
            // height = 472*136/330 = 194 after integer division. A new view is made on every call
            // and convertView is not reused.
            int itemw = (sw - ScreenUtils.dp2px(45)) / 2;
            iv.setLayoutParams(new GridView.LayoutParams(itemw, itemw * 136 / 330));
            ImageLoader.loadUrlImage(ctx, iv, urls.get(position));
            return iv;
        }
    }
}
