/*
 * Shows the user's points and a sign-in calendar for the current month. onCreate sizes the date
 * line and calendar from the screen width and calls sign(false). sign fetches the sign-in info,
 * fills the totals, rules and button, and calls loadData once the request finishes. loadData
 * fetches the first 40 point records, and onReday turns them into one entry per day of the month
 * for the SignView. A tap on the button while the server reports IsSign false calls sign(true),
 * which runs the same path and also toasts the streak.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.PointItem;
import com.calnotro.facai.bean.QueryPointData;
import com.calnotro.facai.bean.SignInfo;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetPointParams;
import com.calnotro.facai.http.GetSignInfoParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.SignView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的纺币
 */
@ContentView(R.layout.activity_mypoint)
public class MyPointActivity extends BaseActivity {

    @ViewInject(R.id.tv_pointnum)
    private TextView tv_pointnum;//当前纺币数
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;//规则tip
    @ViewInject(R.id.iv_tosign)
    private ImageView iv_tosign;//马上签到
    @ViewInject(R.id.tv_today)
    private TextView tv_today;
    @ViewInject(R.id.sign)
    private SignView sign;

    private void loadData() {
        showWait();
        GetPointParams params = new GetPointParams(1, 40, 1);//只取第一页，40条即可
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                @SuppressWarnings("unchecked")
                DataResp<QueryPointData> resp = JsonUtils.fromJson(s, new TypeToken<DataResp<QueryPointData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    onReday(resp.data.PageData.items);
                }
            }
        });
    }

    /**
     * Builds one SignEntity per day of the current month from the point records, taking today from
     * the device clock.
     */
    private void onReday(List<PointItem> items) {
        Calendar c = Calendar.getInstance();
        int thisYear = c.get(Calendar.YEAR);
        int thisMonth = c.get(Calendar.MONTH);
        int today = c.get(Calendar.DATE);
        int thisMonthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        SparseIntArray signMap = new SparseIntArray();
        for (PointItem item : items) {
            // Only records with SourceType 1 count toward the calendar. OpDateTime is parsed as
            // seconds and multiplied by 1000 for Date.
            if (item.SourceType != 1) continue;
            Date sign_date = new Date(Long.parseLong(item.OpDateTime) * 1000);
            // Date.getYear counts from 1900. The loop stops at the first counted record outside
            // this month, so only records before it in the list are mapped. A later record for the
            // same day overwrites an earlier one.
            if (sign_date.getYear() + 1900 != thisYear || sign_date.getMonth() != thisMonth) break;
            signMap.put(sign_date.getDate(), item.ChangeValue);
        }
        List<SignView.SignEntity> signList = new ArrayList<>();
        // Index i is day i + 1. Example: on the 15th of a 30-day month, i 0 to 13 (days 1 to 14)
        // are past, i 14 is today and i 15 to 29 get type 3.
        for (int i = 0; i < thisMonthDays; i++) {
            if (i > today - 1) {
                //今天之后的日期
                signList.add(new SignView.SignEntity(3, 0));
            } else if (i == today - 1) {
                //当天
                signList.add(new SignView.SignEntity(4, 0));
            } else {
                // SparseIntArray.get returns 0 for a day with no record, so unrecorded days and
                // records with a non-positive value both become type 2.
                if (signMap.get(i + 1) > 0) {
                    signList.add(new SignView.SignEntity(1, signMap.get(i + 1)));
                } else {
                    signList.add(new SignView.SignEntity(2, 0));
                }
            }
        }
        sign.setData(signList);
    }

    //签到 isHandle==true为手动签到
    private void sign(final boolean isHandle) {
        showWait();
        GetSignInfoParams params = new GetSignInfoParams(isHandle);
        // The calendar is reloaded in onFinished, after success or failure, so every sign request
        // is followed by a reload.
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
                //更新签到日历
                loadData();
            }

            @Override
            public void onSuccess(String s) {
                @SuppressWarnings("unchecked")
                DataResp<SignInfo> resp = JsonUtils.fromJson(s, new TypeToken<DataResp<SignInfo>>() {
                }.getType());
                if (resp.isCorrect() && resp.data != null) {
                    // The number starts at index 5, after the five-character prefix, and ends
                    // before the two-character suffix. For a total of 120 the string has 10
                    // characters, and the colour and size spans run from 5 to 8, the digits.
                    SpannableStringBuilder builder = new SpannableStringBuilder("累计签到：" + resp.data.SignTotalPoint + "纺币");
                    SpanUtils2.setForegroundColor(builder, Color.parseColor("#ffe50a"), 5, builder.length() - 2);
                    SpanUtils2.setAbsoluteSize(builder, 15, 5, builder.length() - 2);
                    SpannableStringBuilder builder2 = new SpannableStringBuilder("当前可用：" + resp.data.Point + "纺币");
                    SpanUtils2.setForegroundColor(builder2, Color.parseColor("#ffe50a"), 5, builder2.length() - 2);
                    SpanUtils2.setAbsoluteSize(builder2, 15, 5, builder2.length() - 2);
                    // builder2 is appended as a Spanned, so its own spans stay on its number after
                    // the separator.
                    tv_pointnum.setText(builder.append(" | ").append(builder2));

                    //规则
                    if (resp.data.SignRule != null && resp.data.SignRule.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < resp.data.SignRule.size(); i++) {
                            // Each rule becomes a numbered line such as 1、text. The size check
                            // above makes sure there is a trailing newline for deleteCharAt to
                            // remove.
                            sb.append(String.valueOf(i + 1)).append('、');
                            sb.append(resp.data.SignRule.get(i)).append('\n');
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        tv_tips.setText(sb.toString());
                    }

                    iv_tosign.setImageResource(resp.data.IsSign ? R.mipmap.ic_yiqiandao : R.mipmap.ic_qiandaotixing);
                    //已签到，不能再签了
                    if (resp.data.IsSign) {
                        // Once signed, the button loses its listener, so it can no longer send a
                        // request.
                        iv_tosign.setOnClickListener(null);
                        if (isHandle) {
                            //手动签到才弹框提示
                            Toast toast = Toast.makeText(ctx, "已连续签到" + resp.data.SingDays + "天", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        // While not signed, a tap calls sign(true), which also reloads the
                        // calendar when it finishes.
                        iv_tosign.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sign(true);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText("纺币明细", R.mipmap.ic_tip);
        tv_today.setText(FormatUtils.formatTodayChinese());

        // Sizes are scaled from a 750-unit-wide design. On a 1080 px screen the date gets a 144 px
        // top margin, and the calendar becomes 1080 by 705 px with a 36 px top margin, after
        // integer division.
        int w = ScreenUtils.getScreenWidth();

        // These casts need both views to sit directly in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_today.getLayoutParams();
        params.topMargin = 100 * w / 750;
        tv_today.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) sign.getLayoutParams();
        params.width = w;
        params.height = 490 * w / 750;
        params.topMargin = 25 * w / 750;
        sign.setLayoutParams(params);

        // The first request passes isHandle false, so no toast shows; the calendar itself comes
        // from the loadData call in its onFinished.
        sign(false);
    }

    @Override//右侧按钮-纺币明细
    public void onRightClick(View v) {
        startActivity(new Intent(ctx, PointListActivity.class));
    }

}
