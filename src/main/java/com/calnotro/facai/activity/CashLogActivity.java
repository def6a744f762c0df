/*
 * Shows the withdrawal history as month groups, each listing its entries, with pull-to-refresh and
 * load-more paging. Pull-to-refresh resets page to 1 and replaces the rows; load-more increases
 * page and appends. loadData remembers the page it asked for and rolls page back when that request
 * brings no usable data. Tapping an entry opens its detail screen.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CashLogItem;
import com.calnotro.facai.bean.CashLogRespData;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.CashLogParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cashlog)
public class CashLogActivity extends BaseActivity {
	@ViewInject(R.id.lv_cashlog)
	private ListView lv_cashlog;

	@ViewInject(R.id.ptr_cashlog)
	private PtrClassicFrameLayout ptr_cashlog;

	private int page = 1;
	private ArrayList<CashLogRespData> cashData;

	private CashLogAdapter adapter;

	@Override
	public void onRightClick(View v) {
		// Starts CashActivity without the balance extras, so both amounts there read as 0.
		startActivity(new Intent(ctx, CashActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("提现记录");
		setRightText("提现");
		ptr_cashlog.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				loadData(true);
			}
		});
		ptr_cashlog.setLoadMoreEnable(true);
		ptr_cashlog.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void loadMore() {
				// The page number goes up before the request and goes back if the request fails.
				page++;
				loadData(false);
			}
		});
		cashData = new ArrayList<CashLogRespData>();
		adapter = new CashLogAdapter();
		lv_cashlog.setAdapter(adapter);
		// The first load asks for page 1 without clearing, which simply fills the empty list.
		loadData(false);
	}

	class CashLogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cashData == null ? 0 : cashData.size();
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
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.wallet_listview_item,
						null);
			}
			TextView tv_date_month = (TextView) convertView
					.findViewById(R.id.tv_date_month);
			LinearLayout ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			CashLogRespData data = cashData.get(position);
			tv_date_month.setText(data.month);
			// The month row view may be reused, so its entry rows are removed and rebuilt on every
			// call.
			ll_item.removeAllViews();
			for (int i = 0; i < data.items.size(); i++) {
				final CashLogItem logItem = data.items.get(i);
				View view = View.inflate(ctx,
						R.layout.wallet_listview_item_item, null);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
				tv_time.setText(logItem.time);
				// Entries are shown with a minus sign, as money leaving the wallet.
				tv_money.setText("-" + FormatUtils.formatDecimal(logItem.money)
						+ "元");
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WalletLogDetailActivity.toThis(ctx, logItem.id, true);
					}
				});
				ll_item.addView(view);
			}
			return convertView;
		}

	}

	private void loadData(final boolean clear) {
		// Kept so onFinished can tell whether page changed while this request was running.
		final int requestedPage = page;
		final CashLogParams params = new CashLogParams(page);
		x.http().get(params, new EmptyCallback(true) {
			private boolean loaded;

			@Override
			public void onFinished() {
				// Example: a failed load-more for page 3 sets page back to 2, so the next
				// load-more asks for 3 again. If a refresh has reset page to 1 in the meantime,
				// page no longer equals 3 and is left alone.
				if (!loaded && !clear && requestedPage > 1 && page == requestedPage) {
					page = requestedPage - 1;
				}
				ptr_cashlog.refreshComplete();
				ptr_cashlog.loadMoreComplete(hasMore());
			}

			@Override
			public void onSuccess(String result) {
				DataResp<ArrayList<CashLogRespData>> data = JsonUtils.fromJson(result,
                    new TypeToken<DataResp<ArrayList<CashLogRespData>>>() {
                    }.getType());
				if (data.isCorrect()) {
					loaded = true;
					// An empty page only turns off load-more. On a refresh, the old rows stay,
					// because clearing happens only when rows arrive.
					if (data.data == null || data.data.size() == 0) {
						setHasMore(false);
					} else {
						if (clear) {
							cashData.clear();
						}
						cashData.addAll(data.data);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

}
