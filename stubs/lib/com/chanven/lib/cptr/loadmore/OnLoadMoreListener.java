// Stand-in for chanven CommonPullToRefresh 1.1.0 (not served by any registry here): called by
// PtrFrameLayout when the list shows its end while load-more is enabled.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
