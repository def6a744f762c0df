/*
 * Home screen: a pull-to-refresh list whose HomeAdapter is filled section by section from separate
 * HTTP requests for home data, packages, goods, a seckill block and the unread-message count, all
 * started together by loadData. Each response lands independently and in any order, so each
 * callback touches only its own adapter section or view. A per-second CountDownTimer drives the
 * seckill countdown and reloads that block when time runs out. A scroll listener swaps the title
 * bar between a transparent and an opaque style and fades a back-to-top button. fresh() and the
 * SharedPrefs timestamp written after a successful home load together throttle reloads to one per
 * minute.
 */
package com.calnotro.facai.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.HomeData;
import com.calnotro.facai.bean.HomeGoodsResp;
import com.calnotro.facai.bean.HomePack;
import com.calnotro.facai.bean.HomeSeckill;
import com.calnotro.facai.bean.MsgCountResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.HomeGoodsParams;
import com.calnotro.facai.http.HomeParams;
import com.calnotro.facai.http.IndexPackageParams;
import com.calnotro.facai.http.IndexSeckillParams;
import com.calnotro.facai.http.MsgCountParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.StatusBarUtils;
import com.squareup.otto.Subscribe;

import config.ApiConfig;
import event.UserChangedEvent;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    /**
     * Also used as the SharedPrefs key holding the time of the last successful home-data load.
     */
    public static final String TAG = "HomeFragment";

    @ViewInject(R.id.sr_home)
    private SwipeRefreshLayout sr_home;
    @ViewInject(R.id.lv_home)
    private ListView lv_home;
    @ViewInject(R.id.backtop)
    private ImageView backtop;

    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.ll_search)
    private LinearLayout ll_search;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;
    @ViewInject(R.id.ll_maintitle)
    private RelativeLayout ll_maintitle;
    @ViewInject(R.id.view_shadow)
    private View view_shadow;
    @ViewInject(R.id.view_msgtip)
    private View view_msgtip;

    /**
     * Seckill countdown; at most one runs, because each new one cancels the last, and onDestroy
     * cancels it.
     */
    private CountDownTimer timer;
    private HomeAdapter adapter;
    /**
     * Set in onDestroy so the seckill callback stops before it starts another timer on a dead
     * fragment.
     */
    private boolean destroyed;

    @Event(R.id.ll_search)
    private void toSearch(View view) {
        SearchActivity.toThis(ctx, 0);
    }

    @Event(R.id.rl_msg)
    private void toMsg(View view) {
        // Returns without opening the message page when App.checkLogin reports no logged-in user.
        if (!App.checkLogin(ctx)) return;
        WebViewActivity.toThis(ctx, "消息中心", ApiConfig.AgreementUrls.getMessageUrl());
    }

    @Event(R.id.backtop)
    private void backtop(View view) {
        lv_home.setSelection(0);
    }

    /**
     * Runs when a UserChangedEvent is posted on the event bus, as LoginActivity does after a
     * login, so the home request is rebuilt with the new App.getToken().
     */
    @Subscribe
    public void freshUser(UserChangedEvent event) {
        loadData();
    }

    private void initView() {
        // Starts invisible to match the listener's initial show = false; showTop/hideTop only
        // animate between 0 and 1.
        backtop.setAlpha(0);
        adapter = new HomeAdapter(ctx);
        lv_home.setAdapter(adapter);
        sr_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the home-data request's onFinished clears the spinner; the other requests
                // may still be in flight.
                loadData();
            }
        });

        // push the search bar below the status bar
        ((RelativeLayout.LayoutParams) ll_search.getLayoutParams()).topMargin += StatusBarUtils.getStatusBarHeight(ctx);

        PopupUtils.setBackgroundTint(ll_search, Color.argb(76, 255, 255, 255));

        int gray = ctx.getResources().getColor(R.color.c_gray_hint);
        int balck = ctx.getResources().getColor(R.color.c_black_title);
        lv_home.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Tracks whether the back-to-top button is currently shown, so the fade runs once per
            // change instead of on every scroll callback.
            boolean show = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem 0 means the top row is still visible: transparent bar with
                // white icons and button hidden; from row 1 onward the bar turns almost opaque
                // white with dark icons and the button fades in.
                if (firstVisibleItem < 1) {
                    tv_search.setTextColor(Color.WHITE);
                    iv_search.setImageResource(R.drawable.ic_home_search_white);
                    view_shadow.setVisibility(View.GONE);
                    ll_maintitle.setBackgroundColor(Color.TRANSPARENT);
                    PopupUtils.setBackgroundTint(ll_search, Color.argb(127, 255, 255, 255));
                    iv_msg.setImageResource(R.drawable.ic_home_msg_white);
                    tv_message.setTextColor(Color.WHITE);
                    if (show) {
                        show = false;
                        hideTop();
                    }
                } else {
                    tv_search.setTextColor(gray);
                    iv_search.setImageResource(R.drawable.ic_home_search_dark);
                    view_shadow.setVisibility(View.VISIBLE);

                    ll_maintitle.setBackgroundColor(Color.argb(242, 255, 255, 255));
                    PopupUtils.setBackgroundTint(ll_search, Color.argb(25, 0, 0, 0));
                    iv_msg.setImageResource(R.drawable.ic_home_msg_dark);
                    tv_message.setTextColor(balck);
                    if (!show) {
                        show = true;
                        showTop();
                    }
                }

            }
        });
    }

    private void hideTop() {
        // Fades the button out over 640 ms; it stays clickable since only alpha changes.
        ObjectAnimator animator = ObjectAnimator.ofFloat(backtop, "alpha", 1, 0);
        animator.setDuration(640);
        animator.start();
    }

    private void showTop() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(backtop, "alpha", 0, 1);
        animator.setDuration(640);
        animator.start();
    }

    private void initSeckill() {
        IndexSeckillParams params = new IndexSeckillParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after onDestroy; returning here keeps a new timer from
                // being created.
                if (destroyed) return;
                DataResp<HomeSeckill> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<HomeSeckill>>() {
                }.getType());
                if (resp.data != null) {
                    adapter.setSeckill(resp.data);
                    // The timer is only (re)started when the block has items; with none, no
                    // countdown runs and nothing triggers a later reload.
                    if (resp.data.items != null && resp.data.items.size() > 0) {
                        // Cancel any earlier countdown so two timers never feed updateCountdown or
                        // both reload.
                        if (timer != null) timer.cancel();
                        timer = null;
                        // reload the seckill block once the countdown runs out
                        timer = new CountDownTimer(1000L * (resp.data.second_kill_time_left + 1), 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                adapter.updateCountdown(millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                                // Reloads the block, which builds a fresh timer from the new time
                                // left, so the countdown keeps cycling.
                                initSeckill();
                            }
                        };
                        timer.start();
                    }
                }
            }
        });
    }

    private void loadData() {
        HomeParams params = new HomeParams(App.getToken());
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                // Runs on success or failure, so the pull-to-refresh spinner always stops.
                sr_home.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                HomeData data = JsonUtils.fromJson(result, HomeData.class);
                adapter.setHomeData(data);
                // Written only on success, so a failed load leaves the old time and fresh() will
                // retry on its next call.
                SharedPrefs.putValue(TAG, System.currentTimeMillis());
            }
        });
        IndexPackageParams params2 = new IndexPackageParams();
        x.http().get(params2, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<HomePack>> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<HomePack>>>() {
                }.getType());
                if (resp.data != null) {
                    adapter.setPackages(resp.data);
                }
            }
        });
        MsgCountParams msgParams = new MsgCountParams();
        x.http().get(msgParams, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                MsgCountResp resp = JsonUtils.fromJson(result, MsgCountResp.class);
                // The red dot shows only when the request reports error 0 and a positive count;
                // any other reply hides it.
                if (resp.error == 0 && resp.count > 0) view_msgtip.setVisibility(View.VISIBLE);
                else view_msgtip.setVisibility(View.GONE);
            }
        });
        HomeGoodsParams params3 = new HomeGoodsParams();
        x.http().get(params3, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                HomeGoodsResp resp = JsonUtils.fromJson(result, HomeGoodsResp.class);
                if (resp != null) {
                    adapter.setGoodsResp(resp);
                }
            }
        });
        // Seckill is loaded last but is not ordered after the other requests; all run
        // concurrently.
        initSeckill();
    }

    // reload only if the last load is more than a minute old
    @Override
    public void fresh() {
        // With no stored time the default 0 makes the difference huge, so the first call always
        // loads; e.g. a load 30 s ago gives 30000, not above 60000, so nothing is reloaded.
        long last = (long) SharedPrefs.getValue(TAG, 0L);
        long cur = System.currentTimeMillis();
        if (cur - last > 60000L) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before loadData, since the callbacks write into the adapter it
        // creates.
        initView();
        loadData();
        // A separate request to the base API URL whose body App.saveApiConfig stores; it is sent
        // once per view creation, not on refresh.
        RequestParams params = new RequestParams(ApiConfig.ApiUrls.getBaseUrl());
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                App.saveApiConfig(result);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Set before cancelling so a seckill response that arrives later also does nothing.
        destroyed = true;
        if (timer != null) timer.cancel();
        timer = null;
        super.onDestroy();
    }
}
