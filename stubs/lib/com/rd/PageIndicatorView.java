// Stand-in for PageIndicatorView 1.0.3 (not served by any registry here): draws one dot per page
// of the ViewPager it is set to, the current page's dot in the selected colour. Radius and the
// space between dots are in dp. The selection moves without animation.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE, unselectedColor = Color.LTGRAY;
    private int radius, spacing, selection;
    private ViewPager viewPager;
    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(6);
        spacing = dp(8);
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        selection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selection = position;
                invalidate();
            }
        });
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager vp, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                if (newAdapter != null) newAdapter.registerDataSetObserver(pagesObserver);
                pagesObserver.onChanged();
            }
        });
        // The stub registers for the adapter's data changes and remeasures whenever the page count
        // changes. The library's view follows count changes only after setDynamicCount(true);
        // otherwise it keeps the count it read when the pager was set.
        if (pager.getAdapter() != null) pager.getAdapter().registerDataSetObserver(pagesObserver);
        pagesObserver.onChanged();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setRadius(int radiusDp) {
        radius = dp(radiusDp);
        requestLayout();
    }

    /** Space between two dots, in dp. */
    public void setPadding(int paddingDp) {
        spacing = dp(paddingDp);
        requestLayout();
    }

    /** The stand-in moves the selection without animating it. */
    public void setAnimationType(AnimationType type) {
    }

    private int count() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    private int dotsWidth() {
        int count = count();
        return count == 0 ? 0 : count * 2 * radius + (count - 1) * spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = dotsWidth() + getPaddingLeft() + getPaddingRight();
        int h = 2 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth()) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
