/*
 * Shows a paged list of the user's coupons for the one state passed to newInstance, with
 * pull-to-refresh and load-more on a ListView. onViewCreated sets up the handlers and starts the
 * first load. Refresh resets page to 1 and replaces the list, while load-more advances page and
 * appends. loadData sends state, page and size to the server, merges the returned items into the
 * shared tickets list and refreshes TicketAdapter, which draws each coupon card. Its onFinished
 * stops both spinners and shows or hides the empty-state layout.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.TicketAllDataItem;
import com.calnotro.facai.bean.TicketUserData;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetMyTicketDataParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.widget.TicketDetailDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

@ContentView(R.layout.fragment_my_ticket)
public class MyTicketFragment extends BaseFragment {
    /**
     * These status codes come in through newInstance, go into the request as state, and pick the
     * card background and stamp in getView.
     */
    public static final int UNUSED = 0, USED = 1, TIMEOUT = 2;  // 券状态

    @ViewInject(R.id.ptr_ticket)
    private PtrClassicFrameLayout ptr_ticket;
    @ViewInject(R.id.lv_ticket)
    private ListView lv_ticket;
    @ViewInject(R.id.ll_ticket_none)
    private LinearLayout ll_ticket_none;

    /**
     * page counts from 1 and is advanced before each load-more request; size asks for 10 items per
     * request.
     */
    private int page = 1, size = 10;
    /**
     * loadData fills this list and TicketAdapter reads it. It is created in onViewCreated, so
     * getCount guards against null before then.
     */
    private List<TicketAllDataItem> tickets;
    private TicketAdapter adapter;
    /**
     * Screen width in pixels, cached in onViewCreated and used to size each card.
     */
    private int width;
    private int state;


    @Event(value = R.id.iv_get)
    private void getTicket(View view) {
        Intent intent = new Intent(ctx, GetTicketActivity.class);
        startActivity(intent);
    }

    /**
     * clear is true only for pull-to-refresh, where the list is replaced; false appends the next
     * page. The showWait here is matched by hideWait in onFinished.
     */
    private void loadData(final boolean clear) {
        showWait();
        GetMyTicketDataParams params = new GetMyTicketDataParams(state,page,size);
        x.http().get(params, new EmptyCallback(true) {
            // Set only when the response parses as correct, so onFinished can tell a successful
            // load from a failed one.
            private boolean ok;

            @Override
            public void onSuccess(String result) {
                TicketUserData ticketData = JsonUtils.fromJson(result, TicketUserData.class);
                if (ticketData.isCorrect()) {
                    // The response's Dics object is posted to the app event bus before the list is
                    // touched.
                    App.eventBus.post(ticketData.Dics);
                    // Clearing happens only inside the success branch, so a failed refresh leaves
                    // the old items on screen.
                    if (clear) {
                        tickets.clear();
                    }
                    tickets.addAll(ticketData.items);
                    adapter.notifyDataSetChanged();
                    // An empty batch marks the end. The flag stored here is read back by hasMore
                    // in onFinished to tell loadMoreComplete whether to keep offering load-more.
                    setHasMore(ticketData.items.size() > 0);
                    ok = true;
                }
            }

            @Override
            public void onFinished() {
                // A failed load-more rolls page back so the next attempt requests the same page
                // again. For example, page 2 becomes 3 for the request and returns to 2 after the
                // failure.
                if (!clear && !ok) {
                    page--;
                }
                hideWait();
                ptr_ticket.refreshComplete();
                ptr_ticket.loadMoreComplete(hasMore());
                // The empty-state layout is shown whenever the list holds no items after a load,
                // whether it succeeded or not.
                ll_ticket_none.setVisibility(tickets.size()>0?View.GONE:View.VISIBLE);
            }
        });
    }

    /**
     * The state is stored in the arguments and read back in onViewCreated before the first
     * request.
     */
    public static MyTicketFragment newInstance(int state) {
        MyTicketFragment fragment = new MyTicketFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tickets = new ArrayList<>();
        ptr_ticket.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadData(true);
            }
        });
        ptr_ticket.setLoadMoreEnable(true);
        ptr_ticket.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                loadData(false);
            }
        });
        adapter = new TicketAdapter();
        lv_ticket.setAdapter(adapter);
        // state must be read before the loadData call below, because the request is built from it.
        state = getArguments().getInt("state");
        width = ScreenUtils.getScreenWidth();
        loadData(false);
    }

    class TicketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Items are read straight from tickets by position.
            return tickets==null?0:tickets.size();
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
            ViewHolder holder;
            if (convertView == null) {
                // Each card is inflated once and then reused through the ViewHolder stored as its
                // tag.
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_ticket, null, false);
                holder = new ViewHolder();
                holder.total = convertView.findViewById(R.id.total_ticket);
                // The card is the screen width less a 10dp margin on each side, with height in a
                // 214:701 ratio. On a 1080px screen where 10dp is 30px, the width is 1020 and the
                // height is 1020*214/701 = 311.
                int widths = width - ScreenUtils.dp2px(10.0F) * 2;
                int height = widths * 214 / 701;
                holder.total.setLayoutParams(new AbsListView.LayoutParams(widths, height));
                holder.amount = convertView.findViewById(R.id.tv_ticket_amount);
                holder.type = convertView.findViewById(R.id.tv_ticket_type);
                holder.info = convertView.findViewById(R.id.tv_ticket_info);
                holder.limit = convertView.findViewById(R.id.tv_ticket_limit);
                holder.time = convertView.findViewById(R.id.tv_ticket_time);
                holder.rmb = convertView.findViewById(R.id.tv_ticket_rmb);
                holder.num = convertView.findViewById(R.id.tv_ticket_num);
                holder.iv_use = convertView.findViewById(R.id.iv_use);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TicketAllDataItem item = tickets.get(position);
            // Price is a numeric string, and a non-numeric value throws NumberFormatException
            // here. Adding 0.5 before the int cast rounds to the nearest whole unit, so 12.5 shows
            // 13 and 12.4 shows 12.
            double amount = Double.parseDouble(item.Price);
            holder.amount.setText((int)(amount+0.5)+"");
            holder.info.setText(item.CouponInfo);
            // The range line stays blank when RangeOfUse is null or empty.
            holder.limit.setText(TextUtils.isEmpty(item.RangeOfUse)?"":"使用范围:"+item.RangeOfUse);
            holder.time.setText("有效期:"+ item.TimeFrame);
            holder.type.setText(item.CouponType.Value);
            // The count badge appears only when the user holds more than one of the same coupon.
            // Views are reused, so the else branch must hide it again.
            if (item.HaveCount > 1) {
                holder.num.setVisibility(View.VISIBLE);
                holder.num.setText(item.HaveCount+"");
            }else {
                holder.num.setVisibility(View.GONE);
            }
            // Background and stamp depend on the fragment's state, not on the item, so every card
            // in one list looks alike. The stamp is hidden for UNUSED and otherwise picked by the
            // branches below.
            holder.total.setBackgroundResource(state == UNUSED ? R.mipmap.ticket_used : R.mipmap.ticket_unuse);
            holder.iv_use.setVisibility(state==UNUSED?View.GONE:View.VISIBLE);
            if (state == USED) {
                holder.iv_use.setImageResource(R.drawable.ico_used);
            }else if(state == TIMEOUT) {
                holder.iv_use.setImageResource(R.drawable.ico_timeout);
            }

            // The listener is set on every bind so that a reused view opens details for its
            // current item's SysNo.
            holder.total.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TicketDetailDialog.newInstance(ctx,item.SysNo);
                }
            });
            return convertView;
        }

        class ViewHolder {
            View total;
            TextView amount;
            TextView type;
            TextView info;
            TextView limit;
            TextView time;
            TextView rmb;
            TextView num;
            ImageView iv_use;
        }
    }
}
