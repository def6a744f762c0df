// Stand-in for chanven CommonPullToRefresh 1.1.0 (not served by any registry here): a FrameLayout
// around one content view (ListView, GridView, RecyclerView or ScrollView). A downward pull of more
// than a fifth of its height while the content is at its top, or autoRefresh(), calls the
// handler's onRefreshBegin (once until refreshComplete). While load-more is enabled, showing the
// list's last item calls the listener's loadMore(), once until loadMoreComplete(hasMore), and no
// more after loadMoreComplete(false). A first load is taken to be running until the first
// loadMoreComplete. No header is drawn: the content follows the finger while pulled. A
// RecyclerAdapterWithHF on a RecyclerView content gets a footer row while load-more is enabled.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

public class PtrFrameLayout extends FrameLayout {
    private PtrDefaultHandler ptrHandler;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loadMoreEnable, loadingMore = true, hasMore = true;
    private float downY;
    private final int touchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(0);
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (total > 0 && first + visible >= total) loadMoreAtEnd();
                }
            });
        } else if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    RecyclerView.Adapter<?> adapter = rv.getAdapter();
                    if (adapter == null || !(rv.getLayoutManager() instanceof LinearLayoutManager)) return;
                    int count = adapter.getItemCount();
                    int footer = adapter instanceof RecyclerAdapterWithHF && loadMoreEnable ? 1 : 0;
                    if (count > footer && ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() == count - 1) {
                        loadMoreAtEnd();
                    }
                }
            });
        }
    }

    private void loadMoreAtEnd() {
        if (loadMoreEnable && hasMore && !loadingMore && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.loadMore();
        }
    }

    public void setPtrHandler(PtrDefaultHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        updateFooter();
    }

    /** Starts a refresh as a pull does. */
    public void autoRefresh() {
        if (ptrHandler != null && !refreshing) {
            refreshing = true;
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        updateFooter();
    }

    private void updateFooter() {
        View content = getChildAt(0);
        if (content instanceof RecyclerView && ((RecyclerView) content).getAdapter() instanceof RecyclerAdapterWithHF) {
            ((RecyclerAdapterWithHF) ((RecyclerView) content).getAdapter())
                    .setFooterText(!loadMoreEnable ? null : hasMore ? "加载中..." : "没有更多了");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ptrHandler != null && !refreshing
                && ev.getY() - downY > touchSlop && ptrHandler.checkCanDoRefresh(this, getChildAt(0), null)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float pulled = Math.max(0, ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (content != null) content.setTranslationY(pulled);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) content.setTranslationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > getHeight() / 5f) autoRefresh();
                break;
        }
        return true;
    }
}
