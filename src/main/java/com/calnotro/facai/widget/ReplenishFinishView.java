/*
 * Shows a full-screen popup that slides in from the bottom and is closed by its close icon or by
 * touching outside. ReplenishView shows it after a replenish request succeeds.
 */
package com.calnotro.facai.widget;

import com.calnotro.facai.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.xutils.x;

public class ReplenishFinishView {
    private Context ctx;
    private View popview;
    private PopupWindow popwindow;

    public ReplenishFinishView(Context ctx) {
        this.ctx = ctx;

        popview = View.inflate(ctx, R.layout.popup_replenish_finish, null);
        x.view().inject(this, popview);

        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Color 0 is fully transparent, so only the inflated layout is visible.
        popwindow.setBackgroundDrawable(new ColorDrawable(0));
        popwindow.setAnimationStyle(R.style.PopupBottomAnim);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        popview.findViewById(R.id.iv_close_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void hide() {
        // The isShowing guards make hide and show safe to call repeatedly; an extra call does
        // nothing.
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    public void show() {
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }
}
