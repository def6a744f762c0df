package com.calnotro.facai.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a GridLayoutManager: the horizontal gap between neighbouring cells of a
 * row and the vertical gap below every row. Cells spanning the whole row (e.g. a load-more footer)
 * get no gap. Orientation is RecyclerView.VERTICAL (1) or HORIZONTAL (0).
 */
public class GridOffsetsItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int verticalItemOffsets;
    private int horizontalItemOffsets;

    public GridOffsetsItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    public void setVerticalItemOffsets(int verticalItemOffsets) {
        this.verticalItemOffsets = verticalItemOffsets;
    }

    public void setHorizontalItemOffsets(int horizontalItemOffsets) {
        this.horizontalItemOffsets = horizontalItemOffsets;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        if (lp.getSpanSize() == spanCount) {
            return;
        }
        int index = lp.getSpanIndex();
        if (orientation == RecyclerView.VERTICAL) {
            // Each cell takes its share of the gaps so that all cells keep the same width.
            outRect.left = index * horizontalItemOffsets / spanCount;
            outRect.right = horizontalItemOffsets - (index + 1) * horizontalItemOffsets / spanCount;
            outRect.bottom = verticalItemOffsets;
        } else {
            outRect.top = index * verticalItemOffsets / spanCount;
            outRect.bottom = verticalItemOffsets - (index + 1) * verticalItemOffsets / spanCount;
            outRect.right = horizontalItemOffsets;
        }
    }
}
