/*
 * Shows an event page: onCreate reads the event id and title from the launching Intent, fetches
 * the event record, then builds the screen from it. showData paints the background and, for a
 * nonzero theme, inflates a header holding the main and title images, a two-column grid of linked
 * events and a coupon grid. It then wires a header/footer-wrapping adapter, picks a layout manager
 * by theme and starts paging the goods list. showGoodList loads one page into the shared goods
 * list, keyed by the page field that pull-to-refresh resets and load-more advances; each response
 * also supplies the back-to-top and download images and the image list the download button saves.
 * showGoodList reads data, so it only runs after the event response has arrived.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.EventGoodListAdapter;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.EventResp;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.bean.GoodListResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.EventParams;
import com.calnotro.facai.http.GetGoodListParams;
import com.calnotro.facai.http.GetTicketParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

/**
 * 活动页面
 */
@ContentView(R.layout.activity_event)
public class EventActivity extends BaseActivity {
    @ViewInject(R.id.iv_backtop)
    private ImageView iv_backtop;
    @ViewInject(R.id.bg_event)
    private ImageView bg_event;
    @ViewInject(R.id.iv_downimg)
    private ImageView iv_downimg;
    @ViewInject(R.id.rv_event)
    private RecyclerView rv_event;
    @ViewInject(R.id.ptr_event)
    private PtrClassicFrameLayout ptr_event;
    /**
     * Event id from the Intent's "id" extra; sent with both the event request and every goods-list
     * request.
     */
    private String id;
    /**
     * Null until the event request succeeds; showGoodList dereferences it for pageSize, which is
     * why it is only started from showData.
     */
    private EventResp.EventRespData data;
    /**
     * Shared by reference with EventGoodListAdapter; it is mutated in place and the wrapper is
     * then notified.
     */
    private ArrayList<GoodItem> goods;
    /**
     * One-based page for the next goods request: reset to 1 on refresh, incremented before
     * load-more, and rolled back when that load fails.
     */
    private int page = 1;
    /**
     * Its item count includes the footer, which the span lookup in showData depends on.
     */
    private RecyclerAdapterWithHF adapter;
    /**
     * Inflated only when the theme is nonzero, and only then added as a header; otherwise it stays
     * null.
     */
    private View head;//上半部分
    /**
     * Replaced by each successful goods page and null until the first one arrives.
     */
    private ArrayList<String> img;//底部图片下载可能存在多张

    /**
     * Must run before loadData, because it sets the id both requests send and creates the goods
     * list the adapter is built on.
     */
    private void initView() {
        id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        setHeadTitle(title);
        goods = new ArrayList<>();
        setRightImage(R.mipmap.icon_search);
        setFoot(1);
    }

    //加载活动信息，然后加载商品列表
    private void loadData() {
        // Paired with hideWait in onFinished, which runs whether the request succeeded or failed.
        showWait();
        x.http().get(new EventParams(id), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                EventResp resp = JsonUtils.fromJson(result, EventResp.class);
                // If the response is not correct, data stays null and nothing below is built, so
                // the list and paging are never set up.
                if (resp.isCorrect()) {
                    data = resp.items;
                    showData();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    private void showData() {
        if (data == null) return;
        // bgHex is stored without the leading '#', which is added here, so "FF0000" becomes
        // "#FF0000".
        if (!TextUtils.isEmpty(data.bgHex)) {
            bg_event.setBackgroundColor(Color.parseColor("#" + data.bgHex));
        }
        // Both may apply: the colour goes on the view background, while the image is loaded into
        // the same view.
        if (!TextUtils.isEmpty(data.bgImg)) {
            ImageLoader.loadUrlImage(ctx, bg_event, data.bgImg);
        }
        // Theme 0 shows no header; theme 1 uses item_event_1_head and any other nonzero theme uses
        // item_event_1_head_2.
        if (data.theme != 0) {
            head = View.inflate(ctx, data.theme == 1 ? R.layout.item_event_1_head : R.layout.item_event_1_head_2, null);
            ImageView iv_event1_head = head.findViewById(R.id.iv_event1_head);
            ImageLoader.loadUrlImage(ctx, iv_event1_head, data.mainImg);
            ImageView iv_event1_title = head.findViewById(R.id.iv_event1_title);
            ImageLoader.loadUrlImage(ctx, iv_event1_title, data.titleImg);
            ArrayList<EventResp.EventOtherItem> otherItems = data.bindingActivity;
            // Final so the anonymous adapter below can capture it.
            final int itemH;
            if (otherItems != null && otherItems.size() > 0) {
                EventResp.EventOtherItem otherItem = otherItems.get(0);
                int w = ScreenUtils.getScreenWidth() / 2;
                // Scales the first item's image to half the screen width, keeping its aspect
                // ratio; every cell then uses this height. With a 1080 screen, w is 540, and a
                // 600x400 image gives 400*540/600 = 360. Multiplying before dividing keeps integer
                // precision.
                itemH = otherItem.visitImgHeight * w / otherItem.visitImgWidth;
                int count = (otherItems.size() + 1) / 2;
                RecyclerView rv_other = head.findViewById(R.id.rv_other);
                rv_other.setLayoutManager(new GridLayoutManager(ctx, 2));
                rv_other.setAdapter(new BaseQuickAdapter<EventResp.EventOtherItem, BaseViewHolder>(R.layout.item_other_activity, data.bindingActivity) {
                    @Override
                    protected void convert(BaseViewHolder baseViewHolder, EventResp.EventOtherItem eventOtherItem) {
                        ImageView iv_other_activity = baseViewHolder.getView(R.id.iv_other_activity);
                        // Each cell is forced to half the screen width and the shared height, so
                        // two sit side by side.
                        iv_other_activity.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth() / 2, itemH));
                        ImageLoader.loadUrlImage(ctx, iv_other_activity, eventOtherItem.visitImg);
                        // The click is handed to HomeAdapter.PicClickListener with the item.
                        iv_other_activity.setOnClickListener(new HomeAdapter.PicClickListener(ctx, eventOtherItem));
                    }
                });
            }
            GridView gv_coupon = head.findViewById(R.id.gv_coupon);
            ArrayList<EventResp.EventCouponItem> couponItems = data.bindingCoupon;
            if (couponItems != null && couponItems.size() > 0) {
                EventResp.EventCouponItem couponItem = couponItems.get(0);
                int w = ScreenUtils.getScreenWidth() / 2;
                int h = couponItem.visitImgHeight * w / couponItem.visitImgWidth;
                int count = (couponItems.size() + 1) / 2;
                // The grid is given its full height explicitly so every row shows inside the list
                // header, assuming two coupons per row. With 5 coupons and a 540x200 image at w
                // 540: h is 200, count is (5+1)/2 = 3, total 600, and h / count hands 200 back as
                // the cell height.
                h *= count;
                gv_coupon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                gv_coupon.setAdapter(new TicketAdapter(ctx, data.bindingCoupon, h / count));
            }
        }
        // Built for every theme; the theme and display options control how each goods row looks.
        EventGoodListAdapter goodListAdapter = new EventGoodListAdapter(ctx, goods, data.theme);
        goodListAdapter.setOptions(data.showOriginalPrice, data.showQty, data.showTime);
        if (data.theme != 0) goodListAdapter.addHeaderView(head);
        // The wrapper appends the load-more footer as the last position.
        adapter = new RecyclerAdapterWithHF(goodListAdapter);

        LinearLayoutManager llm_event = new LinearLayoutManager(ctx);
        GridLayoutManager glm_event = new GridLayoutManager(ctx, 2, RecyclerView.VERTICAL, false);
        // The footer and, when a header exists, position 0 span both columns; goods take one
        // column each. For a nonzero theme with 4 goods, the count is 6: positions 0 and 5 span 2,
        // and 1 to 4 span 1.
        glm_event.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (i == adapter.getItemCount() - 1) {//最后的那个脚布局
                    return 2;
                } else {
                    if (i == 0) {
                        if (data.theme != 0) {
                            return 2;
                        }
                    }
                    return 1;
                }
            }
        });
        // Theme 1 gets a single-column list; theme 0 and every other theme get the two-column
        // grid.
        rv_event.setLayoutManager(data.theme != 1 ? glm_event : llm_event);
        rv_event.setAdapter(adapter);

        //下拉刷新
        ptr_event.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Page 1 with needClear true replaces the list, but only once the response
                // succeeds.
                page = 1;
                showGoodList(true);
            }
        });
        //上拉加载更多
        ptr_event.setLoadMoreEnable(true);
        ptr_event.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advanced before the request; onFinished in showGoodList reverts it if the page
                // fails.
                page++;
                showGoodList(false);
            }
        });

        //首次加载商品列表
        showGoodList(false);
    }

    private void showGoodList(final boolean needClear) {
        GetGoodListParams params = new GetGoodListParams(String.valueOf(id), page);
        int s = data.pageSize;
        // The event's page size is used when positive, otherwise 10.
        params.addParameter("Size", s <= 0 ? 10 : s);
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            // Per-request flag, set only on a correct response and read in onFinished to decide
            // the rollback.
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
                GoodListResp resp = JsonUtils.fromJson(result, GoodListResp.class);
                if (resp.isCorrect()) {
                    loaded = true;
                    // Clearing waits for a successful response, so a failed refresh keeps the old
                    // items.
                    if (needClear) goods.clear();
                    img=resp.img;
                    ImageLoader.loadUrlImage(ctx,iv_backtop,resp.top_img);
                    ImageLoader.loadUrlImage(ctx,iv_downimg,resp.down_img);
                    goods.addAll(resp.items);
                    adapter.notifyDataSetChanged();
                    // More remain while the accumulated count is below totalnum: with totalnum 25
                    // and page size 10, sizes 10 and 20 keep it true, and 25 turns it false.
                    setHasMore(goods.size() < resp.totalnum);
                }
            }

            @Override
            public void onFinished() {
                // Only a failed load-more rolls back; the first load and refreshes run at page 1,
                // which the page > 1 check leaves alone.
                if (!loaded && !needClear && page > 1) page--;
                hideWait();
                // Both completions are signalled every time because either gesture may have
                // started this request; loadMoreComplete is told whether more pages remain.
                ptr_event.refreshComplete();
                ptr_event.loadMoreComplete(hasMore());
            }
        });
    }

    /**
     * Fills the coupon grid; itemH is the per-cell height computed in showData.
     */
    private static class TicketAdapter extends BaseAdapter {

        private Context ctx;
        private ArrayList<EventResp.EventCouponItem> items;
        private int itemH;

        public TicketAdapter(Context ctx, ArrayList<EventResp.EventCouponItem> items, int itemH) {
            this.ctx = ctx;
            this.items = items;
            this.itemH = itemH;
        }

        @Override
        public int getCount() {
            // A null list yields no cells.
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            EventResp.EventCouponItem item = items.get(i);
            // A new view is inflated on each call rather than reusing the recycled one.
            view = View.inflate(ctx, R.layout.item_other_activity, null);
            ImageView iv_other_activity = view.findViewById(R.id.iv_other_activity);
            iv_other_activity.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv_other_activity.setAdjustViewBounds(true);
            iv_other_activity.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth() / 2, itemH));
            // A received coupon shows visitedImg and gets no click handler.
            if (item.isReceived == 1) {//已领取
                ImageLoader.loadUrlImage(ctx, iv_other_activity, item.visitedImg);
                iv_other_activity.setOnClickListener(null);
            } else {
                ImageLoader.loadUrlImage(ctx, iv_other_activity, item.visitImg);
                iv_other_activity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A positive couponId claims that coupon with a POST; any other id opens
                        // GetTicketActivity.
                        if (item.couponId > 0) {
                            ((BaseActivity) ctx).showWait();
                            GetTicketParams params = new GetTicketParams(item.couponId);
                            x.http().post(params, new EmptyCallback(true) {
                                @Override
                                public void onSuccess(String result) {
                                    CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                                    if (resp.isCorrect()) {
                                        ToastUtils.showToast("恭喜您领券成功");
                                        // Marks the coupon received locally and redraws, so the
                                        // cell switches to visitedImg and loses its click handler
                                        // without a refetch.
                                        item.isReceived = 1;
                                        notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    ((BaseActivity) ctx).hideWait();
                                }
                            });
                        } else {//更多优惠券
                            ctx.startActivity(new Intent(ctx, GetTicketActivity.class));
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Builds linked-event cells with the same layout and sizing as TicketAdapter, each opening
     * through HomeAdapter.PicClickListener.
     */
    private static class OtherAdapter extends BaseAdapter {

        private Context ctx;
        private ArrayList<EventResp.EventOtherItem> items;
        private int itemH;

        public OtherAdapter(Context ctx, ArrayList<EventResp.EventOtherItem> items, int itemH) {
            this.ctx = ctx;
            this.items = items;
            this.itemH = itemH;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            EventResp.EventOtherItem item = items.get(i);
            view = View.inflate(ctx, R.layout.item_other_activity, null);
            ImageView iv_other_activity = view.findViewById(R.id.iv_other_activity);
            iv_other_activity.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv_other_activity.setAdjustViewBounds(true);
            iv_other_activity.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth() / 2, itemH));
            ImageLoader.loadUrlImage(ctx, iv_other_activity, item.visitImg);
            iv_other_activity.setOnClickListener(new HomeAdapter.PicClickListener(ctx, item));
            return view;
        }
    }

    public class OtherPagerAdapter extends PagerAdapter {
        private List<View> views;//viewPager中的内容

        public OtherPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // Positions are mapped onto the views by modulo, so with 3 views, position 7 shows
            // views.get(1).
            return Integer.MAX_VALUE;//无限循环轮播
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        //每次滑动的时候，生成的组件
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (views.size() > 0) {
                View view = views.get(position % views.size());
                //如果父容器还有该组件，要及时清理掉
                if (container.equals(view.getParent())) {
                    container.removeView(view);
                }
                container.addView(view);
                return view;
            }
            // With no views there is nothing to show, so null is returned.
            return null;
        }

        //滑出的组件不移除，由 instantiateItem 复用
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }


    /**
     * Packs the two extras that initView reads back.
     */
    public static void toThis(Context ctx, String id,String title) {
        Intent intent = new Intent(ctx, EventActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        ctx.startActivity(intent);
    }


    @Event(R.id.iv_backtop)
    private void toTop(View v) {
        // Bound by the xUtils @Event annotation to the back-to-top image.
        rv_event.smoothScrollToPosition(0);
    }

    @Event(R.id.iv_downimg)
    private void downimg(View v) {
        // Saves every image URL from the latest goods page; otherwise a toast says there are none.
        if (img!=null&&img.size()>0){
            MediaFileUtils.saveImagesWithPermission(ctx,img,"已下载到相册");
        }else {
            ToastUtils.showToast("暂无商品图片");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first because loadData sends the id it reads.
        initView();
        loadData();
    }

    @Override
    public void onRightClick(View v) {
        // Opens search from the right header image set in initView.
        startActivity(new Intent(ctx, SearchActivity.class));
    }

}
