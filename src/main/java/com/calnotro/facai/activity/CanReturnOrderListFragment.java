/*
 * Shows one type of order as a paged list with pull-to-refresh and load-more, using the type
 * passed to newInstance. Each gesture sets the shared page counter and then calls loadData; the
 * callback adds the returned items to orderDatas and redraws through OrderListAdapter. A refresh
 * resets page to 1 and clears the list before adding the new items. A RefreshEvent received
 * through the @Subscribe method reloads the list in the same way. Tapping a row opens that order's
 * detail screen.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.OrderItem;
import com.calnotro.facai.bean.OrderListResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetOrderListParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.squareup.otto.Subscribe;

import event.RefreshEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_order_list)
public class CanReturnOrderListFragment extends BaseFragment {

	/**
	 * Page number of the next request, shared by refresh, load-more and the rollback in loadData's
	 * onFinished.
	 */
	int page = 1;
	/**
	 * Order type sent with every request; onViewCreated reads it from the "type" argument before
	 * the first load.
	 */
	int type = 0;
	@ViewInject(R.id.ptr_order)
	private PtrClassicFrameLayout ptr_order;
	
	@ViewInject(R.id.ll_noorder)
	private LinearLayout ll_noorder;
	
	@ViewInject(R.id.lv_order)
	private ListView lv_order;
	private OrderListAdapter adapter;
	private ArrayList<OrderItem> orderDatas;
	
	public static final int HasDelivery = 3;

	public static CanReturnOrderListFragment newInstance(int type) {
		CanReturnOrderListFragment instence = new CanReturnOrderListFragment();
		Bundle boundle = new Bundle();
		boundle.putInt("type", type);
		instence.setArguments(boundle);
		return instence;
	}
	
	/**
	 * Sends one request for the current type and page; isRefresh chooses whether the current rows
	 * are replaced or added to.
	 */
	private void loadData(boolean isRefresh) {
		GetOrderListParams params = new GetOrderListParams(type, page);
		x.http().get(params, new EmptyCallback(true) {
			// Set only when the response parses as correct, so onFinished can tell a page that
			// failed from one that loaded.
			boolean loaded;

			public void onFinished() {
				// Undoes the increment made by load-more when that page did not load: if page 3 is
				// shown and the page 4 request fails, page goes back to 3 so the next attempt asks
				// for 4 again. A correct but empty page sets loaded, so its increment stays.
				if (!loaded && !isRefresh && page > 1) {
					page--;
				}
				ptr_order.refreshComplete();
				// Passes hasMore() to the layout; setHasMore(false) in onSuccess clears it once a
				// page comes back with no items.
				ptr_order.loadMoreComplete(hasMore());
			};

			@Override
			public void onSuccess(String result) {
				App.eventBus.post(new TestService.HttpReqInfo(params.toString(), result));
				OrderListResp resp = JsonUtils.fromJson(result, OrderListResp.class);
				if (resp.isCorrect()) {
					loaded = true;
					if (isRefresh) {
						// A refresh drops the old rows only after a correct response, so a failed
						// refresh keeps the current list on screen.
						orderDatas.clear();
						adapter.notifyDataSetChanged();
					}
					if (resp.Items.size() > 0) {
						orderDatas.addAll(resp.Items);
						adapter.notifyDataSetChanged();
					} else {
						setHasMore(false);
					}
				}
			}
		});
	}

	@Event(R.id.in_state1)
	private void toHome(View v) {
		MainActivity.toThis(ctx, 0);
	}

	@Subscribe
	public void freshData(RefreshEvent refreshEvent) {
		page = 1;
		loadData(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ptr_order.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				loadData(true);
			}
		});
		ptr_order.setLoadMoreEnable(true);
		ptr_order.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				page++;
				loadData(false);
			}
		});
		// The list and the adapter are created before type is read and before the first load,
		// because the callback fills orderDatas and redraws the adapter.
		orderDatas = new ArrayList<OrderItem>();
		lv_order.setEmptyView(ll_noorder);
		adapter = new OrderListAdapter();
		lv_order.setAdapter(adapter);
		type = getArguments().getInt("type");
		// Page is still 1 here, so a failure does not trigger the rollback in onFinished.
		loadData(false);
	}

	class OrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderDatas == null ? 0 : orderDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return orderDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderItem item = orderDatas.get(position);
			// Inflates a new row on every call, so row state does not carry over from earlier
			// views.
			convertView = View.inflate(ctx, R.layout.item_order_list, null);
			ViewChild vh = new ViewChild();
			x.view().inject(vh, convertView);

			vh.tv_order_id.setText("订单号：" + item.OrderNo);
			vh.tv_orderdate.setText(FormatUtils.formatTimestamp(item.CreateTime));
			vh.tv_order_price.setText("¥" + FormatUtils.formatDecimal(item.PayAmount));
			vh.tv_qty.setText(item.Quantity + "件");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderDetailActivity.toOrderDetail(ctx, item.OrderNo);
				}
			});
			if (item.Items != null) {
				// Only the first three entries of item.Items are shown, one per image view; images
				// two and three are made visible only when they exist.
				for (int i = 0; i < item.Items.size(); i++) {
					if (i == 0) {
						ImageLoader.loadImageWithDefaults(ctx, vh.iv_good1, item.Items.get(0));
					} else if (i == 1) {
						vh.iv_good2.setVisibility(View.VISIBLE);
						ImageLoader.loadImageWithDefaults(ctx, vh.iv_good2, item.Items.get(1));
					} else if (i == 2) {
						vh.iv_good3.setVisibility(View.VISIBLE);
						ImageLoader.loadImageWithDefaults(ctx, vh.iv_good3, item.Items.get(2));
					}
				}
			}
			return convertView;
		}

		class ViewChild {
			@ViewInject(R.id.tv_order_id)
			private TextView tv_order_id;
			@ViewInject(R.id.tv_orderdate)
			private TextView tv_orderdate;
			@ViewInject(R.id.tv_order_price)
			private TextView tv_order_price;
			@ViewInject(R.id.tv_qty)
			private TextView tv_qty;
			@ViewInject(R.id.ll_good)
			private LinearLayout ll_good;
			@ViewInject(R.id.iv_good1)
			private ImageView iv_good1;
			@ViewInject(R.id.iv_good2)
			private ImageView iv_good2;
			@ViewInject(R.id.iv_good3)
			private ImageView iv_good3;
		}
	}

	class TipClickListener implements View.OnClickListener {
		public void onClick(View v) {
			new AlertDialog.Builder(ctx).setMessage("为保证品质，我们对青禾商品提供专属的打包方式及指定物流").setPositiveButton("我知道了", null).create().show();
		}
	}
}
