/*
 * Shows a paged list of presale goods fetched over HTTP, each row with a photo, prices, a
 * countdown, a progress marker and a status label chosen by the item's GatherStatusCode. onCreate
 * builds the list and the pull-to-refresh handler, then loads page 1. Each correct, non-empty
 * response is appended to datas, which the inner adapter reads directly, and then calls start.
 * start arms one CountDownTimer that redraws every row each second so the countdowns move, and
 * reloads page 1 once the nearest start or end time passes. The timer field is shared state: start
 * and onDestroy both cancel it through stop before replacing it or leaving.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.B2FGoodListResp;
import com.calnotro.facai.bean.B2FGoodListResp.B2FGoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.B2FGoodListParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_b2f_goodlist)
public class B2FGoodListActivity extends BaseActivity {

    @ViewInject(R.id.ptr_b2fgood)
    private PtrClassicFrameLayout ptr_b2fgood;

    @ViewInject(R.id.rv_b2fgood)
    private RecyclerView rv_b2fgood;

    @ViewInject(R.id.tv_goodnum)
    private TextView tv_goodnum;

    /**
     * Header/footer wrapper around B2FGoodAdapter; change notifications are sent to this wrapper,
     * not to the inner adapter.
     */
    private RecyclerAdapterWithHF adapter;

    /**
     * Backing list handed to B2FGoodAdapter's constructor, so after a notify the rows shown are
     * this list's contents; it is only cleared and appended to, never replaced.
     */
    private ArrayList<B2FGoodItem> datas;

    /**
     * Page number sent with each request; it is reset to 1 before every reload and never advanced
     * in this class.
     */
    private int page = 1;

    @ViewInject(R.id.ll_b2f_none)
    private LinearLayout ll_b2f_none;

    /**
     * The single countdown driving the per-second redraw; null when stop has cancelled it or none
     * was started.
     */
    private CountDownTimer timer;

    /**
     * Must run before loadData, since the load callback writes into datas and notifies adapter.
     */
    private void initView(){
        datas = new ArrayList<>();
        B2FGoodAdapter adapter_ = new B2FGoodAdapter();
        adapter = new RecyclerAdapterWithHF(adapter_);
        LinearLayoutManager manager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        rv_b2fgood.setLayoutManager(manager);
        rv_b2fgood.setAdapter(adapter);

        // Pulling down restarts from page 1, and the current rows are cleared once the response
        // arrives.
        ptr_b2fgood.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadData(true);
            }
        });
        ptr_b2fgood.setLoadMoreEnable(false);
    }

    /**
     * Requests the current page. With needclear true, the old rows are dropped only after a
     * correct response arrives, so a failed refresh keeps what is on screen.
     */
    private void loadData(boolean needclear){
        B2FGoodListParams params = new B2FGoodListParams(page);

        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                // onFinished runs after success or error, so the wait dialog and the refresh
                // header are closed in both cases.
                hideWait();
                ptr_b2fgood.refreshComplete();
            }

            @Override
            public void onSuccess(String result) {
                // Skip the response if the screen was closed while the request was in flight, so
                // no views of a destroyed activity are touched.
                if (isDestroyed()) return;
                B2FGoodListResp resp = JsonUtils.fromJson(result,B2FGoodListResp.class);
                // A response that is not correct leaves the list, the count text and the empty
                // view unchanged.
                if(resp.isCorrect()){
                    if(needclear){
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if(resp.Items!=null && resp.Items.size()>0){
                        tv_goodnum.setText("共有"+resp.TotalNum+"件商品");
                        datas.addAll(resp.Items);
                        adapter.notifyDataSetChanged();
                        // Re-arm the timer for the new rows, then report whether more remain: with
                        // TotalNum 25 and 10 rows held, 10 < 25 gives true.
                        start();
                        setHasMore(datas.size() < resp.TotalNum);

                        ll_b2f_none.setVisibility(View.GONE);
                    }else{
                        // An empty page shows the empty view and leaves tv_goodnum with its
                        // previous text; after a clearing reload the list is already empty here.
                        ll_b2f_none.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Starts this screen, passing id as an extra under the key "id".
     */
    public static void toThis(Context ctx, String id){
        Intent intent = new Intent(ctx, B2FGoodListActivity.class);
        intent.putExtra("id", id);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("预售区");
        setRightImage(R.drawable.ic_header_b2f);
        initView();
        // The first load appends without clearing, since datas is still empty.
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        // Cancel the timer first so a pending onFinish cannot start a reload after the activity is
        // gone.
        stop();
        super.onDestroy();
    }

    @Event(R.id.btn_b2f_tofind)
    private void toFind(View v){
        MainActivity.toThis(ctx, 2);
    }

    @Override
    public void onRightClick(View v) {
        // The header's right image closes this screen.
        finish();
    }

    /**
     * Binds one B2FGoodItem per row; because it is built over datas, it shares that list with the
     * activity.
     */
    public class B2FGoodAdapter extends BaseQuickAdapter<B2FGoodItem,BaseViewHolder>{

        public B2FGoodAdapter() {
            super(R.layout.item_b2f_good, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, final B2FGoodItem item) {
            RelativeLayout rl_goodphoto = helper.getView(R.id.rl_goodphoto);
            int width = ScreenUtils.getScreenWidth();
            // The photo area is a square as wide as the screen.
            rl_goodphoto.setLayoutParams(new LinearLayout.LayoutParams(width, width));

            //商品图
            ImageView iv_goodphoto = helper.getView(R.id.iv_goodphoto);
            ImageLoader.loadImageWithPlaceholder(ctx, iv_goodphoto, item.ImgUrl,R.drawable.b2f_good_placeholder,R.drawable.b2f_good_placeholder);

            helper.setText(R.id.tv_goodname,item.Name);

            //蒙版
            LinearLayout layout_recom = helper.getView(R.id.layout_recom);
            // The mask bar height keeps a 99:710 ratio to screen width; for 1080 px, 1080*99/710 =
            // 106920/710, truncated to 150 px.
            layout_recom.setLayoutParams(new LinearLayout.LayoutParams(width, width*99/710));

            //价格
            SpanUtils builder = new SpanUtils();
            // Wholesale users see Price large and bold, with LsPrice struck through on the next
            // line; others see only LsPrice, large and bold. When canSeePrice is false, the
            // hidden-price text replaces the built span.
            if(App.isWholesaleUser()){
                builder.append(FormatUtils.formatYuan(item.Price)).setFontSize(18,true).setBold()
                        .append("\n")
                        .append(FormatUtils.formatYuan(item.LsPrice)).setStrikethrough();
            }else {
                builder.append(FormatUtils.formatYuan(item.LsPrice)).setFontSize(18,true).setBold();
            }

            helper.setText(R.id.tv_item_price,App.canSeePrice()?builder.create():App.getPriceHiddenText());

            helper.setText(R.id.tv_b2f_factory_price,"出厂价："+FormatUtils.formatYuan(item.SalePrice));
            double dj = item.DepositAmount;
            helper.setText(R.id.tv_dingjin,"定金："+FormatUtils.formatYuan(dj));

            SpanUtils us = new SpanUtils();
            // Code 0 counts down to StartTime, and every other code counts down to EndTime. Both
            // are compared in seconds against the current time divided by 1000.
            us.append(item.GatherStatusCode == 0 ? "距离开始还剩：\n" :"距离结束还剩：\n");

            long endtime = item.GatherStatusCode == 0 ? item.StartTime : item.EndTime;
            long nowtime = System.currentTimeMillis() / 1000L;
            // Seconds left, narrowed to int; zero or negative falls through to the all-zero
            // display.
            int surplus = (int) (endtime - nowtime);

            if(surplus > 0){
                // The three fields are surplus/3600, (surplus%3600)/60 and surplus%60: for surplus
                // 3725 this gives day 1, hour 2, min 5.
                int day = surplus / (60*60);
                int hour = ((surplus % (60*60))/60);
                int min = surplus % (60);

                us.append(FormatUtils.padWithSpaces(day)).setForegroundColor(Color.WHITE).setBackgroundColor(ColorUtils.getColor(R.color.c_b2f_countdown_bg))
                        .append(" : ")
                        .append(FormatUtils.padWithSpaces(hour)).setForegroundColor(Color.WHITE).setBackgroundColor(ColorUtils.getColor(R.color.c_b2f_countdown_bg))
                        .append(" : ")
                        .append(FormatUtils.padWithSpaces(min)).setForegroundColor(Color.WHITE).setBackgroundColor(ColorUtils.getColor(R.color.c_b2f_countdown_bg));
            }else{
                us.append(FormatUtils.padWithSpaces(0)).setForegroundColor(Color.WHITE).setBackgroundColor(ColorUtils.getColor(R.color.c_b2f_countdown_bg))
                        .append(" : ")
                        .append(FormatUtils.padWithSpaces(0)).setForegroundColor(Color.WHITE).setBackgroundColor(ColorUtils.getColor(R.color.c_b2f_countdown_bg))
                        .append(" : ")
                        .append(FormatUtils.padWithSpaces(0)).setForegroundColor(Color.WHITE).setBackgroundColor(ColorUtils.getColor(R.color.c_b2f_countdown_bg));
            }
            helper.setText(R.id.tv_b2f_countdown,us.create());

            View op = helper.getView(R.id.view_per);
            TextView tv_per = helper.getView(R.id.tv_per);
            tv_per.setText((int)item.Percent+"%");
            // The bar length is the screen width less 66 dp, and Percent is capped at 100 so the
            // marker stays within it. At 3 px per dp on a 1080 px screen the bar is 882 px;
            // Percent 50 gives textleft 441, view_per's margin 69 + 441 = 510, and tv_per's margin
            // 441.
            int progressWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(66);
            double tempProgress = item.Percent;
            if(tempProgress > 100){
                tempProgress = 100;
            }

            RelativeLayout.LayoutParams textpp = (RelativeLayout.LayoutParams) op.getLayoutParams();
            double textleft = progressWidth * tempProgress / 100d;
            textpp.leftMargin = (int) (ScreenUtils.dp2px(23) + textleft);
            op.setLayoutParams(textpp);

            RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) tv_per.getLayoutParams();
            pp.leftMargin = (int) (textleft);
            tv_per.setLayoutParams(pp);

            helper.setText(R.id.tv_b2f_gathered,String.format("已聚%d件",item.GatheredQty));
            helper.setText(R.id.tv_b2f_viewnum,String.format("浏览%d人",item.ViewNum));

            // For codes 0 to 4, exactly one of these five status views is shown; any other code
            // hides all five.
            helper.setVisible(R.id.tv_b2f_status2,item.GatherStatusCode==2);
            helper.setVisible(R.id.tv_mendian,item.GatherStatusCode==4);
            helper.setVisible(R.id.tv_b2f_status3,item.GatherStatusCode==3);
            helper.setVisible(R.id.tv_b2f_status1,item.GatherStatusCode==1);
            helper.setVisible(R.id.tv_b2f_status0,item.GatherStatusCode==0);

            // A code-1 item already at or past 100 percent shows the status-2 view instead of the
            // status-1 view.
            if(item.GatherStatusCode == 1 && item.Percent >= 100){
                helper.setVisible(R.id.tv_b2f_status1,false);
                helper.setVisible(R.id.tv_b2f_status2,true);
            }

            TextView tv_todo = helper.getView(R.id.tv_b2f_todo);

            // Codes 0 and 1 leave the button enabled, while 2, 3 and 4 disable it; any other code
            // changes neither the text nor the enabled state.
            if(item.GatherStatusCode == 0){
                tv_todo.setText("即将开始");
                tv_todo.setEnabled(true);
            }else if(item.GatherStatusCode == 1){
                tv_todo.setText("去聚单 >");
                tv_todo.setEnabled(true);
            }else if(item.GatherStatusCode == 3||item.GatherStatusCode==4||item.GatherStatusCode==2){
                tv_todo.setText("已结束");
                tv_todo.setEnabled(false);
            }

            // Tapping anywhere on the row opens the detail screen for this item's B2fNo.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    B2FGoodDetailActivity.toThis(ctx,item.B2fNo);
                }
            });
        }
    }

    /**
     * Cancels any running timer, then finds the smallest positive time left until the next start
     * or end among all rows. With one row 30 s before its start and another 90 s before its end,
     * shortsurplus is 30 and the timer runs 31 s. Rows whose start and end have both passed add
     * nothing; if no row is left, no timer starts.
     */
    public void start(){
        stop();

        long nowtime = System.currentTimeMillis() / 1000L;
        int shortsurplus = 0;
        for (B2FGoodItem item:datas) {
            int surplus = 0;
            // A row not yet started counts to StartTime; a started one counts to EndTime.
            if(nowtime < item.StartTime){
                surplus = (int) (item.StartTime - nowtime);
            }else if(nowtime < item.EndTime){
                surplus = (int) (item.EndTime - nowtime);
            }

            if(surplus > 0){
                // Zero means nothing has been found yet, so the first positive value is always
                // taken.
                if(shortsurplus == 0 || surplus < shortsurplus){
                    shortsurplus = surplus;
                }
            }
        }

        if(shortsurplus > 0){
            // The duration is one second past the nearest deadline, so onFinish fires after that
            // deadline has passed. Each tick redraws every row so the countdown text moves. On
            // finish, page 1 is reloaded with clearing, and that reload re-arms the timer if it
            // returns rows.
            timer = new CountDownTimer(++shortsurplus * 1000L, 1000) {
                @Override
                public void onFinish() {
                    page = 1;
                    loadData(true);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    adapter.notifyDataSetChanged();
                }
            };

            timer.start();
        }
    }

    /**
     * Does nothing when no timer is running; otherwise it cancels the timer and clears the field.
     */
    public void stop(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
