/*
 * Pages over a list of views built by the caller. Each position adds its view to the pager when
 * shown and removes it when discarded.
 */
package com.calnotro.facai.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager over ready-made page views, one page per view in the given order.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    /**
     * The list is kept by reference. getCount reads its size on each call.
     */
    public ImagePagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so a plain identity compare is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // The view is added to the pager every time its page is created, so destroyItem must take
        // it out again first.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Frees the view's parent, so the same instance can be added again when the user pages
        // back.
        container.removeView((View) object);
    }
}
