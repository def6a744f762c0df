/*
 * Lists each lending channel's status as a card and reports which channels are open to the host
 * activity, beneath an ad banner. onViewCreated sizes the banner, registers pull-to-refresh, then
 * runs loadData and loadAD. loadData fetches the status list, removes every child of ll_p2phome
 * after the first, and adds one card per item built by getItemView. It then folds the items' open
 * flags into one of "all", "ximu", "dianrong" or "none" for P2PEnterActivity.setState.
 * Pull-to-refresh and fresh() rerun only loadData; loadAD runs once, when the view is created.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DianRongStatusItem;
import com.calnotro.facai.bean.HomePic;
import com.calnotro.facai.bean.P2PADResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDianRongStatusParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.BannerLayout;

import config.ApiConfig;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * P2P首页，展示广告和各渠道的开通状态
 */
@ContentView(R.layout.fragment_p2p_home)
public class P2PHomeFragment extends BaseFragment {

    @ViewInject(R.id.ptr_p2plist)
    private PtrClassicFrameLayout ptr_p2plist;
    @ViewInject(R.id.ll_p2phome)
    private LinearLayout ll_p2phome;
    @ViewInject(R.id.banner)
    private BannerLayout banner;

    @Event(value = R.id.tv_back_head)
    private void back(View view) {
        ((P2PEnterActivity) ctx).finish();
    }

    @Event(value = R.id.tv_right_head)
    private void right(View view) {
        MainActivity.toThis(ctx, 0);
    }

    private void initView() {
        int width = ScreenUtils.getScreenWidth();
        // The banner keeps a 750:302 aspect at full screen width; integer division truncates, so a
        // width of 1080 gives 1080 * 302 / 750 = 434 pixels high.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 302 / 750);
        banner.setLayoutParams(layoutParams);

        // A pull reloads only the channel statuses; the banner keeps whatever loadAD already set.
        ptr_p2plist.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
    }

    private void loadData() {

        // The wait indicator shown here is hidden in onFinished, which xUtils calls after success,
        // error or cancel alike.
        showWait();
        x.http().get(new P2PDianRongStatusParams(), new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {
                DataResp<ArrayList<DianRongStatusItem>> dataResp =
                        JsonUtils.fromJson(s, new TypeToken<DataResp<ArrayList<DianRongStatusItem>>>() {
                        }.getType());
                // On an error response or an empty list, the old cards and the state last passed
                // to setState stay as they were.
                if (dataResp.isCorrect() && dataResp.data != null && dataResp.data.size() > 0) {

                    // The first child is kept and every card from an earlier load is removed, so
                    // repeated refreshes do not stack duplicates; with 4 children, removeViews(1,
                    // 3) leaves only index 0.
                    if (ll_p2phome.getChildCount() > 1) {
                        ll_p2phome.removeViews(1, ll_p2phome.getChildCount() - 1);
                    }

                    boolean ximuOpen = false;
                    boolean dianrongOpen = false;
                    // Every item that is not XiMu counts as the other channel, so if several items
                    // share a channel, the last one's isOpen wins.
                    for (DianRongStatusItem item : dataResp.data) {
                        ll_p2phome.addView(getItemView(item));
                        if (item.isXiMu()) {
                            ximuOpen = item.isOpen();
                        } else {
                            dianrongOpen = item.isOpen();
                        }
                    }

                    // P2PListFragment reads this state back: "all" shows its channel tabs, and
                    // "dianrong" preselects that channel.
                    if (ximuOpen && dianrongOpen) {
                        ((P2PEnterActivity) ctx).setState("all");
                    } else if (ximuOpen) {
                        ((P2PEnterActivity) ctx).setState("ximu");
                    } else if (dianrongOpen) {
                        ((P2PEnterActivity) ctx).setState("dianrong");
                    } else {
                        ((P2PEnterActivity) ctx).setState("none");
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
                // Ends the pull-to-refresh animation even when the load came from fresh() or
                // onViewCreated rather than from a pull.
                ptr_p2plist.refreshComplete();
            }
        });
    }

    /**
     * Reads only the content_40 module of the ad response; P2PListFragment reads content_41 from
     * the same URL.
     */
    private void loadAD() {
        x.http().get(new RequestParams(ApiConfig.ApiUrls.getP2PAdUrl()), new EmptyCallback() {
            @Override
            public void onSuccess(String s) {
                final P2PADResp data = JsonUtils.fromJson(s, P2PADResp.class);
                if (data.content_40 != null && data.content_40.item != null && data.content_40.item.size() > 0) {
                    banner.setViewUrls(HomeAdapter.picUrls(data.content_40));
                    // Autoplay runs only with two or more pictures; a single picture is shown
                    // still.
                    if (data.content_40.item.size() > 1) {
                        banner.startAutoPlay();
                    } else {
                        banner.stopAutoPlay();
                    }
                    // The clicked position indexes content_40.item, the same list whose pictures
                    // were passed to the banner, and the matching HomePic decides where the tap
                    // leads.
                    banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            HomePic homePic = data.content_40.item.get(position);
                            new HomeAdapter.PicClickListener(ctx, homePic).onClick(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Inflates one card and fills the name, tips, rate and limit for every status, then chooses
     * sections by status. Status 6 shows the balance block and a button to fragment 3, and hides
     * rate, limit and tips. Statuses 5, 4 and 0 show the status text as a disabled label. Any
     * other status shows it on an enable button whose click starts the matching application step.
     */
    private View getItemView(final DianRongStatusItem item) {
        View view = View.inflate(ctx, R.layout.item_p2phome, null);
        ItemViewHolder holder = new ItemViewHolder();
        x.view().inject(holder, view);

        holder.tv_name.setText(item.code_name);
        holder.tv_tip.setText(item.status_tips);
        holder.tv_inte.setText(item.inte);
        holder.tv_limit.setText(item.limit);

        // Joins the tips with " | ", so ["a", "b", "c"] becomes "a | b | c"; with a null or empty
        // list, tv_tips keeps its layout text.
        if (item.tips != null && item.tips.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < item.tips.size(); i++) {
                sb.append(item.tips.get(i));
                if (i != item.tips.size() - 1) {
                    sb.append(" | ");
                }
            }
            holder.tv_tips.setText(sb.toString());
        }

        switch (item.status) {
            case 6:
                holder.tv_limit.setVisibility(View.GONE);
                holder.ll_inte.setVisibility(View.GONE);
                holder.div_tip.setVisibility(View.GONE);
                holder.tv_tip.setVisibility(View.GONE);

                holder.tv_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((P2PEnterActivity) ctx).toFragment(3);
                    }
                });
                holder.tv_total.setText(getMoney(item.total_bal));
                holder.tv_spending.setText(getMoney(item.spending_bal));
                holder.tv_available.setText(getMoney(item.available_bal));

                break;
            case 5:
            case 4:
            case 0:
                holder.tv_view.setVisibility(View.GONE);
                holder.ll_money.setVisibility(View.GONE);
                holder.div_money.setVisibility(View.GONE);

                holder.tv_enable.setVisibility(View.GONE);

                holder.tv_disable.setText(item.status_text);
                holder.tv_tip.setText(item.status_tips);
                break;
            default:
                holder.tv_view.setVisibility(View.GONE);
                holder.ll_money.setVisibility(View.GONE);
                holder.div_money.setVisibility(View.GONE);

                holder.tv_disable.setVisibility(View.GONE);
                holder.div_tip.setVisibility(View.GONE);
                holder.tv_tip.setVisibility(View.GONE);

                holder.tv_enable.setText(item.status_text);
                holder.tv_enable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 1 opens the service agreement for XiMu or the channel's apply_url
                        // otherwise. Status 2 resumes the XiMu step or opens apply_url. Any other
                        // status, or a XiMu step other than 3 or 4, makes the click do nothing.
                        if (item.status == 1) {
                            if (item.isXiMu()) {
                                AgreeActivity.toThis(ctx, "服务协议", ApiConfig.AgreementUrls.getServiceAgreementUrl());
                            } else {
                                WebViewActivity.toThis(ctx, "", item.apply_url);
                            }
                        } else if (item.status == 2) {
                            if (item.isXiMu()) {
                                if (item.step.status == 3) {
                                    P2PApply3Activity.toThis(ctx, true);
                                } else if (item.step.status == 4) {
                                    // Passes step.marry_state as the marry flag, which decides
                                    // which photo P2PModifyActivity requires.
                                    P2PModifyActivity.toThis(ctx, item.step.marry_state);
                                }
                            } else {
                                WebViewActivity.toThis(ctx, "", item.apply_url);
                            }
                        }
                    }
                });

                break;
        }

        return view;
    }

    /**
     * Shrinks the last three characters of the formatted amount to size 11; if the text were
     * "1234.56" (length 7), the span covers indexes 4 to 7, i.e. ".56". Text shorter than 4
     * characters is left unstyled.
     */
    private CharSequence getMoney(double money) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatDecimal(money));
        if (ssb.length() >= 4) {
            SpanUtils2.setAbsoluteSize(ssb, 11, ssb.length() - 3, ssb.length());
        }
        return ssb;
    }

    @Override
    public void fresh() {
        loadData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        loadData();
        loadAD();
    }


    /**
     * Each card gets its own holder, filled by x.view().inject from that card's inflated layout;
     * holders are not reused across cards.
     */
    private static class ItemViewHolder {

        @ViewInject(R.id.tv_p2phome_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_p2phome_tips)
        private TextView tv_tip;
        @ViewInject(R.id.tv_p2phome_inte)
        private TextView tv_inte;
        @ViewInject(R.id.tv_p2phome_limit)
        private TextView tv_limit;

        @ViewInject(R.id.tv_p2phome_ask)
        private TextView tv_view;
        @ViewInject(R.id.div_p2phome_money_vertical)
        private View div_money;
        @ViewInject(R.id.ll_p2phome_money)
        private LinearLayout ll_money;
        @ViewInject(R.id.tv_p2phome_totalmoney)
        private TextView tv_total;
        @ViewInject(R.id.tv_p2phome_hasmoney)
        private TextView tv_spending;
        @ViewInject(R.id.tv_p2phome_usemoney)
        private TextView tv_available;

        @ViewInject(R.id.div_p2phome_tips)
        private View div_tip;
        @ViewInject(R.id.tv_p2phome_disable)
        private TextView tv_disable;
        @ViewInject(R.id.tv_p2phome_tips2)
        private TextView tv_tips;

        @ViewInject(R.id.tv_p2phome_enable)
        private TextView tv_enable;
        @ViewInject(R.id.ll_p2phome_inte)
        private LinearLayout ll_inte;
    }
}
