/*
 * Shows one flash-sale item. onCreate builds the video player, reads the sale number from the
 * launching Intent and calls loadData, which fetches the detail and fills the banner, video,
 * countdown, properties, price and buy button from the response. The response is kept in resp and
 * reused later by the buy, batch download and view-tracking code, while playState, updated by a
 * player listener, decides which play controls show. When the countdown ends, loadData runs again
 * to refresh the sale state. onStart and onStop bracket a viewing period that is reported once a
 * response exists, and the player is paused on stop and released on destroy.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.blankj.utilcode.util.PathUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.ActivityTipResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.KeystrValuestr;
import com.calnotro.facai.bean.SeckillDetailResp;
import com.calnotro.facai.bean.SeckillStateModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.SeckillDetailParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.AddCartAnimation;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.BuyView;
import com.calnotro.facai.widget.CountDownTextView;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.widget.ObservableScrollView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import config.ApiConfig;
import event.CartRefreshEvent2;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the xUtils ContentView annotation, fields marked ViewInject are bound to
 * views of that layout, and methods marked Event are bound to clicks on the given ids.
 */
@ContentView(R.layout.seckilll_detail_activity)
public class SeckillDetailActivity extends BaseActivity {
    @ViewInject(R.id.bt_addtocar)
    private Button bt_addtocar;
    @ViewInject(R.id.bt_find)
    private Button bt_find;
    @ViewInject(R.id.banner)
    private BannerLayout banner;
    @ViewInject(R.id.rl_banner)
    private RelativeLayout rl_banner;
    @ViewInject(R.id.sv_good)
    private ObservableScrollView sv_good;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_sale)
    private TextView tv_sale;
    @ViewInject(R.id.properlist)
    private ListView properlist;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.cart_number_black)
    private TextView cart_number_black;
    @ViewInject(R.id.rl_total)
    private RelativeLayout rl_total;

    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;
    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;
    @ViewInject(R.id.iv_play)
    private ImageView iv_play;
    @ViewInject(R.id.tv_image)
    private TextView tv_image;
    @ViewInject(R.id.tv_video)
    private TextView tv_video;
    @ViewInject(R.id.web_detail)
    private WebView web_detail;
    @ViewInject(R.id.sf_video)
    private SurfaceView sf_video;
    @ViewInject(R.id.tv_seckill_title)
    private TextView tv_seckill_title;
    @ViewInject(R.id.tv_seckill_time)
    private CountDownTextView tv_seckill_time;
    @ViewInject(R.id.tv_secprice)
    private TextView tv_secprice;
    /**
     * Created once in initView and shared by the video tabs, surface callbacks and lifecycle
     * methods; it must exist before loadData reaches initVideo.
     */
    private AliPlayer aliyunVodPlayer;
    /**
     * Last state reported by the player listener; -1 means nothing has been reported yet, so it
     * matches neither paused nor started and the tab switch then leaves the play button and
     * playback alone.
     */
    private int playState = -1;

    /**
     * Start of the current visible period in whole seconds since the epoch, set in onStart and
     * paired with the end time computed in onStop.
     */
    private long st;
    /**
     * Null until the first load returns; onStop skips the view report while it is null.
     */
    private SeckillDetailResp resp;
    /**
     * Stays 0 until a load fills it, so a collect tap before then sends 0.
     */
    private int spuId;
    /**
     * Favourite state as last confirmed by the server; toCollect flips it only after a correct
     * response.
     */
    private boolean isFav;
    /**
     * Image URLs from the last response; the banner, the photo viewer and the batch download all
     * read this same list.
     */
    protected ArrayList<String> urls;
    private ActivityTipResp.Tip tip;//拼团规则
    /**
     * Read from the Intent extra in onCreate, defaulting to 0 when the extra is absent, and sent
     * with every detail request.
     */
    private int seckillSysNo;

    /**
     * Switches between the image and video tabs. Selecting video shows the surface and restores
     * the play button only when playback is paused; selecting images hides the surface and button
     * and pauses only a video that is playing, so other player states are left as they are.
     */
    private void imageVideoChange(boolean isVideo) {
        tv_video.setTextColor(isVideo ? Color.WHITE : Color.BLACK);
        tv_image.setTextColor(isVideo ? Color.BLACK : Color.WHITE);
        tv_video.setBackgroundResource(isVideo ? R.drawable.tab_left2 : R.drawable.tab_right);
        tv_image.setBackgroundResource(isVideo ? R.drawable.tab_right : R.drawable.tab_left2);
        sf_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            if (playState == IPlayer.paused) {
                iv_play.setVisibility(View.VISIBLE);
            }
        } else {
            iv_play.setVisibility(View.GONE);
            if (playState == IPlayer.started) {
                aliyunVodPlayer.pause();
            }
        }
    }

    /**
     * A null or empty URL returns at once, leaving the tabs and play button in their layout state.
     * Otherwise the video tab is selected and the source is prepared; because initView turned on
     * auto-play, preparing also starts playback, and the state listener then hides the play
     * button.
     */
    private void initVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        tv_video.setVisibility(View.VISIBLE);
        tv_image.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.VISIBLE);
        imageVideoChange(true);
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        aliyunVodPlayer.setDataSource(urlSource);
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                sf_video.setVisibility(View.VISIBLE);
            }
        });
        aliyunVodPlayer.prepare();
    }

    /**
     * Sets up the shared player and every listener that does not depend on the response; it runs
     * once, before the first load, so loadData only has to supply a source.
     */
    private void initView() {
        //创建播放器
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(getApplicationContext());
        //配置播放器缓存功能。
        CacheConfig mCacheConfig = new CacheConfig();
        //开启缓存功能
        mCacheConfig.mEnable = true;
        //能够缓存的单个文件最大时长。超过此长度则不缓存
        mCacheConfig.mMaxDurationS = 200;
        //缓存目录的位置
        mCacheConfig.mDir = PathUtils.getExternalAppCachePath();
        //缓存目录的最大大小。超过此大小，将会删除最旧的缓存文件
        mCacheConfig.mMaxSizeMB = 1024;
        //设置缓存配置给到播放器
        aliyunVodPlayer.setCacheConfig(mCacheConfig);
        //启动播放器
        aliyunVodPlayer.setAutoPlay(true);
        // Records each state so the tap and tab handlers can tell playing from paused.
        aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                playState = newState;
                if (newState == IPlayer.started) {
                    iv_play.setVisibility(View.GONE);
                }
            }
        });
        // The player only renders while it holds a live surface holder, so the holder is attached
        // on creation and detached on destruction.
        sf_video.getHolder().addCallback(new SurfaceHolder.Callback() {
            //SurfaceView创建的时候调用
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                //SurfaceView创建后设置给aliplayer显示
                aliyunVodPlayer.setDisplay(surfaceHolder);
            }

            //SurfaceView销毁的时候调用
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                //SurfaceView销毁的时候设置给aliplayer显示画面为null
                aliyunVodPlayer.setDisplay(null);
            }

            //SurfaceView大小变化的时候调用
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                aliyunVodPlayer.redraw();
            }
        });
        // Rewinds to the start and shows the play button, so the next tap replays from the
        // beginning.
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                aliyunVodPlayer.seekTo(0);
                iv_play.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the video pauses it only while it is playing; in any other state the tap does
        // nothing.
        sf_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playState == IPlayer.started) {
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
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliyunVodPlayer.start();
            }
        });
    }

    /**
     * Requests the detail for seckillSysNo with the wait indicator shown, and onFinished hides it
     * whether or not the request succeeded. Each call replaces resp and binds every listener below
     * again, so a call from the countdown refreshes the whole page.
     */
    private void loadData() {
        showWait();

        SeckillDetailParams params = new SeckillDetailParams(seckillSysNo);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after the activity is destroyed; in that case no view is
                // touched.
                if (isDestroyed()) return;
                resp = JsonUtils.fromJson(result, SeckillDetailResp.class);
                // On an incorrect response the page keeps its previous content, although resp has
                // already been replaced.
                if (!resp.isCorrect()) {
                    return;
                }
                // A null or empty image list skips the banner, scroll and batch download setup, so
                // the title bar keeps its initial look.
                if (resp.ImgUrl != null && resp.ImgUrl.size() > 0) {
                    urls = resp.ImgUrl;
                    // Banner setup waits for the first image's bitmap, because that image's size
                    // sets the banner height.
                    ImageLoader.loadBitmap(ctx, urls.get(0), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int screenwidth = org.xutils.common.util.DensityUtil.getScreenWidth();
                            // Keeps the first image's aspect ratio at full screen width: a 1080
                            // pixel screen and an 800 by 600 image give 1080 * 600 / 800 = 810.
                            // The same height is used for the video surface and as the scroll
                            // threshold below.
                            int height = screenwidth * resource.getHeight() / resource.getWidth();
                            banner.getLayoutParams().height = height;
                            sf_video.getLayoutParams().height = height;
                            banner.setViewUrls(urls);
                            banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    PhotoPageActivity.toThis(ctx, urls, position);
                                }
                            });
                            sv_good.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

                                @Override
                                public void onScrollChanged(int x, int y, int oldx, int oldy) {
                                    // Once scrolled past the banner height, the title bar turns
                                    // opaque with dark text and a dark back icon; above it, the
                                    // bar is transparent with light controls.
                                    if (y >= height) {
                                        tv_title.setVisibility(View.VISIBLE);
                                        rl_title.setBackgroundColor(Color.parseColor("#f7f8f9"));
                                        bt_find.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        bt_find.setTextColor(Color.parseColor("#333333"));
                                        ib_back.setImageResource(R.drawable.shape_black);
                                    } else {
                                        tv_title.setVisibility(View.GONE);
                                        rl_title.setBackgroundColor(Color.TRANSPARENT);
                                        bt_find.setBackgroundResource(R.drawable.favourite);
                                        bt_find.setTextColor(Color.WHITE);
                                        ib_back.setImageResource(R.drawable.shape_white);
                                    }
                                }
                            });
                            findViewById(R.id.bt_batch_download).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Users at or above resp.down_level get the fly-to-cart
                                    // animation with the loaded bitmap, followed by the download;
                                    // anyone below gets a dialog and nothing is downloaded.
                                    if (App.getUserLevel() >= resp.down_level) {
                                        AddCartAnimation.AddToCart(resource, v, ctx, rl_total, 1);
                                        download(urls, resp.video);
                                    } else {
                                        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
                                        builder.setTitle("温馨提示")
                                                .setMessage("抱歉，您当前的等级没有批量下载图片的权限，该功能只针对V1及以上等级客户开放。")
                                                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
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
                    });
                }
                // Runs whether or not images exist, and returns at once when resp.video is empty.
                initVideo(resp.video);
                tv_sale.setText("已售" + resp.getSaleNum() + "件");
                tv_name.setText(resp.getName());
                if (!TextUtils.isEmpty(resp.getCategoryName())) {
                    findViewById(R.id.ll_cate).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_cate)).setText(resp.getCategoryName());
                } else {
                    findViewById(R.id.ll_cate).setVisibility(View.GONE);
                }


                // The sale state is taken from the first SKU only.
                SeckillStateModel model = resp.SkuList.get(0).SeckillState;
                tv_seckill_title.setText(model.StateMsg);
                // The countdown is given model.Date, and when it finishes, loadData fetches again
                // so the label and button follow the new state.
                tv_seckill_time.setSec(model.Date);
                tv_seckill_time.setListener(new CountDownTextView.CountDownListener() {
                    @Override
                    public void onCount(int sec) {

                    }

                    @Override
                    public void onFinish() {
                        loadData();
                    }
                });
                tv_seckill_time.start();

                spuId = resp.getSpuId();
                //收藏
                isFav = resp.getIsFac() == 1;
                showCollect();
                // Empty detail HTML hides the web view; otherwise the HTML is loaded with an empty
                // base URL.
                if (TextUtils.isEmpty(resp.ImageDetails)) {
                    web_detail.setVisibility(View.GONE);
                } else {
                    web_detail.setVisibility(View.VISIBLE);
                    web_detail.loadDataWithBaseURL("", resp.ImageDetails, "text/html", "utf-8", null);
                }
                // Properties with an empty value are dropped, and the "key" and "value" map
                // entries fill tv_key and tv_value in each row.
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                for (KeystrValuestr goodProperty : resp.PropertieList) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("key", goodProperty.Key);
                    map.put("value", goodProperty.Value);
                    if (!TextUtils.isEmpty(goodProperty.Value)) {
                        list.add(map);
                    }
                }
                SimpleAdapter simpleadapter = new SimpleAdapter(ctx, list, R.layout.gui2_good_detail_simpleadapter_pro, new String[]{"key", "value"}, new int[]{R.id.tv_key, R.id.tv_value});
                properlist.setAdapter(simpleadapter);

                bt_addtocar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Login is checked first, then authorisation, before the buy sheet opens;
                        // either failure stops the click here.
                        if (!App.checkLogin(ctx)) {
                            return;
                        }
                        if (!App.checkAuth(ctx)) {
                            return;
                        }
                        // The buy sheet gets every SKU of the response, plus the first image URL,
                        // or an empty string when there are no images.
                        BuyView buyView = new BuyView(ctx, "套", resp.SkuList,true);
                        if (resp.ImgUrl != null && resp.ImgUrl.size() > 0) {
                            buyView.setGood(resp.getSpuId(), resp.getName(), resp.ImgUrl.get(0));
                        } else {
                            buyView.setGood(resp.getSpuId(), resp.getName(), "");
                        }
                        buyView.show();
                    }
                });


                // Sets the label for states 0 to 3; for state 1 a title from the stored tip takes
                // priority over the default label. Any other value keeps the previous label, and
                // the next line still disables the button.
                switch (model.State) {
                    case 0:
                        bt_addtocar.setText("已结束");
                        break;
                    case 1:
                        if (tip != null && !TextUtils.isEmpty(tip.details_title)) {
                            bt_addtocar.setText(tip.details_title);
                        } else {
                            bt_addtocar.setText("立即拼团");
                        }
                        break;
                    case 2:
                        bt_addtocar.setText("已售罄");
                        break;
                    case 3:
                        bt_addtocar.setText("待开始");
                        break;
                }
                // Only state 1 is buyable, and even then zero stock disables it with an
                // out-of-stock label; for example, state 1 with stock 0 ends disabled.
                bt_addtocar.setEnabled(model.State == 1);
                if (model.State == 1 && resp.getStock() == 0) {
                    bt_addtocar.setEnabled(false);
                    bt_addtocar.setText("暂时无货");
                }
                // Users who can see prices get the sale price; for everyone else the regular price
                // goes in here, but that text is replaced further down.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("¥"+FormatUtils.formatDecimal(App.canSeePrice() ? resp.getSecPrice() : resp.getPrice()));
                // The enlarged span starts at index 1, just after the currency sign, and stops
                // three characters before the end of the text.
                SpanUtils2.setAbsoluteSize(spannableStringBuilder, 24, 1, spannableStringBuilder.length() - 3);
                tv_secprice.setText(spannableStringBuilder);
                // tv_price has the strike-through set in onCreate, so it shows the regular price
                // crossed out beside the sale price.
                tv_price.setText(App.canSeePrice() ? FormatUtils.formatYuan(resp.getPrice()) : "");
                // Hidden pricing overrides everything above, including a state 1 label, and
                // disables the button.
                if (!App.canSeePrice()) {
                    tv_secprice.setText(App.getPriceHiddenText());
                    tv_price.setText("");
                    bt_addtocar.setText("账号未审核");
                    bt_addtocar.setEnabled(false);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    private void showCollect() {
        if (isFav) {
            tv_collect.setText("已收藏");
            iv_collect.setImageResource(R.drawable.all_collection_fav);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.drawable.all_collection_nor);
        }
    }

    @Event(R.id.rl_cart)
    private void toCart(View v) {
        MainActivity.toThis(ctx, 3);
    }

    /**
     * The current isFav goes with the request and is flipped only on a correct response, so a
     * failed request leaves the icon unchanged.
     */
    @Event(R.id.rl_collect)
    private void toCollect(View v) {
        showWait();

        CollectParams params = new CollectParams(spuId, isFav);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    isFav = !isFav;
                    showCollect();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * Starts this screen with the sale number that onCreate reads back from the extra.
     */
    public static void toThis(Context ctx, int seckillSysNo) {
        Intent intent = new Intent(ctx, SeckillDetailActivity.class);
        intent.putExtra("seckillSysNo", seckillSysNo);
        ctx.startActivity(intent);
    }

    @Event(R.id.bt_top)
    private void toTop(View v) {
        sv_good.smoothScrollTo(0, 0);
    }

    /**
     * Otto calls this for each CartRefreshEvent2 posted while the activity is registered; the
     * event is never read, which is why onCreate can pass null.
     */
    @Subscribe
    public void freshCartNum(CartRefreshEvent2 event) {
        App.showCartNum(cart_number_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected views are first used only after super.onCreate returns, and the title
        // starts hidden until the scroll listener shows it.
        tv_title.setVisibility(View.GONE);
        setRightText("找货");
        initView();
        freshCartNum(null);
        tip = SharedPrefs.getActivityTip();
        seckillSysNo = getIntent().getIntExtra("seckillSysNo", 0);
        // setFlags replaces every paint flag, so anti-aliasing is set again together with the
        // strike-through.
        tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // The player, tip and seckillSysNo must all be set before this call, because the load and
        // its callback use all three.
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Releases the player after the base teardown; the surface callback has already detached
        // the display once the surface is destroyed.
        super.onDestroy();
        aliyunVodPlayer.release();
    }

    @Override
    public void onRightClick(View v) {
        MainActivity.toThis(ctx, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        st = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the period from st to now only when a response exists, then pauses playback so
        // the video does not keep playing while the screen is hidden.
        long et = System.currentTimeMillis() / 1000;
        if (resp != null) {
            BiClient.skuView(BiClient.TYPE_SALE_SECKILL, st, et, resp);
        }
        aliyunVodPlayer.pause();
    }

    /**
     * A null or empty list shows a toast and stops; otherwise the download starts only after
     * storage permission is granted.
     */
    private void download(ArrayList<String> url, String video) {
        if (url == null || url.size() == 0) {
            ToastUtils.showToast("暂无商品图片");
            return;
        } else {
            MediaFileUtils.checkStoragePermission(ctx, new MediaFileUtils.PermissionGrantedListener() {
                @Override
                public void hasPermission() {
                    doDownload(url, video);
                }
            });
        }
    }

    private void doDownload(final ArrayList<String> url, String video) {
        // The request to the download count URL is sent without waiting for its result, then the
        // images and the video are saved. The toast shows the number of URLs passed in, not a
        // count of saved files.
        x.http().get(new RequestParams(ApiConfig.ApiUrls.getDownloadCountUrl()), new EmptyCallback(false));
        MediaFileUtils.loadAndSaveImages(ctx, url);
        MediaFileUtils.downloadVideo(ctx, video);
        ToastUtils.showToast("已下载" + url.size() + "张到相册");
    }
}
