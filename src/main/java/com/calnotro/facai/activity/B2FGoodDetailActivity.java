/*
 * Shows a group-buy product detail screen. It reads an int number from the launching intent,
 * fetches the detail over HTTP, and fills the banner, price lines, countdown, progress bar, HTML
 * detail, property list and join button from one response. The first image's aspect ratio sets the
 * scroll height at which the title bar turns from transparent to solid. A CountDownTimer counts
 * down to the start or end time and reloads everything when it finishes. The collect toggle relies
 * on goodId and isFav, which a successful load sets.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.B2FGoodDetailResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.KeystrValuestr;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.B2FGoodDetailParams;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.StatusBarUtils;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.BuyB2FView;
import com.calnotro.facai.widget.ObservableScrollView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import event.CartRefreshEvent2;

/*
 * B2F商品详情
 */
@ContentView(R.layout.activity_b2fgooddetail)
public class B2FGoodDetailActivity extends BaseActivity {

    @ViewInject(R.id.sv_good)
    private ObservableScrollView sv_good;
    @ViewInject(R.id.banner)
    private BannerLayout banner;

    @ViewInject(R.id.tv_goodname)
    private TextView tv_goodname;
    @ViewInject(R.id.tv_oldprice)
    private TextView tv_oldprice;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_salenum)
    private TextView tv_salenum;
    @ViewInject(R.id.tv_salepeople)
    private TextView tv_salepeople;
    @ViewInject(R.id.tv_saleprice)
    private TextView tv_saleprice;

    @ViewInject(R.id.tv_h)
    private TextView tv_h;
    @ViewInject(R.id.tv_m)
    private TextView tv_m;

    @ViewInject(R.id.view_progress_grey)
    private View view_progress_grey;
    @ViewInject(R.id.tv_progress)
    private TextView tv_progress;

    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.view_div)
    private View view_div;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.bt_find)
    private Button bt_find;

    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;
    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;

    @ViewInject(R.id.bt_addtocar)
    private Button bt_addtocar;
    @ViewInject(R.id.cart_number_black)
    private TextView cart_number_black;
    @ViewInject(R.id.web_detail)
    private WebView web_detail;
    @ViewInject(R.id.properlist)
    private ListView properlist;

    /**
     * Goods id taken from the first SKU of the last load. It stays 0 until a response carries
     * SKUs, and toCollect ignores clicks while it is 0 or less.
     */
    private int goodId;
    /**
     * Mirrors the server's collection flag after a load. A collect click flips it only when the
     * server answers correctly, so a failed request leaves the icon as it was.
     */
    private boolean isFav;

    /**
     * Holds at most one running countdown, because start() cancels the previous timer before
     * creating a new one.
     */
    private CountDownTimer timer;
    /**
     * Set in onDestroy so that a load response arriving late returns before it touches any views.
     */
    private boolean destroyed;

    /**
     * Image URLs from the last load. The banner and the full-screen photo pager share this list,
     * and it stays null until a response contains images.
     */
    private ArrayList<String> urls;

    /**
     * Switches the title bar between a transparent look over the banner and a solid light look
     * once the scroll offset reaches the banner height.
     */
    private class ImgScroll implements ObservableScrollView.ScrollViewListener {
        private int height;

        public ImgScroll(int height) {
            this.height = height;
        }

        @Override
        public void onScrollChanged(int x, int y, int oldx, int oldy) {
            // The switch happens when the banner has scrolled fully out of view. With a height of
            // 810, y = 809 keeps the transparent bar and y = 810 makes it solid.
            if (y >= height) {
                tv_title.setVisibility(View.VISIBLE);
                view_div.setVisibility(View.VISIBLE);
                rl_title.setBackgroundColor(Color.parseColor("#f7f8f9"));
                statusBar.setBackgroundColor(Color.parseColor("#f7f8f9"));
                bt_find.setBackgroundColor(Color.TRANSPARENT);
                bt_find.setTextColor(Color.parseColor("#333333"));
                ib_back.setImageResource(R.drawable.ic_back_dark);

            } else {
                tv_title.setVisibility(View.GONE);
                view_div.setVisibility(View.GONE);
                rl_title.setBackgroundColor(Color.TRANSPARENT);
                statusBar.setBackgroundColor(Color.TRANSPARENT);
                bt_find.setBackgroundResource((R.drawable.button_rounded));
                bt_find.setTextColor(Color.WHITE);
                ib_back.setImageResource(R.drawable.ic_back_light);
            }

        }

    }

    private void initView() {

        StatusBarUtils.setTransparent(this);
        // Sizes the placeholder view to the real status bar height so the title bar sits below the
        // status bar, which setTransparent made see-through.
        statusBar.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(ctx);
        statusBar.setVisibility(View.VISIBLE);

        //banner高宽比为3:4
        banner.getLayoutParams().height = DensityUtil.getScreenWidth() * 3 / 4;
        banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the full-screen pager at the clicked banner position, using the same URL
                // list the banner shows.
                PhotoPageActivity.toThis(ctx, urls, position);
            }
        });

    }

    private void loadData() {
        // A missing extra yields 0, and that value is still sent in the request.
        final int b2fNo = getIntent().getIntExtra("B2fNo", 0);
        showWait();
        x.http().get(new B2FGoodDetailParams(b2fNo), new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String json) {
                if (destroyed) return;
                final B2FGoodDetailResp resp = JsonUtils.fromJson(json, B2FGoodDetailResp.class);
                // When the response is not correct, the screen closes itself in the else branch
                // instead of showing partial data.
                if (resp.isCorrect()) {
                    if (resp.Item.ImgUrl != null && resp.Item.ImgUrl.size() > 0) {
                        urls = resp.Item.ImgUrl;
                        // The first bitmap is loaded only to measure its aspect ratio. The banner
                        // receives its URLs only if this load succeeds; on failure it keeps the
                        // 3:4 height from initView and shows the default background.
                        ImageLoader.loadBitmap(ctx, urls.get(0), new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                //加载失败时使用默认高度
                                final int imgHeight = DensityUtil.getScreenWidth() * 3 / 4;
                                banner.setBackgroundResource(R.drawable.default_big);
                                sv_good.setScrollViewListener(new ImgScroll(imgHeight));
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The banner height follows the first image's ratio. For example,
                                // a 1080 px screen and an 800×600 image give 1080 × 600 / 800 =
                                // 810 px. The integer math truncates.
                                final int imgHeight = DensityUtil.getScreenWidth() * resource.getHeight() / resource.getWidth();
                                banner.getLayoutParams().height = imgHeight;
                                banner.setViewUrls(urls);
                                sv_good.setScrollViewListener(new ImgScroll(imgHeight));
                            }
                        });
                    }

                    tv_goodname.setText(resp.Item.Name);
                    tv_saleprice.setText("出厂价：" + FormatUtils.formatDecimal(resp.Item.SalePrice));
                    SpanUtils spanUtils = new SpanUtils();
                    // This line shows the retail price with a strikethrough. It is hidden for
                    // non-wholesale users because their main price line already shows the retail
                    // price.
                    spanUtils.with(tv_oldprice).append("零售价 ").append(FormatUtils.formatYuan(resp.Item.LsPrice)+"/"+resp.Item.UnitName).setStrikethrough().create();
                    SpanUtils spanUtils2 = new SpanUtils();
                    // Wholesale users see the group price as the main figure; everyone else sees
                    // the retail price. Both lines end with the deposit per unit.
                    if (App.isWholesaleUser()) {
                        spanUtils2.append("聚单价 ").append(FormatUtils.formatYuan(resp.Item.Price)).setBold().append("/"+resp.Item.UnitName);
                    } else {
                        spanUtils2.append("零售价 ").append(FormatUtils.formatYuan(resp.Item.LsPrice)).setBold().append("/"+resp.Item.UnitName);
                        tv_oldprice.setVisibility(View.GONE);
                    }
                    spanUtils2.append("    定金 ").append(FormatUtils.formatYuan(resp.Item.DepositAmount)).setBold().append("/"+resp.Item.UnitName);
                    // When prices are hidden, the whole line is replaced by App's text, and the
                    // deposit disappears with it.
                    tv_price.setText(App.canSeePrice() ? spanUtils2.create() : App.getPriceHiddenText());
                    tv_salenum.setText(String.valueOf(resp.Item.GatheredQty));
                    tv_salepeople.setText(String.valueOf(resp.Item.ViewNum));

                    //计时器
                    int cTime = 0;
                    long nowTime = System.currentTimeMillis() / 1000;
                    // Picks the countdown target in epoch seconds. Before the start it counts to
                    // the start time, during the event it counts to the end time, and after the
                    // end cTime stays 0, so no timer runs. For example, with now = 1000 and
                    // StartTime = 1600, the timer runs for 600 s.
                    if (nowTime < resp.Item.StartTime) cTime = (int) (resp.Item.StartTime - nowTime);
                    else if (nowTime < resp.Item.EndTime) cTime = (int) (resp.Item.EndTime - nowTime);
                    start(cTime);

                    //进度条
                    tv_progress.setText((int) resp.Item.Percent + "%");
                    if (resp.Item.Percent >= 100) {
                        tv_progress.setTextColor(Color.WHITE);
                        tv_progress.setEnabled(true);
                    }
                    // The track width is the screen width minus 66 dp, and the fill is capped at
                    // 100%. For example, with px = 900 and Percent = 40, temp = 360. The grey
                    // overlay then starts 23 dp + 360 px from the left, and the label shifts 360
                    // px.
                    int px = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(66.0F);
                    double percent = resp.Item.Percent > 100 ? 100 : resp.Item.Percent;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_progress_grey.getLayoutParams();
                    double temp = (percent * px) / 100;
                    params.leftMargin = (int) (ScreenUtils.dp2px(23.0F) + temp);
                    view_progress_grey.setLayoutParams(params);
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) tv_progress.getLayoutParams();
                    params1.leftMargin = (int) temp;
                    tv_progress.setLayoutParams(params1);

                    if (resp.SkuList != null && resp.SkuList.size() > 0) {
                        // GoodsId arrives as a string and is parsed here. Only the first SKU's id
                        // is used for collecting and for the buy dialog.
                        goodId = Integer.parseInt(resp.SkuList.get(0).GoodsId);
                    }
                    isFav = resp.Item.IsCollection == 1;
                    showCollect();

                    //详情
                    if (TextUtils.isEmpty(resp.Item.ImageDetail)) {
                        web_detail.setVisibility(View.GONE);
                    } else {
                        web_detail.setVisibility(View.VISIBLE);
                        // The detail HTML is rendered from the string directly, with an empty base
                        // URL.
                        web_detail.loadDataWithBaseURL("", resp.Item.ImageDetail, "text/html", "utf-8", null);
                    }

                    //属性
                    List<Map<String, String>> list = new ArrayList<>();
                    // Properties with an empty value are dropped. The list view is hidden when no
                    // rows remain.
                    for (KeystrValuestr keystrValuestr : resp.PropertieList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("key", keystrValuestr.Key);
                        map.put("value", keystrValuestr.Value);
                        if (!TextUtils.isEmpty(keystrValuestr.Value)) {
                            list.add(map);
                        }
                    }
                    if (list.size() > 0) {
                        properlist.setVisibility(View.VISIBLE);
                        SimpleAdapter simpleAdapter = new SimpleAdapter(ctx, list, R.layout.item_properlist,
                                new String[]{"key", "value"},
                                new int[]{R.id.tv_key, R.id.tv_value});
                        properlist.setAdapter(simpleAdapter);
                    }else{
                        properlist.setVisibility(View.GONE);
                    }

                    //立即参与按钮
                    switch (resp.Item.GatherStatusCode) {
                        case 0:
                            bt_addtocar.setText("即将开始");
                            bt_addtocar.setEnabled(false);
                            break;
                        case 1:
                            bt_addtocar.setText("立即参与");
                            bt_addtocar.setEnabled(true);
                            break;
                        case 2:
                        case 3:
                            bt_addtocar.setText("已结束");
                            bt_addtocar.setEnabled(false);
                            break;
                        case 4:
                            bt_addtocar.setText(resp.Item.GatherStatus);
                            bt_addtocar.setEnabled(false);
                            break;

                    }

                    // This runs after the status switch, so accounts that cannot see prices are
                    // blocked whatever the status.
                    if (!App.canSeePrice()) {
                        bt_addtocar.setText("账号未审核");
                        bt_addtocar.setEnabled(false);
                    }

                    // The listener is set on every load, but a disabled button gets no clicks. The
                    // dialog receives the SKU list and the intent's number; the image is an empty
                    // string when the response has none.
                    bt_addtocar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BuyB2FView buyB2FView = new BuyB2FView(ctx, resp.SkuList, b2fNo);
                            if (resp.Item.ImgUrl != null && resp.Item.ImgUrl.size() > 0)
                                buyB2FView.setGood(goodId, resp.Item.Name, resp.Item.ImgUrl.get(0));
                            else
                                buyB2FView.setGood(goodId, resp.Item.Name, "");
                            buyB2FView.show();
                        }
                    });
                } else {
                    finish();
                }
            }
        });
    }

    private void showCollect() {
        if (isFav) {
            tv_collect.setText("已收藏");
            iv_collect.setImageResource(R.drawable.collect_c);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.drawable.collect);
        }
    }

    /**
     * Otto subscriber. onCreate also calls it directly with a null event, so the body must not
     * read the event.
     */
    @Subscribe
    public void freshCartNum(CartRefreshEvent2 event) {
        App.showCartNum(cart_number_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView sizes the status bar and banner before loadData fills them. The cart badge is
        // shown at once, without waiting for the response.
        initView();
        freshCartNum(null);
        loadData();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, and stop() cancels the timer, so onFinish cannot
        // start another load after the screen is gone.
        destroyed = true;
        stop();
        super.onDestroy();
    }

    @Event(R.id.iv_b2f_backtop)
    private void toTop(View v) {
        //滚动到顶部
        sv_good.smoothScrollTo(0, 0);
    }

    public static void toThis(final Context ctx, int b2fNo) {
        Intent intent = new Intent(ctx, B2FGoodDetailActivity.class);
        intent.putExtra("B2fNo", b2fNo);
        ctx.startActivity(intent);
    }

    @Event(R.id.rl_b2f_cart)
    private void toCart(View view) {
        MainActivity.toThis(ctx, 3);
    }

    @Event(R.id.rl_b2f_collect)
    private void toCollect(View v) {
        // Ignores clicks until a load has supplied a positive goods id.
        if (goodId <= 0) return;
        showWait();
        // The current isFav state is sent with the request. The local state flips only after a
        // correct response.
        CollectParams params = new CollectParams(goodId, isFav);
        x.http().get(params, new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String json) {
                CommonResp resp = JsonUtils.fromJson(json, CommonResp.class);
                if (resp.isCorrect()) {
                    isFav = !isFav;
                    showCollect();
                }
            }
        });
    }

    /*
     * 倒计时计算
     */
    public void start(final int cTime) {
        // Cancels any earlier timer first, so a reload triggered by onFinish never runs two
        // countdowns at once.
        stop();
        if (cTime > 0) {
            // Runs for cTime + 1 seconds, ticking every second. For cTime = 600, the first tick
            // sees about 601000 ms, which shows 0 h 10 m.
            timer = new CountDownTimer((cTime + 1) * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    showTime(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Reloading when the countdown ends recomputes the phase, so a finished
                    // countdown to the start becomes a countdown to the end, and the button status
                    // refreshes too.
                    loadData();
                }
            };

            timer.start();
        }
    }

    public void stop() {
        // Safe to call when no timer exists, as in onDestroy after a load that ended with cTime 0.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showTime(long millisUntilFinished) {
        // Splits the remaining time into whole hours and the leftover minutes. For example,
        // 3725000 ms gives 3725 s, so minute = 62, hour = 1 and minute2 = 2. Hours are not capped,
        // so two days show as 48.
        final int second = (int) (millisUntilFinished / 1000 % 60);
        final int minute = (int) (millisUntilFinished / 1000 / 60);
        final int hour = minute / 60;
        final int minute2 = minute % 60;

        // Guards against the countdown text views being absent before setting the hour and minute
        // text.
        if (tv_h != null && tv_m != null) {
            tv_h.setText(String.valueOf(hour));
            tv_m.setText(String.valueOf(minute2));
        }
    }
}
