/*
 * Shows a shop's goods filtered by category and sale status, with paging, bulk or single edits,
 * and a popup that syncs or clears all goods. onCreate builds the views and then fetches
 * categories, and each category becomes a tab. Selecting a tab sets cate, resets status and page,
 * replaces the status popup and loads page 1. Every filter (tab, drawer subcategories, status
 * popup) writes the shared page, cate and status fields before calling loadGood. The multi-select
 * bar and GoodOperPop both call putaway, stopSale, syncStock and toShare, which update the local
 * models and refresh rows through notiGoodChange.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.WeiShopSaleCateAdapter;
import com.calnotro.facai.adapter.WeiShopSaleGoodAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.FdbGoodShare;
import com.calnotro.facai.bean.WalletLogListResp.KeyValue;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData;
import com.calnotro.facai.bean.WeishopSaleCateItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AddallgoodParams;
import com.calnotro.facai.http.DelallgoodParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbStoreShareParams;
import com.calnotro.facai.http.WeiShopModifyGoodParams;
import com.calnotro.facai.http.WeishopSaleCateParams;
import com.calnotro.facai.http.WeishopSaleGoodListParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.FdbGoodShareView;
import com.calnotro.facai.widget.ModifyWeiShopPriceDialog;
import com.squareup.otto.Subscribe;

import event.CateChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;

@ContentView(R.layout.activity_fdb_manage_good)
public class FdbManageGoodActivity extends BaseActivity {

    @ViewInject(R.id.tabs)
    private TabLayout tabs;

    @ViewInject(R.id.drawer)
    private DrawerLayout drawer;

    private WeiShopSaleGoodAdapter goodAdapter;
    @ViewInject(R.id.rv_list)
    private RecyclerView rv_list;

    private WeiShopSaleCateAdapter cateAdapter;
    @ViewInject(R.id.rv_cate)
    private RecyclerView rv_cate;

    @ViewInject(R.id.backtop)
    private ImageView backtop;

    /**
     * Percentage chosen in the sync popup: 150, 200 or 300 for the presets, and 0 when the custom
     * option is picked. It is divided by 100 before sending, so 200 becomes 2.0.
     */
    public int multiple = 150;
    /**
     * Raw text of the custom multiple field, mirrored on every edit by the popup's text watcher
     * and parsed only when sync is pressed.
     */
    private String diy = "";
    /**
     * 1-based page of the goods list. Every new filter or reload sets it back to 1, and load-more
     * raises it before the request.
     */
    private int page = 1;
    /**
     * Sync popup, inflated on the first tap and then reused, so the radio choice and custom text
     * persist between openings.
     */
    private PopupWindow popup;

    // 当前操作方式：单品编辑和多选编辑
    private boolean singleChoice = true;
    // 当前单品操作
    @ViewInject(R.id.ll_single)
    private LinearLayout ll_single;
    //当前多选操作
    @ViewInject(R.id.ll_muti)
    private LinearLayout ll_muti;
    @ViewInject(R.id.cb_all)
    private CheckBox cb_all;

    @ViewInject(R.id.tv_drawleft)
    private TextView tv_drawleft;
    @ViewInject(R.id.tv_drawright)
    private TextView tv_drawright;

    /**
     * Status filter popup. It stays null until a category tab is selected, so the right header
     * button does nothing before categories arrive.
     */
    private BasePopupWindow pop;

    @ViewInject(R.id.tv_left)
    private TextView tv_left;
    @ViewInject(R.id.ib_left)
    private ImageButton ib_left;

    @Event(R.id.tv_syncgood)
    private void sync(View view) {
        // Later taps reuse the popup built on the first tap instead of inflating the layout again.
        if (popup != null) {
            popup.showAtLocation(drawer, Gravity.BOTTOM, 0, 0);
        } else {
            View popView = View.inflate(ctx, R.layout.popup_diybs, null);
            popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A transparent background drawable is set along with outside-touch so that taps
            // outside the window can dismiss it.
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // 设置动画
            popup.setAnimationStyle(R.style.popwindow_anim_style);
            popup.setTouchable(true);
            // 设置可以获取焦点
            popup.setFocusable(true);
            // 设置点击外部可以消失
            popup.setOutsideTouchable(true);
            // Listeners must be wired before the first show, because the buttons inside call
            // popup.dismiss and use the fields above.
            initPopup(popView);
            popup.showAtLocation(drawer, Gravity.BOTTOM, 0, 0);
        }
    }

    @Event(R.id.ll_sel)
    private void manage(View view) {
        // Switches to multi-select: the single-item bar is hidden, the batch bar is shown, and the
        // back icon is swapped for text. The adapter is told so that its rows change mode.
        singleChoice = false;
        ll_single.setVisibility(View.GONE);
        ll_muti.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        ib_left.setVisibility(View.GONE);
        goodAdapter.setAllSingleChoice(singleChoice);
        cb_all.setChecked(true);
    }

    @Event(R.id.tv_oper11)
    private void oper11(View view) {
        // The batch bar's buttons all act on whatever goods the adapter reports as checked: put on
        // shelf, take off shelf, and stop sale below.
        putaway(true, goodAdapter.getCheckedGoods());
    }

    @Event(R.id.tv_oper12)
    private void oper12(View view) {
        putaway(false, goodAdapter.getCheckedGoods());
    }

    @Event(R.id.tv_oper13)
    private void oper13(View view) {
        stopSale(goodAdapter.getCheckedGoods());
    }

    @Event(R.id.tv_add)
    private void add(View view) {
        startActivity(new Intent(ctx, FdbAddGoodActivity.class));
    }

    @Event(R.id.cb_all)
    private void checkAll(View view) {
        // Applies the box's new state to every row in the adapter.
        goodAdapter.setAllChecked(cb_all.isChecked());
    }

    @Event(R.id.backtop)
    private void toTop(View view) {
        rv_list.smoothScrollToPosition(0);
    }

    @Event(R.id.iv_drawopen)
    private void drawopen(View view) {
        drawer.openDrawer(Gravity.END);
    }

    /**
     * Wires the sync popup. The four options act as one radio group by hand: each click sets
     * multiple, then every button is re-checked against it. For example, tapping rb_300 sets
     * multiple to 300, leaving only rb_300 checked.
     */
    private void initPopup(View view) {
        RadioButton rb_150 = view.findViewById(R.id.rb_150);
        RadioButton rb_200 = view.findViewById(R.id.rb_200);
        RadioButton rb_300 = view.findViewById(R.id.rb_300);
        RadioButton rb_diy = view.findViewById(R.id.rb_diy);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rb_150:
                        multiple = 150;
                        break;
                    case R.id.rb_200:
                        multiple = 200;
                        break;
                    case R.id.rb_300:
                        multiple = 300;
                        break;
                    case R.id.rb_diy:
                        multiple = 0;
                        break;
                }
                rb_150.setChecked(multiple == 150);
                rb_200.setChecked(multiple == 200);
                rb_300.setChecked(multiple == 300);
                rb_diy.setChecked(multiple == 0);
            }
        };
        rb_150.setOnClickListener(listener);
        rb_200.setOnClickListener(listener);
        rb_300.setOnClickListener(listener);
        rb_diy.setOnClickListener(listener);
        // Only the button is checked here; multiple already holds 150 from its initializer, so
        // both agree.
        rb_150.setChecked(true);// 默认选中150

        EditText et_diy = view.findViewById(R.id.et_diy);
        et_diy.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                diy = s.toString();
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        view.findViewById(R.id.tv_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the int field, so the preset branch reads the field through
                // FdbManageGoodActivity.this.
                double multiple;
                if (rb_diy.isChecked()) {
                    multiple = 0;
                    try {
                        // Empty or unparsable text leaves the value at 0. That case, like a typed
                        // 0, shows a prompt and sends nothing. For example, "1.8" sends 1.8, while
                        // "abc" is rejected.
                        multiple = Double.parseDouble(diy);
                    } catch (Exception e) {

                    }
                    if (multiple == 0) {
                        ToastUtils.showToast("请填写自定义倍数");
                        return;
                    }
                } else {
                    // Preset percentages become factors, for example 150 / 100f gives 1.5.
                    multiple = FdbManageGoodActivity.this.multiple / 100f;
                }
                showWait();
                x.http().get(new AddallgoodParams(App.getUserInfo().SysNo, multiple),
                        new EmptyCallback() {
                            @Override
                            public void onFinished() {
                                hideWait();
                            }

                            @Override
                            public void onSuccess(String result) {
                                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                                // On success the popup closes and the list restarts from page 1
                                // with the current cate and status, so the synced goods replace
                                // the old rows.
                                if (resp.isCorrect()) {
                                    ToastUtils.showToast("同步商品成功");
                                    popup.dismiss();
                                    page = 1;
                                    loadGood(true);
                                }
                            }
                        });
            }
        });

        view.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWait();
                // Clears all goods for the current user with no confirmation step, then reloads
                // page 1 the same way as sync.
                x.http().get(new DelallgoodParams(App.getUserInfo().SysNo),
                        new EmptyCallback() {
                            @Override
                            public void onFinished() {
                                hideWait();
                            }

                            @Override
                            public void onSuccess(String result) {
                                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                                if (resp.isCorrect()) {
                                    ToastUtils.showToast("清除商品成功");
                                    popup.dismiss();
                                    page = 1;
                                    loadGood(true);
                                }
                            }
                        });
            }
        });
    }

    private void initView() {
        setHeadTitle("商品管理");
        setRightText("状态");

        // 默认标题的滑动方式是滑动 设置成scrollable模式就好了
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The adapter starts with no data; loadGood fills it once a tab is selected.
        goodAdapter = new WeiShopSaleGoodAdapter(ctx, null);
        goodAdapter.setEnableLoadMore(true);
        goodAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; loadGood's error path steps it back so
                // that a retry asks for the same page.
                page++;
                loadGood(false);
            }
        });
        rv_list.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        rv_cate.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));

        rv_list.setAdapter(goodAdapter);

        cateAdapter = new WeiShopSaleCateAdapter(ctx, R.layout.item_weishopcate, null);
        rv_cate.setAdapter(cateAdapter);

        backtop.setVisibility(View.GONE);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 列表滑过10项后显示返回顶部按钮
                LinearLayoutManager llm = (LinearLayoutManager) rv_list.getLayoutManager();
                // The button appears once the last visible index passes 10, that is from the
                // twelfth row on, and hides again when scrolling back above it.
                backtop.setVisibility(llm.findLastVisibleItemPosition() > 10 ? View.VISIBLE : View.GONE);
            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting and reselecting a tab both reload it, so tapping the current tab again
                // also resets its status filter and page.
                cateCheck(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                cateCheck(tab.getPosition());
            }
        });
    }

    /**
     * Categories from the server, in tab order, so a tab's position indexes straight into this
     * list. It stays null until loadCate succeeds.
     */
    private ArrayList<WeishopSaleCateItem> cateList;

    /**
     * Resets all filters for the chosen category: page 1, status 0, and cate set to the tab's id.
     * A fresh SaleGoodPop replaces the old one, so no status is shown as selected. The drawer then
     * gets this category's sub-items.
     */
    private void cateCheck(int position) {
        page = 1;
        status = 0;
        cate = "" + cateList.get(position).cate_id;
        pop = new SaleGoodPop(ctx);
        loadGood(true);
        cateAdapter.setNewData(cateList.get(position).cate_item);
    }

    /**
     * Tabs are added only after cateList is set, so cateCheck can index it. With TabLayout, adding
     * the first tab selects it, which fires cateCheck(0) and the first goods load.
     */
    private void loadCate() {
        showWait();
        x.http().get(new WeishopSaleCateParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<WeishopSaleCateItem>> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<WeishopSaleCateItem>>>() {
                }.getType());
                if (resp.isCorrect()) {
                    cateList = resp.data;
                    for (WeishopSaleCateItem item : resp.data) {
                        tabs.addTab(tabs.newTab().setText(item.cate_name));
                    }
                }
            }
        });
    }

    /**
     * Fetches one page using the shared page, cate and status. newly decides whether the result
     * replaces the list (a filter change or reload) or is appended (load-more).
     */
    private void loadGood(final boolean newly) {
        showWait();
        x.http().get(new WeishopSaleGoodListParams(page, cate, status), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed fresh load empties the list. A failed load-more undoes the earlier
                // page++ and tells the adapter so it can offer a retry.
                if (newly) {
                    goodAdapter.setNewData(null);
                } else {
                    page--;
                    goodAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(String result) {
                DataResp<WeiShopSaleGoodListRespData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<WeiShopSaleGoodListRespData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    // When Item is null, the list and the load-more state are left as they were.
                    if (resp.data.Item != null) {
                        if (newly) {
                            // Rows are SKUs, so they are grouped into goods before reaching the
                            // adapter.
                            goodAdapter.setNewData(dataConvert(resp.data.Item));
                        } else {
                            goodAdapter.addData(dataConvert(resp.data.Item));
                        }
                        // For example, on page 2 of 3 more pages remain and load-more stays
                        // active. On page 3 of 3 the adapter is told loading has ended.
                        setHasMore(page < resp.data.TotalPage);
                        if (hasMore()) {
                            goodAdapter.loadMoreComplete();
                        } else {
                            goodAdapter.loadMoreEnd(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Category filter sent with each list request: a single tab's cate_id, or whatever the
     * drawer's getCheckedIds returns after applying subcategories.
     */
    private String cate;
    /**
     * Sale status filter: 0 after a tab change, otherwise a key picked in SaleGoodPop (6001, 6002
     * or 6003).
     */
    private int status;

    /**
     * Called by SaleGoodPop. Only status and page change, so the current category or drawer
     * selection is kept.
     */
    public void cateChange(KeyValue keyValue) {
        page = 1;
        status = keyValue.key;
        loadGood(true);
    }

    @Override
    public void onBackClick(View view) {
        // In multi-select mode, back leaves that mode and restores the single-item bar and back
        // icon instead of closing the screen.
        if(singleChoice){
            super.onBackClick(view);
        }else{
            singleChoice = true;
            ll_single.setVisibility(View.VISIBLE);
            ll_muti.setVisibility(View.GONE);
            goodAdapter.setAllSingleChoice(singleChoice);
            tv_left.setVisibility(View.GONE);
            ib_left.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and adapters must exist before loadCate, because its success adds tabs whose
        // selection listener loads goods and fills cateAdapter.
        initView();
        loadCate();
    }

    /**
     * Handles Otto's CateChangedEvent by redrawing the drawer list and reassigning both drawer
     * buttons to match whether any subcategory is checked.
     */
    @Subscribe
    public void cateCheckChange(CateChangedEvent changedEvent) {
        cateAdapter.notifyDataSetChanged();
        if (cateAdapter.hasChecked()) {
            // With checks present, the left button resets them. The right button closes the
            // drawer, sets cate to the checked ids and reloads page 1.
            tv_drawleft.setText("重置");
            tv_drawright.setEnabled(true);
            tv_drawleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cateAdapter.clearAllChecks();
                }
            });
            tv_drawright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.closeDrawer(Gravity.END);
                    cate = cateAdapter.getCheckedIds();
                    page = 1;
                    loadGood(true);
                }
            });
        } else {
            // With nothing checked, the left button only closes the drawer, and the right one is
            // disabled and given a no-op listener.
            tv_drawleft.setText("返回");
            tv_drawright.setEnabled(false);
            tv_drawleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.closeDrawer(Gravity.END);
                }
            });
            tv_drawright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Drop-down of the three sale statuses. Tapping one highlights it red, closes the popup and
     * passes its key to the activity.
     */
    public static class SaleGoodPop extends BasePopupWindow {
        public Context ctx;
        public int red, black;

        public SaleGoodPop(Context ctx) {
            super((Activity) ctx, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.ctx = ctx;
            Resources resources = ctx.getResources();
            red = resources.getColor(R.color.red);
            black = resources.getColor(R.color.black);
            LinearLayout ll_container = (LinearLayout) findViewById(R.id.ll_container);
            // Height 0 with weight 1 makes the three entries split the container's height evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            ArrayList<KeyValue> kvs = new ArrayList<>();
            kvs.add(new KeyValue(6001, "上架中"));
            kvs.add(new KeyValue(6002, "已下架"));
            kvs.add(new KeyValue(6003, "已停售"));
            tvs = new ArrayList<>();
            for (int i = 0; i < kvs.size(); i++) {
                TextView tv = new TextView(ctx);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(13);
                tv.setTextColor(black);
                KeyValue kv = kvs.get(i);
                tv.setText(kv.value);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        check(kv);
                    }
                });
                tvs.add(tv);
                ll_container.addView(tv, params);
            }
        }

        public List<TextView> tvs;

        /**
         * The selected entry is found by comparing each TextView's text to the value, so the
         * labels must stay unique.
         */
        public void check(KeyValue keyValue) {
            for (TextView tv : tvs) {
                tv.setTextColor(tv.getText().toString().equals(keyValue.value) ? red : black);
            }

            dismiss();
            // The call back to the activity happens only when the popup was built with this
            // activity as its context.
            if (ctx instanceof FdbManageGoodActivity) {
                ((FdbManageGoodActivity) ctx).cateChange(keyValue);
            }
        }

        @Override
        public View getClickToDismissView() {
            return null;
        }

        @Override
        public View initAnimaView() {
            // The container holding the status entries is the view the show animation runs on.
            return getPopupWindowView().findViewById(R.id.ll_container);
        }

        @Override
        protected Animation initShowAnimation() {
            AnimationSet set = new AnimationSet(true);
            set.setInterpolator(new DecelerateInterpolator());
            // Scales from 0 to full size about the view's top-right corner (pivot 1 on x, 0 on y)
            // and fades in, decelerating as it grows.
            set.addAnimation(getScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
            set.addAnimation(getDefaultAlphaAnimation());
            return set;
        }

        @Override
        public View onCreatePopupView() {
            return createPopupById(R.layout.popup_good_sale);
        }
    }

    @Override
    public void onRightClick(View view) {
        if (pop != null) {
            pop.showPopupWindow(findViewById(R.id.fl_right));
        }
    }

    /**
     * Groups consecutive SKUs that share a goods_id into one good. Only adjacent rows merge: ids
     * 5,5,7,5 give three goods, 5 with two SKUs, then 7, then 5 with one SKU. Each good is given
     * the current selection mode, so rows loaded during multi-select show checkboxes.
     */
    public ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> dataConvert(ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleSku> skus) {
        ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods = new ArrayList<>();
        if (skus != null && skus.size() > 0) {
            goods.add(skus.get(0).convertGood());
            for (int i = 1; i < skus.size(); i++) {
                WeiShopSaleGoodListRespData.WeiShopSaleGood good = goods.get(goods.size() - 1);
                if (skus.get(i).goods_id == good.goods_id) {
                    good.addSku(skus.get(i));
                } else {
                    goods.add(skus.get(i).convertGood());
                }
            }
        }
        // Runs even when skus is null or empty, and returns an empty list in that case.
        for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
            good.singleChoice = singleChoice;
        }
        return goods;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBackClick first. super.onKeyDown runs afterwards
        // only when the list was already in single mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean wasSingle = singleChoice;
            onBackClick(null);
            if (!wasSingle) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通知指定id的商品列表更新数据
     *
     * @param goodId 商品id
     */
    public void notiGoodChange(int goodId) {
        // Scans the adapter linearly and redraws the first row whose goods_id matches; later rows
        // with the same id are not touched.
        for (int i = 0; i < goodAdapter.getData().size(); i++) {
            WeiShopSaleGoodListRespData.WeiShopSaleGood good = goodAdapter.getItem(i);
            if (goodId == good.goods_id) {
                goodAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Per-item action menu. Every button shares one listener that dismisses the menu, wraps the
     * good in a one-item list and calls the same batch methods the multi-select bar uses.
     */
    public static class GoodOperPop extends BasePopupWindow {
        public Context ctx;
        public WeiShopSaleGoodListRespData.WeiShopSaleGood good;

        public View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (ctx instanceof FdbManageGoodActivity) {
                    FdbManageGoodActivity activity = (FdbManageGoodActivity) ctx;
                    ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods = new ArrayList<>();
                    goods.add(good);
                    switch (view.getId()) {
                        case R.id.tv_share:
                            activity.toShare(goods); // 分享
                            break;
                        case R.id.tv_syncstock:
                            activity.syncStock(goods); // 同步库存
                            break;
                        case R.id.tv_price:
                            // Changing the price opens a dialog fed with the single good instead
                            // of calling a request method here.
                            ModifyWeiShopPriceDialog dialog = new ModifyWeiShopPriceDialog();
                            dialog.setData(goods.get(0));
                            dialog.show(((FdbManageGoodActivity) GoodOperPop.this.ctx).getSupportFragmentManager(), ModifyWeiShopPriceDialog.class.getSimpleName());
                            break;
                        case R.id.tv_underline:
                            activity.stopSale(goods); // 停售
                            break;
                        case R.id.tv_offshelf:
                            activity.putaway(false, goods); // 下架
                            break;
                        case R.id.tv_check:
                            activity.putaway(true, goods); // 上架
                            break;
                    }
                }
            }
        };

        /**
         * BasePopupWindow creates its view in the super constructor, so findViewById can be used
         * right after it.
         */
        public GoodOperPop(Context ctx, WeiShopSaleGoodListRespData.WeiShopSaleGood good) {
            super((Activity) ctx, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.ctx = ctx;
            this.good = good;

            findViewById(R.id.tv_check).setOnClickListener(listener);
            findViewById(R.id.tv_offshelf).setOnClickListener(listener); // 下架
            findViewById(R.id.tv_underline).setOnClickListener(listener); // 停售
            findViewById(R.id.tv_price).setOnClickListener(listener); // 改价
            findViewById(R.id.tv_syncstock).setOnClickListener(listener); // 同步库存
            findViewById(R.id.tv_share).setOnClickListener(listener); // 分享
        }

        @Override
        public View getClickToDismissView() {
            return null;
        }

        @Override
        public View initAnimaView() {
            return null;
        }

        @Override
        protected Animation initShowAnimation() {
            return null;
        }

        @Override
        public View onCreatePopupView() {
            return createPopupById(R.layout.popup_good_singleoper);
        }

        @Override
        public void showPopupWindow(View anchorView) {
            super.showPopupWindow(anchorView);
        }
    }

    /**
     * Sends isunder as 1 to put goods on the shelf and 0 to take them off. On success each local
     * good is flipped and its row redrawn, without reloading the list.
     */
    public void putaway(final boolean putaway, final ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        WeiShopModifyGoodParams params = new WeiShopModifyGoodParams(goods);
        params.addParameter("isunder", putaway ? 1 : 0);
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showToast(putaway ? "上架成功" : "下架成功");
                    for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
                        good.setPutaway(putaway);
                        notiGoodChange(good.goods_id);
                    }
                }
            }
        });
    }

    public void stopSale(final ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        WeiShopModifyGoodParams params = new WeiShopModifyGoodParams(goods);
        // Marks the goods as stopped by sending status 1, then updates each local good and redraws
        // its row on success.
        params.addParameter("status", 1);
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showToast("停售成功");
                    for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
                        good.setStopSale();
                        notiGoodChange(good.goods_id);
                    }
                }
            }
        });
    }

    public void syncStock(final ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        WeiShopModifyGoodParams params = new WeiShopModifyGoodParams(goods);
        // Requests a stock sync by sending stock 1. On success each good is flagged as synced and
        // its row redrawn.
        params.addParameter("stock", 1);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showToast("同步库存成功");
                    for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
                        good.setSync(true);
                        notiGoodChange(good.goods_id);
                    }
                }
            }
        });
    }

    public void toShare(final ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        ((BaseActivity) ctx).showWait();
        // Only the first good's id is requested, so the list must hold at least one good.
        FdbStoreShareParams params = new FdbStoreShareParams(goods.get(0).goods_id);
        x.http().get(params,
                new EmptyCallback(true) {
                    @Override
                    public void onFinished() {
                        ((BaseActivity) ctx).hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        DataResp<FdbGoodShare> resp = JsonUtils.fromJson(result,
                                new TypeToken<DataResp<FdbGoodShare>>() {
                                }.getType());
                        // The share sheet opens only when the response is correct and carries
                        // data. Its url, title, description and picture come straight from that
                        // data.
                        if (resp.isCorrect() && resp.data != null) {
                            FdbGoodShareView shareView = new FdbGoodShareView();
                            shareView.setData(resp.data.url, resp.data.title, resp.data.describe, resp.data.pic);
                            shareView.show(((BaseActivity) ctx).getSupportFragmentManager());
                        }
                    }
                });
    }
}
