/*
 * Runs swipe handling for a stacked card deck. By default drag is disabled and a swipe in any of
 * the four directions is allowed. While a card is moved, each card under the top one slides toward
 * the next level's offset in proportion to how far the card has travelled. A finished swipe moves
 * that item to index 0 of the shared data list and refreshes the whole adapter, so the deck cycles
 * rather than shrinking.
 */
package com.calnotro.facai.widget;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RenRenCallback extends ItemTouchHelper.SimpleCallback {

    protected RecyclerView mRv;
    protected RecyclerView.Adapter mAdapter;
    /**
     * This is the adapter's backing list, and onSwiped reorders it in place.
     */
    protected List mDatas;

    public RenRenCallback(RecyclerView rv, RecyclerView.Adapter adapter, List datas) {
        this(0, ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, rv, adapter, datas);
    }

    public RenRenCallback(int dragDirs, int swipeDirs, RecyclerView rv, RecyclerView.Adapter adapter, List datas) {
        super(dragDirs, swipeDirs);
        mRv = rv;
        mAdapter = adapter;
        mDatas = datas;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means items are never reordered by dragging.
        return false;
    }

    public float getThreshold(RecyclerView.ViewHolder viewHolder) {
        // The full slide of the cards below is reached when the card has moved half the
        // RecyclerView's width.
        return mRv.getWidth() * 0.5f;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        float ratio;
        // The ratio uses the straight-line distance; for example, dX 300 and dY 400 give 500, and
        // with a width of 1000 the threshold is 500, so the ratio is 1.
        ratio = (float) (Math.sqrt((dX * dX) + (dY * dY)) / getThreshold(viewHolder));
        if (ratio > 1) ratio = 1;
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = recyclerView.getChildAt(i);
            // The last child gets level 0 and is left to the base class, while earlier children
            // get higher levels.
            int level = count - i - 1;
            if (level > 0) {
                // A card at level L sits TRANS_Y_GAP × L up and right; at a ratio of 1, a level-1
                // card reaches offset 0, the place of the card being swiped.
                view.setTranslationY(-OverLayCardLayoutManager.CardConfig.TRANS_Y_GAP * (level - ratio));
                view.setTranslationX(OverLayCardLayoutManager.CardConfig.TRANS_Y_GAP * (level - ratio));
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The item is removed and reinserted at index 0, so the list size stays the same.
        Object remove = mDatas.remove(viewHolder.getLayoutPosition());
        mDatas.add(0,remove);
        mAdapter.notifyDataSetChanged();
    }
}
