/*
 * Shows one product's detail page. onCreate reads the product number and tag from the intent, sets
 * up listeners and a video player, and then starts separate HTTP requests for the detail, the
 * package deals, the recommended packages and a rotating marquee of buy requests. The detail
 * response is kept in the resp field. The buy, replenish, download and shop-price clicks read it,
 * so their listeners are installed only inside its success callback. Scrolling past the banner
 * height gives the title bar an opaque style and fades in a back-to-top button. A Handler steps
 * the marquee through numbered messages, and a CountDownTimer shows the activity countdown and
 * reloads the detail when it runs out.
 */
package com.calnotro.facai.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.PathUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.GoodPackAdapter;
import com.calnotro.facai.adapter.RecommendGoodAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DetailGoodResp;
import com.calnotro.facai.bean.FdbGoodShare;
import com.calnotro.facai.bean.KeystrValuestr;
import com.calnotro.facai.bean.MarqueeResp;
import com.calnotro.facai.bean.PackListResp;
import com.calnotro.facai.bean.PackageItem;
import com.calnotro.facai.bean.PackageSku;
import com.calnotro.facai.bean.RecommendGoodResp;
import com.calnotro.facai.bean.RecommendPackResp;
import com.calnotro.facai.bean.WeiShopInfoResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbStoreShareParams;
import com.calnotro.facai.http.GetGoodDetailParams;
import com.calnotro.facai.http.MarqueeParams;
import com.calnotro.facai.http.PackageListParams;
import com.calnotro.facai.http.RecommGoodParams;
import com.calnotro.facai.http.RecommPackageParams;
import com.calnotro.facai.http.WeishopInfoParams;
import com.calnotro.facai.utils.ClipboardUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.StatusBarUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.AddCartAnimation;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.BuyView;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.widget.FdbWxShareView;
import com.calnotro.facai.widget.ObservableScrollView;
import com.calnotro.facai.widget.ReplenishView;
import com.calnotro.facai.widget.RoundedBackgroundSpan;
import com.calnotro.facai.widget.SetStorePriceDialog;
import com.squareup.otto.Subscribe;

import config.ApiConfig;
import event.CartRefreshEvent2;
import event.UserChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_good_detail)
public class GoodDetailActivity extends BaseActivity {

    @ViewInject(R.id.div_detail)
    private View div_detail;
    @ViewInject(R.id.banner)
    private BannerLayout banner;//图片轮播
    @ViewInject(R.id.iv_tag)
    private ImageView iv_tag;//标签图
    @ViewInject(R.id.backtop)
    private ImageView backtop;//返回顶部
    @ViewInject(R.id.ll_package)
    private LinearLayout ll_package;
    @ViewInject(R.id.ll_packlist)
    private LinearLayout ll_packlist;
    @ViewInject(R.id.sf_video)
    private SurfaceView sf_video;
    @ViewInject(R.id.tv_packagediscount)
    private TextView tv_packagediscount;
    @ViewInject(R.id.goodname)
    private TextView goodname;//商品名称
    @ViewInject(R.id.goodprice)
    private TextView goodprice;//商品价格
    @ViewInject(R.id.properlist)
    private ListView properlist;//商品属性
    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;//收藏
    @ViewInject(R.id.web_detail)
    private WebView web_detail;//商品详情
    @ViewInject(R.id.tv_rate)
    private TextView tv_rate;//退货率
    @ViewInject(R.id.tv_gocatelist)
    private TextView tv_gocatelist;//跳转到分类
    @ViewInject(R.id.tv_hd)
    private TextView tv_hd;// 商品活动价
    @ViewInject(R.id.tv_time_name)
    private TextView tv_time_name;//活动类型
    @ViewInject(R.id.tv_time_h)
    private TextView tv_time_h;// 活动的倒计时 时
    @ViewInject(R.id.tv_time_m)
    private TextView tv_time_m;// 活动的倒计时 分
    @ViewInject(R.id.tv_time_s)
    private TextView tv_time_s;// 活动的倒计时 秒
    @ViewInject(R.id.tv_title)
    private TextView tv_title;//头部标题
    @ViewInject(R.id.tv_old)
    private TextView tv_old;// 商品原价
    @ViewInject(R.id.tv_sale)
    private TextView tv_sale;
    @ViewInject(R.id.tv_tag)
    private TextView tv_tag;
    @ViewInject(R.id.tv_vipprice)
    private TextView tv_vipprice;
    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;
    @ViewInject(R.id.bt_addtocar)
    private Button bt_addtocar;
    @ViewInject(R.id.bt_find)
    private Button bt_find;
    @ViewInject(R.id.sv_good)
    private ObservableScrollView sv_good;
    @ViewInject(R.id.gv_like)
    private GridView gv_like;
    @ViewInject(R.id.gv_pack)
    private GridView gv_pack;
    @ViewInject(R.id.gv_pack_empty)
    private LinearLayout gv_pack_empty;
    @ViewInject(R.id.rb_detail)
    private RadioButton rb_detail;
    @ViewInject(R.id.rb_like)
    private RadioButton rb_like;
    @ViewInject(R.id.rb_pack)
    private RadioButton rb_pack;
    @ViewInject(R.id.view_div)
    private View view_div;
    @ViewInject(R.id.statusBar)
    private View statusBar;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.rl_vip)
    private RelativeLayout rl_vip;
    @ViewInject(R.id.rl_banner)
    private RelativeLayout rl_banner;
    @ViewInject(R.id.rl_total)
    private RelativeLayout rl_total;
    @ViewInject(R.id.tv_goodstock)
    private TextView tv_goodstock;
    @ViewInject(R.id.tv_goodstock2)
    private TextView tv_goodstock2;
    @ViewInject(R.id.ll_timer)
    private View ll_timer;
    @ViewInject(R.id.rl_hd)
    private View rl_hd;
    @ViewInject(R.id.ll_normal)
    private View ll_normal;
    @ViewInject(R.id.tv_bh_time)
    private TextView tv_bh_time;
    @ViewInject(R.id.tv_bh)
    private TextView tv_bh;
    @ViewInject(R.id.cart_number_black)
    private TextView cart_number_black;
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.tv_video)
    private TextView tv_video;
    @ViewInject(R.id.tv_image)
    private TextView tv_image;
    @ViewInject(R.id.iv_play)
    private ImageView iv_play;
    @ViewInject(R.id.marqueeView)
    private TextView marqueeView;

    /**
     * Marquee lines from the last successful marquee load. Each line takes four one-second Handler
     * steps.
     */
    private ArrayList<String> buyList;
    /**
     * Latest detail response, null until the first load parses. It is assigned before its
     * isCorrect check, so onStop can report a response the page then finishes on. Each reload
     * replaces it, and click listeners read the current value when clicked.
     */
    private DetailGoodResp resp;

    /**
     * Active activity-price countdown, or null. stopTimer cancels and clears it before a reload
     * starts a new one.
     */
    private CountDownTimer timer;

    /**
     * Product number from the intent, 0 when the extra is absent. The detail, package, collect and
     * share requests use it.
     */
    private int sysno;
    private boolean isFav;
    private int tagId;
    /**
     * Banner image URLs from the detail. The banner, the full-screen photo pager and the batch
     * download all use this same list.
     */
    private ArrayList<String> urls;
    private AliPlayer aliyunVodPlayer;
    /**
     * Image URLs pulled out of the HTML detail, opened in the photo pager on a long press.
     */
    private ArrayList<String> detail_urls;
    /**
     * Time in whole seconds when the page became visible, paired with the stop time for the view
     * report.
     */
    private long startTime;

    /**
     * Last state the player reported, or -1 before any report. The pause, play-button and
     * tab-switch logic branch on it.
     */
    private int playState=-1;
    /**
     * Add-to-cart label as laid out, kept so a later load can restore it after it was replaced
     * with the unreviewed-account text.
     */
    private CharSequence addCartText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText("找货");
        // Missing extras fall back to 0 for both sysno and tagId.
        sysno = getIntent().getIntExtra("sysno", 0);
        tagId = getIntent().getIntExtra("tagId", 0);
        // Must run before the loads: the detail callback calls initVideo, which uses the player
        // created here, and the tab listeners must exist before results arrive.
        initView();
        // The event argument is unused, so null just draws the current cart count once at startup.
        freshCartNum(null);
        loadData();
        loadPackage();
        loadRecommendPack();
        // Message -1 starts the marquee cycle: it hides the marquee and requests the buy-request
        // list.
        handler.sendEmptyMessage(-1);
    }

    /**
     * Fills the package tab grid. With no items the adapter stays null, which is how the package
     * tab decides to show its empty placeholder instead of the grid.
     */
    private void loadRecommendPack() {
        showWait();
        x.http().get(new RecommPackageParams(sysno), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                RecommendPackResp resp = JsonUtils.fromJson(result, RecommendPackResp.class);
                if (resp.error == 0) {
                    if (resp.Items.size() > 0) {
                        gv_pack.setAdapter(new GoodPackAdapter(ctx, resp.Items));
                    }
                }
            }
        });
    }

    private void loadPackage() {
        // Requests page 1 with up to 20 packages that contain this product, passing the number as
        // a string.
        PackageListParams params = new PackageListParams(1, 20, "" + sysno);

        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                PackListResp resp = JsonUtils.fromJson(result, PackListResp.class);
                if (resp.isCorrect()) {
                    initPackageView(resp.datas);
                }
            }
        });
    }

    /**
     * A null or empty list leaves the package row untouched. Otherwise both the row and its inner
     * list open the package screen with the same list.
     */
    private void initPackageView(final ArrayList<PackageItem> packs) {
        if (packs != null && packs.size() > 0) {
            ll_package.setVisibility(View.VISIBLE);
            ll_package.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodPackageActivity.toThis(ctx, packs);
                }
            });
            ll_packlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodPackageActivity.toThis(ctx, packs);
                }
            });
            // Clears earlier rows so a second call does not stack duplicates.
            ll_packlist.removeAllViews();
            // Left padding in pixels for every row after the first: the screen width minus 300dp.
            int size =  ScreenUtils.getScreenWidth()- ScreenUtils.dp2px(300);
            // Tracks the largest package discount for the header. For example, discounts of 3.5
            // and 8 make the label show 8.
            double max = 0;
            for (int i = 0; i < packs.size(); i++) {
                PackageItem item = packs.get(i);
                if (item.package_discount_amount > max) {
                    max = item.package_discount_amount;
                }
                View view = View.inflate(ctx, R.layout.item_good_pack2, null);
                ImageView iv_good1 = view.findViewById(R.id.iv_good1);
                ImageView iv_good2 = view.findViewById(R.id.iv_good2);
                TextView tv_packname = (TextView) view.findViewById(R.id.tv_packname);
                ArrayList<PackageSku> list = item.sku_list;
                // Images are loaded only when a package has at least two SKUs. Packages with fewer
                // keep the layout's default images.
                if(list!=null&&list.size()>1) {
                    ImageLoader.loadImageWithDefaults(ctx, iv_good1, MediaFileUtils.buildSmallThumbnailUrl(item.sku_list.get(0).img));
                    ImageLoader.loadImageWithDefaults(ctx, iv_good2, MediaFileUtils.buildSmallThumbnailUrl(item.sku_list.get(1).img));
                }
                tv_packname.setText(item.package_name);
                if (i > 0) {
                    view.setPadding(size, 0, 0, 0);
                }
                ll_packlist.addView(view);
            }
            tv_packagediscount.setText("最高省"+ FormatUtils.formatDecimal(max) +"元");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stored in seconds to match the BI report, which gets start and end as second counts.
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The duration covers only the span since the last onStart. For example, a start at 100 s
        // and a stop at 160 s report a 60 s view. Nothing is reported until a detail response
        // exists.
        long endTime = System.currentTimeMillis() / 1000;
        if (resp != null) {
            BiClient.skuView(BiClient.TYPE_SALE_NORMAL, startTime, endTime, resp);
        }
        // Pauses playback whenever the page leaves the screen. The player is released only in
        // onDestroy.
        aliyunVodPlayer.pause();
    }

    private void initView() {
        StatusBarUtils.setTransparent(this);
        addCartText = bt_addtocar.getText();
        // The status bar is made transparent first, so this placeholder view takes the status
        // bar's height to keep content below it.
        statusBar.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(ctx);
        statusBar.setVisibility(View.VISIBLE);
        backtop.setAlpha(0);
        // The banner starts square (height equals screen width). The detail callback later resets
        // it to the first image's aspect ratio.
        rl_banner.getLayoutParams().height = DensityUtil.getScreenWidth();

        banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPageActivity.toThis(ctx, urls, position);//大图界面
            }
        });
        // The title stays hidden until the scroll listener sees the page scrolled past the banner.
        tv_title.setVisibility(View.GONE);
        // Each tab listener acts only when its button becomes checked, showing its own content and
        // hiding the others. The unchecked callback does nothing.
        rb_detail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    properlist.setVisibility(View.VISIBLE);
                    web_detail.setVisibility(View.VISIBLE);
                    gv_like.setVisibility(View.GONE);
                    gv_pack.setVisibility(View.GONE);
                    gv_pack_empty.setVisibility(View.GONE);
                }
            }
        });
        rb_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    properlist.setVisibility(View.GONE);
                    web_detail.setVisibility(View.GONE);
                    gv_pack.setVisibility(View.GONE);
                    gv_pack_empty.setVisibility(View.GONE);
                    gv_like.setVisibility(View.VISIBLE);
                    // Recommended products are fetched on the first selection only; after that the
                    // set adapter stops further loads.
                    if (gv_like.getAdapter() == null) {
                        loadLike();
                    }
                }
            }
        });
        rb_pack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    properlist.setVisibility(View.GONE);
                    web_detail.setVisibility(View.GONE);
                    gv_like.setVisibility(View.GONE);
                    // A null adapter means loadRecommendPack found no items or has not finished,
                    // so the placeholder is shown in place of the grid.
                    if (gv_pack.getAdapter() == null) {
                        gv_pack_empty.setVisibility(View.VISIBLE);
                        gv_pack.setVisibility(View.GONE);
                    } else {
                        gv_pack.setVisibility(View.VISIBLE);
                        gv_pack_empty.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Runs after the listeners are attached, so the detail tab's listener fires and sets the
        // starting visibility.
        rb_detail.setChecked(true);

        //初始化播放器
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(getApplicationContext());
        // Caches videos of up to 200 seconds each, in the app's external cache directory, with a
        // 1024 MB cap.
        CacheConfig cacheConfig = new CacheConfig();
        //开启缓存功能
        cacheConfig.mEnable = true;
        //能够缓存的单个文件最大时长。超过此长度则不缓存
        cacheConfig.mMaxDurationS = 200;
        //缓存目录的位置
        cacheConfig.mDir = PathUtils.getExternalAppCachePath();
        //缓存目录的最大大小
        cacheConfig.mMaxSizeMB = 1024;
        //设置缓存config给到播放器
        aliyunVodPlayer.setCacheConfig(cacheConfig);


        // With autoplay on, playback starts as soon as prepare completes, without a start call.
        aliyunVodPlayer.setAutoPlay(true);


        // Records every state change for the tap, tab and play-button logic. Entering the started
        // state hides the play overlay.
        aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                playState = state;
                if(state==IPlayer.started){
                    iv_play.setVisibility(View.GONE);
                }
            }
        });

        //给播放器添加view
        sf_video.getHolder().addCallback(new SurfaceHolder.Callback() {
            // Frames go to the surface only while it exists. It is attached here and detached in
            // surfaceDestroyed.
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                aliyunVodPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int width, int height, int format) {
                //通知播放器view大小更改
                aliyunVodPlayer.redraw();
            }

            // Detaches the surface so the player does not draw to a destroyed surface.
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                aliyunVodPlayer.setDisplay(null);
            }
        });
        // Rewinds to the start and shows the play button, so a tap on it replays from the
        // beginning.
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                aliyunVodPlayer.seekTo(0);
                iv_play.setVisibility(View.VISIBLE);
            }
        });
        // A tap pauses only while playing. Resuming goes through the play button.
        sf_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playState==IPlayer.started) {
                    aliyunVodPlayer.pause();
                    iv_play.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageVideoChange(false);
            }
        });
        tv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageVideoChange(true);
            }
        });
        // Resumes from the current position, or from 0 after completion because of the seekTo
        // there.
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliyunVodPlayer.start();
            }
        });
    }

    /**
     * Switches the media area between video and images. Choosing video shows the surface and shows
     * the play button if playback was paused. Choosing images hides the play button and pauses a
     * playing video, so it does not keep running behind the banner.
     */
    private void imageVideoChange(boolean isVideo){
        tv_video.setTextColor(isVideo?Color.WHITE:Color.BLACK);
        tv_image.setTextColor(isVideo?Color.BLACK:Color.WHITE);
        tv_video.setBackgroundResource(isVideo?R.mipmap.image_select:R.mipmap.video_unselect);
        tv_image.setBackgroundResource(isVideo?R.mipmap.video_unselect:R.mipmap.image_select);
        sf_video.setVisibility(isVideo?View.VISIBLE:View.GONE);
        if(isVideo){
            if(playState==IPlayer.paused){
                iv_play.setVisibility(View.VISIBLE);
            }
        }else{
            iv_play.setVisibility(View.GONE);
            if(playState==IPlayer.started){
                aliyunVodPlayer.pause();
            }
        }
    }
    /**
     * Called from onCreate, from the countdown's onFinish and from user-change events. Each call
     * rebuilds the whole page from a fresh response.
     */
    private void loadData() {
        showWait();
        GetGoodDetailParams params = new GetGoodDetailParams(sysno, tagId);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                // The response can arrive after the page is closed. Touching its views then is
                // skipped.
                if (isDestroyed()) return;
                resp = JsonUtils.fromJson(result, DetailGoodResp.class);
                // An incorrect response closes the page.
                if (resp.isCorrect()) {
                    if (resp.ImgUrl != null && resp.ImgUrl.size() > 0) {
                        urls = resp.ImgUrl;
                        // The first image is loaded as a bitmap only to learn its aspect ratio.
                        // The banner height and the scroll threshold wait for it.
                        ImageLoader.loadBitmap(ctx, urls.get(0), new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // If that image fails, the banner stays square and the threshold
                                // is the screen width.
                                super.onLoadFailed(errorDrawable);
                                banner.setViewUrls(urls);
                                setOnScroll(DensityUtil.getScreenWidth());
                            }

                            @Override
                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {//按图片宽高比设置轮播高度
                                // Multiplies before dividing to keep integer precision. For
                                // example, an 800×1200 image on a 1080-pixel-wide screen gives
                                // 1200*1080/800 = 1620.
                                int h = (resource.getHeight() * DensityUtil.getScreenWidth()) / resource.getWidth();
                                rl_banner.getLayoutParams().height = h;
                                banner.setViewUrls(urls);
                                setOnScroll(h);

                                // The download button is wired only once the first image loads,
                                // because its fly-to-cart animation uses that bitmap.
                                findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Batch download is allowed only when the user level is at
                                        // least the response's down_level. Otherwise an
                                        // explanatory dialog is shown.
                                        if (App.getUserLevel() >= resp.down_level) {
                                            AddCartAnimation.AddToCart(resource, view, ctx, rl_total, 1);
                                            download(urls,resp.video);
                                        } else {
                                            CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
                                            builder.setTitle("温馨提示");
                                            builder.setMessage("抱歉，您当前的等级没有批量下载图片的权限，该功能只针对V1及以上等级客户开放。");
                                            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();

                                        }
                                    }
                                });
                            }

                            // Installs the scroll listener with the banner height as the point
                            // where the header changes style.
                            public void setOnScroll(int h) {
                                sv_good.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                                    @Override
                                    public void onScrollChanged(int x, int y, int oldx, int oldy) {
                                        if (y >= h) {//到达潜伏点
                                            // The back-to-top button fades in over 300 pixels past
                                            // the threshold. For example, with h = 1080 and y =
                                            // 1230, alpha is 150/300 = 0.5. From y = 1381 on it
                                            // stays at 1.
                                            if (y - h > 300) {//设置返回顶部
                                                backtop.setAlpha(1);
                                            } else {
                                                float a = (float) (y - h) / 300;
                                                backtop.setAlpha(a);
                                            }
                                            tv_title.setVisibility(View.VISIBLE);
                                            view_div.setVisibility(View.VISIBLE);
                                            rl_title.setBackgroundColor(Color.parseColor("#f7f8f9"));
                                            statusBar.setBackgroundColor(Color.parseColor("#f7f8f9"));
                                            bt_find.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            bt_find.setTextColor(Color.parseColor("#333333"));
                                            ib_back.setImageResource(R.mipmap.back4);
                                        } else {
                                            backtop.setAlpha(0);
                                            tv_title.setVisibility(View.GONE);
                                            view_div.setVisibility(View.GONE);
                                            rl_title.setBackgroundColor(Color.TRANSPARENT);
                                            statusBar.setBackgroundColor(Color.TRANSPARENT);
                                            bt_find.setBackgroundResource(R.drawable.button_yellow);
                                            bt_find.setTextColor(Color.WHITE);
                                            ib_back.setImageResource(R.mipmap.back_5);
                                        }
                                    }
                                });
                            }
                        });

                    }
                    iv_tag.setVisibility(View.VISIBLE);
                    ImageLoader.loadUrlImage(ctx, iv_tag, resp.TagImg);
                    // Runs only when the response has a video URL. Otherwise the image and video
                    // tabs stay hidden.
                    initVideo(resp.video);
                    goodname.setText(resp.Name);
                    // Copies the text as displayed, which includes the trade-name prefix when the
                    // badge span below is applied.
                    goodname.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipboardUtils.copyText(ctx,goodname.getText().toString());
                            return true;
                        }
                    });
                    if(!TextUtils.isEmpty(resp.trade_name)){
                        // The badge span covers exactly the trade-name characters. For example, a
                        // two-character trade name gives a badge over indexes 0–2, followed by a
                        // space and the name.
                        SpannableString ss = new SpannableString(resp.trade_name+" "+resp.Name);
                        float rise = SizeUtils.sp2px(13.0f);
                        ss.setSpan(new RoundedBackgroundSpan(ColorUtils.getColor(R.color.blue), Color.WHITE, rise), 0, resp.trade_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        goodname.setText(ss);
                    }
                    if(resp.ShowSaleNum) {
                        tv_sale.setVisibility(View.VISIBLE);
                        tv_sale.setText("已售：" + resp.SaleNum);
                    }
                    if(!TextUtils.isEmpty(resp.return_rate)) {
                        tv_rate.setVisibility(View.VISIBLE);
                        tv_rate.setText("退货率：" + resp.return_rate);
                    }
                    tv_gocatelist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GoodListActivity.toGoodList(ctx, resp.CategoryName, resp.CategoryId, null);
                        }
                    });
                    // is_hd == 1 selects the activity price block over the normal one. The timer
                    // row appears only when count_down is also positive.
                    ll_normal.setVisibility(resp.is_hd==1?View.GONE:View.VISIBLE);
                    rl_hd.setVisibility(resp.is_hd==1?View.VISIBLE:View.GONE);
                    div_detail.setVisibility(resp.is_hd == 1 && resp.count_down > 0 ? View.GONE : View.VISIBLE);
                    ll_timer.setVisibility(resp.is_hd == 1 && resp.count_down > 0 ? View.VISIBLE : View.GONE);
                    // 判断商品是否是活动
                    if (resp.is_hd == 1) {
                        //设置活动价名称和金额
                        SpanUtils spanUtils = new SpanUtils();
                        spanUtils.append(resp.hd_price_name + "  ").setFontSize(10, true);
                        spanUtils.append("¥").setFontSize(13, true);
                        // Prices within 0.005 of each other are shown as one price. For example,
                        // min 9.9 and max 12 show as a "9.9/¥12" range.
                        if (resp.max_hd_price - resp.min_hd_price > 0.005) {
                            spanUtils.append(FormatUtils.formatDecimal(resp.min_hd_price) + "/").setFontSize(21, true);
                            spanUtils.append("¥").setFontSize(11, true);
                            spanUtils.append(FormatUtils.formatDecimal(resp.max_hd_price)).setFontSize(21, true);
                        } else {
                            spanUtils.append(FormatUtils.formatDecimal(resp.min_hd_price)).setFontSize(21, true);
                        }
                        spanUtils.append("/" + resp.UnitName).setFontSize(12, true);
                        tv_hd.setText(spanUtils.create());

                        //设置原价价格名称和金额
                        SpanUtils spanUtils1 = new SpanUtils();
                        spanUtils1.append(resp.old_price_name + "  ").setFontSize(10, true);
                        // Applies the same single-or-range rule to the original price, struck
                        // through.
                        if (resp.max_old_price - resp.min_old_price > 0.005) {
                            spanUtils1.append("¥" + FormatUtils.formatDecimal(resp.min_old_price) + "/¥" + FormatUtils.formatDecimal(resp.max_old_price)).setFontSize(12, true).setStrikethrough();
                        } else {
                            spanUtils1.append("¥" + FormatUtils.formatDecimal(resp.min_old_price)).setFontSize(12, true).setStrikethrough();
                        }
                        spanUtils1.append("/" + resp.UnitName).setFontSize(12, true);
                        tv_old.setText(spanUtils1.create());
                        //设置活动类型和时间
                        stopTimer(); // 停止倒计时
                        if (resp.count_down > 0) {
                            tv_time_name.setText(resp.count_down_name);
                            // The extra second makes the first tick, which fires almost
                            // immediately, show the full count_down. For example, 3600 gives
                            // 3,601,000 ms, and the first tick of just under that shows 01:00:00.
                            timer = new CountDownTimer(resp.count_down * 1000 + 1000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    // Splits the remaining time into whole seconds, minutes and
                                    // hours. For example, 3725 s gives 5 seconds, then 62 minutes,
                                    // which gives hour 1 and minute 2. Hours are not wrapped, so
                                    // 90000 s shows 25.
                                    millisUntilFinished /= 1000;
                                    int second = (int) (millisUntilFinished % 60);
                                    millisUntilFinished /= 60;
                                    int hour = (int) (millisUntilFinished / 60);
                                    int minute = (int) (millisUntilFinished % 60);
                                    tv_time_h.setText(FormatUtils.padTwoDigits(hour));
                                    tv_time_m.setText(FormatUtils.padTwoDigits(minute));
                                    tv_time_s.setText(FormatUtils.padTwoDigits(second));
                                }

                                public void onFinish() {
                                    // When the activity time runs out, the detail is reloaded to
                                    // get the post-countdown state.
                                    loadData();
                                }
                            };
                            timer.start();
                        }
                    } else if (resp.min_svip_price > 0.005 && App.canSeePrice()) {
                        rl_vip.setVisibility(View.VISIBLE);
                        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                        if (App.isWholesaleUser()) {
                            // Wholesale users see the membership price or its range. Other users
                            // see the ordinary Price in this row.
                            priceBuilder.append(FormatUtils.formatYuan(resp.min_svip_price));
                            if (resp.max_svip_price - resp.min_svip_price > 0.005) {
                                priceBuilder.append("-" + FormatUtils.formatDecimal(resp.max_svip_price));
                            }
                        } else {
                            priceBuilder.append(FormatUtils.formatYuan(resp.Price));
                        }
                        priceBuilder.append("/" + resp.UnitName);
                        // Enlarges the characters from index 1 up to two before the end.
                        SpanUtils2.setAbsoluteSize(priceBuilder, 18, 1, priceBuilder.length() - 2);
                        tv_vipprice.setText(priceBuilder);
                    }
                    SpanUtils spanUtils = new SpanUtils();
                    // The label depends on whether the user buys wholesale. The amounts come from
                    // Price and MaxPrice in either case.
                    spanUtils.append(App.isWholesaleUser()?"进货价 ":"零售价 ").setForegroundColor(ColorUtils.getColor(R.color.mainColor));
                    spanUtils.append("¥").setFontSize(12, true);
                    spanUtils.append(FormatUtils.formatDecimal(resp.Price)).setBold();
                    // Compares whole cents so float noise does not create a range. For example,
                    // 10.004 and 10.006 round to 1000 and 1001, so the range is shown.
                    if (Math.round(resp.MaxPrice * 100) - Math.round(resp.Price * 100) >= 1) {
                        spanUtils.append("/").append("¥").setFontSize(12, true);
                        spanUtils.append(FormatUtils.formatDecimal(resp.MaxPrice)).setBold();
                    }
                    spanUtils.append("/" + resp.UnitName);
                    // Wholesale users also get a second, struck-through retail line built from
                    // min_ls_price and max_ls_price.
                    if (App.isWholesaleUser()) {
                        spanUtils.append("\n零售价 ").setFontSize(12, true).setForegroundColor(ColorUtils.getColor(R.color.mainTextColor));
                        StringBuilder builder = new StringBuilder(FormatUtils.formatYuan(resp.min_ls_price));
                        if (resp.max_ls_price - resp.min_ls_price > 0.005) {
                            builder.append("/");
                            builder.append(FormatUtils.formatYuan(resp.max_ls_price));
                        }
                        builder.append("/" + resp.UnitName);
                        spanUtils.append(builder.toString()).setStrikethrough().setFontSize(12, true).setForegroundColor(ColorUtils.getColor(R.color.mainTextColor));
                    }


                    // Restores the original label and enables the button, undoing the
                    // unreviewed-account state left by an earlier load.
                    if (App.canSeePrice()) {
                        goodprice.setText(spanUtils.create());
                        bt_addtocar.setText(addCartText);
                        bt_addtocar.setEnabled(true);
                    } else {
                        // Without price permission, placeholder text replaces the price and the
                        // add-to-cart button is disabled with an unreviewed-account label.
                        goodprice.setText(App.getPriceHiddenText());
                        Button jj=findViewById(R.id.bt_addtocar);
                        jj.setText("账户未审核");
                        jj.setEnabled(false);
                    }


                    tv_goodstock.setText("库存：" + resp.getStock());
                    tv_goodstock2.setText("库存：" + resp.getStock());
                    // Runs after the price block, so zero stock disables the button even when the
                    // price branch just enabled it.
                    if (resp.getStock() == 0) {
                        bt_addtocar.setEnabled(false);
                        bt_addtocar.setText("暂时无货");
                        tv_bh.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(resp.getTime())) {
                        tv_bh_time.setText(resp.getTime());
                        tv_bh_time.setVisibility(View.VISIBLE);
                    }
                    // Only the value 1 counts as collected. The flag is what the collect toggle
                    // sends back to the server.
                    isFav = resp.IsCollection == 1;
                    showCollect();
                    if (!TextUtils.isEmpty(resp.CategoryName)) {
                        findViewById(R.id.ll_cate).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_cate)).setText(resp.CategoryName);
                    } else {
                        findViewById(R.id.ll_cate).setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(resp.ImageDetails)) {
                        web_detail.setVisibility(View.GONE);
                    } else {
                        web_detail.setVisibility(View.VISIBLE);
                        detail_urls = new ArrayList<>();
                        // Each match includes the leading tag text and the closing quote. The
                        // substring keeps from "http" up to just before that quote, and src values
                        // without "http" are skipped.
                        Pattern p = Pattern.compile("<img src=\"(.*?)\"");
                        Matcher m = p.matcher(resp.ImageDetails);
                        while (m.find()) {
                            String s = m.group();
                            if (s.contains("http")) {
                                detail_urls.add(s.substring(s.indexOf("http"), s.length() - 1));
                            }
                        }
                        web_detail.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                PhotoPageActivity.toThis(ctx, detail_urls, 0);
                                return true;
                            }
                        });
                        // Loads the HTML directly with an empty base URL, so the images it shows
                        // need absolute addresses.
                        web_detail.loadDataWithBaseURL("", resp.ImageDetails, "text/html", "utf-8", null);
                    }
                    // Properties whose value is empty are dropped. Each kept pair fills tv_key and
                    // tv_value of one row.
                    if (resp.PropertieList != null && resp.PropertieList.size() > 0) {
                        ArrayList<Map<String, String>> list = new ArrayList<>();
                        for (KeystrValuestr keystr : resp.PropertieList) {
                            Map<String, String> map = new HashMap<>();
                            map.put("key", keystr.Key);
                            map.put("value", keystr.Value);
                            if (!TextUtils.isEmpty(keystr.Value)) {
                                list.add(map);
                            }
                        }
                        properlist.setVisibility(View.VISIBLE);
                        SimpleAdapter adapter = new SimpleAdapter(ctx, list, R.layout.item_property,
                                new String[]{"key", "value"},
                                new int[]{R.id.tv_key, R.id.tv_value});
                        properlist.setAdapter(adapter);
                    } else {
                        properlist.setVisibility(View.GONE);
                    }
                    // Both the replenish and add-to-cart buttons require login first and open
                    // their views over the current resp.SkuList.
                    findViewById(R.id.tv_replenish).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!App.checkLogin(ctx)) return;
                            new ReplenishView(ctx, resp.SkuList, resp.UnitName).show();
                        }
                    });
                    findViewById(R.id.bt_addtocar).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!App.checkLogin(ctx)) return;
                            BuyView buyView = new BuyView(ctx, resp.UnitName, resp.SkuList, false);
                            // The buy view gets the first banner image when there is one,
                            // otherwise an empty image string.
                            if (resp.ImgUrl != null && resp.ImgUrl.size() > 0)
                                buyView.setGood(sysno, resp.Name, resp.ImgUrl.get(0));
                            else {
                                buyView.setGood(sysno, resp.Name, "");
                            }
                            buyView.show();
                        }
                    });

                    // The shop features load only after the detail, because the hasShop flag picks
                    // which buttons they wire.
                    initFdb(resp.hasShop==1);

                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Shows the image and video tabs, selects video and hands the URL to the player. Autoplay
     * starts playback after prepare.
     */
    private void initVideo(String video) {
        if (TextUtils.isEmpty(video))
            return;
        tv_video.setVisibility(View.VISIBLE);
        tv_image.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.VISIBLE);
        imageVideoChange(true);
        //设置播放源（url）
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(video);
        aliyunVodPlayer.setDataSource(urlSource);
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The surface is shown again once the source is ready, even if the user switched
                // to images in the meantime.
                sf_video.setVisibility(View.VISIBLE);
            }
        });
        aliyunVodPlayer.prepare();
    }

    private void showMarquee(String info) {
        marqueeView.setText(info);
        marqueeView.setVisibility(View.VISIBLE);
        // Fades the new line in over 640 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(marqueeView, "alpha", 0, 1);
        animator.setDuration(640);
        animator.start();
    }

    /**
     * Leaves the view visible at alpha 0. The next -1 message sets it to GONE.
     */
    private void hideMarquee() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(marqueeView, "alpha", 1, 0);
        animator.setDuration(640);
        animator.start();
    }

    /**
     * Marquee steps are numbered 4*i + step: step 0 fades in line i, step 3 fades it out, and
     * steps 1–2 just wait. Each step posts the next one second later. For example, two lines run 0
     * (show), 3 (hide), 4 (show), 7 (hide), and 8 stops the chain because 8/4 is not below 2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                marqueeView.setVisibility(View.GONE);
                loadMarquee();
            } else {
                // The bound check ends the chain after the last line, so buyList is read only
                // within its size.
                if(msg.what>=0&&msg.what/4<buyList.size()) {
                    if (msg.what % 4 == 0) {
                        showMarquee(buyList.get(msg.what / 4));
                    } else if (msg.what % 4 == 3)
                        hideMarquee();
                    sendEmptyMessageDelayed(msg.what + 1, 1000);
                }
            }

        }
    };

    /**
     * Reloads the marquee after d seconds. d is 60 when there is nothing to show, and otherwise
     * four seconds per line, so the next load comes once all lines have played. For example, three
     * lines schedule it 12 s later.
     */
    private void loadMarquee() {//求购信息
        x.http().get(new MarqueeParams(), new EmptyCallback(false) {
            @Override
            public void onSuccess(String result) {
                if (isDestroyed()) return;
                MarqueeResp marqueeResp = JsonUtils.fromJson(result, MarqueeResp.class);
                int d = 60;
                marqueeView.setVisibility(View.GONE);
                if (marqueeResp.isCorrect() && marqueeResp.data != null && marqueeResp.data.size() > 0) {
                    buyList = marqueeResp.data;
                    d = 4 * marqueeResp.data.size();
                    // Drops any leftover step messages before restarting the chain at 0.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(0);
                }
                handler.sendEmptyMessageDelayed(-1, d * 1000);
            }
        });
    }

    /**
     * Safe to call repeatedly. It cancels only when a timer exists and then clears the field.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and marquee messages first, so neither calls back into views after
        // the page is gone. The player is released last.
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        aliyunVodPlayer.release();
    }

    /**
     * Fills the recommended products tab. It runs only on the first selection of that tab.
     */
    private void loadLike() {
        showWait();
        x.http().get(new RecommGoodParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                RecommendGoodResp resp = JsonUtils.fromJson(result, RecommendGoodResp.class);
                if (resp.isCorrect()) {
                    gv_like.setAdapter(new RecommendGoodAdapter(ctx, resp.Items));
                }
            }
        });
    }

    /**
     * Records the download with a request whose result is ignored, then saves the images and the
     * video. The toast counts only the images.
     */
    private void doDownload(ArrayList<String> urls,String video) {
        x.http().get(new RequestParams(ApiConfig.ApiUrls.getDownloadCountUrl()), new EmptyCallback(false));
        MediaFileUtils.loadAndSaveImages(ctx, urls);
        MediaFileUtils.downloadVideo(ctx,video);
        ToastUtils.showToast("已下载" + urls.size() + "张到相册");
    }

    /**
     * An empty or null image list shows a no-images toast. Otherwise the save runs only after
     * storage permission is granted.
     */
    private void download(final ArrayList<String> urls,String video) {
        if (urls != null && urls.size() != 0) {
            MediaFileUtils.checkStoragePermission(ctx, new MediaFileUtils.PermissionGrantedListener() {
                @Override
                public void hasPermission() {
                    doDownload(urls,video);
                }
            });
        } else {
            ToastUtils.showToast("暂无商品图片");
        }
    }

    /**
     * A non-numeric number is caught and logged, and no page is started.
     */
    public static void toGoodDetail(Context ctx, String sysno) {
        try {
            toGoodDetail(ctx, Integer.parseInt(sysno));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a tag extra, onCreate reads tagId as 0.
     */
    public static void toGoodDetail(Context ctx, int sysno) {
        Intent intent = new Intent(ctx, GoodDetailActivity.class);
        intent.putExtra("sysno", sysno);
        ctx.startActivity(intent);
    }

    public static void toGoodDetail(Context ctx, int sysno, int tagId) {
        Intent intent = new Intent(ctx, GoodDetailActivity.class);
        intent.putExtra("sysno", sysno);
        intent.putExtra("tagId", tagId);
        ctx.startActivity(intent);
    }

    /**
     * Otto calls this on cart refresh events. onCreate also calls it directly with null, which
     * works because the event is never read.
     */
    @Subscribe
    public void freshCartNum(CartRefreshEvent2 cartRefreshEvent) {
        App.showCartNum(cart_number_black);
    }

    /**
     * A user change can alter price visibility, level and wholesale status, so the whole detail is
     * rebuilt.
     */
    @Subscribe
    public void freshUser(UserChangedEvent userChangedEvent) {
        loadData();
    }

    @Override
    public void onRightClick(View view) {
        MainActivity.toThis(ctx, 2);
    }

    @Event(value = R.id.bt_find_other)
    private void find_other(View view) {
        MainActivity.toThis(ctx, 2);
    }

    /**
     * Sends the current collected state so the server can toggle it. The local flag and icon flip
     * only after a correct response, so a failed request leaves them unchanged.
     */
    @Event(value = R.id.ll_collect)
    private void toCollect(View view) {//点击收藏
        if (!App.checkLogin(ctx)) return;
        showWait();
        CollectParams params = new CollectParams(sysno, isFav);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    isFav = !isFav;
                    showCollect();
                }
            }
        });
    }

    @Event(value = R.id.ll_cart)
    private void toCart(View view) {//进去购物车界面
        MainActivity.toThis(ctx, 3);
    }

    @Event(value = R.id.backtop)
    private void toTop(View view) {//返回顶部
        // Scrolling back to 0 makes the scroll listener restore the transparent header.
        sv_good.smoothScrollTo(0, 0);
    }

    /**
     * Redraws the collect label and icon from isFav. It is called after each load and after each
     * successful toggle.
     */
    private void showCollect() {
        if (isFav) {
            tv_collect.setText("已收藏");
            iv_collect.setImageResource(R.mipmap.collect2);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.mipmap.collect);
        }
    }


    /**
     * Does nothing unless the shop feature is enabled and the shop status is 1. With isCheck true,
     * the add-to-store button is hidden and share goes straight to toShare. Otherwise both buttons
     * open the price dialog for the current SKUs, with the share flag false for adding and true
     * for sharing.
     */
    public void initFdb(final boolean isCheck) {
        if (!App.isWeiShopEnabled())
            return;
        x.http().get(new WeishopInfoParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                WeiShopInfoResp resp = JsonUtils.fromJson(result, WeiShopInfoResp.class);
                if (resp.isCorrect() && resp.data.status == 1) {
                    findViewById(R.id.ll_fdb).setVisibility(View.VISIBLE);
                    findViewById(R.id.bt_add2store).setVisibility(View.VISIBLE);
                    findViewById(R.id.bt_fdb_share).setVisibility(View.VISIBLE);
                    if (isCheck) {
                        (findViewById(R.id.bt_add2store)).setVisibility(View.GONE);
                        (findViewById(R.id.bt_fdb_share)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toShare();
                            }
                        });
                    } else {
                        findViewById(R.id.bt_add2store).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SetStorePriceDialog setStorePriceDialog = new SetStorePriceDialog();
                                // The outer resp is named explicitly because the callback's own
                                // local resp shadows it.
                                setStorePriceDialog.setData(GoodDetailActivity.this.resp.SkuList, false);
                                setStorePriceDialog.show(((BaseActivity) ctx).getSupportFragmentManager(), "Add2StoreView");
                            }
                        });
                        findViewById(R.id.bt_fdb_share).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SetStorePriceDialog setStorePriceDialog = new SetStorePriceDialog();
                                setStorePriceDialog.setData(GoodDetailActivity.this.resp.SkuList, true);
                                setStorePriceDialog.show(((BaseActivity) ctx).getSupportFragmentManager(), "addShareView");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches the share title, description, image and link for this product and opens the share
     * sheet only when the response is correct and has data. The wait dialog closes in onFinished
     * in every case.
     */
    public void toShare() {
        ((BaseActivity) ctx).showWait();
        FdbStoreShareParams params = new FdbStoreShareParams(sysno);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<FdbGoodShare> shareDataResp = JsonUtils.fromJson(result, new TypeToken<DataResp<FdbGoodShare>>() {
                }.getType());
                if (shareDataResp.isCorrect() && shareDataResp.data != null) {
                    FdbWxShareView fdbWxShareView = new FdbWxShareView();
                    fdbWxShareView.setGoodId(sysno);
                    fdbWxShareView.setData(
                            shareDataResp.data.url,
                            shareDataResp.data.title,
                            shareDataResp.data.describe,
                            shareDataResp.data.pic,
                            shareDataResp.data.isshare);
                    fdbWxShareView.show(((BaseActivity) ctx).getSupportFragmentManager());
                }
            }
        });
    }
}
