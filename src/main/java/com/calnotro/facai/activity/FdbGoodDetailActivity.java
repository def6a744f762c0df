/*
 * Shows one product's details. onCreate reads the integer "sysno" extra, initView makes the status
 * bar transparent and sizes the banner, and loadData then requests the detail over xUtils HTTP; on
 * a correct response it fills the banner, name, price, stock, category, HTML detail and property
 * list. Once the first banner image has loaded or failed, a scroll listener switches the title bar
 * between transparent and opaque at the banner height. The fields resp, urls and detail_urls are
 * filled in the success callback and read later by click handlers. The static toGoodDetail
 * overloads start the screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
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

import com.calnotro.facai.R;
import com.calnotro.facai.bean.DetailGoodResp;
import com.calnotro.facai.bean.KeystrValuestr;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetGoodDetailParams;
import com.calnotro.facai.utils.ClipboardUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.StatusBarUtils;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品详情
 */
@ContentView(R.layout.activity_fdbgooddetail)
public class FdbGoodDetailActivity extends BaseActivity {
    @ViewInject(R.id.banner)
    private BannerLayout banner;
    @ViewInject(R.id.tv_goodname)
    private TextView goodname;
    @ViewInject(R.id.tv_goodprice)
    private TextView goodprice;
    @ViewInject(R.id.bt_addtocar)
    private Button bt_addtocar;
    @ViewInject(R.id.wv_detail)
    private WebView web_detail;
    @ViewInject(R.id.lv_proper)
    private ListView properlist;
    @ViewInject(R.id.tv_goodstock)
    private TextView tv_goodstock;
    @ViewInject(R.id.sv_good)
    private ObservableScrollView sv_good;
    @ViewInject(R.id.ll_backtop)
    private ImageView backtop;
    @ViewInject(R.id.status)
    private View statusBar;

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.view_div)
    private View view_div;

    /**
     * Product number sent in GetGoodDetailParams; it is 0 when the intent carries no "sysno"
     * extra.
     */
    private int sysno;

    /**
     * Banner image URLs taken from resp.ImgUrl and handed to PhotoPageActivity on a banner click;
     * null until a response with images arrives.
     */
    public ArrayList<String> urls;

    private DetailGoodResp resp;

    /**
     * Absolute image URLs pulled out of the HTML detail, opened from position 0 on a long press of
     * the web view.
     */
    public ArrayList<String> detail_urls;

    private void initView() {

        //透明化状态栏
        StatusBarUtils.setTransparent(this);
        // The placeholder view takes the system status bar height so the layout below the
        // transparent bar is pushed down by the same amount.
        statusBar.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(ctx);
        statusBar.setVisibility(View.VISIBLE);
        // The back-to-top button starts fully transparent; the scroll listener fades it in.
        backtop.setAlpha(0f);

        //设置banner高度为屏幕宽度3/4
        banner.getLayoutParams().height = DensityUtil.getScreenWidth() * 3/4;
        // Tapping a banner page opens the photo viewer over urls at that page's index.
        banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPageActivity.toThis(ctx, urls, position);
            }
        });

        // The title text stays hidden until the user scrolls past the banner.
        tv_title.setVisibility(View.GONE);
    }

    private void loadData() {
        // The wait dialog is closed in onFinished, which the callback reaches after success or
        // failure.
        showWait();
        GetGoodDetailParams params = new GetGoodDetailParams(sysno);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                resp = JsonUtils.fromJson(result, DetailGoodResp.class);
                // A response that is not correct closes the screen through the else branch.
                if (resp.isCorrect()) {

                    if (resp.ImgUrl != null && resp.ImgUrl.size() > 0) {
                        //设置banner
                        urls = resp.ImgUrl;
                        // The first image is fetched only to read its aspect ratio. The banner
                        // height becomes screen width × image height / image width; for example, a
                        // 1080 px wide screen and an 800×600 image give 810. The scroll listener
                        // is set up only after this, so its threshold matches the final banner
                        // height.
                        ImageLoader.loadBitmap(ctx, urls.get(0), new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // When the first image fails, the banner keeps the
                                // 3/4-of-screen-width height set in initView.
                                banner.setViewUrls(urls);
                                setOnScroll(DensityUtil.getScreenWidth() * 3 / 4);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Multiplying before dividing keeps integer precision:
                                // 1080*600/800 = 810, whereas 600/800 alone would truncate to 0.
                                int height = DensityUtil.getScreenWidth()* resource.getHeight()/resource.getWidth() ;
                                banner.getLayoutParams().height = height;
                                banner.setViewUrls(urls);
                                setOnScroll(height);
                            }

                            //滚动超过banner高度后切换标题栏样式
                            public void setOnScroll(final int height){
                                sv_good.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                                    @Override
                                    public void onScrollChanged(int x, int y, int oldx, int oldy) {
                                        // At or beyond the banner height the title bar turns
                                        // opaque with the dark back icon; above it, everything
                                        // returns to transparent.
                                        if (y >= height) {
                                            // Alpha rises linearly over the 300 px after the
                                            // banner; for example, 150 px past gives 0.5, and
                                            // anything over 300 px stays at 1.
                                            if ((y - height) > 300) {
                                                backtop.setAlpha(1f);
                                            } else {
                                                backtop.setAlpha((float) (y - height) / 300f);
                                            }

                                            tv_title.setVisibility(View.VISIBLE);
                                            view_div.setVisibility(View.VISIBLE);
                                            rl_title.setBackgroundColor(Color.parseColor("#f7f8f9"));
                                            statusBar.setBackgroundColor(Color.parseColor("#f7f8f9"));
                                            ib_back.setImageResource(R.drawable.ic_back_dark);
                                        } else {
                                            backtop.setAlpha(0f);
                                            tv_title.setVisibility(View.GONE);
                                            view_div.setVisibility(View.GONE);
                                            rl_title.setBackgroundColor(Color.TRANSPARENT);
                                            statusBar.setBackgroundColor(Color.TRANSPARENT);
                                            ib_back.setImageResource(R.drawable.ic_back_light);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    //设置商品名
                    goodname.setText(resp.Name);
                    goodname.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press copies the displayed name; returning true consumes the
                            // event so no normal click follows.
                            ClipboardUtils.copyText(ctx, goodname.getText().toString());
                            return true;
                        }
                    });
                    //设置商品价格
                    SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatYuan(resp.Price));
                    // The size and style spans cover index 1 to the end, leaving the first
                    // character of the formatted price untouched.
                    SpanUtils2.setAbsoluteSize(ssb, 18, 1, ssb.length());
                    SpanUtils2.setStyle(ssb, 1, 1, ssb.length());
                    // Prices are compared in whole cents after rounding, so the maximum is shown
                    // only when it is at least 0.01 above Price; 12.50 against 12.50 gives 0, and
                    // no range is added.
                    if ((Math.round(resp.MaxPrice * 100) - Math.round(resp.Price * 100)) >= 1) {
                        SpannableStringBuilder ssb2 = new SpannableStringBuilder("/" + FormatUtils.formatYuan(resp.MaxPrice));
                        // Index 2 skips the leading "/" and the first character of the formatted
                        // maximum price.
                        SpanUtils2.setAbsoluteSize(ssb2, 18, 2, ssb2.length());
                        SpanUtils2.setStyle(ssb2, 1, 2, ssb2.length());
                        ssb.append(ssb2);
                    }
                    // The unit name is appended without size or style spans.
                    ssb.append("/" + resp.UnitName);
                    goodprice.setText(ssb);
                    tv_goodstock.setText("库存：" + resp.getStock());
                    // Zero stock disables the add-to-cart button and relabels it as out of stock.
                    if(resp.getStock()==0){
                        bt_addtocar.setEnabled(false);
                        bt_addtocar.setText("暂时无货");
                    }

                    //画面上显示分类名
                    if (!TextUtils.isEmpty(resp.CategoryName)) {
                        findViewById(R.id.ll_category).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_categoryname)).setText(resp.CategoryName);
                    } else {
                        findViewById(R.id.ll_category).setVisibility(View.GONE);
                    }

                    //设置详情
                    if (TextUtils.isEmpty(resp.ImageDetails))
                        web_detail.setVisibility(View.GONE);
                    else {
                        web_detail.setVisibility(View.VISIBLE);
                        detail_urls = new ArrayList<>();
                        // The non-greedy group stops at the first closing quote, and only tags
                        // written exactly as <img src=" with double quotes match.
                        Pattern imagePattern = Pattern.compile("<img src=\"(.*?)\"");
                        Matcher matcherimage = imagePattern.matcher(resp.ImageDetails);
                        while (matcherimage.find()) {
                            // group() returns the whole match, from "<img" to the closing quote.
                            // The substring from the first "http" up to length-1 keeps the URL and
                            // drops that quote; matches without "http", such as relative paths,
                            // are skipped.
                            String img = matcherimage.group();
                            if (img.contains("http")) {
                                detail_urls.add(img.substring(img.indexOf("http"), img.length() - 1));
                            }
                        }
                        web_detail.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                PhotoPageActivity.toThis(ctx, detail_urls, 0);
                                return true;
                            }
                        });
                        // The HTML is loaded with an empty base URL as UTF-8 text, and no history
                        // URL is given.
                        web_detail.loadDataWithBaseURL("", resp.ImageDetails, "text/html", "utf-8", null);

                    }

                    //设置属性
                    if (resp.PropertieList != null && resp.PropertieList.size() > 0) {
                        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
                        // Each property becomes a "key"/"value" map; entries whose Value is empty
                        // are left out of the list.
                        for (KeystrValuestr keystrValuestr : resp.PropertieList) {
                            HashMap<String, String > map = new HashMap<>();
                            map.put("key", keystrValuestr.Key);
                            map.put("value", keystrValuestr.Value);
                            if(!TextUtils.isEmpty(keystrValuestr.Value))
                                maps.add(map);
                        }
                        // The list is shown even when every value was empty and maps ends up
                        // empty.
                        properlist.setVisibility(View.VISIBLE);
                        // Each row binds "key" to tv_key and "value" to tv_value from the
                        // itemproper_good layout.
                        SimpleAdapter simpleAdapter = new SimpleAdapter(ctx, maps, R.layout.itemproper_good, new String[] {"key", "value" }, new int[] {R.id.tv_key, R.id.tv_value });
                        properlist.setAdapter(simpleAdapter);
                    }else {
                        properlist.setVisibility(View.GONE);
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 商品详情，sysno无法解析为数字时不跳转
     */
    public static void toGoodDetail(Context ctx, String sysno) {
        // Any exception, including a sysno that is not a number, is printed, and no screen is
        // opened.
        try {
            toGoodDetail(ctx, Integer.parseInt(sysno));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.ll_backtop)
    private void toTop(View view){
        sv_good.smoothScrollTo(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText("找货");
        // sysno has to be set before loadData builds the request from it.
        sysno = getIntent().getIntExtra("sysno", 0);
        // initView runs before loadData so the banner size and hidden title are in place before
        // any response arrives.
        initView();
        loadData();
    }

    /**
     * 商品详情
     *
     * @param ctx    哪个activity打开
     * @param sysno sysno
     */
    public static void toGoodDetail(Context ctx, int sysno) {
        Intent intent = new Intent(ctx, FdbGoodDetailActivity.class);
        // The extra key must match the "sysno" key read in onCreate.
        intent.putExtra("sysno", sysno);
        ctx.startActivity(intent);
    }
}
