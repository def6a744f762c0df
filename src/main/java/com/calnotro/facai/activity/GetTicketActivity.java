/*
 * Lists claimable coupons page by page and lets the user claim one. Pull-to-refresh reloads from
 * page 1 and replaces the list, while load-more advances page and appends. The tickets list backs
 * the adapter, so every change is followed by notifyDataSetChanged, and hasMore decides whether
 * load-more stays available. userGetTicket claims one item and marks it picked up locally on
 * success.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.TicketAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.TicketAllData;
import com.calnotro.facai.bean.TicketAllDataItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetTicketDataParams;
import com.calnotro.facai.http.GetTicketParams;
import com.calnotro.facai.utils.JsonUtils;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_get_ticket)
public class GetTicketActivity extends BaseActivity {
	@ViewInject(R.id.lv_ticket)
	private ListView lv_ticket;
	@ViewInject(R.id.ll_ticket_none)
	private LinearLayout ll_ticket_none;
	@ViewInject(R.id.ptr_getticket)
	private PtrClassicFrameLayout ptr_getticket;

	/**
	 * 1-based number of the page last requested.
	 */
	private int page = 1;
	private int pagesize = 20;
	private TicketAdapter adapter;
	/**
	 * The same list instance the adapter holds; it is cleared and refilled, never replaced.
	 */
	private List<TicketAllDataItem> tickets;
	
	private void initView() {
		setHeadTitle("领取纺券");
		setFoot(0);

		ptr_getticket.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				loadData(true);
			}
		});
		ptr_getticket.setLoadMoreEnable(true);
		ptr_getticket.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// The page is advanced before the request, and onFinished steps it back if the
				// load fails.
				page++;
				loadData(false);
			}
		});
		
		tickets=new ArrayList<>();
		adapter=new TicketAdapter(ctx, tickets);
		lv_ticket.setAdapter(adapter);
	}
	
	private void loadData(final boolean needClear){
		showWait();
		GetTicketDataParams params=new GetTicketDataParams(page, pagesize);
		x.http().get(params, new EmptyCallback(true) {
			// Set only on a correct response. Each loadData call builds a new callback, so each
			// request has its own flag.
			private boolean loaded;
			
			@Override
			public void onSuccess(String t) {
				DataResp<TicketAllData> json=JsonUtils.fromJson(t, new TypeToken<DataResp<TicketAllData>>(){}.getType());
				if(json.isCorrect()){
					loaded=true;
					if(needClear){
						tickets.clear();
					}
					tickets.addAll(json.data.items);
					adapter.notifyDataSetChanged();
					// With 40 items held and totalitems at 45, more remain; at 45 load-more is
					// switched off.
					setHasMore(tickets.size()<json.data.totalitems);
				}
			}
			
			@Override
			public void onFinished() {
				// A failed append rolls page back so the next load-more asks for the same page
				// again. A failed refresh leaves page at 1 and the old list untouched.
				if(!loaded && !needClear){
					page--;
				}
				hideWait();
				ptr_getticket.refreshComplete();
				// Ends whichever indicator was running, refresh or load-more, and tells load-more
				// whether further pages exist.
				ptr_getticket.loadMoreComplete(hasMore());
				// The empty-state view shows whenever the list holds no tickets, including after a
				// failed first load.
				ll_ticket_none.setVisibility(tickets.size()>0?View.GONE:View.VISIBLE);
			}
		});
	}
	
	public void userGetTicket(final TicketAllDataItem item){
		showWait();
		GetTicketParams params=new GetTicketParams(item.SysNo);
		x.http().post(params, new EmptyCallback(true) {
			@Override
			public void onSuccess(String t) {
				CommonResp json=JsonUtils.fromJson(t, CommonResp.class);
				if(json.isCorrect()){
					// Updates only the local item; the list is not reloaded.
					item.IsPickUp=true;
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFinished() {
				hideWait();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The first load appends to the still-empty list, so nothing needs clearing.
		loadData(false);
	}

	@Event(value = R.id.iv_back)
	private void toHome(View v) {
		finish();
	}
}
