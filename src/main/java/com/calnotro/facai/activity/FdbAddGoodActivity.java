/*
 * Lets the user browse goods category by category and pick goods to add. Once the category list
 * loads, each category becomes a tab. Selecting a tab fills a header with up to three recommended
 * subcategories, loads that tab's subcategories into the side drawer's list, and reloads goods
 * from page 1. The fields page and cate are shared state that every call to loadGood reads, so
 * each caller sets them first. A replace load passes true to clear the list, and load-more
 * increments page and appends. Bus events remove goods once they are added and rewire the drawer's
 * buttons whenever checks change.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.WeiShopCateAdapter;
import com.calnotro.facai.adapter.WeiShopGoodAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.WeiShopGoodListRespData;
import com.calnotro.facai.bean.WeishopCateItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeishopCateParams;
import com.calnotro.facai.http.WeishopGoodListParams;
import com.calnotro.facai.utils.JsonUtils;
import com.squareup.otto.Subscribe;

import event.CateChangedEvent;
import event.GoodAddedEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_good)
public class FdbAddGoodActivity extends BaseActivity {

    @ViewInject(R.id.tabs)
    private TabLayout tabs;
    @ViewInject(R.id.drawer)
    private DrawerLayout drawer;
    @ViewInject(R.id.rv_list)
    private RecyclerView rv_list;
    @ViewInject(R.id.rv_cate)
    private RecyclerView rv_cate;
    @ViewInject(R.id.backtop)
    private ImageView backtop;
    @ViewInject(R.id.tv_drawleft)
    private TextView tv_drawleft;
    @ViewInject(R.id.tv_drawright)
    private TextView tv_drawright;
    /**
     * Header view added above the goods list; it holds three recommended-category slots and a
     * "more" entry.
     */
    private View head;
    private ImageView top_iv1;
    private ImageView top_iv2;
    private ImageView top_iv3;
    private TextView top_tv1;
    private TextView top_tv2;
    private TextView top_tv3;

    private WeiShopGoodAdapter goodAdapter;
    private WeiShopCateAdapter cateAdapter;
    /**
     * Page of goods that loadGood requests next; load-more increments it and failures roll it
     * back.
     */
    private int page = 1;
    /**
     * Category filter sent with each goods request: one category id, or the drawer's checked ids.
     */
    private String cate;
    /**
     * Category list from the server, indexed by tab position; it stays null until loadData
     * succeeds.
     */
    private ArrayList<WeishopCateItem> cateList;

    /**
     * Shows tab pos: fills the header slots from its recommend_list, gives the drawer that tab's
     * subcategories, then loads page 1 of the tab's own category.
     */
    private void cateCheck(int pos) {
        final ArrayList<WeishopCateItem> topList = cateList.get(pos).recommend_list;
        // When the list is null or empty, the header views and their click listeners stay as they
        // were.
        if (topList != null && topList.size() > 0) {
            top_tv1.setText(topList.get(0).cate_name);
            ImageLoader.loadUrlImage(ctx, top_iv1, topList.get(0).img);
            // Slots past the list's end get empty text and an empty image URL; with two entries,
            // slot three is blanked and its click does nothing.
            top_tv2.setText(topList.size() > 1 ? topList.get(1).cate_name : "");
            ImageLoader.loadUrlImage(ctx, top_iv2, topList.size() > 1 ? topList.get(1).img : "");
            top_tv3.setText(topList.size() > 2 ? topList.get(2).cate_name : "");
            ImageLoader.loadUrlImage(ctx, top_iv3, topList.size() > 2 ? topList.get(2).img : "");
            // The listeners capture topList, so a tap always uses the recommendations of the tab
            // that set them.
            head.findViewById(R.id.ll_top1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page = 1;
                    cate = topList.get(0).cate_id + "";
                    loadGood(true);
                }
            });
            head.findViewById(R.id.ll_top2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList.size() > 1) {
                        page = 1;
                        cate = topList.get(1).cate_id + "";
                        loadGood(true);
                    }
                }
            });
            head.findViewById(R.id.ll_top3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList.size() > 2) {
                        page = 1;
                        cate = topList.get(2).cate_id + "";
                        loadGood(true);
                    }
                }
            });
        }
        // A new adapter per tab; cateCheckChange relies on this field, so it is set before any
        // check event can arrive.
        cateAdapter = new WeiShopCateAdapter(ctx, R.layout.item_cate, cateList.get(pos).cate);
        rv_cate.setAdapter(cateAdapter);

        page = 1;
        cate = cateList.get(pos).cate_id + "";
        loadGood(true);
    }

    private void initView() {
        setHeadTitle("添加商品");
        setRightText("更多");
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The adapter starts with no data; the first tab selection fills it.
        goodAdapter = new WeiShopGoodAdapter(ctx, R.layout.item_add_good, null);
        goodAdapter.setEnableLoadMore(true);
        goodAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The increment comes before the request because loadGood sends the current page;
                // onGoodLoadFailed undoes it.
                page++;
                loadGood(false);
            }
        });
        rv_list.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rv_cate.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(goodAdapter);

        backtop.setVisibility(View.GONE);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv_list.getLayoutManager();
                // Adapter positions count the header at 0, so the button appears once the last
                // visible row is past position 10.
                backtop.setVisibility(layoutManager.findLastVisibleItemPosition() > 10 ? View.VISIBLE : View.GONE);
            }
        });

        head = View.inflate(ctx, R.layout.head_add_good, null);
        top_iv1 = head.findViewById(R.id.top_iv1);
        top_iv2 = head.findViewById(R.id.top_iv2);
        top_iv3 = head.findViewById(R.id.top_iv3);
        top_tv1 = head.findViewById(R.id.top_tv1);
        top_tv2 = head.findViewById(R.id.top_tv2);
        top_tv3 = head.findViewById(R.id.top_tv3);
        head.findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's "more" entry opens the category drawer, just as the title bar's
                // right button does.
                onRightClick(null);
            }
        });
        goodAdapter.addHeaderView(head);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                cateCheck(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab reruns the same refresh, which resets to page 1.
                cateCheck(tab.getPosition());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
    }

    /**
     * Fetches the category list and makes one tab for each category.
     */
    private void loadData() {
        x.http().get(new WeishopCateParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<WeishopCateItem>> resp = JsonUtils.fromJson(
                        result, new TypeToken<DataResp<ArrayList<WeishopCateItem>>>() {
                        }.getType());
                if (resp.isCorrect()) {
                    // cateList is assigned before any tab is added, because TabLayout selects the
                    // first added tab, which fires onTabSelected and cateCheck(0) at once.
                    cateList = resp.data;
                    for (WeishopCateItem item : resp.data) {
                        tabs.addTab(tabs.newTab().setText(item.cate_name));
                    }
                }
            }
        });
    }

    /**
     * Requests the goods for page and cate. When needClear is true the list is replaced, otherwise
     * the results are appended for load-more. The wait indicator is shown here and hidden in
     * onFinished, which covers both success and error.
     */
    private void loadGood(final boolean needClear) {
        showWait();
        x.http().get(new WeishopGoodListParams(page, cate), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<WeiShopGoodListRespData> resp = JsonUtils.fromJson(
                        result, new TypeToken<DataResp<WeiShopGoodListRespData>>() {
                        }.getType());
                // A failed or empty response clears the list on a replace, or ends or fails the
                // load-more on an append.
                if (resp.isCorrect() && resp.data.Item != null && resp.data.Item.size() > 0) {
                    if (needClear) {
                        goodAdapter.setNewData(resp.data.Item);
                    } else {
                        goodAdapter.addData(resp.data.Item);
                    }
                    // With page 2 of TotalPage 3 more pages remain and load-more stays on. With
                    // page 3 the adapter marks the end.
                    setHasMore(page < resp.data.TotalPage);
                    if (hasMore()) {
                        goodAdapter.loadMoreComplete();
                    } else {
                        goodAdapter.loadMoreEnd(true);
                    }
                } else {
                    onGoodLoadFailed(needClear, resp.isCorrect());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After the base handling, an error is treated as a retryable failure.
                super.onError(ex, isOnCallback);
                onGoodLoadFailed(needClear, false);
            }
        });
    }

    /**
     * Resets paging after a failed load. A replace empties the list and ends load-more. An append
     * rolls page back so the same page is asked for again, and then either ends load-more when
     * noMore is set or lets it retry.
     */
    private void onGoodLoadFailed(boolean needClear, boolean noMore) {
        if (needClear) {
            goodAdapter.setNewData(null);
            goodAdapter.loadMoreEnd(true);
        } else if (noMore) {
            page--;
            goodAdapter.loadMoreEnd(true);
        } else {
            page--;
            goodAdapter.loadMoreFail();
        }
    }

    /**
     * Removes the added good, matched by SysNo, from the list on screen.
     */
    @Subscribe
    public void addGoodComplete(GoodAddedEvent e) {
        // Only the first match is removed, and the loop stops there because removal shifts the
        // later indices.
        for (int i = 0; i < goodAdapter.getData().size(); i++) {
            if (e.sysNo == goodAdapter.getData().get(i).SysNo) {
                goodAdapter.getData().remove(i);
                // +1 for the header view
                goodAdapter.notifyItemRemoved(i + 1);
                break;
            }
        }
    }

    /**
     * Refreshes the drawer's subcategory list and rewires both drawer buttons to match whether any
     * box is checked. It needs cateAdapter, which cateCheck sets.
     */
    @Subscribe
    public void cateCheckChange(CateChangedEvent e) {
        cateAdapter.notifyDataSetChanged();
        if (cateAdapter.hasChecked()) {
            tv_drawleft.setText("重置");
            tv_drawright.setEnabled(true);
            tv_drawleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cateAdapter.clearAllChecks();
                }
            });
            tv_drawright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(Gravity.END);
                    // The checked ids become the filter, and the list reloads from page 1.
                    cate = cateAdapter.getCheckedIds();
                    page = 1;
                    loadGood(true);
                }
            });
        } else {
            tv_drawleft.setText("返回");
            tv_drawright.setEnabled(false);
            tv_drawleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(Gravity.END);
                }
            });
            // With nothing checked, the right button is disabled and given a listener that does
            // nothing.
            tv_drawright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Event(R.id.backtop)
    private void toTop(View v) {
        rv_list.smoothScrollToPosition(0);
    }

    /**
     * Opens the category drawer from the right edge.
     */
    @Override
    public void onRightClick(View v) {
        drawer.openDrawer(Gravity.END);
    }
}
