/*
 * Shows a two-column, paged grid of goods loaded over HTTP, in one filter mode picked from the
 * fragment arguments: keyword, activity type, style or price, ticket, or category. onViewCreated
 * reads the arguments and wires the grid, drawer and pull-to-refresh in initView. loadData then
 * builds the request through getParams and replaces or appends to the shared goods list, with page
 * tracking which page is asked for. Pull-to-refresh, the category drawer and the two sort popups
 * reset page to 1 and reload with clear set, while load-more increments page and appends. The
 * first response also fills the drawer, and keyword searches make a separate request that fills a
 * small recommendation grid.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.GoodListRecyclerAdapter;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.bean.GoodListResp;
import com.calnotro.facai.bean.HomeGoodsItem;
import com.calnotro.facai.bean.HomeGoodsResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetGoodListParams;
import com.calnotro.facai.http.HomeGoodsParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.GridOffsetsItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

@ContentView(R.layout.good_list)
public class GoodListFragment extends BaseFragment {
    @ViewInject(R.id.drawer)
    private DrawerLayout drawer;
    @ViewInject(R.id.gv_good)
    private RecyclerView gv_good;
    @ViewInject(R.id.ptr_good)
    private PtrClassicFrameLayout ptr_good;
    @ViewInject(R.id.lv_category)
    private ListView lv_category;
    @ViewInject(R.id.tv_category)
    private TextView tv_category;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    /**
     * Bound to the same view id as backtop below: loadData loads the response's top image into it,
     * while the scroll listener toggles its visibility through backtop.
     */
    @ViewInject(R.id.backtop)
    private ImageView iv_backtop;
    @ViewInject(R.id.iv_price)
    private ImageView iv_price;
    @ViewInject(R.id.iv_style)
    private ImageView iv_style;
    @ViewInject(R.id.ll_sort)
    private LinearLayout ll_sort;
    @ViewInject(R.id.tv_style)
    private TextView tv_style;
    @ViewInject(R.id.tv_goodnum)
    private TextView tv_goodnum;
    @ViewInject(R.id.iv_toright)
    private ImageView iv_toright;
    @ViewInject(R.id.ll_searchnone)
    private LinearLayout ll_searchnone;
    @ViewInject(R.id.ll_goodnone)
    private LinearLayout ll_goodnone;
    @ViewInject(R.id.ll_goodnum)
    private LinearLayout ll_goodnum;
    @ViewInject(R.id.iv_downimg)
    private ImageView iv_downimg;
    @ViewInject(R.id.backtop)
    private ImageView backtop;
    /**
     * Recommendation grid filled by initEmpty, which only requests data in keyword mode.
     */
    @ViewInject(R.id.gv_love)
    private GridView gv_love;
    /**
     * Anchor view for both sort popups.
     */
    @ViewInject(R.id.divider)
    private View divider;
    @ViewInject(R.id.iv_category)
    private ImageView iv_category;

    /**
     * The list handed to the adapter in initView; loadData clears or appends to this same instance
     * and then notifies adapter1.
     */
    private ArrayList<GoodItem> goods;
    private GoodListRecyclerAdapter adapter;

    /**
     * 1-based page sent by getParams. Every clearing reload sets it to 1 first, load-more
     * increments it, and onFinished rolls back a load-more whose request gets no onSuccess.
     */
    private int page = 1;
    private int categoryId = 0;
    /**
     * -1 means no price sort; the price popup sets 0 from its _aesc row and 1 from its _desc row.
     * The popups keep at most one of priceSort and SaleSort non-negative.
     */
    private int priceSort = -1;
    /**
     * -1 means no sales sort; the sales popup sets 0 or 1 and clears priceSort when it does.
     */
    private int SaleSort = -1;
    /**
     * Drawer list of sub-categories, whose items arrive only with the first response.
     */
    private Category3Adapter category3Adapter;
    private PopupWindow pop_price;
    private PopupWindow pop_sale;
    private PopupWindow pop_style;
    /**
     * Host activity when it is a GoodListActivity, otherwise null; set in onAttach.
     */
    private GoodListActivity activity;
    /**
     * Non-empty only in search mode; onViewCreated defaults it to an empty string, so later length
     * checks need no null test.
     */
    private String keyWord;

    /**
     * Six labels shown by StyleAdapter; styleCheck keeps one flag per label at the same index, so
     * both arrays must keep the same length.
     */
    final String[] styles = new String[]{"奢华", "花卉", "条格", "卡通", "素色", "喜庆"};
    private boolean[] styleCheck = new boolean[6];
    /**
     * Sent as-is together with categoryId in the default branch of getParams.
     */
    private String styleId = "";
    private int activityType = 0;
    private int style;
    private int price;
    private RecyclerAdapterWithHF adapter1;
    /**
     * Unselected header text color, read in onViewCreated before any listener that uses it can
     * fire.
     */
    private int gray4;
    private int ticket;
    /**
     * Image URLs from the latest successful response, used by downimg; each page's response
     * replaces it.
     */
    private ArrayList<String> img;

    /**
     * Saves every URL in img through MediaFileUtils, passing the message text it shows; with no
     * list yet or an empty one it only shows a toast.
     */
    @Event(R.id.iv_downimg)
    private void downimg(View v) {
        if(img!=null && img.size()>0)
            MediaFileUtils.saveImagesWithPermission(ctx, img,"已下载到相册");
        else
            ToastUtils.showToast("暂无商品图片");
    }

    /**
     * Picks one request form in a fixed priority: a non-empty keyword, then a positive
     * activityType, then a positive style or price, then a positive ticket, and only otherwise
     * category with styleId. For example, keyWord "x" together with ticket 3 would still give a
     * keyword request. Sort fields travel only with the keyword, style/price and category forms.
     */
    private GetGoodListParams getParams() {
        GetGoodListParams params;
        if (!TextUtils.isEmpty(keyWord))
            params = new GetGoodListParams(keyWord, page, priceSort, SaleSort);
        else if (activityType > 0)
            params = new GetGoodListParams(String.valueOf(activityType), page);
        else if (style > 0 || price > 0)
            params = new GetGoodListParams(style, price, page, priceSort, SaleSort);
        else if (ticket > 0)
            params = new GetGoodListParams(ticket, page);
        else
            params = new GetGoodListParams(categoryId, page, styleId, priceSort, SaleSort);

        return params;
    }

    /**
     * Only in keyword mode, fetches the home-goods payload and fills gv_love with its
     * guess-you-like items. If the parsed response or any nested field is null, the grid is left
     * without an adapter.
     */
    private void initEmpty() {
        if (TextUtils.isEmpty(keyWord)) return;
        x.http().get(new HomeGoodsParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                HomeGoodsResp homeGoodsResp = JsonUtils.fromJson(result, HomeGoodsResp.class);
                if (homeGoodsResp != null && homeGoodsResp.guess_you_like != null && homeGoodsResp.guess_you_like.items != null) {
                    // Caps the grid at six cards; for example, ten items become subList indices 0
                    // to 5.
                    if (homeGoodsResp.guess_you_like.items.size() > 6) {
                        gv_love.setAdapter(new GridAdapter(homeGoodsResp.guess_you_like.items.subList(0, 6)));
                    } else {
                        gv_love.setAdapter(new GridAdapter(homeGoodsResp.guess_you_like.items));
                    }
                }

            }
        });

    }

    /**
     * Builds the views that depend on fields read in onViewCreated, so it must run after
     * categoryId is set: the drawer list, the goods grid with its wrapper and listeners, and the
     * drawer open/close styling.
     */
    private void initView() {
        // Drawer list takes 64% of the screen width, e.g. 691 px on a 1080 px wide screen after
        // the int cast.
        lv_category.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth() * 0.64F);

        // The first highlighted row is the category from the arguments, or 0 when none was given.
        category3Adapter = new Category3Adapter(categoryId);
        lv_category.setAdapter(category3Adapter);
        iv_toright.setVisibility(View.VISIBLE);
        ((AnimationDrawable) iv_toright.getDrawable()).start();
        goods = new ArrayList<>();
        adapter = new GoodListRecyclerAdapter(ctx, goods);
        // adapter1 wraps adapter so extra rows can be added; loadData notifies adapter1, not
        // adapter.
        adapter1 = new RecyclerAdapterWithHF(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(ctx, 2, RecyclerView.VERTICAL, false);
        //添加脚布局
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions count the wrapper's rows, so the last position fills both columns and
                // every other one takes one of the two.
                return position == adapter1.getItemCount() - 1 ? 2 : 1;
            }
        });
        gv_good.setLayoutManager(layoutManager);
        gv_good.setAdapter(adapter1);
        gv_good.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when the scroll state changes, not on every frame. From position 8
                // on, past the first four rows of two, the back-to-top button appears.
                int position = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                backtop.setVisibility(position >= 8 ? View.VISIBLE : View.GONE);
            }
        });
        GridOffsetsItemDecoration itemDecoration = new GridOffsetsItemDecoration(1);
        itemDecoration.setVerticalItemOffsets(ScreenUtils.dp2px(7));
        itemDecoration.setHorizontalItemOffsets(ScreenUtils.dp2px(5));
        gv_good.addItemDecoration(itemDecoration);
        ptr_good.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts at page 1 and replaces the list once the response arrives.
                page = 1;
                loadData(true);
            }
        });
        ptr_good.setLoadMoreEnable(true);
        ptr_good.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request; onFinished undoes it if no onSuccess runs, so
                // the next load-more asks for the same page again.
                page++;
                loadData(false);
            }
        });
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                tv_category.setTextColor(getResources().getColor(R.color.red4));
                iv_category.setImageResource(R.drawable.category_up);
                iv_toright.setVisibility(View.GONE);
                ((AnimationDrawable) iv_toright.getDrawable()).stop();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // The category label stays red after closing when a row other than the first is
                // selected.
                if (!category3Adapter.isChecked()) {
                    tv_category.setTextColor(gray4);
                }

                // Restarts the hint arrow that onDrawerOpened hid and stopped.
                iv_toright.setVisibility(View.VISIBLE);
                ((AnimationDrawable) iv_toright.getDrawable()).start();
                iv_category.setImageResource(R.drawable.category_down);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Event(R.id.tv_price)
    private void toPrice(View view) {
        showPopPrice();
    }

    @Event(R.id.tv_style)
    private void toStyle(View view) {
        showPopStyle();
    }

    @Event(R.id.tv_category)
    private void toCategory(View view) {
        // Header label toggles the drawer; the arrow handler below only opens it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }

    }

    @Event(R.id.iv_toright)
    private void toOpen(View view) {
        drawer.openDrawer(GravityCompat.START);
    }

    @Event(R.id.backtop)
    private void toTop(View view) {
        gv_good.smoothScrollToPosition(0);
    }

    @Event(R.id.tv_goodhead)
    private void toGood(View view) {
        MainActivity.toThis(ctx, 2);
    }

    @Event(R.id.tv_findhead)
    private void toFind(View view) {
        MainActivity.toThis(ctx, 2);
    }

    /**
     * Each factory stores a single argument under the key onViewCreated reads; the other keys fall
     * back to 0 or empty, and that decides the mode in getParams.
     */
    public static GoodListFragment newCategoryInstance(int categoryId) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GoodListFragment newInstance(String keyWordStr) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyWordStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Key is "ActivityType" with a capital A, matching the read in onViewCreated.
     */
    public static GoodListFragment newActivityInstance(int type) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ActivityType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GoodListFragment newStyleInstance(int style) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unlike the other non-category modes, price mode keeps the sort bar and drawer, because the
     * test in onViewCreated does not check price.
     */
    public static GoodListFragment newPriceInstance(int price) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("price", price);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GoodListFragment newTicketInstance(int ticket) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ticket", ticket);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Hosts of any other type leave activity null, so choosing a drawer category then skips
        // the title update.
        if (activity instanceof GoodListActivity)
            this.activity = (GoodListActivity) activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoryId = getArguments().getInt("categoryId", 0);
        keyWord = getArguments().getString("keyWord", "");
        activityType = getArguments().getInt("ActivityType", 0);
        style = getArguments().getInt("style", 0);
        price = getArguments().getInt("price", 0);
        ticket = getArguments().getInt("ticket", 0);
        // Read before initView so the drawer-close and popup-dismiss listeners already have the
        // color.
        gray4 = getResources().getColor(R.color.gray4);
        // Must follow the argument reads, since initEmpty tests keyWord.
        initEmpty();
        initView();
        // Keyword, activity, ticket and style modes hide the sort bar and lock the drawer shut;
        // price and category modes keep both.
        if (keyWord.length() > 0 || activityType > 0 || ticket > 0 || style > 0) {
            ll_sort.setVisibility(View.INVISIBLE);
            iv_toright.setVisibility(View.GONE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // first=true makes the response fill the drawer list and keeps onFinished from changing
        // page.
        loadData(false, true);
    }

    /**
     * Shortcut for later reloads, which never refill the drawer.
     */
    private void loadData(boolean clear) {
        loadData(clear, false);
    }

    /**
     * clear makes a successful response replace goods instead of appending; first marks the
     * initial load. loaded lives in each callback, so onFinished can tell whether this request
     * reached onSuccess.
     */
    private void loadData(boolean clear, boolean first) {
        showWait();
        GetGoodListParams params = getParams();
        x.http().get(params, new EmptyCallback(true) {
            private boolean loaded;

            @Override
            public void onFinished() {
                hideWait();
                // Only a failed load-more rolls page back, e.g. page 3 requested and failed
                // returns to 2; refreshes and the first load have already set page themselves.
                if (!loaded && !clear && !first) page--;
                ptr_good.refreshComplete();
                // Ends both the refresh and load-more indicators with the hasMore() value, which
                // onSuccess updates through setHasMore.
                ptr_good.loadMoreComplete(hasMore());
                // Empty list: a search shows the search-empty panel and hides the count row; other
                // modes keep the count row and show the no-goods panel.
                if (goods.size() == 0) {
                    if (!TextUtils.isEmpty(keyWord)) {
                        ll_goodnum.setVisibility(View.GONE);
                        ll_searchnone.setVisibility(View.VISIBLE);
                        ll_goodnone.setVisibility(View.GONE);
                    } else {
                        ll_goodnum.setVisibility(View.VISIBLE);
                        ll_searchnone.setVisibility(View.GONE);
                        ll_goodnone.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_searchnone.setVisibility(View.GONE);
                    ll_goodnone.setVisibility(View.GONE);
                    ll_goodnum.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(String result) {
                loaded = true;
                // Posts the request text and raw response on the app event bus before parsing.
                App.eventBus.post(new TestService.HttpReqInfo(params.toString(), result));
                GoodListResp resp = JsonUtils.fromJson(result, GoodListResp.class);
                // A response that fails isCorrect leaves the list, count and images untouched.
                if (!resp.isCorrect()) return;
                // Clearing waits for a correct response, so a failed refresh keeps the old items
                // on screen.
                if (clear) {
                    goods.clear();
                }
                tv_goodnum.setText("共有" + resp.totalnum + "件商品");
                goods.addAll(resp.items);
                img = resp.img;
                ImageLoader.loadUrlImage(ctx, iv_backtop, resp.top_img);
                ImageLoader.loadUrlImage(ctx, iv_downimg, resp.down_img);
                adapter1.notifyDataSetChanged();
                // More pages remain while fewer items are held than totalnum: 40 loaded of 45
                // keeps load-more on, 45 of 45 turns it off.
                setHasMore(goods.size() < resp.totalnum);

                // Only the first load supplies sub-categories; reloads for another category keep
                // the original drawer list.
                if (first) {
                    category3Adapter.setItems(resp.sonCate);
                }
            }
        });
    }

    public void hidePopPrice() {
        if (pop_price != null && pop_price.isShowing()) {
            pop_price.dismiss();
        }
    }

    /**
     * Dismisses pop_sale, the sales-sort popup opened by showPopStyle.
     */
    public void hidePopStyle() {
        if (pop_sale != null && pop_sale.isShowing()) {
            pop_sale.dismiss();
        }
    }

    /**
     * Builds the price popup on first use and reuses it afterwards, so the highlighted row stays
     * as it was between openings. Each row sets priceSort, clears SaleSort, restarts at page 1
     * with a clearing reload and closes the popup.
     */
    public void showPopPrice() {

        if (pop_price == null) {
            View contentView = LayoutInflater.from(ctx).inflate(
                    R.layout.pop_pricesort, null);

            // Full-screen and focusable; the gray background fills the area around the rows, and
            // outside touches are allowed to dismiss it.
            pop_price = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.gray72));
            pop_price.setBackgroundDrawable(dw);
            pop_price.setTouchable(true);
            pop_price.setOutsideTouchable(true);

            // Tapping the area around the option rows closes the popup; the rows have their own
            // listeners below.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopPrice();
                }
            });
            TextView tv_pricesort_default = contentView.findViewById(R.id.tv_pricesort_default);
            TextView tv_pricesort_aesc = contentView.findViewById(R.id.tv_pricesort_aesc);
            TextView tv_pricesort_desc = contentView.findViewById(R.id.tv_pricesort_desc);
            ImageView iv_pricesort_default = contentView.findViewById(R.id.iv_pricesort_default);
            ImageView iv_pricesort_aesc = contentView.findViewById(R.id.iv_pricesort_aesc);
            ImageView iv_pricesort_desc = contentView.findViewById(R.id.iv_pricesort_desc);

            // Rows inside the popup use gray9 and red4, while the header labels fall back to
            // gray4.
            final int gray = getResources().getColor(R.color.gray9);
            final int red = getResources().getColor(R.color.red4);
            contentView.findViewById(R.id.ll_pricesort_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_pricesort_default.setTextColor(red);
                    iv_pricesort_default.setVisibility(View.VISIBLE);
                    tv_pricesort_aesc.setTextColor(gray);
                    iv_pricesort_aesc.setVisibility(View.INVISIBLE);
                    tv_pricesort_desc.setTextColor(gray);
                    iv_pricesort_desc.setVisibility(View.INVISIBLE);
                    // Default row clears both sorts.
                    priceSort = -1;
                    SaleSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopPrice();
                }
            });
            contentView.findViewById(R.id.ll_pricesort_aesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_pricesort_default.setTextColor(gray);
                    iv_pricesort_default.setVisibility(View.INVISIBLE);
                    tv_pricesort_aesc.setTextColor(red);
                    iv_pricesort_aesc.setVisibility(View.VISIBLE);
                    tv_pricesort_desc.setTextColor(gray);
                    iv_pricesort_desc.setVisibility(View.INVISIBLE);
                    // 0 comes from the _aesc row; SaleSort is reset so only the price order is
                    // sent.
                    priceSort = 0;
                    SaleSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopPrice();
                }
            });
            contentView.findViewById(R.id.ll_pricesort_desc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_pricesort_default.setTextColor(gray);
                    iv_pricesort_default.setVisibility(View.INVISIBLE);
                    tv_pricesort_aesc.setTextColor(gray);
                    iv_pricesort_aesc.setVisibility(View.INVISIBLE);
                    tv_pricesort_desc.setTextColor(red);
                    iv_pricesort_desc.setVisibility(View.VISIBLE);
                    // 1 comes from the _desc row, again clearing the sales sort.
                    priceSort = 1;
                    SaleSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopPrice();
                }
            });
            //设置弹出窗体消失监听
            pop_price.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On close each header label turns gray only if its sort is unset, so a chosen
                    // sort stays highlighted.
                    if (priceSort < 0) {
                        tv_price.setTextColor(gray4);
                    }
                    if (SaleSort < 0) {
                        tv_style.setTextColor(gray4);
                    }
                    iv_price.setImageResource(R.drawable.category_down);
                }
            });
        }
        // Does nothing while the popup is already open; opening also closes the category drawer so
        // the two never overlap.
        if (!pop_price.isShowing()) {
            PopupUtils.showPopup(pop_price, divider, 0, 0);
            tv_price.setTextColor(getResources().getColor(R.color.red4));
            iv_price.setImageResource(R.drawable.category_up);

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Counterpart of showPopPrice for SaleSort, highlighting tv_style and iv_style and built
     * lazily in the same way.
     */
    public void showPopStyle() {
        if (pop_sale == null) {
            View contentView = LayoutInflater.from(ctx).inflate(
                    R.layout.pop_salesort, null);

            pop_sale = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.gray72));
            pop_sale.setBackgroundDrawable(dw);
            pop_sale.setTouchable(true);
            pop_sale.setOutsideTouchable(true);

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopStyle();
                }
            });
            TextView tv_salesort_default = contentView.findViewById(R.id.tv_salesort_default);
            TextView tv_salesort_aesc = contentView.findViewById(R.id.tv_salesort_aesc);
            TextView tv_salesort_desc = contentView.findViewById(R.id.tv_salesort_desc);
            ImageView iv_salesort_default = contentView.findViewById(R.id.iv_salesort_default);
            ImageView iv_salesort_aesc = contentView.findViewById(R.id.iv_salesort_aesc);
            ImageView iv_salesort_desc = contentView.findViewById(R.id.iv_salesort_desc);

            final int gray = getResources().getColor(R.color.gray9);
            final int red = getResources().getColor(R.color.red4);
            contentView.findViewById(R.id.ll_salesort_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_salesort_default.setTextColor(red);
                    iv_salesort_default.setVisibility(View.VISIBLE);
                    tv_salesort_aesc.setTextColor(gray);
                    iv_salesort_aesc.setVisibility(View.INVISIBLE);
                    tv_salesort_desc.setTextColor(gray);
                    iv_salesort_desc.setVisibility(View.INVISIBLE);
                    // Default row clears only SaleSort and leaves priceSort as it was.
                    SaleSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopStyle();
                }
            });
            contentView.findViewById(R.id.ll_salesort_aesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_salesort_default.setTextColor(gray);
                    iv_salesort_default.setVisibility(View.INVISIBLE);
                    tv_salesort_aesc.setTextColor(red);
                    iv_salesort_aesc.setVisibility(View.VISIBLE);
                    tv_salesort_desc.setTextColor(gray);
                    iv_salesort_desc.setVisibility(View.INVISIBLE);
                    // Choosing a sales order clears priceSort, keeping the two sorts exclusive.
                    SaleSort = 0;
                    priceSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopStyle();
                }
            });
            contentView.findViewById(R.id.ll_salesort_desc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_salesort_default.setTextColor(gray);
                    iv_salesort_default.setVisibility(View.INVISIBLE);
                    tv_salesort_aesc.setTextColor(gray);
                    iv_salesort_aesc.setVisibility(View.INVISIBLE);
                    tv_salesort_desc.setTextColor(red);
                    iv_salesort_desc.setVisibility(View.VISIBLE);
                    SaleSort = 1;
                    priceSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopStyle();
                }
            });
            //设置弹出窗体消失监听
            pop_sale.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Same rule as the price popup: labels whose sort is unset go back to gray.
                    if (SaleSort < 0) {
                        tv_style.setTextColor(gray4);
                    }
                    if (priceSort < 0) {
                        tv_price.setTextColor(gray4);
                    }
                    iv_style.setImageResource(R.drawable.category_down);
                }
            });
        }
        if (!pop_sale.isShowing()) {
            PopupUtils.showPopup(pop_sale, divider, 0, 0);
            tv_style.setTextColor(getResources().getColor(R.color.red4));
            iv_style.setImageResource(R.drawable.category_up);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Drawer list of sub-categories from the first response; checkedId marks the highlighted row
     * and is set together with the outer categoryId on click.
     */
    public class Category3Adapter extends BaseAdapter {
        private ArrayList<GoodListResp.CateItem> items;
        private int checkedId;

        public Category3Adapter(int selectId) {
            this.checkedId = selectId;
        }

        @Override
        public int getCount() {
            // Zero rows until setItems runs after the first load.
            return items == null ? 0 : items.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Local view holder stored as the row tag, so recycled rows skip the findViewById
            // calls.
            class ViewHolder {
                TextView tv_category3;
                ImageView iv_category3;
                View view_category3;
            }
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_category3, null);
                holder = new ViewHolder();
                holder.tv_category3 = convertView.findViewById(R.id.tv_category3);
                holder.iv_category3 = convertView.findViewById(R.id.iv_category3);
                holder.view_category3 = convertView.findViewById(R.id.view_category3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int red = ctx.getResources().getColor(R.color.red2);
            int color9 = ctx.getResources().getColor(R.color.gray9);
            final GoodListResp.CateItem item = items.get(position);
            holder.tv_category3.setText(item.cate_name);
            // One comparison drives the text color, check icon and underline, so all three change
            // together.
            holder.tv_category3.setTextColor(item.cate_id == checkedId ? red : color9);
            holder.iv_category3.setVisibility(item.cate_id == checkedId ? View.VISIBLE : View.INVISIBLE);
            holder.view_category3.setBackgroundColor(item.cate_id == checkedId ? red : color9);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates both the row highlight and the categoryId read by getParams, then
                    // reloads from page 1, replacing the list.
                    checkedId = categoryId = item.cate_id;
                    page = 1;
                    loadData(true);
                    // Redraws the rows so the new highlight shows.
                    notifyDataSetChanged();
                    if (activity != null) activity.setHeadTitle(item.cate_name);
                    drawer.closeDrawer(GravityCompat.START);
                }
            });
            return convertView;
        }

        public boolean isChecked() {
            // True only when items are loaded and the selection is not the first row's id; the
            // drawer-close listener uses this to keep the label red.
            return items != null && items.size() > 0 && checkedId != items.get(0).cate_id;
        }

        public void setItems(ArrayList<GoodListResp.CateItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }


    /**
     * Recommendation cards for gv_love; tapping a card opens goods detail, and its category link
     * opens a new list for that category.
     */
    class GridAdapter extends BaseAdapter {

        List<HomeGoodsItem> pics;

        public GridAdapter(List<HomeGoodsItem> pics) {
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
            beanView holder = null;
            // A recycled view without a tag is inflated fresh, since the holder lives only in the
            // tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(ctx, R.layout.item_need, null);
                holder = new beanView();
                holder.ivlayout = convertView.findViewById(R.id.ll_needimg);
                holder.imageView = new ImageView(ctx);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Image height is three quarters of half the screen width less 17 dp: on a 1080 px
                // screen where dp2px(17) is 51, width is (1080-51)/2 = 514 and height 514*3/4 =
                // 385 with integer division.
                int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(17)) / 2;
                int height = width * 3 / 4;
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                holder.ivlayout.addView(holder.imageView, para);
                holder.title = convertView.findViewById(R.id.title);
                holder.price = convertView.findViewById(R.id.price);
                holder.tolist = convertView.findViewById(R.id.tv_tolist);
                holder.tv_category = convertView.findViewById(R.id.tv_category);
                holder.ll_category = convertView.findViewById(R.id.ll_category);
                convertView.setTag(holder);
            } else {
                holder = (beanView) convertView.getTag();
            }

            HomeGoodsItem picMod = pics.get(position);
            if (TextUtils.isEmpty(picMod.CategoryName)) {
                holder.ll_category.setVisibility(View.GONE);
            } else {
                holder.ll_category.setVisibility(View.VISIBLE);
                holder.tv_category.setText(picMod.CategoryName);
            }

            ImageLoader.loadCornerImage(ctx, holder.imageView, picMod.ImgUrl, R.drawable.small_defalt, R.drawable.small_failure_2, ScreenUtils.dp2px(3));
            holder.title.setText(picMod.Name);

            // The bounds 1 and length minus 3, passed with size 15, mark a sub-range of the price
            // text; for "¥12.50" (length 6) they are 1 and 3, the characters "12".
            SpannableStringBuilder builder = new SpannableStringBuilder("¥" + picMod.Price);
            SpanUtils2.setAbsoluteSize(builder, 15, 1, builder.length() - 3);
            holder.price.setText(builder);
            holder.tolist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodListActivity.toGoodList(ctx, picMod.CategoryName, picMod.CategoryId, null);

                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(ctx, picMod.GoodsId);
                }
            });


            return convertView;
        }

        /**
         * Per-card view holder kept in the convertView tag.
         */
        class beanView {
            ImageView imageView;
            TextView title;
            TextView price;
            TextView tolist;
            TextView tv_category;
            LinearLayout ivlayout;
            LinearLayout ll_category;
        }
    }

    /**
     * Checkbox list over styles that writes straight into the shared styleCheck flags.
     */
    class StyleAdapter extends BaseAdapter {

        /**
         * Joins the 1-based indices of checked styles with commas, e.g. first and third checked
         * gives "1,3"; with nothing checked the result is empty.
         */
        public String checkedStyle() {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < styleCheck.length; i++) {
                if (styleCheck[i])
                    builder.append((i + 1) + ",");
            }
            // Any checked entry adds at least two characters, such as "1,", so this test only
            // skips the empty case before dropping the trailing comma.
            if (builder.length() > 1)
                builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }

        /**
         * Resets every flag and redraws so all checkboxes show unchecked.
         */
        public void clearCheck() {
            for (int i = 0; i < styleCheck.length; i++) {
                styleCheck[i] = false;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return styles.length;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is ignored, so no old
            // listener stays attached.
            view = View.inflate(ctx, R.layout.item_style, null);
            CheckBox checkBox = view.findViewById(R.id.cb_style);
            checkBox.setText(styles[i]);
            // State is set before the listener is attached, so restoring it does not write back
            // into styleCheck.
            checkBox.setChecked(styleCheck[i]);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    styleCheck[i] = b;
                }
            });
            return view;
        }
    }


}
