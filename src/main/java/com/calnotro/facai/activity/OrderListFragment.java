/*
 * Shows a paged, pull-to-refresh list of orders, filtered by a status type passed in through the
 * fragment arguments. onViewCreated wires two handlers: pulling down resets the page to 1 and
 * replaces the list, and load-more advances the page and appends. It then makes the first load.
 * loadData fetches one page over xUtils HTTP, fills the shared orderDatas list and steps the page
 * counter back if a load-more fails. A RefreshEvent from the Otto bus triggers the same
 * reset-and-reload as pulling down. The adapter builds every row fresh: an order with child orders
 * becomes a parent card holding one row per child, and any other order becomes a single row whose
 * pay button and notice depend on status, order type and payment flags.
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

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * 订单列表
 */
@ContentView(R.layout.order_all)
public class OrderListFragment extends BaseFragment {

    @ViewInject(R.id.lv_order)
    private ListView lv_order;
    /**
     * The ListView shows this panel instead of rows whenever the adapter count is 0, including
     * after a refresh that returns nothing.
     */
    @ViewInject(R.id.ll_noorder)
    private LinearLayout ll_noorder;
    @ViewInject(R.id.ptr_order)
    private PtrClassicFrameLayout ptr_order;
    /**
     * The adapter reads orderDatas directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private OrderListAdapter adapter;
    /**
     * Created in onViewCreated; it is null before then, which getCount guards against.
     */
    private ArrayList<OrderItem> orderDatas;
    /**
     * A 1-based page number sent with each request. Refresh sets it to 1, load-more raises it
     * before the request, and onFinished lowers it again if that extra page did not load.
     */
    int page = 1;
    /**
     * These codes are compared with OrderItem.OrderStatus. All (0) also serves as the default list
     * filter.
     */
    public static final int All = 0; // 全部
    public static final int HasNotPayOff = 1; // 待付款
    public static final int HasPayOff = 2; // 待发货
    public static final int HasDelivery = 3; // 已发货（待收货）
    public static final int Canceled = 4; // 交易关闭
    /**
     * The status filter sent with every request. It is overwritten from the fragment arguments in
     * onViewCreated before the first load.
     */
    int type = All;

    /**
     * needClear true replaces the list with the result, and false appends to it. The caller must
     * already have set page to the page it wants.
     */
    private void loadData(final boolean needClear) {
        final GetOrderListParams params = new GetOrderListParams(type, page);
        x.http().get(params, new EmptyCallback(true) {
            // Each call creates a new callback, so this flag starts false and becomes true only
            // when a correct response has been parsed.
            private boolean loaded;
            @Override
            public void onFinished() {
                // Example: load-more moved page from 1 to 2, but the request failed or the
                // response was not correct, so loaded is false and page drops back to 1; the next
                // load-more asks for page 2 again. A refresh and page 1 are never rolled back.
                if (!needClear && !loaded && page > 1) {
                    page--;
                }
                // Both completions run on every outcome, so the refresh header and the load-more
                // footer always stop. loadMoreComplete gets hasMore(), which onSuccess may have
                // set to false.
                ptr_order.refreshComplete();
                ptr_order.loadMoreComplete(hasMore());
            }
            @Override
            public void onSuccess(String result) {
                // Posts the request parameters and the raw response body to the app event bus
                // before parsing.
                App.eventBus.post(new TestService.HttpReqInfo(params.toString(), result));
                OrderListResp httpresp = JsonUtils.fromJson(result, OrderListResp.class);
                // On an incorrect response nothing in the list changes, and loaded stays false so
                // onFinished can roll the page back.
                if (httpresp.isCorrect()) {
                    loaded = true;
                    if(needClear){
                        // The list is cleared only after a correct response, so a failed refresh
                        // keeps the old rows on screen.
                        orderDatas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An empty page is taken to mean the end of the data. On a refresh, an empty
                    // page leaves the list cleared, so the no-order panel appears.
                    if(httpresp.Items.size()>0) {
                        orderDatas.addAll(httpresp.Items);
                        adapter.notifyDataSetChanged();
                    }else{
                        setHasMore(false);
                    }
                }
            }
        });
    }
    /**
     * 总的订单信息
     * 1待付款 2待发货 3已发货(表示物流和收货) 4交易关闭
     */
    public static OrderListFragment newInstance(int type){
        // The type is stored under the "type" key, and onViewCreated reads it back under that key,
        // so the two must match.
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Event(R.id.btn_gohome)
    private void toHome(View v){
        MainActivity.toThis(ctx,0);
    }
    /**
     * Otto delivers RefreshEvent here while this fragment is registered on the bus. It does the
     * same as a pull-down refresh.
     */
    @Subscribe
    public void freshData(RefreshEvent refreshEvent) {
        page = 1;
        loadData(true);
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptr_order.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh always restarts from page 1 and clears the list once the response
                // succeeds.
                page = 1;
                loadData(true);
            }
        });
        ptr_order.setLoadMoreEnable(true);
        ptr_order.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is raised before the request. loadData's onFinished undoes this if the
                // page fails to load.
                page++;
                loadData(false);
            }
        });
        // The list must exist before the adapter is set and before loadData can add to it.
        orderDatas = new ArrayList<OrderItem>();
        lv_order.setEmptyView(ll_noorder);
        adapter = new OrderListAdapter();
        lv_order.setAdapter(adapter);
        // This expects the fragment to come from newInstance, so that the arguments hold "type".
        // It is read before the first request is built.
        type = getArguments().getInt("type");
        // The first load appends to the empty list at page 1, so no clearing is needed.
        loadData(false);
    }

    class OrderListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Returns 0 while orderDatas is still null, for example if the list asks for a count
            // before onViewCreated has created it.
            return orderDatas == null ? 0 : orderDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return orderDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not used, so nothing shown
            // for an earlier item carries over into this row.
            View view = null;
            final OrderItem item = orderDatas.get(position);
            // An order with child orders becomes a parent card listing each child. Any other order
            // uses the single-order layout.
            if(item.hasChildOrder()){
                view = View.inflate(ctx,R.layout.item_fatherorder,null);
                ViewFather father = new ViewFather();
                x.view().inject(father, view);
                father.tv_father_no.setText("总单号：" + item.OrderNo);
                father.iv_nymtip.setOnClickListener(new TipClickListener());
                // The pay button appears only while the parent order is unpaid, and it pays the
                // parent order number.
                father.tv_topay.setVisibility(item.OrderStatus == HasNotPayOff ? View.VISIBLE : View.GONE);
                father.tv_topay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayActivity.toPay(ctx,item.OrderNo);
                    }
                });
                // Each child row is added to the freshly inflated parent's container, so rows are
                // never duplicated across calls.
                for(int index = 0; index < item.SubOrderList.size(); index++){
                    View childview = View.inflate(ctx,R.layout.item_order,null);
                    ViewChild child = new ViewChild();
                    x.view().inject(child,childview);
                    final OrderItem ci = item.SubOrderList.get(index);
                    child.tv_order_id.setText("单号：" + ci.OrderNo);
                    // INVISIBLE keeps the label's space in the layout, so the other child rows
                    // stay aligned.
                    child.tv_nuo.setVisibility(ci.isNym() ? View.VISIBLE : View.INVISIBLE);
                    child.tv_qty.setText(ci.Quantity + "件");
                    child.tv_orderdate.setText(FormatUtils.formatTimestamp(ci.CreateTime));
                    child.tv_order_price.setText("¥" + FormatUtils.formatDecimal(ci.PayAmount));
                    // In child rows the state label is fixed and disabled, shown only for
                    // HasPayOff. The pay deadline is shown only for HasNotPayOff.
                    child.tv_order_state.setText("待发货");
                    child.tv_order_state.setEnabled(false);
                    child.tv_order_state.setVisibility(ci.OrderStatus == HasPayOff ? View.VISIBLE : View.GONE);
                    child.tv_order_paytime.setText(ci.ExpireTime + "前付款");
                    child.tv_order_paytime.setVisibility(ci.OrderStatus == HasNotPayOff ? View.VISIBLE : View.GONE);
                    child.order_icon.setVisibility(View.VISIBLE);
                    // Only delivered and closed orders get a status badge. Every other status
                    // hides it.
                    if(ci.OrderStatus == HasDelivery){
                        child.order_icon.setBackgroundResource(R.drawable.bg_delivery);
                    }else if(ci.OrderStatus == Canceled){
                        child.order_icon.setBackgroundResource(R.drawable.bg_close);
                    }else{
                        child.order_icon.setVisibility(View.GONE);  // 其它状态，不显示标志。
                    }
                    child.ll_good.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Child orders open their detail page with the extra false flag.
                            // Single orders use the two-argument call.
                            OrderDetailActivity.toOrderDetail(ctx,ci.OrderNo,false);
                        }
                    });
                    if(null != ci.Items){
                        // At most three product images are shown: with five items, images 0 to 2
                        // load and 3 and 4 are skipped. The second and third image views become
                        // visible only when an item exists for them.
                        for(int indexImg = 0 ; indexImg < ci.Items.size(); indexImg++){
                            if(indexImg == 0){
                                ImageLoader.loadImageWithDefaults(ctx, child.iv_good1, ci.Items.get(0));
                            }else if(indexImg == 1){
                                child.iv_good2.setVisibility(View.VISIBLE);
                                ImageLoader.loadImageWithDefaults(ctx,child.iv_good2,ci.Items.get(1));
                            }else if(indexImg == 2){
                                child.iv_good3.setVisibility(View.VISIBLE);
                                ImageLoader.loadImageWithDefaults(ctx,child.iv_good3,ci.Items.get(2));
                            }
                        }
                    }
                    father.ll_childorder.addView(childview);
                }
            }else{
                view = View.inflate(ctx,R.layout.item_singleorder,null);
                ViewChild child = new ViewChild();
                x.view().inject(child,view);
                child.tv_order_id.setText("订单号：" + item.OrderNo);
                // The tv_b2flabel label is shown only for OrderType 5, and that same type takes
                // the payment-flag branch further down.
                child.tv_b2flabel.setVisibility(item.OrderType == 5 ? View.VISIBLE : View.GONE);
                child.tv_orderdate.setText(FormatUtils.formatTimestamp(item.CreateTime));
                child.tv_order_price.setText("¥" + FormatUtils.formatDecimal(item.PayAmount));
                child.tv_qty.setText(item.Quantity + "件");
                child.order_icon.setVisibility(View.VISIBLE);
                // Delivered and closed orders hide the divider, the pay deadline and the state
                // button, leaving only the badge.
                if(item.OrderStatus == HasDelivery){
                    child.order_icon.setBackgroundResource(R.drawable.bg_delivery);
                    child.view_div.setVisibility(View.GONE);
                    child.tv_order_paytime.setVisibility(View.GONE);
                    child.tv_order_state.setVisibility(View.GONE);
                }else if(item.OrderStatus == Canceled){
                    child.order_icon.setBackgroundResource(R.drawable.bg_close);
                    child.view_div.setVisibility(View.GONE);
                    child.tv_order_paytime.setVisibility(View.GONE);
                    child.tv_order_state.setVisibility(View.GONE);
                }else{
                    child.order_icon.setVisibility(View.GONE); //都非以上状态，不显示标志
                    child.view_div.setVisibility(View.VISIBLE);
                    child.tv_order_paytime.setVisibility(item.OrderStatus == HasNotPayOff ? View.VISIBLE:View.GONE);
                    child.tv_order_state.setVisibility(View.VISIBLE);
                    if(item.OrderType == 5){
                        // Example: PayStatus 2 with IsPaidDepositAmount 0 falls into the first
                        // case, a full-payment button. PayStatus 2 with a deposit paid and
                        // IsAblePayBalance 1 gets the balance-payment button. With
                        // IsAblePayBalance 0 the row shows a disabled waiting label.
                        if((item.PayStatus == 1) || (item.PayStatus == 2 && item.IsPaidDepositAmount==0)){
                            child.tv_order_state.setText("立即支付");
                            child.tv_order_state.setEnabled(true);
                            child.tv_order_paytime.setText("请于" + item.ExpireTime + "前支付，否则订单将被取消");
                        }else if(item.PayStatus == 2 && item.IsAblePayBalance == 1 && item.IsPaidDepositAmount == 1){
                            child.tv_order_state.setText("支付余款");
                            child.tv_order_state.setEnabled(true);
                            child.tv_order_paytime.setText("请于" + item.ExpireTime + "前支付余款，否则订单将被取消，取消后定金不予退还");
                        }else if(item.PayStatus == 2 && item.IsAblePayBalance == 0 && item.IsPaidDepositAmount == 1){
                            child.view_div.setVisibility(View.GONE);
                            child.tv_order_paytime.setVisibility(View.GONE);
                            child.tv_order_state.setText("待聚单结束");
                            child.tv_order_state.setEnabled(false);
                        }else{
                            child.view_div.setVisibility(View.GONE);
                            child.tv_order_paytime.setVisibility(View.GONE);
                            child.tv_order_state.setText("待发货");
                            child.tv_order_state.setEnabled(false);
                        }
                    }else{
                        // For other order types only HasNotPayOff gets an enabled pay button.
                        // Every other remaining status shows the disabled awaiting-shipment text.
                        child.tv_order_state.setText(item.OrderStatus == HasNotPayOff ? "立即支付" : "待发货");
                        child.tv_order_state.setEnabled(item.OrderStatus == HasNotPayOff);
                        child.tv_order_paytime.setText("请于" + item.ExpireTime + "前支付，否则订单将被取消");
                    }
                }
                // The listener is attached in every case, but it fires only while the state view
                // is visible and enabled.
                child.tv_order_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayActivity.toPay(ctx,item.OrderNo);
                    }
                });
                child.ll_good.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderDetailActivity.toOrderDetail(ctx,item.OrderNo);
                    }
                });
                if(null != item.Items){
                    for(int indexImg = 0 ; indexImg < item.Items.size(); indexImg++){
                        if(indexImg == 0){
                            ImageLoader.loadImageWithDefaults(ctx, child.iv_good1, item.Items.get(0));
                        }else if(indexImg == 1){
                            child.iv_good2.setVisibility(View.VISIBLE);
                            ImageLoader.loadImageWithDefaults(ctx,child.iv_good2,item.Items.get(1));
                        }else if(indexImg == 2){
                            child.iv_good3.setVisibility(View.VISIBLE);
                            ImageLoader.loadImageWithDefaults(ctx,child.iv_good3,item.Items.get(2));
                        }
                    }
                }
            }
            return view;
        }
        /**
         * A view holder filled by xUtils injection from item_fatherorder.
         */
        class ViewFather{
            @ViewInject(R.id.tv_father_no)
            private TextView tv_father_no;
            @ViewInject(R.id.ll_childorder)
            private LinearLayout ll_childorder;
            @ViewInject(R.id.iv_nymtip)
            private ImageView iv_nymtip;
            @ViewInject(R.id.tv_topay)
            private TextView tv_topay;
        }
        /**
         * One holder is shared by the child-row layout and the single-order layout, and each
         * branch uses only the fields it needs.
         */
        class ViewChild{
            @ViewInject(R.id.tv_b2flabel)   private TextView tv_b2flabel;
            @ViewInject(R.id.tv_order_id)   private TextView tv_order_id;
            @ViewInject(R.id.tv_orderdate)  private TextView tv_orderdate;
            @ViewInject(R.id.tv_order_state)private TextView tv_order_state;
            @ViewInject(R.id.tv_order_price)private TextView tv_order_price;
            @ViewInject(R.id.tv_order_paytime)private TextView tv_order_paytime;
            @ViewInject(R.id.tv_qty)        private TextView tv_qty;
            @ViewInject(R.id.order_icon)    private View order_icon;
            @ViewInject(R.id.view_div)      private View view_div;
            @ViewInject(R.id.ll_good)       private LinearLayout ll_good;
            @ViewInject(R.id.iv_good1)      private ImageView iv_good1;
            @ViewInject(R.id.iv_good2)      private ImageView iv_good2;
            @ViewInject(R.id.iv_good3)      private ImageView iv_good3;
            @ViewInject(R.id.tv_nuo)
            private TextView tv_nuo;
        }
    }
    /**
     * Shows an information dialog about the special packaging and designated shipping for certain
     * goods. The button has a null listener, so it only dismisses the dialog.
     */
    class TipClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(ctx).setMessage("为保证品质，我们对诺伊曼商品提供专属的打包方式及指定物流")
                    .setPositiveButton("我知道了",null).create().show();
        }
    }
}
