package com.calnotro.facai.widget;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Cards stacked in the centre, the last item on top; each card below is shifted by TRANS_Y_GAP up
 * and to the right, and only the top MAX_SHOW_COUNT cards are laid out.
 */
public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    public static class CardConfig {
        public static final int MAX_SHOW_COUNT = 3;
        public static final int TRANS_Y_GAP = (int) (10 * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        for (int position = Math.max(0, count - CardConfig.MAX_SHOW_COUNT); position < count; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            // level 0 is the top card; RenRenCallback moves the lower ones by the same gap
            int level = count - position - 1;
            view.setTranslationY(-CardConfig.TRANS_Y_GAP * level);
            view.setTranslationX(CardConfig.TRANS_Y_GAP * level);
        }
    }
}
