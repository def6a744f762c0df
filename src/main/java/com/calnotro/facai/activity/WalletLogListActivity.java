/*
 * Shows the user's wallet transaction log page by page, filtered by a direction tab (all, in, out)
 * and an optional source category chosen from a popup. Pull-to-refresh, tab taps and category
 * picks reset page to 1 and reload with clearing. Load-more increments page and appends. All of
 * these paths share the state, source and page fields, which loadData reads when it builds each
 * request. The popup is built from the first non-empty category map the server returns, and
 * picking an entry routes back through cateChange.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.WalletAdapter;
import com.calnotro.facai.bean.WalletLogItem;
import com.calnotro.facai.bean.WalletLogListResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WalletLogListParams;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;

@ContentView(R.layout.activity_wallet_log_list)
public class    WalletLogListActivity extends BaseActivity {
    /**
     * Direction codes sent as state; state stays 0 until rb_all.performClick in onCreate sets ALL.
     */
    public static final int ALL = 1, IN = 2, OUT = 3;
    @ViewInject(R.id.lv_walletlog)
    private ListView lv_walletlog;
    @ViewInject(R.id.ptr_wallet)
    private PtrClassicFrameLayout ptr_wallet;
    @ViewInject(R.id.rb_all)
    private RadioButton rb_all;
    @ViewInject(R.id.rb_in)
    private RadioButton rb_in;
    @ViewInject(R.id.rb_out)
    private RadioButton rb_out;
    private int state;
    /**
     * Source category key, where -1 means no category filter; every tab tap resets it to -1, so a
     * category pick is dropped when the user switches tabs directly.
     */
    private int source = -1;
    private WalletAdapter adapter;
    private ArrayList<WalletLogItem> logs;
    /**
     * One-based page index shared by the refresh, tab, category and load-more paths; size is the
     * page length and is also used in onFinished to judge whether a first page was full.
     */
    private int page = 1;
    private int size = 10;
    private boolean showSale;

    /**
     * showSale only affects which popup entry starts selected (see WalletPop's constructor).
     */
    public static void toThis(Context ctx, boolean showSale) {
        Intent i = new Intent(ctx, WalletLogListActivity.class);
        i.putExtra("showSale", showSale);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("交易明细");
        setRightText("类型");
        showSale = getIntent().getBooleanExtra("showSale", false);
        // Pull-to-refresh restarts at page 1 and replaces the list, keeping the current state and
        // source.
        ptr_wallet.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadData(true);
            }
        });

        logs = new ArrayList<>();
        adapter = new WalletAdapter(ctx, false);
        lv_walletlog.setAdapter(adapter);

        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rb_all:
                        state = ALL;
                        source = -1;
                        page = 1;
                        loadData(true);
                        break;
                    case R.id.rb_in:
                        state = IN;
                        source = -1;
                        page = 1;
                        loadData(true);
                        break;
                    case R.id.rb_out:
                        state = OUT;
                        source = -1;
                        page = 1;
                        loadData(true);
                        break;
                }
            }
        };
        rb_all.setOnClickListener(tabListener);
        rb_in.setOnClickListener(tabListener);
        rb_out.setOnClickListener(tabListener);
        // The simulated tap on the all tab performs the first load, so it must come after logs and
        // the adapter exist, because the response writes into both.
        rb_all.performClick();
    }

    private void loadData(final boolean needClear) {
        // The parameters are captured now, so a later change to page or filters does not alter a
        // request already in flight.
        final WalletLogListParams logParams = new WalletLogListParams(state, source, page, size);
        // Kept so that onFinished can tell whether page was changed, for example reset by a
        // refresh, while this request ran.
        final int requested = page;
        showWait();
        x.http().get(logParams, new EmptyCallback(true) {
            private boolean loaded;

            @Override
            public void onFinished() {
                // A failed load-more steps the page counter back, so the same page is asked again.
                if (!loaded && !needClear && page == requested) page--;
                hideWait();
                ptr_wallet.refreshComplete();
                // Load-more is turned on only once paging has started or the first page came back
                // full. Example: page 1 returns 7 rows with size 10, so 7 < 10 and load-more stays
                // off; 10 rows would turn it on.
                if (page != 1 || logs.size() >= size) {
                    setLoadMore(true);
                    ptr_wallet.loadMoreComplete(hasMore());
                }
            }

            @Override
            public void onSuccess(String result) {
                loaded = true;
                WalletLogListResp resp = JsonUtils.fromJson(result, WalletLogListResp.class);
                ArrayList<WalletLogListResp.KeyValue> categorys = resp.sourceMap;
                // Only a non-empty map is passed on, and initDialog ignores it once the popup
                // exists.
                if (categorys != null && categorys.size() > 0) {
                    if (ctx instanceof WalletLogListActivity) {
                        ((WalletLogListActivity) ctx).initDialog(resp.sourceMap);
                    }
                }
                // Refresh, tab and category loads replace the list, while load-more appends to it.
                if (needClear) {
                    logs.clear();
                }
                final ArrayList<WalletLogItem> items = resp.items;
                if (items != null && items.size() > 0) {
                    logs.addAll(resp.items);
                    adapter.setItems(logs);
                } else {
                    adapter.setItems(logs);
                    setHasMore(false);
                }
            }
        });
    }

    /**
     * With true, this enables load-more and installs a listener that requests the next page
     * appended to the list; with false, it only turns the feature off.
     */
    private void setLoadMore(final boolean hasload) {
        if (hasload) {
            ptr_wallet.setLoadMoreEnable(true);
            ptr_wallet.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    page++;
                    loadData(false);
                }
            });
        } else {
            ptr_wallet.setLoadMoreEnable(false);
        }
    }

    @Override
    public void onRightClick(final View v) {
        // The popup exists only after a response has carried a non-empty category map; until then
        // the header's right button does nothing.
        if (pop != null) {
            pop.showPopupWindow(findViewById(R.id.ll_head));
        }
    }

    private WalletPop pop;

    /**
     * The popup is built on the first call only. Building it runs its initial selection, which
     * calls cateChange and so starts another first-page load.
     */
    public void initDialog(ArrayList<WalletLogListResp.KeyValue> datas) {
        if (pop == null) {
            pop = new WalletPop(ctx, datas, showSale);
        }
    }

    public void cateChange(WalletLogListResp.KeyValue check) {
        // Picking the all entry behaves exactly like tapping the all tab, which clears source and
        // reloads.
        if ("全部".equals(check.value)) {
            rb_all.performClick();
        } else {
            source = check.key;
            page = 1;
            // Select the tab that matches the chosen source type
            switch (source) {
                case 0:
                case 1:
                case 3:
                case 8:
                case 5:
                    // setChecked only updates the radio button and does not fire its click
                    // listener, so the source set above is not reset to -1. Example: key 6 checks
                    // the out tab with state OUT; key 2 matches no case and lands on the all tab.
                    rb_in.setChecked(true);
                    state = IN;
                    break;
                case 6:
                    rb_out.setChecked(true);
                    state = OUT;
                    break;
                default:
                    rb_all.setChecked(true);
                    state = ALL;
                    break;
            }
            loadData(true);
        }
    }

    /**
     * Popup that lists category entries as a column of text rows, with the selected row red and
     * the rest black. A selection is forwarded to the owning activity.
     */
    public static class WalletPop extends BasePopupWindow {
        public Context ctx;
        public List<TextView> tvs;
        public int red, black;
        public boolean showSale;

        /**
         * Rows are coloured by comparing their label text with the chosen value, so entries that
         * share a label turn red together. The popup then closes and the choice is forwarded to
         * cateChange.
         */
        public void check(WalletLogListResp.KeyValue check) {
            for (TextView tv : tvs) {
                tv.setTextColor(tv.getText().toString().equals(check.value) ? red : black);
            }
            if (isShowing()) {
                dismiss();
            }
            if (ctx instanceof WalletLogListActivity) {
                ((WalletLogListActivity) ctx).cateChange(check);
            }
        }

        public WalletPop(Context context) {
            // The context is cast to Activity, so this popup can only be created from an activity.
            super((Activity) context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ctx = context;
        }

        @Override
        protected Animation initShowAnimation() {
            AnimationSet set = new AnimationSet(true);
            set.setInterpolator(new DecelerateInterpolator());
            // Scales from zero to full size about a pivot at the view's full width and zero
            // height, with decelerating easing and a fade-in alongside.
            set.addAnimation(getScaleAnimation(0, 1.0f, 0, 1.0f, 1, 1.0f, 1, 0f));
            set.addAnimation(getDefaultAlphaAnimation());
            return set;
        }

        @Override
        public View initAnimaView() {
            return getPopupWindowView().findViewById(R.id.ll_wallet_pop);
        }

        public WalletPop(Context context, ArrayList<WalletLogListResp.KeyValue> datas, boolean showSale) {
            this(context);
            this.showSale = showSale;
            red = context.getResources().getColor(R.color.red);
            black = context.getResources().getColor(R.color.balck);
            LinearLayout pop = (LinearLayout) this.findViewById(R.id.ll_wallet_pop);
            // Height 0 with weight 1 gives every row an equal share of the container's height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            WalletLogListResp.KeyValue all = new WalletLogListResp.KeyValue(-1, "全部");
            // A synthetic all entry with key -1 goes at the front; this changes the list passed
            // in, which is the response's sourceMap.
            datas.add(0, all);
            tvs = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(13f);
                textView.setTextColor(black);
                WalletLogListResp.KeyValue item = datas.get(i);
                textView.setText(item.value);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        check(item);
                    }
                });
                tvs.add(textView);
                pop.addView(textView, lp);
            }
            // With showSale and more than 6 entries, index 6 starts selected; because of the
            // inserted all entry, that is the sixth server entry. Otherwise the all entry starts
            // selected.
            if (showSale && datas.size() > 6) {
                check(datas.get(6));
            } else {
                check(all);
            }
        }

        @Override
        public View onCreatePopupView() {
            return createPopupById(R.layout.wallet_pop);
        }

        @Override
        public View getClickToDismissView() {
            // No view is designated for click-to-dismiss; a selection closes the popup through
            // check.
            return null;
        }
    }
}
