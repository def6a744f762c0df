/*
 * Wraps a ViewPager whose pages are ImageViews built by setViewUrls. Auto-play is a Runnable on a
 * main-thread Handler that advances one page and reposts itself every INTERVAL ms. startAutoPlay
 * and stopAutoPlay set the autoPlay flag and add or remove the Runnable; detaching removes the
 * Runnable without clearing the flag, so attaching again restarts it.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.calnotro.facai.adapter.ImagePagerAdapter;
import com.calnotro.facai.common.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per url, a tap reports the page's index into the url list. With two
 * or more images it turns the page every few seconds until stopAutoPlay.
 */
public class BannerLayout extends FrameLayout {

    private static final long INTERVAL = 3000;
    /**
     * Main looper, so playTask runs on the UI thread where the pager may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager pager;
    private OnBannerItemClickListener onBannerItemClickListener;
    /**
     * Whether play was requested; onAttachedToWindow reads it to decide whether to resume.
     */
    private boolean autoPlay;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // No adapter yet, before setViewUrls, counts as no pages.
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 1) {
                // Wraps to the first page: with 3 pages, index 2 goes to 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            // Reposts unconditionally, so the task keeps running even with one page until its
            // callbacks are removed.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewUrls(List<String> urls) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            // Final copy of the index for the click listener; the index is into urls.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadUrlImage(getContext(), imageView, urls.get(i));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            views.add(imageView);
        }
        // A new adapter each call, so every call rebuilds all pages.
        pager.setAdapter(new ImagePagerAdapter(views));
        // One url or none leaves nothing to turn, so play is stopped.
        if (urls.size() > 1) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        onBannerItemClickListener = listener;
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Removing first keeps repeated starts from queueing a second chain of the task, which
        // would turn pages twice as often.
        handler.removeCallbacks(playTask);
        // The first turn comes a full INTERVAL after starting.
        handler.postDelayed(playTask, INTERVAL);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(playTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if play was requested before the detach.
        if (autoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paused while off screen; a list row scrolled back in resumes playing.
        handler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
