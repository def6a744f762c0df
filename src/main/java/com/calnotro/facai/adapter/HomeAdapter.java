/*
 * Builds the home screen as one list whose rows are whole sections. getCount reports 2 rows until
 * setHomeData supplies home data and 17 after that, and getView picks a section builder purely by
 * position. Each builder reads state filled in by the setters (homeData, goodsResp, packs, seckill
 * and tip) and returns a plain empty View when its data is missing. Taps on pictures and icons go
 * through PicClickListener, which turns a numeric optiontype into a screen, a toast or a network
 * check followed by navigation. The seckill section keeps its hour, minute and second TextViews in
 * fields, so updateCountdown, called from outside, can refresh the timer without rebuilding the
 * list.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calnotro.facai.R;
import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.activity.B2FGoodListActivity;
import com.calnotro.facai.activity.ComplainActivity;
import com.calnotro.facai.activity.EventActivity;
import com.calnotro.facai.activity.FdbEnterActivity;
import com.calnotro.facai.activity.FindGoodFragment;
import com.calnotro.facai.activity.GetTicketActivity;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.GoodListActivity;
import com.calnotro.facai.activity.GoodPackageActivity;
import com.calnotro.facai.activity.GroupBuyActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.MeFragment;
import com.calnotro.facai.activity.MyCollectionActivity;
import com.calnotro.facai.activity.MyPointActivity;
import com.calnotro.facai.activity.MyTicketActivity;
import com.calnotro.facai.activity.OrderListActivity;
import com.calnotro.facai.activity.ReturnListActivity;
import com.calnotro.facai.activity.SeckillListActivity;
import com.calnotro.facai.activity.ShareActivity;
import com.calnotro.facai.activity.WalletActivity;
import com.calnotro.facai.activity.WebViewActivity;
import com.calnotro.facai.bean.ActivityTipResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.EventResp;
import com.calnotro.facai.bean.HeadLineModel;
import com.calnotro.facai.bean.HomeAdResp;
import com.calnotro.facai.bean.HomeData;
import com.calnotro.facai.bean.HomeGoodsItem;
import com.calnotro.facai.bean.HomeGoodsModel;
import com.calnotro.facai.bean.HomeGoodsResp;
import com.calnotro.facai.bean.HomeMod;
import com.calnotro.facai.bean.HomePack;
import com.calnotro.facai.bean.HomePic;
import com.calnotro.facai.bean.HomeSeckill;
import com.calnotro.facai.bean.P2PStatusData;
import com.calnotro.facai.bean.PackListResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.EventParams;
import com.calnotro.facai.http.P2PStatusParams;
import com.calnotro.facai.http.PackageListParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.MarqueeView;
import com.calnotro.facai.wxapi.WeiXinUtil;
import com.rd.PageIndicatorView;

import config.ApiConfig;
import com.rd.animation.type.AnimationType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomeAdapter extends BaseAdapter {

    /**
     * Used to inflate every section and to start every screen a tap leads to. PicClickListener and
     * the package loaders cast it to BaseActivity, so it must be one.
     */
    private Context context;

    /**
     * Read once, at construction. Every section height below is a ratio of this width; for
     * example, 1080 pixels give a 590-pixel top banner (1080 * 350 / 640, truncated).
     */
    private int screenWidth;

    //homeData不为空时，显示17个view，否则显示2个view
    private HomeData homeData;
    /**
     * Source for the goods pager, recommend and grid sections at positions 6, 8, 10, 12, 14 and
     * 16. Each of those returns an empty View while this is null.
     */
    private HomeGoodsResp goodsResp;

    /**
     * Shown by the package list section at position 13. Null or empty collapses that row to an
     * empty View.
     */
    private ArrayList<HomePack> packs;
    /**
     * Seckill data for position 3. The section needs it non-null with at least one item.
     */
    private HomeSeckill seckill;
    /**
     * Activity tip, reread from SharedPrefs each time setSeckill runs. Its home_img, when present,
     * becomes the seckill banner image.
     */
    private ActivityTipResp.Tip tip;
    /**
     * Countdown digits of the seckill section that getView built most recently. Each rebuild
     * replaces them. They stay null until that section has data for the first time, and
     * updateCountdown checks for that.
     */
    private TextView hourText, minuteText, secondText;

    /**
     * Only the screen width is taken here. Nothing is loaded, so getCount starts at 2 placeholder
     * rows.
     */
    public HomeAdapter(Context context) {
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth();
    }

    /**
     * Builds a full-width banner whose height is height/640 of the screen width: 350 for the top
     * banner and 180 for position 15. A single picture becomes a static ImageView, while two or
     * more go into a rotating BannerLayout. A null mod, a null list or an empty list gives an
     * empty View with no size set.
     */
    private View createBannerView(final HomeMod mod, final int height) {
        if (mod != null && mod.item != null && mod.item.size() > 0) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, screenWidth * height / 640);//两种banner的比例
            if (mod.item.size() == 1) {//如果只有一张图片，不需要滚动
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(params);
                // With one picture there is nothing to rotate, so the image and its
                // PicClickListener are attached directly.
                ImageLoader.loadUrlImage(context, imageView, mod.item.get(0).link_image);
                imageView.setOnClickListener(new PicClickListener(context, mod.item.get(0)));
                return imageView;
            }
            BannerLayout bannerLayout = new BannerLayout(context);
            bannerLayout.setLayoutParams(params);
            // picUrls keeps the order of mod.item, so the position reported to the click listener
            // below indexes mod.item directly.
            bannerLayout.setViewUrls(picUrls(mod));
            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    HomePic homePic = mod.item.get(position);
                    // PicClickListener never reads its View argument, so passing null reuses the
                    // same dispatch a direct tap would run.
                    new PicClickListener(context, homePic).onClick(null);
                }
            });
            return bannerLayout;
        }
        return new View(context);
    }

    /**
     * Lays out goods three to a row. Up to three items make one fixed row; more items make a
     * ViewPager of rows with a page indicator. The height is a third of the screen width minus 20
     * pixels, plus 70dp for name and price; at 1080 pixels the image part is (1080 - 20) / 3 =
     * 353.
     */
    private View createGoodsPagerView(HomeGoodsModel homeGoodsModel) {
        if (homeGoodsModel != null && homeGoodsModel.items != null && homeGoodsModel.items.size() > 0) {
            int width = screenWidth;
            int imageRowHeight = (width - 10 * 2) / 3;
            int height = imageRowHeight + ScreenUtils.dp2px(17 + 50 + 3);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            // Here subList(0, size) is the whole list, and a single row needs no pager or
            // indicator.
            if (homeGoodsModel.items.size() <= 3) {
                View rootView = createGoodsRow(homeGoodsModel.items.subList(0, homeGoodsModel.items.size()));
                rootView.setLayoutParams(params);
                return rootView;
            } else {
                View rootView = View.inflate(context, R.layout.home_goods_pager, null);
                ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.vp_home_goods);
                rootView.setLayoutParams(params);
                List<View> pageViews = new ArrayList<>();
                // Pages split at indices 3 and 6. Seven items give pages [0,3), [3,6) and [6,7);
                // five items give [0,3) and [3,5). The last page takes every item from index 6 on,
                // but createGoodsRow fills only three slots, so items past the ninth are not
                // drawn.
                if (homeGoodsModel.items.size() > 6) {
                    pageViews.add(createGoodsRow(homeGoodsModel.items.subList(0, 3)));
                    pageViews.add(createGoodsRow(homeGoodsModel.items.subList(3, 6)));
                    pageViews.add(createGoodsRow(homeGoodsModel.items.subList(6, homeGoodsModel.items.size())));
                } else if (homeGoodsModel.items.size() > 3) {
                    pageViews.add(createGoodsRow(homeGoodsModel.items.subList(0, 3)));
                    pageViews.add(createGoodsRow(homeGoodsModel.items.subList(3, homeGoodsModel.items.size())));
                } else {
                    pageViews.add(createGoodsRow(homeGoodsModel.items.subList(0, homeGoodsModel.items.size())));
                }
                // The pages are prebuilt views; PicPagerAdapter only attaches them to the pager.
                viewPager.setAdapter(new PicPagerAdapter(pageViews));
                PageIndicatorView indicatorView = (PageIndicatorView) rootView.findViewById(R.id.piv_home_goods);
                indicatorView.setViewPager(viewPager);
                indicatorView.setUnselectedColor(Color.parseColor("#d7d7d7"));
                indicatorView.setSelectedColor(Color.parseColor("#f54748"));
                indicatorView.setRadius(4);
                indicatorView.setPadding(8);
                indicatorView.setAnimationType(AnimationType.WORM);
                return rootView;
            }
        }
        return new View(context);
    }

    /**
     * Fills the three slots of one goods row from the first three entries of goodsItems. Slots
     * with no item keep the layout's defaults and get no click handler. A tap on an image opens
     * that item's goods detail by GoodsId.
     */
    private View createGoodsRow(List<HomeGoodsItem> goodsItems) {
        View goodsRootView = View.inflate(context, R.layout.item_home_goods_row, null);
        GoodsPagerViewHolder vh = new GoodsPagerViewHolder();
        // xUtils fills the @ViewInject fields of vh from goodsRootView. The holder is used only
        // while this row is built and is never stored as a tag.
        x.view().inject(vh, goodsRootView);
        if (goodsItems.size() > 0) {
            HomeGoodsItem goodsItem = goodsItems.get(0);
            // Each slot's image loads with a 3dp corner radius, using the rounded loading and
            // error drawables as placeholders.
            ImageLoader.loadRoundedImage(context, vh.image1, goodsItem.ImgUrl, R.drawable.img_rounded_loading, R.drawable.img_rounded_error, ScreenUtils.dp2px(3));
            vh.name1.setText(goodsItem.Name);
            // When App.canSeePrice is false, the hidden-price text from App replaces the price and
            // is set to size 11. The same rule repeats for slots 2 and 3.
            if (App.canSeePrice()) {
                vh.price1.setText(formatPrice(goodsItem.Price));
            } else {
                vh.price1.setText(App.getPriceHiddenText());
                vh.price1.setTextSize(11);
            }
            vh.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, goodsItem.GoodsId);
                }
            });
        }
        if (goodsItems.size() > 1) {
            HomeGoodsItem goodsItem = goodsItems.get(1);
            ImageLoader.loadRoundedImage(context, vh.image2, goodsItem.ImgUrl, R.drawable.img_rounded_loading, R.drawable.img_rounded_error, ScreenUtils.dp2px(3));
            vh.name2.setText(goodsItem.Name);
            if (App.canSeePrice()) {
                vh.price2.setText(formatPrice(goodsItem.Price));
            } else {
                vh.price2.setText(App.getPriceHiddenText());
                vh.price2.setTextSize(11);
            }
            vh.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, goodsItem.GoodsId);
                }
            });
        }
        if (goodsItems.size() > 2) {
            HomeGoodsItem goodsItem = goodsItems.get(2);
            ImageLoader.loadRoundedImage(context, vh.image3, goodsItem.ImgUrl, R.drawable.img_rounded_loading, R.drawable.img_rounded_error, ScreenUtils.dp2px(3));
            vh.name3.setText(goodsItem.Name);
            if (App.canSeePrice()) {
                vh.price3.setText(formatPrice(goodsItem.Price));
            } else {
                vh.price3.setText(App.getPriceHiddenText());
                vh.price3.setTextSize(11);
            }
            vh.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, goodsItem.GoodsId);
                }
            });
        }
        return goodsRootView;
    }

    /**
     * Formats a price with FormatUtils.formatYuan. When the string is longer than four characters,
     * it sets size 13 on the span from index 1 to length - 3, which leaves the first character and
     * the last three at the view's size. A six-character string gets the span from 1 to 3; four
     * characters or fewer get no span.
     */
    private SpannableStringBuilder formatPrice(double price) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatYuan(price));
        if (ssb.length() > 4) {
            SpanUtils2.setAbsoluteSize(ssb, 13, 1, ssb.length() - 3);
        }
        return ssb;
    }

    /**
     * Builds the scrolling headline strip from the titles in homeData.toutiao, in list order. The
     * "more" link and a tap on any headline both open the same help page in WebViewActivity; the
     * tapped position is not used. With no headlines it returns an empty View.
     */
    private View createHeadlineView() {
        if (homeData != null && homeData.toutiao != null && homeData.toutiao.size() > 0) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.home_headline, null);
            convertView.findViewById(R.id.ll_headline_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.toThis(context, "小芳头条", ApiConfig.AgreementUrls.getHelpUrl());
                }
            });
            MarqueeView marqueeView = (MarqueeView) convertView.findViewById(R.id.mv_headline);
            ArrayList<String> datas = new ArrayList<>();
            for (HeadLineModel headLineModel : homeData.toutiao) {
                datas.add(headLineModel.post_title);
            }
            // The marquee receives only the titles, so anything else in HeadLineModel is dropped
            // here.
            marqueeView.startWithList(datas);
            marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, TextView textView) {
                    WebViewActivity.toThis(context, "小芳头条", ApiConfig.AgreementUrls.getHelpUrl());
                }
            });
            return convertView;
        }
        return new View(context);
    }

    /**
     * 使用网格显示我们的商品
     */
    private View createGoodsGridView(HomeGoodsModel homeGoodsModel) {
        if (homeGoodsModel != null && homeGoodsModel.items != null && homeGoodsModel.items.size() > 0) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.home_goods_grid, null);
            TextView titleText = (TextView) convertView.findViewById(R.id.tv_goods_grid_title);
            // An empty title leaves the layout's own text in place.
            if (!TextUtils.isEmpty(homeGoodsModel.title)) {
                titleText.setText(homeGoodsModel.title);
            }
            GridView gridView = (GridView) convertView.findViewById(R.id.gv_home_goods);
            // GoodsGridAdapter is an inner class, so it reads this adapter's context and
            // screenWidth directly.
            gridView.setAdapter(new GoodsGridAdapter(homeGoodsModel.items));
            return convertView;
        }
        return new View(context);
    }

    /**
     * 创建网格图标
     */
    private View createIconGridView(HomeMod iconItem) {
        // Precondition: iconItem and its item list are non-null. getView checks this before
        // calling.
        View convertView = LayoutInflater.from(context).inflate(R.layout.home_icon_grid, null);
        GridView gridView = (GridView) convertView.findViewById(R.id.gv_home_icons);
        // Each icon cell dispatches its tap through PicClickListener, so the icons support the
        // same optiontype actions as the banners.
        gridView.setAdapter(new PicGridAdapter(context, iconItem.item));
        return convertView;
    }

    /**
     * 全部套餐
     */
    private View createPackageListView() {
        // The "all" link asks for packages with an empty key, the same call as optiontype 18 in
        // PicClickListener. Each row opens its own package through PackageListAdapter.
        if (packs != null && packs.size() > 0) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.home_package_list, null);
            convertView.findViewById(R.id.ll_home_pack_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPackagesByKey(context, "");
                }
            });
            ListView listView = (ListView) convertView.findViewById(R.id.lv_home_packs);
            // The ListView sits inside this outer list row and is handed the packs list held by
            // this adapter.
            PackageListAdapter adapter = new PackageListAdapter(context, packs);
            listView.setAdapter(adapter);
            return convertView;
        }
        return new View(context);
    }

    /**
     * Stacks one rounded picture per entry of mod.item under an optional title, and each picture
     * is a tap target. When mod is non-null its item list must be non-null; an empty list returns
     * an empty View.
     */
    private View createVerticalPicsView(HomeMod mod) {
        if (mod != null && mod.item.size() > 0) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.home_vertical_pics, null);
            TextView titleText = (TextView) convertView.findViewById(R.id.tv_vertical_pics_title);
            LinearLayout llContent = (LinearLayout) convertView.findViewById(R.id.ll_vertical_pics);
            if (!TextUtils.isEmpty(mod.name)) {
                titleText.setText(mod.name);
            }
            for (int i = 0; i < mod.item.size(); ++i) {
                ImageView imageView = new ImageView(context);
                // width is used only to derive the height, since the image itself is MATCH_PARENT
                // wide. If dp2px(5) is 15 on a 1080-pixel screen, width is 1050 and height is 1050
                // * 284 / 640 = 465.
                int width = screenWidth - ScreenUtils.dp2px(5) * 2;
                int height = width * 284 / 640;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                params.bottomMargin = ScreenUtils.dp2px(5);
                llContent.addView(imageView, params);

                final HomePic pic = mod.item.get(i);
                ImageLoader.loadRoundedImage(context, imageView, pic.link_image, 0, 0, ScreenUtils.dp2px(3));
                imageView.setOnClickListener(new PicClickListener(context, pic));
            }
            return convertView;
        }
        return new View(context);
    }

    /**
     * Builds the seckill section: a header with countdown, title and "more" link, then one tile
     * per item added in order to ll_seckill_items. Every tap, on the link or on any tile, opens
     * SeckillListActivity rather than the single item. It also rebinds hourText, minuteText and
     * secondText, so the countdown drives the copy built last.
     */
    private View createSeckillView() {
        // When seckill is set, its items list must be non-null.
        if (seckill != null && seckill.items.size() > 0) {
            final View convertView = LayoutInflater.from(context).inflate(R.layout.home_seckill, null);
            TextView titleText = (TextView) convertView.findViewById(R.id.tv_home_seckill_title);
            ImageView seckillImage = (ImageView) convertView.findViewById(R.id.iv_seckill_banner);
            // Without a tip image the banner keeps whatever the layout defines.
            if (tip != null && !TextUtils.isEmpty(tip.home_img)) {
                ImageLoader.loadUrlImage(context, seckillImage, tip.home_img);
            }
            hourText = (TextView) convertView.findViewById(R.id.tv_seckill_hour);
            minuteText = (TextView) convertView.findViewById(R.id.tv_seckill_minute);
            secondText = (TextView) convertView.findViewById(R.id.tv_seckill_second);
            TextView moreText = (TextView) convertView.findViewById(R.id.tv_seckill_more);
            // A second_kill_type of 1 labels the countdown as time to the end. Any other value
            // labels it as time to the start.
            titleText.setText(seckill.second_kill_type == 1 ? "距结束" : "距开始");
            moreText.setText(seckill.index_second_kill_word);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, SeckillListActivity.class));
                }
            });
            LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.ll_seckill_items);
            for (HomeSeckill.HomeSeckillItem item : seckill.items) {
                View itemView = View.inflate(context, R.layout.item_home_seckill, null);
                ImageView image = (ImageView) itemView.findViewById(R.id.iv_seckill_item);
                TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_seckill_item_price);
                ImageLoader.loadRoundedImage(context, image, item.ImgUrl, R.drawable.img_rounded_loading, R.drawable.img_rounded_error, ScreenUtils.dp2px(4));
                if (App.canSeePrice()) {
                    // Shrinks the first character and the last two characters to size 8. In a
                    // six-character string that is index 0 and indices 4 to 5.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatYuan(item.SecKillPrice));
                    SpanUtils2.setAbsoluteSize(ssb, 8, 0, 1);
                    SpanUtils2.setAbsoluteSize(ssb, 8, ssb.length() - 2, ssb.length());
                    tvPrice.setText(ssb);
                } else {
                    // Without price access the tile shows a fixed pending-review label at size 9.
                    tvPrice.setTextSize(9);
                    tvPrice.setText("待审核");
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, SeckillListActivity.class));
                    }
                });
                llItem.addView(itemView);
            }
            return convertView;
        }
        return new View(context);
    }

    /**
     * Fills up to four pictures in the four-slot layout. Only the first four entries are used, and
     * a missing entry leaves its slot empty with no tap action. The height is 404/750 of the
     * screen width plus 10dp, so 1080 pixels give 581 plus that margin.
     */
    private View createFourPicView(HomeMod mod) {
        if (mod != null && mod.item.size() > 0) {
            View convertView = View.inflate(context, R.layout.home_four_pics, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, screenWidth * 404 / 750 + ScreenUtils.dp2px(10));
            convertView.setLayoutParams(params);
            ImageView image1 = (ImageView) convertView.findViewById(R.id.iv_four_pic1);
            ImageView image2 = (ImageView) convertView.findViewById(R.id.iv_four_pic2);
            ImageView image3 = (ImageView) convertView.findViewById(R.id.iv_four_pic3);
            ImageView image4 = (ImageView) convertView.findViewById(R.id.iv_four_pic4);
            // Index 0 is always present because the guard above requires at least one item.
            ImageLoader.loadUrlImage(context, image1, mod.item.get(0).link_image);
            image1.setOnClickListener(new PicClickListener(context, mod.item.get(0)));
            if (mod.item.size() > 1) {
                ImageLoader.loadUrlImage(context, image2, mod.item.get(1).link_image);
                image2.setOnClickListener(new PicClickListener(context, mod.item.get(1)));
            }
            if (mod.item.size() > 2) {
                ImageLoader.loadUrlImage(context, image3, mod.item.get(2).link_image);
                image3.setOnClickListener(new PicClickListener(context, mod.item.get(2)));
            }
            if (mod.item.size() > 3) {
                ImageLoader.loadUrlImage(context, image4, mod.item.get(3).link_image);
                image4.setOnClickListener(new PicClickListener(context, mod.item.get(3)));
            }
            return convertView;
        }
        return new View(context);
    }

    /**
     * Shows goods in a horizontal RecyclerView driven by TuiJianAdapter, under the model's title
     * when it has one. Empty or missing data gives an empty View.
     */
    private View createRecommendView(HomeGoodsModel homeGoodsModel) {
        if (homeGoodsModel != null && homeGoodsModel.items != null && homeGoodsModel.items.size() > 0) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.home_recommend, null);
            TextView titleText = (TextView) convertView.findViewById(R.id.tv_recommend_title);
            if (!TextUtils.isEmpty(homeGoodsModel.title)) {
                titleText.setText(homeGoodsModel.title);
            }
            RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.rv_home_recommend);
            // The LinearLayoutManager is horizontal and not reversed, so items run left to right
            // in list order.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            TuiJianAdapter adapter = new TuiJianAdapter(context, homeGoodsModel.items);
            recyclerView.setAdapter(adapter);
            return convertView;
        }
        return new View(context);
    }

    /**
     * 提取一个返回imageUrl的数组的方法
     */
    public static ArrayList<String> picUrls(HomeMod mod) {
        // Keeps the order of mod.item so banner positions map back to items. mod and mod.item must
        // be non-null.
        ArrayList<String> arrayList = new ArrayList<>();
        for (HomePic item : mod.item) {
            arrayList.add(item.link_image);
        }
        return arrayList;
    }

    /**
     * Shows a fixed list of prebuilt views as ViewPager pages, and the key object for each page is
     * the View itself.
     */
    public static class PicPagerAdapter extends PagerAdapter {
        private List<View> views;

        public PicPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Comparing by identity works because instantiateItem returns the view itself as its
            // key.
            return view == object;
        }

        /**
         * Nothing is removed here, so a page stays attached once added. That is why
         * instantiateItem must handle a page that is already in the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View loginView = views.get(position);
            // A View can have only one parent. Detaching it first keeps addView from throwing when
            // the pager asks again for a page it already holds.
            if (container.equals(loginView.getParent())) {
                container.removeView(loginView);
            }
            container.addView(loginView);
            return loginView;
        }
    }

    /**
     * ===========================================================================商品图片点击事件
     */
    public static class PicClickListener implements View.OnClickListener {

        /**
         * Starts the screens and, in some branches, is cast to BaseActivity or checked for
         * MainActivity.
         */
        private Context ctx;
        /**
         * Holds the action to run. optiontype selects the branch, data carries an id or payload,
         * link_name a title, and link_url a web address.
         */
        private HomePic pic;

        public PicClickListener(Context ctx, HomePic pic) {
            this.ctx = ctx;
            this.pic = pic;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on pic.optiontype, and unknown values do nothing. Many branches first
            // call App.checkLogin, and often App.checkAuth, and return early when either returns
            // false.
            switch (pic.optiontype) {
                // Type 1 opens goods detail with data as the goods id. Type 2 opens a goods list
                // titled link_name for data.
                case 1:
                    GoodDetailActivity.toGoodDetail(ctx, pic.data);
                    break;
                case 2:
                    GoodListActivity.toGoodList(ctx, pic.link_name, pic.data, null);
                    break;
                // Type 3 decides at tap time between an event page and a plain goods list. The
                // event is fetched by data. A correct response with a non-zero theme opens
                // EventActivity; anything else, including a network error, falls back to
                // GoodListActivity. The wait dialog is hidden in onFinished, and ctx must be a
                // BaseActivity for these casts.
                case 3:
                    ((BaseActivity) ctx).showWait();
                    x.http().get(new EventParams(pic.data), new EmptyCallback(true) {
                        @Override
                        public void onError(Throwable error, boolean isOnCallback) {
                            GoodListActivity.toActivity(ctx, pic.link_name, pic.data);
                        }

                        @Override
                        public void onSuccess(String result) {
                            EventResp resp = JsonUtils.fromJson(result, EventResp.class);
                            if (resp.isCorrect() && resp.items != null && resp.items.theme != 0) {
                                EventActivity.toThis(ctx, pic.data, pic.link_name);
                            } else {
                                GoodListActivity.toActivity(ctx, pic.link_name, pic.data);
                            }
                        }

                        @Override
                        public void onFinished() {
                            ((BaseActivity) ctx).hideWait();
                        }
                    });
                    break;
                // Types 4 and 11 open fixed screens without any checks.
                case 4:
                    ctx.startActivity(new Intent(ctx, SeckillListActivity.class));
                    break;
                // Requires login, then auth. Users who cannot see prices then get the review
                // dialog, but only when ctx is a MainActivity; from any other context
                // GetTicketActivity opens anyway. Types 9 and 10 repeat this gate before
                // OrderListActivity and MyPointActivity.
                case 5:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    if (!App.canSeePrice() && ctx instanceof MainActivity) {
                        ((MainActivity) ctx).showAuditDialog();
                        return;
                    }
                    ctx.startActivity(new Intent(ctx, GetTicketActivity.class));
                    break;
                // A link with an empty URL is ignored.
                case 6:
                    if (!TextUtils.isEmpty(pic.link_url)) {
                        WebViewActivity.toThis(ctx, pic.link_name, pic.link_url);
                    }
                    break;
                // Shows data as the toast text when it is not empty.
                case 7:
                    if (!TextUtils.isEmpty(pic.data)) {
                        ToastUtils.showToast(pic.data);
                    }
                    break;
                // Type 8 sets the static FindGoodFragment.index from data, then switches to main
                // tab 2. Non-numeric data resets the index to 0, while empty data keeps the
                // previous index. Inside MainActivity the tab switches in place; elsewhere
                // MainActivity is started with 2.
                case 8:
                    if (!TextUtils.isEmpty(pic.data)) {
                        try {
                            FindGoodFragment.index = Integer.parseInt(pic.data);
                        } catch (Exception ex) {
                            FindGoodFragment.index = 0;
                        }
                    }
                    if (ctx instanceof MainActivity) {
                        ((MainActivity) ctx).toFragment(2);
                    } else {
                        MainActivity.toThis(ctx, 2);
                    }
                    break;
                case 9:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    if (!App.canSeePrice() && ctx instanceof MainActivity) {
                        ((MainActivity) ctx).showAuditDialog();
                        return;
                    }
                    OrderListActivity.toThis(ctx, 3);
                    break;
                case 10:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    if (!App.canSeePrice() && ctx instanceof MainActivity) {
                        ((MainActivity) ctx).showAuditDialog();
                        return;
                    }
                    ctx.startActivity(new Intent(ctx, MyPointActivity.class));
                    break;
                case 11:
                    ctx.startActivity(new Intent(ctx, GroupBuyActivity.class));
                    break;
                // This branch requires login only, not auth.
                case 12:
                    if (!App.checkLogin(ctx)) return;
                    ComplainActivity.toThis(ctx, "在线投诉");
                    break;
                // Opens sharing only when App has a share config with a non-empty URL; otherwise
                // nothing happens.
                case 13:
                    if (App.getShareConfig() != null && !TextUtils.isEmpty(App.getShareConfig().url)) {
                        ctx.startActivity(new Intent(ctx, ShareActivity.class));
                    }
                    break;
                // After login and auth, the user's showWallet flag decides between the wallet
                // screen and a "not opened" toast.
                case 14:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    if (App.getUserInfo().showWallet) {
                        ctx.startActivity(new Intent(ctx, WalletActivity.class));
                    } else {
                        ToastUtils.showToast("钱包未开通");
                    }
                    break;
                case 15:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    MeFragment.bailingClick(ctx);
                    break;
                // Type 16 queries P2P status. Only a response with error 0, non-null data and
                // status 5 opens SeckillListActivity. Other statuses show a "not opened" toast,
                // and a response that has an error or no data does nothing here.
                case 16:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    x.http().get(new P2PStatusParams(), new EmptyCallback(true) {
                        @Override
                        public void onSuccess(String result) {
                            final DataResp<P2PStatusData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<P2PStatusData>>() {
                            }.getType());
                            if (resp.error == 0 && resp.data != null) {
                                if (resp.data.status == 5) {
                                    ctx.startActivity(new Intent(ctx, SeckillListActivity.class));
                                } else {
                                    ToastUtils.showToast("纺贷宝未开通");
                                }
                            }
                        }
                    });
                    break;
                // Type 17 runs the same status check as type 16, but on success opens the goods
                // list for link_name and data.
                case 17:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    x.http().get(new P2PStatusParams(), new EmptyCallback(true) {
                        @Override
                        public void onSuccess(String result) {
                            final DataResp<P2PStatusData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<P2PStatusData>>() {
                            }.getType());
                            if (resp.error == 0 && resp.data != null) {
                                if (resp.data.status == 5) {
                                    GoodListActivity.toActivity(ctx, pic.link_name, pic.data);
                                } else {
                                    ToastUtils.showToast("纺贷宝未开通");
                                }
                            }
                        }
                    });
                    break;
                // Type 18 opens all packages by using an empty key.
                case 18:
                    loadPackagesByKey(ctx, "");
                    break;
                case 19:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    ctx.startActivity(new Intent(ctx, MyCollectionActivity.class));
                    break;
                case 20:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    ctx.startActivity(new Intent(ctx, ReturnListActivity.class));
                    break;
                case 21:
                    if (!App.checkLogin(ctx)) return;
                    if (!App.checkAuth(ctx)) return;
                    ctx.startActivity(new Intent(ctx, FdbEnterActivity.class));
                    break;
                // Types 22 and 23 require login only.
                case 22:
                    if (!App.checkLogin(ctx)) return;
                    B2FGoodListActivity.toThis(ctx, pic.data);
                    break;
                case 23:
                    if (!App.checkLogin(ctx)) return;
                    ctx.startActivity(new Intent(ctx, MyTicketActivity.class));
                    break;
                // Type 24 passes data and a fixed id string to WeiXinUtil.wxMiniapp, without a
                // login check.
                case 24:
                    WeiXinUtil.wxMiniapp(pic.data,"YOUR_MINI_PROGRAM_ID");
                    break;
                default:
                    break;
            }
        }

        /**
         * Adapts an event item to a HomePic so event pages reuse the same optiontype dispatch.
         * optType, id, url, content and visitImg map to optiontype, data, link_url, link_name and
         * link_image.
         */
        public PicClickListener(Context ctx, EventResp.EventOtherItem eventOtherItem) {
            this.ctx = ctx;
            HomePic pic = new HomePic();
            pic.optiontype = eventOtherItem.optType;
            pic.data = eventOtherItem.id;
            pic.link_url = eventOtherItem.url;
            pic.link_name = eventOtherItem.content;
            pic.link_image = eventOtherItem.visitImg;
            this.pic = pic;
        }

        /**
         * Applies the same mapping to home ad items, with imgUrl as the image.
         */
        public PicClickListener(Context ctx, HomeAdResp.HomeAdItem adItem) {
            this.ctx = ctx;
            HomePic pic = new HomePic();
            pic.optiontype = adItem.optType;
            pic.data = adItem.id;
            pic.link_url = adItem.url;
            pic.link_name = adItem.content;
            pic.link_image = adItem.imgUrl;
            this.pic = pic;
        }
    }

    /**
     * ========================================================================全部套餐
     */
    private static class PackageListAdapter extends BaseAdapter {

        /**
         * Rows of the home package section. convertView is recycled, with a PackageViewHolder kept
         * as its tag.
         */
        private Context context;
        private List<HomePack> packs;

        public PackageListAdapter(Context context, List<HomePack> packs) {
            this.context = context;
            this.packs = packs;
        }

        @Override
        public int getCount() {
            // A null list shows no rows instead of throwing.
            return packs == null ? 0 : packs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PackageViewHolder vh;
            // A row is inflated and injected only once. Recycled rows reuse the holder from the
            // tag, so every field below must be set on each call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_home_package, null);
                vh = new PackageViewHolder();
                x.view().inject(vh, convertView);
                convertView.setTag(vh);
            } else {
                vh = (PackageViewHolder) convertView.getTag();
            }
            final HomePack pack = packs.get(position);
            ImageLoader.loadRoundedImage(context, vh.packImage, pack.img, R.drawable.img_corner_loading, R.drawable.img_corner_error, ScreenUtils.dp2px(5));
            vh.packName.setText(pack.package_name);
            if (App.canSeePrice()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatYuan(pack.package_price));
                // From index 1 to the end, the price is set to size 16, which leaves only the
                // first character at the layout's size.
                SpanUtils2.setAbsoluteSize(ssb, 16, 1, ssb.length());
                vh.packPrice.setText(ssb);
            } else {//登录后才能看到价格
                vh.packPrice.setText(App.getPriceHiddenText());
            }
            // %.0f rounds the discount to a whole number, so 12.4 becomes 12. This line runs
            // whether or not prices are visible.
            vh.packDiscount.setText(String.format("立省¥%.0f", pack.package_discount_amount));
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Loads this one package by its id and opens GoodPackageActivity when results
                    // arrive.
                    loadPackages(context, pack.package_id);
                }
            });
            return convertView;
        }

        private static class PackageViewHolder {
            @ViewInject(R.id.iv_home_pack)
            private ImageView packImage;
            @ViewInject(R.id.tv_home_pack_name)
            private TextView packName;
            @ViewInject(R.id.tv_home_pack_price)
            private TextView packPrice;
            @ViewInject(R.id.tv_home_pack_discount)
            private TextView packDiscount;
        }
    }

    /**
     * Fetches packages for one package id behind a wait dialog. It opens GoodPackageActivity only
     * when the response is correct and non-empty; otherwise the dialog simply closes. context must
     * be a BaseActivity.
     */
    public static void loadPackages(final Context context, int packageId) {
        final PackageListParams params = new PackageListParams(1, 10, packageId);
        ((BaseActivity) context).showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                final PackListResp resp = JsonUtils.fromJson(result, PackListResp.class);
                if (resp.isCorrect() && resp.datas != null && resp.datas.size() > 0) {
                    GoodPackageActivity.toThis(context, resp.datas);
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) context).hideWait();
            }
        });
    }

    /**
     * Same flow as loadPackages, but it queries by key and passes 50 where loadPackages passes 10.
     * An empty key is used for the "all packages" entries.
     */
    public static void loadPackagesByKey(final Context context, String key) {
        final PackageListParams params = new PackageListParams(1, 50, key);
        ((BaseActivity) context).showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                final PackListResp resp = JsonUtils.fromJson(result, PackListResp.class);
                if (resp.isCorrect() && resp.datas != null && resp.datas.size() > 0) {
                    GoodPackageActivity.toThis(context, resp.datas);
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) context).hideWait();
            }
        });
    }

    /**
     * ==========================================================================图标网格适配器
     */
    private static class PicGridAdapter extends BaseAdapter {

        /**
         * Icon grid cells. Each cell is a bare ImageView sized to a fifth of the screen width.
         */
        private Context context;
        private List<HomePic> pics;

        public PicGridAdapter(Context context, List<HomePic> pics) {
            this.context = context;
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics == null ? 0 : pics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new cells get a size. Recycled cells are reused as ImageViews, which holds
            // because this adapter creates no other kind of view.
            if (convertView == null) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int width = ScreenUtils.getScreenWidth() / 5;
                // The ratio is 161/150, so 1080 pixels give cells 216 wide and 231 high.
                int height = width * 161 / 150;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
                convertView = image;
                convertView.setLayoutParams(params);
            }
            final HomePic pic = pics.get(position);
            ImageLoader.loadUrlImage(context, (ImageView) convertView, pic.link_image);
            // The listener is replaced on every bind, so a recycled cell opens the picture it
            // currently shows.
            convertView.setOnClickListener(new PicClickListener(context, pic));
            return convertView;
        }
    }

    /**
     * ========================================================================商品ViewPager页面
     */
    private static class GoodsPagerViewHolder {
        /**
         * xUtils binds these in createGoodsRow, and slot n shows the nth item of the row.
         */
        @ViewInject(R.id.iv_goods_row1)
        private ImageView image1;
        @ViewInject(R.id.iv_goods_row2)
        private ImageView image2;
        @ViewInject(R.id.iv_goods_row3)
        private ImageView image3;
        @ViewInject(R.id.tv_goods_row_name1)
        private TextView name1;
        @ViewInject(R.id.tv_goods_row_name2)
        private TextView name2;
        @ViewInject(R.id.tv_goods_row_name3)
        private TextView name3;
        @ViewInject(R.id.tv_goods_row_price1)
        private TextView price1;
        @ViewInject(R.id.tv_goods_row_price2)
        private TextView price2;
        @ViewInject(R.id.tv_goods_row_price3)
        private TextView price3;
    }

    /**
     * ==================================================================首页的网格显示我们的商品
     */
    class GoodsGridAdapter extends BaseAdapter {

        /**
         * Goods for the guess-you-like grid. The class is an inner (non-static) class, so getView
         * can use the outer context and screenWidth.
         */
        List<HomeGoodsItem> items;

        public GoodsGridAdapter(List<HomeGoodsItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            GoodsGridViewHolder holder;
            // A recycled view without a tag is inflated afresh, because the holder and the image
            // added in code are reachable only through the tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.item_home_goods_grid, null);
                holder = new GoodsGridViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_grid_image_container);
                holder.image = new ImageView(context);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The cell image is half of the screen width less 17dp, at a 4:3 ratio. If
                // dp2px(17) is 51 on a 1080-pixel screen, width is 514 and height is 385.
                int width = (screenWidth - ScreenUtils.dp2px(17)) / 2;
                int height = width * 3 / 4;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                // The image is added once per inflated view. Recycled views keep it, so it is
                // never added twice.
                holder.container.addView(holder.image, params);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_grid_price);
                holder.categoryButton = (TextView) convertView.findViewById(R.id.tv_grid_category_btn);
                holder.categoryText = (TextView) convertView.findViewById(R.id.tv_category_text);
                holder.categoryContainer = (LinearLayout) convertView.findViewById(R.id.ll_grid_category);
                convertView.setTag(holder);
            } else {
                holder = (GoodsGridViewHolder) convertView.getTag();
            }
            final HomeGoodsItem item = items.get(i);
            // Visibility is set in both branches because a recycled row may carry the other state.
            if (TextUtils.isEmpty(item.CategoryName)) {
                holder.categoryContainer.setVisibility(View.GONE);
            } else {
                holder.categoryContainer.setVisibility(View.VISIBLE);
                holder.categoryText.setText(item.CategoryName);
            }
            ImageLoader.loadCornerImage(context, holder.image, item.ImgUrl, R.drawable.img_corner_loading, R.drawable.img_corner_error, ScreenUtils.dp2px(3));
            holder.titleText.setText(item.Name);
            // Same price sizing as formatPrice, but at size 15.
            SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
            if (ssb.length() > 4) {
                SpanUtils2.setAbsoluteSize(ssb, 15, 1, ssb.length() - 3);
            }
            // For wholesale users the retail price LsPrice is appended after two spaces and
            // colored gray from those spaces to the end.
            if (App.isWholesaleUser()) {//如果显示零售价
                int startLen = ssb.length();
                ssb.append("  " + FormatUtils.formatYuan(item.LsPrice));
                SpanUtils2.setForegroundColor(ssb, ColorUtils.getColor(R.color.c_gray_hint), startLen, ssb.length());
            }
            // The whole built string, retail part included, is replaced by the hidden-price text
            // when prices cannot be seen.
            holder.priceText.setText(App.canSeePrice() ? ssb : App.getPriceHiddenText());
            // The category button opens the list for the same category by CategoryName and
            // CategoryId.
            holder.categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //找同款
                    GoodListActivity.toGoodList(context, item.CategoryName, item.CategoryId, null);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, item.GoodsId);
                }
            });
            return convertView;
        }

        class GoodsGridViewHolder {
            LinearLayout container;
            TextView titleText;
            TextView priceText;
            TextView categoryButton;
            ImageView image;
            TextView categoryText;
            LinearLayout categoryContainer;
        }
    }

    /**
     * Items for the horizontal recommend row. BaseQuickAdapter inflates item_home_tuijian and
     * calls convert for each item.
     */
    public static class TuiJianAdapter extends BaseQuickAdapter<HomeGoodsItem, BaseViewHolder> {
        private Context context;

        public TuiJianAdapter(Context context, List<HomeGoodsItem> data) {
            super(R.layout.item_home_tuijian, data);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder h, final HomeGoodsItem item) {
            h.setText(R.id.tv_tuijian_name, item.Name);
            // Price sizing mirrors formatPrice at size 12. Only the image, not the whole item,
            // opens the goods detail.
            SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
            if (ssb.length() > 4) {
                SpanUtils2.setAbsoluteSize(ssb, 12, 1, ssb.length() - 3);
            }
            h.setText(R.id.tv_item_price, App.canSeePrice() ? ssb : App.getPriceHiddenText());

            ImageView ivImage = h.getView(R.id.iv_tuijian_image);
            ImageLoader.loadRoundedImage(context, ivImage, item.ImgUrl, R.drawable.img_rounded_loading, R.drawable.img_rounded_error, ScreenUtils.dp2px(3));
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, item.GoodsId);
                }
            });
        }
    }

    /**
     * Returns two rows while homeData is null (banner and icon placeholders) and 17 sections once
     * it is set. getView relies on this: cases 4, 5, 7, 9, 11 and 15 read homeData without a null
     * check and are reachable only when the count is 17.
     */
    public int getCount() {
        if (homeData == null) return 2;
        return 17;
    }

    /**
     * Sections are not data items, so no item or id is exposed.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds a new section view on every call and ignores convertView. Each time a row scrolls
     * back into view, its images reload and its nested adapters are rebuilt, and the seckill
     * countdown fields point at the newest copy.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (position) {//根据不同位置，显示不同view
            case 0://轮播图
                // While data is missing, an empty View sized like the 350/640 banner holds the
                // space, so the rows below do not shift when the banner arrives.
                if (homeData == null || homeData.content_12 == null || homeData.content_12.item.size() == 0) {
                    View oneView = new View(context);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, screenWidth * 350 / 640);
                    oneView.setLayoutParams(params);
                    return oneView;
                } else {
                    return createBannerView(homeData.content_12, 350);
                }
            case 1://图标
                // The placeholder is 322/750 of the width and keeps the icon area reserved; 1080
                // pixels give 463.
                if (homeData == null || homeData.content_32 == null || homeData.content_32.item.size() == 0) {
                    View oneView = new View(context);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, screenWidth * 322 / 750);
                    oneView.setLayoutParams(params);
                    return oneView;
                } else {
                    return createIconGridView(homeData.content_32);
                }
            case 2://头条
                return createHeadlineView();
            case 3://秒杀
                return createSeckillView();
            case 4://四样
                return createFourPicView(homeData.content_33);
            case 5:
                return createVerticalPicsView(homeData.content_6);
            case 6:
                // Goods sections come from a separate response, which may still be missing while
                // homeData is set.
                if (goodsResp == null) {
                    return new View(context);
                } else {
                    return createGoodsPagerView(goodsResp.new_spring_and_summer);
                }
            case 7:
                return createVerticalPicsView(homeData.content_35);
            case 8:
                if (goodsResp == null) {
                    return new View(context);
                } else {
                    return createGoodsPagerView(goodsResp.xiaofang_carefully_chose);
                }
            case 9:
                return createVerticalPicsView(homeData.content_37);
            case 10:
                if (goodsResp == null) {
                    return new View(context);
                } else {
                    return createGoodsPagerView(goodsResp.xiaofang_new);
                }
            case 11:
                return createVerticalPicsView(homeData.content_7);
            case 12:
                if (goodsResp == null) {
                    return new View(context);
                } else {
                    return createGoodsPagerView(goodsResp.xiaofang_hot);
                }
            case 13:
                return createPackageListView();
            case 14:
                if (goodsResp == null) {
                    return new View(context);
                } else {
                    return createRecommendView(goodsResp.xiaofang_recommend);
                }
            case 15:
                // Second banner at 180/640 of the width, so 1080 pixels give 303. createBannerView
                // returns an empty View when content_15 is null.
                return createBannerView(homeData.content_15, 180);
            case 16:
                if (goodsResp == null) {
                    return new View(context);
                } else {
                    return createGoodsGridView(goodsResp.guess_you_like);
                }
        }
        // Any position outside 0 to 16 gets an empty View.
        return new View(context);
    }

    public void setHomeData(HomeData homeData) {
        // Changing homeData moves getCount between 2 and 17, so the notify below rebuilds every
        // section.
        this.homeData = homeData;
        notifyDataSetChanged();
    }

    /**
     * Stores the goods response without notifying. The goods sections show it only when the list
     * next redraws, for example after a notifying setter.
     */
    public void setGoodsResp(HomeGoodsResp goodsResp) {
        this.goodsResp = goodsResp;
    }

    /**
     * Triggers a full rebuild. Null or empty hides the package section.
     */
    public void setPackages(ArrayList<HomePack> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    /**
     * Also rereads the activity tip, so the seckill banner image follows the latest saved tip
     * whenever seckill data is set.
     */
    public void setSeckill(HomeSeckill homeSeckill) {
        this.seckill = homeSeckill;
        tip = SharedPrefs.getActivityTip();
        notifyDataSetChanged();
    }

    /**
     * Splits a remaining time in milliseconds into hours, minutes and seconds, dropping any part
     * below a second. For 3,725,000 ms that is 3725 s, so second = 5, minute_all = 62, hour = 1
     * and minute = 2. Hours are not capped, so 90,000,000 ms shows 25.
     */
    public void updateCountdown(long millis) {
        int second = (int) (millis / 1000 % 60);
        int minute_all = (int) (millis / 1000 / 60);
        int hour = minute_all / 60;
        int minute = minute_all % 60;
        // Each TextView is skipped while no seckill section with items has been built yet.
        if (hourText != null) hourText.setText(FormatUtils.padTwoDigits(hour));
        if (minuteText != null) minuteText.setText(FormatUtils.padTwoDigits(minute));
        if (secondText != null) secondText.setText(FormatUtils.padTwoDigits(second));
    }
}
