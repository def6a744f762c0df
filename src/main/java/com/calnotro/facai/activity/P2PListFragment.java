/*
 * Shows the product list for one channel filter, plus an ad module taken from content_41 and
 * handed to the adapter. initView picks the initial filter from the host's state by checking a
 * radio button, and the checked-change listener registered just before turns that into the first
 * loadList call. loadList chooses the request parameters from type and page and hands the result
 * list and balance stats to the adapter. onViewCreated runs initView, which leads to the list
 * load, then loadData, which only fetches the ad.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.P2PListAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PADResp;
import com.calnotro.facai.bean.P2PListRespData;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDianRongListParams;
import com.calnotro.facai.utils.JsonUtils;

import config.ApiConfig;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 列表页面
 */
@ContentView(R.layout.fragment_p2p_list)
public class P2PListFragment extends BaseFragment {

    @ViewInject(R.id.tv_middle_head)
    private TextView tv_title;
    @ViewInject(R.id.lv_p2plist)
    private ListView lv_p2plist;
    @ViewInject(R.id.ptr_p2p)
    private PtrClassicFrameLayout ptr_p2p;

    @ViewInject(R.id.rg_p2plist)
    private RadioGroup rg_p2p;
    @ViewInject(R.id.rb_p2plist_all)
    private RadioButton rb_p2p_all;
    @ViewInject(R.id.rb_p2plist_ximu)
    private RadioButton rb_p2p_ximu;
    @ViewInject(R.id.rb_p2plist_dianrong)
    private RadioButton rb_p2p_dianrong;

    private P2PListAdapter adapter;
    /**
     * Filter code used by loadList: 0 for all channels, 1 for dianrong, 2 for ximu.
     */
    private int type;
    /**
     * Page sent with every list request; a pull-to-refresh resets it to 1, switching tabs does
     * not.
     */
    private int page = 1;

    @Event(value = R.id.tv_back_head)
    private void back(View view) {
        ((P2PEnterActivity) ctx).finish();
    }

    @Event(value = R.id.tv_right_head)
    private void right(View view) {
        MainActivity.toThis(ctx, 0);
    }

    private void initView() {
        ptr_p2p.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadList();
            }
        });
        adapter = new P2PListAdapter(ctx);
        lv_p2plist.setAdapter(adapter);

        // Registered before the setChecked calls below so that the initial selection, when it
        // changes the checked button, triggers the first loadList.
        rg_p2p.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_p2plist_all:
                        type = 0;
                        loadList();
                        break;
                    case R.id.rb_p2plist_dianrong:
                        type = 1;
                        loadList();
                        break;
                    case R.id.rb_p2plist_ximu:
                        type = 2;
                        loadList();
                        break;
                }
            }
        });

        // Only when there is a P2PEnterActivity host and its state is "all" are the tabs shown
        // instead of the title; with any other host, the "all" tab is checked and the visibility
        // of the group and title is left as the layout has it.
        if (ctx instanceof P2PEnterActivity) {
            if ("all".equals(((P2PEnterActivity) ctx).getState())) {
                rg_p2p.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                rb_p2p_all.setChecked(true);
            } else {
                rg_p2p.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                // Any state other than "all" or "dianrong", including "ximu", "none" or null,
                // selects the ximu filter.
                if ("dianrong".equals(((P2PEnterActivity) ctx).getState())) {
                    rb_p2p_dianrong.setChecked(true);
                } else {
                    rb_p2p_ximu.setChecked(true);
                }
            }
        } else {
            rb_p2p_all.setChecked(true);
        }
    }

    private void loadData() {
        x.http().get(new RequestParams(ApiConfig.ApiUrls.getP2PAdUrl()), new EmptyCallback() {
            @Override
            public void onSuccess(String s) {
                P2PADResp data = JsonUtils.fromJson(s, P2PADResp.class);
                if (data.content_41 != null && data.content_41.item != null && data.content_41.item.size() > 0) {
                    adapter.setHomeMod(data.content_41);
                }
            }
        });
    }

    private void loadList() {
        P2PDianRongListParams params;
        // type 1 passes false and type 2 passes true as the first argument, matching the dianrong
        // and ximu tabs.
        if (type == 0) {
            params = new P2PDianRongListParams(page);
        } else if (type == 1) {
            params = new P2PDianRongListParams(false, page);
        } else {
            params = new P2PDianRongListParams(true, page);
        }

        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
                ptr_p2p.refreshComplete();
            }

            @Override
            public void onSuccess(String s) {
                DataResp<P2PListRespData> dataResp =
                        JsonUtils.fromJson(s, new TypeToken<DataResp<P2PListRespData>>() {
                        }.getType());
                // On an error response or missing data, the adapter keeps the items and balance it
                // already had.
                if (dataResp.isCorrect() && dataResp.data != null) {
                    adapter.setItemsAndBalance(dataResp.data.list, dataResp.data.bal_stat);
                }
            }
        });
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        loadData();
    }
}
