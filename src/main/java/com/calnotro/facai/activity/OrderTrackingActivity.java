/*
 * Shows the tracking history of one order as a list of collapsible package sections, all built in
 * code. toThis starts the screen with the order id as an extra. onCreate caches the display
 * metrics and, when checkNet passes, loadData issues a GET and hands a correct response to
 * addData. addData appends one block per package to the injected parent layout: a clickable
 * header, a divider, a hidden list of timeline rows and a gray spacer. Each header's tag holds its
 * expanded flag, and the first package starts expanded.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.TrackData;
import com.calnotro.facai.bean.TrackPackageItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.OrderTrackParams;
import com.calnotro.facai.utils.DensityUtils;
import com.calnotro.facai.utils.JsonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单跟踪
 */
@ContentView(R.layout.aty_order_tracking)
public class OrderTrackingActivity extends BaseActivity {

    /**
     * Container from the layout that addData appends to. It is never cleared, so every call adds
     * more sections below the existing ones.
     */
    @ViewInject(R.id.parent)
    private LinearLayout parent;

    /**
     * Cached in onCreate before loading starts. addData divides pixel sizes by its scaledDensity
     * to turn them back into sp.
     */
    private DisplayMetrics dm;

    /**
     * Passes the order id under the "orderId" key, which onCreate reads back.
     */
    public static void toThis(Context ctx, String orderId) {
        Intent it = new Intent(ctx, OrderTrackingActivity.class);
        it.putExtra("orderId", orderId);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.adaptScreen(this);
        setHeadTitle("订单跟踪");

        dm = getResources().getDisplayMetrics();
        String orderId = getIntent().getStringExtra("orderId");

        // Without a network nothing is requested and no retry is scheduled here, so the list stays
        // empty.
        if (checkNet()) {

            loadData(orderId);
        }
    }

    /**
     * Builds the views for every package in data.Items and appends them to parent in list order.
     * Each package gets a vertical container holding a header, a divider and a row list, and is
     * followed by a spacer.
     */
    private void addData(TrackData data) {

        for (int i = 0 ; i < data.Items.size() ; i++) {
            TrackPackageItem item = data.Items.get(i);

            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.VERTICAL);

            final RelativeLayout child_header = new RelativeLayout(ctx);
            // The tag holds a Boolean expanded flag that the click listener below reads; false
            // means the row list is hidden.
            child_header.setTag(false);

            child_header.setBackgroundColor(0xFF7F24);

            LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2pxHeight(106));
            ll.addView(child_header, llparam);

            ImageView img = new ImageView(ctx);
            // Status 1 gets the red icon; every other value, including 0, gets the green point.
            if (item.Status == 1) {
                img.setBackgroundResource(R.drawable.page_icon_red);
            } else {
                img.setBackgroundResource(R.drawable.point_green);
            }

            RelativeLayout.LayoutParams imgparam = new RelativeLayout.LayoutParams(DensityUtils.dp2px(40), DensityUtils.dp2px(40));
            imgparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            imgparam.setMargins(DensityUtils.dp2px(55), 0, 0, 0);
            child_header.addView(img, imgparam);

            TextView tv = new TextView(ctx);
            tv.setText(item.TitleInfo);
            tv.setTextColor(0xFF242424);
            // setTextSize expects sp, so the pixel value from sp2px is divided by scaledDensity.
            // Every text size below uses the same conversion.
            tv.setTextSize(DensityUtils.sp2px(32) / dm.scaledDensity);

            RelativeLayout.LayoutParams tvparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            tvparam.setMargins(DensityUtils.dp2px(110), 0, 0, 0);
            child_header.addView(tv, tvparam);

            // Arrow at the right edge. It switches to the dropdown icon whenever the row list is
            // shown and back when it is hidden.
            final ImageView imgstatus = new ImageView(ctx);
            imgstatus.setBackgroundResource(R.drawable.page_icon_right);

            RelativeLayout.LayoutParams imgstatusparam = new RelativeLayout.LayoutParams(DensityUtils.dp2px(164), DensityUtils.dp2pxHeight(50));
            imgstatusparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            imgstatusparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            imgstatusparam.setMargins(0, 0, DensityUtils.dp2px(55), 0);
            child_header.addView(imgstatus, imgstatusparam);

            View line = new View(ctx);
            line.setBackgroundColor(Color.LTGRAY);
            LinearLayout.LayoutParams lineparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2pxHeight(2));
            ll.addView(line, lineparam);

            final LinearLayout listview = new LinearLayout(ctx);
            listview.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams listparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listparam.setMargins(DensityUtils.dp2px(55), DensityUtils.dp2px(32), DensityUtils.dp2px(15), 0);
            ll.addView(listview, listparam);

            // 默认隐藏
            listview.setVisibility(View.GONE);

            // One row per track entry, starting at index 0. The first entry gets the red marker
            // and green text, the last gets red text, and those in between get a small dot and
            // gray text.
            for (int j = 0 ; j < item.Items.size() ; j++) {

                int total = item.Items.size();
                LinearLayout riw = new LinearLayout(ctx);
                riw.setOrientation(LinearLayout.HORIZONTAL);
                riw.setBackgroundColor(0xFF7F24);

                LinearLayout diot = new LinearLayout(ctx);
                diot.setOrientation(LinearLayout.VERTICAL);
                // Left column, sized with dp2px(40), that stacks the dot above a vertical
                // connector line stretched to the row height.
                riw.addView(diot, new LinearLayout.LayoutParams(DensityUtils.dp2px(40), ViewGroup.LayoutParams.MATCH_PARENT));

                ImageView imgdot = new ImageView(ctx);

                if (j == 0) {
                    imgdot.setBackgroundResource(R.drawable.page_icon_red);
                } else {
                    imgdot.setBackgroundResource(R.drawable.dot_small);
                }

                diot.addView(imgdot, new LinearLayout.LayoutParams(DensityUtils.dp2px(40), DensityUtils.dp2px(40)));

                View goline = new View(ctx);
                goline.setBackgroundColor(Color.LTGRAY);
                LinearLayout.LayoutParams golineparam = new LinearLayout.LayoutParams(DensityUtils.dp2px(2), ViewGroup.LayoutParams.MATCH_PARENT);
                golineparam.gravity = Gravity.CENTER_HORIZONTAL;
                diot.addView(goline, golineparam);

                // The connector is hidden for the last entry, and for a lone entry that is both
                // first and last. With three entries it shows below rows 0 and 1 and is hidden
                // below row 2. INVISIBLE keeps the row height unchanged.
                if (total == 1) {
                    goline.setVisibility(View.INVISIBLE);
                } else if (j != 0 && j == total - 1) {
                    goline.setVisibility(View.INVISIBLE);
                }

                LinearLayout tvll = new LinearLayout(ctx);
                tvll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams tvllparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                tvllparam.setMargins(DensityUtils.dp2px(52), 0, 0, 0);
                riw.addView(tvll, tvllparam);

                TextView info = new TextView(ctx);

                // The first check wins, so a lone entry (j 0, total 1) gets green text rather than
                // red. The time text below follows the same rule.
                if (j == 0) {
                    info.setTextColor(0xFF04A202);
                } else if (j == total - 1) {
                    info.setTextColor(0xFFD92B2C);
                } else {
                    info.setTextColor(0xFF999999);
                }

                info.setTextSize(DensityUtils.sp2px(28) / dm.scaledDensity);
                info.setLineSpacing(0f, 1.2f);
                info.setText(item.Items.get(j).Info);

                tvll.addView(info, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                RelativeLayout rly = new RelativeLayout(ctx);

                final Button btnQuery = new Button(ctx);

                btnQuery.setBackgroundColor(Color.parseColor("#d82b2b"));
                btnQuery.setText("查询");
                btnQuery.setTextColor(Color.parseColor("#ffffff"));
                btnQuery.setTextSize(DensityUtils.sp2px(28) / dm.scaledDensity);

                final TextView timetv = new TextView(ctx);

                if (j == 0) {
                    timetv.setTextColor(0xFF04A202);
                } else if (j == total - 1) {
                    timetv.setTextColor(0xFFD92B2C);
                } else {
                    timetv.setTextColor(0xFF999999);
                }

                timetv.setTextSize(DensityUtils.sp2px(28) / dm.scaledDensity);
                timetv.setText(item.Items.get(j).Time);

                LinearLayout.LayoutParams rlyparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlyparam.setMargins(0, DensityUtils.dp2pxHeight(22), 0, 0);

                RelativeLayout.LayoutParams rlp_txt_link = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp_txt_link.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp_txt_link.addRule(RelativeLayout.CENTER_VERTICAL);
                rly.addView(timetv, rlp_txt_link);

                tvll.addView(rly, rlyparam);

                // Horizontal rule below each entry's time. It is hidden by the same rule as the
                // connector, so the last entry has no rule under it.
                final View timeline = new View(ctx);
                timeline.setBackgroundColor(Color.LTGRAY);
                LinearLayout.LayoutParams timelineparam = new LinearLayout.LayoutParams(DensityUtils.dp2px(568), DensityUtils.dp2px(2));
                timelineparam.setMargins(0, DensityUtils.dp2pxHeight(22), 0, DensityUtils.dp2pxHeight(22));
                tvll.addView(timeline, timelineparam);

                if (total == 1) {
                    timeline.setVisibility(View.INVISIBLE);
                } else if (j != 0 && j == total - 1) {
                    timeline.setVisibility(View.INVISIBLE);
                }

                listview.addView(riw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout.LayoutParams parentparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The package block is added to parent before its spacer, so the sections keep the
            // order of data.Items.
            parent.addView(ll, parentparam);

            View splite = new View(ctx);
            splite.setBackgroundColor(0xFFeeeeee);
            LinearLayout.LayoutParams spliteparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2pxHeight(35));
            parent.addView(splite, spliteparam);

            // Reads the header tag and flips it, changing the list visibility, the arrow icon and
            // the tag together so they always agree.
            child_header.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Object obj = child_header.getTag();

                    // setTag(false) stored a boxed Boolean, so equals(false) is true exactly when
                    // the section is collapsed.
                    if (obj.equals(false)) {

                        listview.setVisibility(View.VISIBLE);
                        imgstatus.setBackgroundResource(R.drawable.page_dropdown_icon);
                        child_header.setTag(true);
                    } else {
                        listview.setVisibility(View.GONE);
                        imgstatus.setBackgroundResource(R.drawable.page_icon_right);
                        child_header.setTag(false);
                    }
                }
            });

            // Only the first package opens at start. It uses the same three changes as a click, so
            // the user's first click on it collapses it.
            if (i == 0) {

                listview.setVisibility(View.VISIBLE);
                imgstatus.setBackgroundResource(R.drawable.page_dropdown_icon);
                child_header.setTag(true);
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData(String orderId) {

        // The wait indicator is hidden in onFinished, which runs after both success and failure.
        showWait();

        OrderTrackParams params = new OrderTrackParams(orderId);

        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {

                DataResp<TrackData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<TrackData>>() {
                }.getType());

                // When isCorrect is false no sections are added and the screen stays empty.
                if (resp.isCorrect()) {

                    addData(resp.data);
                }
            }

        });
    }

}
