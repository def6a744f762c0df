// Stand-in for chanven CommonPullToRefresh 1.1.0 (not served by any registry here): the refresh
// handler; a pull may start a refresh while the content cannot scroll further up.
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler {
    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
