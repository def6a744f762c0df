/*
 * Dialog that describes one coupon and then sends the user where it can be used. It shows whether
 * the coupon stacks, which goods it covers, and its threshold and discount. newInstance fetches
 * the coupon's details first and builds and shows the dialog only on a zero error code, passing
 * the id and data through setData. On creation the layout's views and click handlers are injected,
 * initView fills the three text views from the TicketUseInfo, and the window is stretched
 * full-screen with a transparent background.
 */
package com.calnotro.facai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.GoodListActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.TicketUseInfo;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.TicketDetailParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SpanUtils2;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TicketDetailDialog extends DialogFragment {
    private Context ctx;
    private int id;
    /**
     * Fetched data. A null value leaves the texts as laid out and makes the use button open the
     * main screen.
     */
    private TicketUseInfo info;

    @ViewInject(R.id.tv_userange)
    private TextView tv_userange;
    @ViewInject(R.id.tv_usecase)
    private TextView tv_usecase;
    @ViewInject(R.id.tv_reduce)
    private TextView tv_reduce;

    /**
     * Dismisses first, then routes the user. coupon_type 0 or missing data opens MainActivity at
     * index 1; any other type opens the goods list filtered by this coupon id.
     */
    @Event(R.id.use)
    private void use(View v) {
        dismiss();
        if (info == null || info.coupon_type == 0) {
            MainActivity.toThis(ctx, 1);
        } else {
            GoodListActivity.toTicket(ctx, "纺券可用商品", id);
        }
    }

    @Event(R.id.close)
    private void close(View v) {
        dismiss();
    }

    /**
     * Returns nothing. The dialog appears only after the request succeeds with error 0; otherwise
     * only the wait indicator is cleared. ctx must be a BaseActivity.
     */
    public static void newInstance(final Context ctx, int id) {
        TicketDetailParams params = new TicketDetailParams(id);
        ((BaseActivity) ctx).showWait();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String returnData) {
                DataResp<TicketUseInfo> resp = JsonUtils.fromJson(returnData, new TypeToken<DataResp<TicketUseInfo>>() {
                }.getType());
                // Any nonzero error code shows nothing.
                if (resp.error == 0) {
                    TicketDetailDialog dialog = new TicketDetailDialog();
                    dialog.setData(id, resp.data);
                    dialog.show(((BaseActivity) ctx).getSupportFragmentManager(), "TicketDetailDialog");
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ctx = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so no title bar is added.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ticketdetail, container);
        // Binds the @ViewInject fields and @Event methods. initView below depends on these fields
        // being filled.
        x.view().inject(this, view);

        initView();

        // Full-size transparent window, so the dialog spans the screen and only the layout's own
        // drawing is visible.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    private void initView() {
        if(info==null){
            return;
        }
        //纺券使用说明
        String s0 = (info.is_repeat == 0 ? "不能" : "可") + "与其他优惠券叠加使用";
        // Types 1 and 5 are limited ranges. Every other value, including 0, reads as store-wide.
        int type = info.coupon_type;
        String s1;
        if (type == 1) {
            s1 = s0 + "\n使用范围：部分限定商品";
        } else if (type == 5) {
            s1 = s0 + "\n使用范围：部分分类商品";
        } else {
            s1 = s0 + "\n使用范围：全场商品";
        }
        tv_userange.setText(s1);
        //纺券使用案例
        String s2;
        // When both a count and an amount condition are present, the case line holds the
        // thresholds and the reduction goes on its own line.
        if (info.if_number > 0 && info.if_amount >= 0.01) {
            //满件减
            s2 = String.format("满%d件,且金额大于%.0f元", info.if_number, info.if_amount);
            SpannableStringBuilder sb2 = new SpannableStringBuilder(s2);
            SpanUtils2.setForegroundColor(sb2, Color.YELLOW, 1, s2.indexOf("件"));
            SpanUtils2.setForegroundColor(sb2, Color.YELLOW, s2.indexOf("大于") + 2, s2.length() - 1);

            tv_usecase.setText(sb2);
            //减
            SpannableStringBuilder sb = null;
            // A per-item reduction (ada) takes precedence over the total reduction (tda).
            if (info.ada >= 0.01) {
                //减
                String s = String.format("每件立减%.0f元", info.ada);
                sb = new SpannableStringBuilder(s);
                // The offsets skip the fixed prefix and the trailing unit character, so only the
                // number is colored and enlarged.
                SpanUtils2.setForegroundColor(sb, Color.YELLOW, "每件立减".length(), sb.length() - 1);
                SpanUtils2.setAbsoluteSize(sb, 18, "每件立减".length(), sb.length() - 1);
            } else {
                String s = String.format("立减%.0f元", info.tda);
                sb = new SpannableStringBuilder(s);
                SpanUtils2.setForegroundColor(sb, Color.YELLOW, "立减".length(), sb.length() - 1);
                SpanUtils2.setAbsoluteSize(sb, 18, "立减".length(), sb.length() - 1);
            }
            tv_reduce.setText(sb);
        } else {
            //满减
            tv_reduce.setText("");
            // With a single condition, a per-item discount pairs with a count threshold; otherwise
            // an amount threshold pairs with a total reduction.
            if (info.ada >= 0.01) {
                //满件减
                s2 = String.format("满%d件,每件立减%.0f元", info.if_number, info.ada);
            } else {
                s2 = String.format("满%.0f元,立减%.0f元", info.if_amount, info.tda);
            }
            SpannableStringBuilder sb = new SpannableStringBuilder(s2);
            // For "满2件,每件立减5元" the spans run from 1 to 2 and from 8 to 9. For "满100元,立减20元" they
            // run from 1 to 4 and from 8 to 10.
            SpanUtils2.setForegroundColor(sb, Color.YELLOW, "满".length(), s2.indexOf(",") - 1);
            SpanUtils2.setForegroundColor(sb, Color.YELLOW, s2.indexOf("立减") + 2, s2.length() - 1);
            SpanUtils2.setAbsoluteSize(sb, 18, s2.indexOf("立减") + 2, s2.length() - 1);
            tv_usecase.setText(sb);
        }
    }

    /**
     * Called by newInstance before show, so initView sees the data when the view is created.
     */
    public void setData(int id, TicketUseInfo info) {
        this.id = id;
        this.info = info;
    }
}
