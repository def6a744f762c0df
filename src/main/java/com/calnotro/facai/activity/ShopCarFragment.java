/*
 * Runs the shopping cart screen: it loads the logged-in user's cart from the server, groups the
 * cart lines into group-buy goods, packages and ordinary goods, and shows them in one list with
 * per-line quantity, check and delete controls. An inner adapter holds the cart lines and every
 * grouping derived from them, and it is the only place that changes check state and quantities;
 * each change rebuilds the total-price footer through freshAllMoney. Quantity changes and
 * deletions go to the server first, and local state changes only after a correct response.
 * Submitting runs stock, package, group-buy-count and threshold checks on the checked lines, then
 * passes them on to address selection.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.RecommendGoodAdapter;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.CartResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.NoOrder;
import com.calnotro.facai.bean.RecommendGoodResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.http.DeleteCartParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetShopCarParams;
import com.calnotro.facai.http.ModifyCartParams;
import com.calnotro.facai.http.RecommGoodParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.ChangeNumDialog;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.widget.GetTicketDialog;
import com.calnotro.facai.widget.TipsDialog;
import com.squareup.otto.Subscribe;

import config.ApiConfig;
import event.CartRefreshEvent2;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fragment whose views are injected by xUtils from fg_shopcar; the adapter and the order-rule
 * fields below are filled asynchronously by the requests started in initView and loadData.
 */
@ContentView(R.layout.fg_shopcar)
public class ShopCarFragment extends BaseFragment {
    @ViewInject(R.id.lv_car)
    private ListView lv_car;
    @ViewInject(R.id.cb_all)
    private CheckBox cb_all;
    @ViewInject(R.id.tv_car_price)
    private TextView tvCarPrice;
    @ViewInject(R.id.btn_submit)
    private TextView btnSubmit;
    @ViewInject(R.id.gv_like)
    private GridView gv_like;
    @ViewInject(R.id.ll_cart_none)
    private ScrollView ll_cart_none;
    @ViewInject(R.id.ll_submit)
    private LinearLayout ll_submit;

    /**
     * Created in initView and replaced by nothing afterwards, so every check, total and delete
     * goes through this one instance.
     */
    private ShoppingCarAdapter adapter;

    /**
     * Starts true and is cleared only when the no-order list contains the current user's SysNo;
     * submit and freshAllMoney both read it, so once false the submit button stays disabled for
     * the life of the fragment.
     */
    private boolean allowOrder = true;

    /**
     * Copied from the last correct cart response; submit shows IsStopOrderMsg and refuses to
     * continue only when IsStopOrder is true and the message is non-empty.
     */
    private boolean IsStopOrder = false;
    private String IsStopOrderMsg = "";
    /**
     * Thresholds from the cart response: when the checked quantity is below FreeConQty or the
     * checked total is below FreeConMoney, submit asks for confirmation with ConTips before going
     * on. Both start at zero, so before the cart loads the confirmation is never triggered.
     */
    private int FreeConQty = 0;
    private double FreeConMoney = 0;
    private String ConTips = "";
    /**
     * Largest number of checked group-buy cart lines allowed in one submission; 1 until the cart
     * response supplies another value.
     */
    private int B2fNum = 1;

    /**
     * The select-all box forwards its new state to the adapter, which may check fewer lines than
     * all (see setAllCheck) and then resets this box itself.
     */
    @Event(R.id.cb_all)
    private void cbAll(View v) {
        adapter.setAllCheck(cb_all.isChecked());
    }

    /**
     * initView has to run before loadData, because loadData's response writes into the adapter
     * that initView creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }

    /**
     * Reloads the whole cart when a CartRefreshEvent2 is posted on the bus this fragment is
     * subscribed to, so changes made on other screens show up here.
     */
    @Subscribe
    public void freshData(CartRefreshEvent2 event) {
        loadData();
    }

    private void initView() {
        adapter = new ShoppingCarAdapter();
        lv_car.setAdapter(adapter);
        // Users whose SysNo appears in the no-order list lose the right to order. The list is
        // fetched only for logged-in users, and the submit button is disabled when it arrives
        // and forbids ordering.
        if (App.isLogin()) {
            RequestParams params = new RequestParams(ApiConfig.ApiUrls.getNoOrderUrl());
            x.http().get(params, new EmptyCallback() {
                @Override
                public void onSuccess(String result) {
                    NoOrder no = JsonUtils.fromJson(result, NoOrder.class);
                    // Compares every listed number against the user's SysNo; a match anywhere in
                    // the list is enough to disable ordering, and an empty list leaves allowOrder
                    // as it was.
                    for (int i : no.number) {
                        if (i == App.getUserInfo().SysNo) {
                            allowOrder = false;
                        }
                    }
                    if (!allowOrder) {
                        btnSubmit.setEnabled(false);
                    }
                }
            });
        }
        // Recommended goods for the grid are fetched for every user, logged in or not, and the
        // grid gets an adapter only when the response is correct.
        x.http().get(new RecommGoodParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                RecommendGoodResp recommendGoodResp = JsonUtils.fromJson(result, RecommendGoodResp.class);
                if (recommendGoodResp.isCorrect()) {
                    gv_like.setAdapter(new RecommendGoodAdapter(ctx, recommendGoodResp.Items));
                }
            }
        });
    }

    /**
     * Does nothing for logged-out users, so their cart list stays empty. Otherwise it shows the
     * wait indicator, which onFinished hides whether the request succeeds or fails.
     */
    private void loadData() {
        if (!App.isLogin()) {
            return;
        }
        showWait();
        GetShopCarParams params = new GetShopCarParams();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CartResp cartResp = JsonUtils.fromJson(result, CartResp.class);
                if (cartResp.isCorrect()) {
                    // Hands the lines and coupon tiers to the adapter, which regroups them,
                    // recomputes check state and the totals, and redraws the list.
                    adapter.setData(cartResp.Datas, cartResp.stepCoupons, cartResp.hasCoupons);
                    IsStopOrder = cartResp.IsStopOrder;
                    IsStopOrderMsg = cartResp.IsStopOrderMsg;
                    FreeConQty = cartResp.FreeConQty;
                    FreeConMoney = cartResp.FreeConMoney;
                    ConTips = cartResp.ConTips;
                    B2fNum = cartResp.B2fNum;
                    // Hiding the submit bar with INVISIBLE keeps its space in the layout, while
                    // the empty-cart view is removed with GONE when there are lines, so exactly
                    // one of the two is showing.
                    ll_submit.setVisibility(cartResp.Datas.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                    ll_cart_none.setVisibility(cartResp.Datas.size() > 0 ? View.GONE : View.VISIBLE);
                    // When hosted by ShopCarActivity, the activity is told whether the cart is
                    // empty so it can adjust its own views.
                    if (ctx instanceof ShopCarActivity) {
                        ((ShopCarActivity) ctx).showEmpty(cartResp.Datas.size() == 0);
                    }
                }
            }
        });
    }

    /**
     * Adapter that holds the raw cart lines (skuList) and three ordered id lists built from them:
     * b2fList for group-buy goods, packList for packages and spuList for ordinary goods. Each list
     * row is one good or one package, and each row holds a view for every one of its lines. Check
     * state lives on the CartItem objects themselves, so the totals, the submit list and deletion
     * all read the same flags.
     */
    class ShoppingCarAdapter extends BaseAdapter {
        private ArrayList<CartItem> skuList;
        private ArrayList<CartResp.CouponsItem> stepCoupons;
        private boolean hasCoupons;
        private TextView tv_money_coupons;
        private TextView tv_getcoupons;

        /**
         * The delete confirmation builder is a field initializer, and Java runs field initializers
         * before the constructor body whatever their place in the class, so builder already exists
         * here. Only the message, title and cancel button are set now; deleteSkus sets the confirm
         * button on each use.
         */
        public ShoppingCarAdapter() {
            builder.setMessage("您确定要删除此商品吗？");
            builder.setTitle("删除提示");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * A null list is ignored and the previous data stays on screen. The second parameter holds
         * the step-coupon tiers, despite its name.
         */
        public void setData(ArrayList<CartItem> list, ArrayList<CartResp.CouponsItem> shopCarAdapter, boolean hasCoupons) {
            if (list == null) {
                return;
            }
            this.skuList = list;
            this.stepCoupons = shopCarAdapter;
            this.hasCoupons = hasCoupons;
            initData();
        }

        /**
         * Rebuilds the groupings from skuList. A line goes into exactly one list, packages first,
         * then group-buy, then ordinary, and each id is added once however many lines share it.
         * Package stock is then recomputed, default check state is set, and the totals and list
         * are refreshed.
         */
        public void initData() {
            spuList.clear();
            b2fList.clear();
            packList.clear();
            packStock.clear();
            for (CartItem skuItem : skuList) {
                if (skuItem.isPackGood()) {
                    if (!packList.contains(skuItem.PackageId)) {
                        packList.add(skuItem.PackageId);
                    }
                } else if (skuItem.isB2fGood()) {
                    if (!b2fList.contains(skuItem.SpuId)) {
                        b2fList.add(skuItem.SpuId);
                    }
                } else {
                    if (!spuList.contains(skuItem.SpuId)) {
                        spuList.add(skuItem.SpuId);
                    }
                }
            }
            // packStock must be filled before the check defaults below, because canCheck looks up
            // each package's stock there.
            for (int packId : packList) {
                ArrayList<CartItem> skus = getPackSku(packId);
                packStock.put(packId, getPackStock(skus));
            }

            // Any group-buy good in the cart means nothing starts checked, since group-buy and
            // ordinary goods can't be submitted together. Otherwise every line that canCheck
            // allows starts checked. cb_all is set inside the loops, so an empty skuList leaves it
            // as it was.
            if (b2fList.size() > 0) {
                for (CartItem skuItem : skuList) {
                    skuItem.isChecked = false;
                    cb_all.setChecked(false);
                }
            } else {
                for (CartItem skuItem : skuList) {
                    skuItem.isChecked = canCheck(skuItem);
                    cb_all.setChecked(true);
                }
            }
            freshAllMoney();
            notifyDataSetChanged();

        }

        /**
         * One row per distinct group-buy good, package and ordinary good. For example, three lines
         * of one ordinary good, plus a two-line package, give 2 rows.
         */
        @Override
        public int getCount() {
            return b2fList.size() + packList.size() + spuList.size();
        }

        /**
         * Rows are built from the id lists inside getView, so nothing is ever read back through
         * getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Rows are laid out as: group-buy goods, then packages, then ordinary goods
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Worked example with 2 group-buy goods, 1 package and 3 ordinary goods: positions 0–1
            // are group-buy (position 0 carries the group-buy title), position 2 is the package
            // (it carries the ordinary-goods title because group-buy goods exist), and positions
            // 3–5 are ordinary goods at spuList indices 0–2. convertView is never reused, so each
            // call inflates a new row.
            if (position < b2fList.size()) {
                if (position == 0) {
                    LinearLayout layout = getTitleView("聚单商品，无法与普通商品同时提交");
                    layout.addView(getB2fGoodView(b2fList.get(position)));
                    return layout;
                } else {
                    return getB2fGoodView(b2fList.get(position));
                }
            } else if (position < b2fList.size() + packList.size()) {
                // The ordinary-goods title goes above the first package only when there are
                // group-buy goods above it.
                if (position == b2fList.size() && b2fList.size() > 0) {
                    LinearLayout layout = getTitleView("普通商品，无法与聚单商品同时提交");
                    layout.addView(getPackView(packList.get(position - b2fList.size())));
                    return layout;
                } else {
                    return getPackView(packList.get(position - b2fList.size()));
                }
            } else {
                // Reached only when there are no packages, since this branch otherwise starts
                // after position b2fList.size(). In that case the title goes above the first
                // ordinary good, and that row returns before the coupon header check below.
                if (position == b2fList.size() && b2fList.size() > 0) {
                    LinearLayout layout = getTitleView("普通商品，无法与聚单商品同时提交");
                    layout.addView(getGoodView(spuList.get(position - packList.size() - b2fList.size())));
                    return layout;
                }
                // The coupon banner is added above the first ordinary good only, and only when the
                // response supplied tiers; building it is also what sets tv_money_coupons for
                // freshAllMoney.
                if (stepCoupons != null && stepCoupons.size() > 0 && position - packList.size() - b2fList.size() == 0) {
                    LinearLayout layout = getCouponsView();
                    layout.addView(getGoodView(spuList.get(position - packList.size() - b2fList.size())));
                    return layout;
                } else {
                    return getGoodView(spuList.get(position - packList.size() - b2fList.size()));
                }
            }

        }

        /**
         * Inflates a section header and returns it so the caller can append the row's own view
         * beneath the title.
         */
        public LinearLayout getTitleView(String str) {
            LinearLayout layout = (LinearLayout) View.inflate(ctx, R.layout.cart__title_view_item, null);
            ((TextView) layout.findViewById(R.id.tv_title)).setText(str);
            return layout;
        }

        class GoodViewHolder {
            @ViewInject(R.id.ll_goodtitle)
            private RelativeLayout ll_goodtitle;
            @ViewInject(R.id.iv_good)
            private ImageView iv_good;
            @ViewInject(R.id.tv_goodname)
            private TextView tv_goodname;
            @ViewInject(R.id.tv_discount)
            private TextView tv_discount;
            @ViewInject(R.id.tv_state)
            private TextView tv_state;
            @ViewInject(R.id.ll_skus)
            private LinearLayout ll_skus;
        }

        /**
         * Builds the row for one ordinary good: header data comes from the first matching line and
         * each line adds its own SKU view. The title click opens the good's detail page. The row
         * expects at least one matching line, which holds for ids taken from spuList.
         */
        private View getGoodView(String spuId) {
            View view = View.inflate(ctx, R.layout.cart_good_item, null);
            GoodViewHolder holder = new GoodViewHolder();
            x.view().inject(holder, view);
            ArrayList<CartItem> items = getGoodSku(spuId);
            holder.ll_goodtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(ctx, items.get(0).SpuId);
                }
            });
            // A Status of 2 hides the state label; any other value shows the text that getStatus
            // returns for it.
            if (items.get(0).Status == 2) {
                holder.tv_state.setVisibility(View.GONE);
            } else {
                holder.tv_state.setVisibility(View.VISIBLE);
                holder.tv_state.setText(items.get(0).getStatus());
            }
            holder.tv_goodname.setText(items.get(0).Name);
            ImageLoader.loadImageWithAltDefaults(ctx, holder.iv_good, items.get(0).ImgUrl);
            // Shows the Tishi text of the line with the largest CutPrice among lines that have
            // one. For example, lines with CutPrice 3 ("A") and 5 ("B") show "B". A line whose
            // CutPrice is 0 or less never wins, because maxDiscount starts at 0.
            double maxDiscount = 0;
            String discount = "";
            for (CartItem skuItem : items) {
                holder.ll_skus.addView(getSkuView(skuItem));
                if (!TextUtils.isEmpty(skuItem.Tishi) && maxDiscount < skuItem.CutPrice) {
                    maxDiscount = skuItem.CutPrice;
                    discount = skuItem.Tishi;
                }
            }
            if (!TextUtils.isEmpty(discount)) {
                holder.tv_discount.setVisibility(View.VISIBLE);
                holder.tv_discount.setText(discount);
            } else {
                holder.tv_discount.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Ordered ids of ordinary and group-buy goods, rebuilt by initData; their order sets the
         * row order in getView.
         */
        private ArrayList<String> spuList = new ArrayList<>();
        private ArrayList<String> b2fList = new ArrayList<>();

        class B2FGoodViewHolder {
            @ViewInject(R.id.ll_goodtitle)
            private LinearLayout ll_goodtitle;
            @ViewInject(R.id.iv_good)
            private ImageView iv_good;
            @ViewInject(R.id.tv_goodname)
            private TextView tv_goodname;
            @ViewInject(R.id.ll_skus)
            private LinearLayout ll_skus;
        }

        /**
         * Same as getGoodView for a group-buy good, without the status or discount labels; the
         * title click opens the group-buy detail page using the first line's B2fNo.
         */
        private View getB2fGoodView(String spuId) {
            View view = View.inflate(ctx, R.layout.cart_b2fgood_item, null);
            B2FGoodViewHolder holder = new B2FGoodViewHolder();
            x.view().inject(holder, view);
            ArrayList<CartItem> items = getB2fGoodSku(spuId);
            holder.ll_goodtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    B2FGoodDetailActivity.toThis(ctx, items.get(0).B2fNo);
                }
            });
            holder.tv_goodname.setText(items.get(0).Name);
            ImageLoader.loadImageWithAltDefaults(ctx, holder.iv_good, items.get(0).ImgUrl);
            for (CartItem skuItem : items) {
                holder.ll_skus.addView(getB2fSkuView(skuItem));
            }
            return view;
        }

        /**
         * Collects the ordinary lines for one SpuId, leaving out package and group-buy lines that
         * share it, so each line appears under exactly one row.
         */
        private ArrayList<CartItem> getGoodSku(String spuId) {
            ArrayList<CartItem> spuList = new ArrayList<>();
            for (CartItem skuItem : skuList) {
                if (skuItem.SpuId.equals(spuId) && !skuItem.isPackGood() && !skuItem.isB2fGood()) {
                    spuList.add(skuItem);
                }
            }
            return spuList;
        }


        /**
         * Collects the group-buy lines for one SpuId in skuList order.
         */
        private ArrayList<CartItem> getB2fGoodSku(String spuId) {
            ArrayList<CartItem> spuList = new ArrayList<>();
            for (CartItem skuItem : skuList) {
                if (skuItem.SpuId.equals(spuId) && skuItem.isB2fGood()) {
                    spuList.add(skuItem);
                }
            }
            return spuList;
        }

        class SkuViewHolder {
            @ViewInject(R.id.ll_beishuinfo)
            private LinearLayout ll_beishuinfo;
            @ViewInject(R.id.tv_beishuinfo)
            private TextView tv_beishuinfo;
            @ViewInject(R.id.tv_size)
            private TextView tv_size;
            @ViewInject(R.id.tv_price)
            private TextView tv_price;
            @ViewInject(R.id.tv_gray_price)
            private TextView tv_gray_price;
            @ViewInject(R.id.tv_tocategory)
            private TextView tv_tocategory;
            @ViewInject(R.id.ll_num)
            private LinearLayout ll_num;
            @ViewInject(R.id.bt_reduce)
            private Button bt_reduce;
            @ViewInject(R.id.bt_add)
            private Button bt_add;
            @ViewInject(R.id.tv_num)
            private TextView tv_num;
            @ViewInject(R.id.ll_stock)
            private LinearLayout ll_stock;
            @ViewInject(R.id.tv_stock)
            private TextView tv_stock;
            @ViewInject(R.id.cb_sku)
            private CheckBox cb_sku;
            @ViewInject(R.id.bt_delete)
            private Button bt_delete;
        }

        /**
         * Builds the controls for one ordinary line. Every click handler captures skuItem
         * directly, and each action ends in modifySkuNum, setCheckState or deleteSku.
         */
        private View getSkuView(CartItem skuItem) {
            View view = View.inflate(ctx, R.layout.cart_sku_item, null);
            SkuViewHolder holder = new SkuViewHolder();
            x.view().inject(holder, view);
            // The multiple-purchase note appears only when BeiShu is above 1, the same case in
            // which the plus and minus buttons step by BeiShu.
            if (skuItem.BeiShu > 1) {
                holder.ll_beishuinfo.setVisibility(View.VISIBLE);
                holder.tv_beishuinfo.setText(skuItem.BeiShuInfo);
            } else {
                holder.ll_beishuinfo.setVisibility(View.GONE);
            }
            holder.tv_size.setText(skuItem.SizeName);
            // Wholesale users see the buying price labelled as such, with the retail price struck
            // through beneath it; other users see only the retail label.
            SpanUtils.with(holder.tv_price).append(App.isWholesaleUser() ? "进货价 " : "零售价 ").append(FormatUtils.formatYuan(skuItem.getPrice())).create();
            if (App.isWholesaleUser()) {
                holder.tv_gray_price.setVisibility(View.VISIBLE);
                SpanUtils.with(holder.tv_gray_price).append("零售价 ").append(FormatUtils.formatYuan(skuItem.LsPrice)).setStrikethrough().create();
            }
            // SkuStatus 1 shows the quantity controls; any other value hides them and shows a link
            // to similar goods in the line's CateId category.
            holder.tv_tocategory.setVisibility(skuItem.SkuStatus == 1 ? View.GONE : View.VISIBLE);
            holder.ll_num.setVisibility(skuItem.SkuStatus == 1 ? View.VISIBLE : View.GONE);
            holder.tv_tocategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodListActivity.toGoodList(ctx, "看相似", skuItem.CateId, null);
                }
            });
            TextView tv_num = holder.tv_num;
            Button bt_reduce = holder.bt_reduce;
            Button bt_add = holder.bt_add;
            tv_num.setText(String.valueOf(skuItem.Qty));
            holder.tv_num.setTag(skuItem);
            holder.cb_sku.setChecked(skuItem.isChecked);
            holder.cb_sku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckState(skuItem, ((CheckBox) v).isChecked());
                }
            });
            // Minus is enabled only above both 1 and buy_min, with stock on hand and buy_min not
            // above stock. For example, Qty 3 with buy_min 3 disables it, because one less would
            // fall under the minimum.
            bt_reduce.setEnabled(skuItem.Qty > 1 && skuItem.Stock > 0 && skuItem.Qty > skuItem.buy_min
                    && skuItem.buy_min <= skuItem.Stock);
            bt_add.setEnabled(skuItem.Qty < skuItem.Stock);

            // The low-stock note appears only when the cart quantity is above current stock, for
            // example Qty 8 with Stock 5 shows the remaining 5.
            if (skuItem.Qty > skuItem.Stock) {
                holder.ll_stock.setVisibility(View.VISIBLE);
                holder.tv_stock.setText("库存仅剩" + skuItem.Stock + "件");
            } else {
                holder.ll_stock.setVisibility(View.GONE);
            }

            // The line can be checked only when it is orderable (SkuStatus 1) and in stock, the
            // same rule canCheck uses for non-package lines.
            holder.cb_sku.setEnabled(skuItem.SkuStatus == 1 && skuItem.Stock > 0);
            if (skuItem.Stock == 0) {
                holder.tv_stock.setText("无货");
            }


            // Typing a quantity is offered only for BeiShu 1 lines with buy_min below Stock; the
            // dialog bounds input to buy_min..Stock.
            tv_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skuItem.BeiShu == 1 && skuItem.Stock > 0 && skuItem.buy_min < skuItem.Stock) {
                        new ChangeNumDialog(ctx, skuItem.buy_min, skuItem.Stock, new ChangeNumDialog.ChangeNumListener() {
                            @Override
                            public void onNumInsert(int num) {
                                modifySkuNum(skuItem, num);
                            }
                        }).show();
                    }
                }
            });

            // With BeiShu above 1, minus steps down by BeiShu only if the result stays positive
            // (Qty 6, BeiShu 3 → 3; Qty 3 does nothing). Otherwise an over-stock quantity drops
            // straight to Stock (Qty 8, Stock 5 → 5), else by one.
            bt_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skuItem.BeiShu > 1) {
                        if (skuItem.Qty - skuItem.BeiShu > 0) {
                            modifySkuNum(skuItem, skuItem.Qty - skuItem.BeiShu);
                        }
                    } else {
                        if (skuItem.Qty > skuItem.Stock) {
                            modifySkuNum(skuItem, skuItem.Stock);
                        } else {
                            modifySkuNum(skuItem, skuItem.Qty - 1);
                        }
                    }
                }
            });

            // With BeiShu above 1, plus steps by BeiShu only if the result fits in stock (Qty 3,
            // BeiShu 3, Stock 5 → out-of-stock toast); otherwise it adds one, and stock is
            // enforced only by the button's enabled state.
            bt_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skuItem.BeiShu > 1) {
                        if (skuItem.Qty + skuItem.BeiShu <= skuItem.Stock) {
                            modifySkuNum(skuItem, skuItem.Qty + skuItem.BeiShu);
                        } else {
                            ToastUtils.showToast("库存不足");
                        }
                    } else {
                        modifySkuNum(skuItem, skuItem.Qty + 1);
                    }
                }
            });

            // Deletes just this line, after the shared confirmation dialog.
            holder.bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSku(skuItem);
                }
            });
            return view;
        }

        class B2FSkuViewHolder {
            @ViewInject(R.id.tv_size)
            private TextView tv_size;
            @ViewInject(R.id.tv_price)
            private TextView tv_price;
            @ViewInject(R.id.tv_gray_price)
            private TextView tv_gray_price;
            @ViewInject(R.id.bt_reduce)
            private Button bt_reduce;
            @ViewInject(R.id.bt_add)
            private Button bt_add;
            @ViewInject(R.id.tv_num)
            private TextView tv_num;
            @ViewInject(R.id.ll_stock)
            private LinearLayout ll_stock;
            @ViewInject(R.id.tv_stock)
            private TextView tv_stock;
            @ViewInject(R.id.cb_sku)
            private CheckBox cb_sku;
            @ViewInject(R.id.bt_delete)
            private Button bt_delete;
            @ViewInject(R.id.ll_beishuinfo)
            private LinearLayout ll_beishuinfo;

            @ViewInject(R.id.tv_beishuinfo)
            private TextView tv_beishuinfo;

        }

        /**
         * Builds the controls for one group-buy line. It has the same quantity, check and delete
         * behaviour as getSkuView, but shows the deposit in place of the struck-through retail
         * price and always shows a remaining-stock note.
         */
        private View getB2fSkuView(CartItem skuItem) {
            View view = View.inflate(ctx, R.layout.cart_b2fsku_item, null);
            B2FSkuViewHolder holder = new B2FSkuViewHolder();
            x.view().inject(holder, view);

            holder.tv_size.setText(skuItem.SizeName);
            // The main price label reads as the group-buy price for wholesale users and as the
            // retail price otherwise.
            SpanUtils.with(holder.tv_price).append(App.isWholesaleUser() ? "聚单价 " : "零售价 ").append(FormatUtils.formatYuan(skuItem.getPrice())).create();
            holder.tv_gray_price.setVisibility(View.VISIBLE);
            SpanUtils.with(holder.tv_gray_price).append("定金 ").append(FormatUtils.formatYuan(skuItem.DepositAmount)).create();


            TextView tv_num = holder.tv_num;
            Button bt_reduce = holder.bt_reduce;
            Button bt_add = holder.bt_add;
            tv_num.setText(String.valueOf(skuItem.Qty));
            holder.tv_num.setTag(skuItem);
            holder.cb_sku.setChecked(skuItem.isChecked);
            holder.cb_sku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckState(skuItem, ((CheckBox) v).isChecked());
                }
            });
            // Unlike ordinary lines, minus here doesn't also require buy_min to be within stock.
            bt_reduce.setEnabled(skuItem.Qty > 1 && skuItem.Stock > 0 && skuItem.Qty > skuItem.buy_min);
            bt_add.setEnabled(skuItem.Qty < skuItem.Stock);

            // Colors the stock count red: it spans from index 2 to three characters before the
            // end. For example, Stock 15 gives a 7-character string, and indices 2–3 ("15") are
            // colored.
            String str = String.format("剩余%d件可聚", skuItem.Stock);
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            holder.tv_stock.setText(SpanUtils2.setForegroundColor(builder, ctx.getResources().getColor(R.color.red), 2, builder.length() - 3));
            holder.cb_sku.setEnabled(skuItem.Stock > 0);

            // The typed-quantity dialog's lower bound is buy_min when above 1, else 1, and it
            // opens only for BeiShu 1 lines with stock.
            tv_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skuItem.BeiShu == 1 && skuItem.Stock > 0) {
                        new ChangeNumDialog(ctx, skuItem.buy_min > 1 ? skuItem.buy_min : 1, skuItem.Stock, new ChangeNumDialog.ChangeNumListener() {
                            @Override
                            public void onNumInsert(int num) {
                                modifySkuNum(skuItem, num);
                            }
                        }).show();
                    }
                }
            });

            // Same stepping rules as the ordinary minus button: by BeiShu when above 1, clamped to
            // Stock when over it, else by one.
            bt_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skuItem.BeiShu > 1) {
                        if (skuItem.Qty - skuItem.BeiShu > 0) {
                            modifySkuNum(skuItem, skuItem.Qty - skuItem.BeiShu);
                        }
                    } else {
                        if (skuItem.Qty > skuItem.Stock) {
                            modifySkuNum(skuItem, skuItem.Stock);
                        } else {
                            modifySkuNum(skuItem, skuItem.Qty - 1);
                        }
                    }
                }
            });

            bt_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skuItem.BeiShu > 1) {
                        if (skuItem.Qty + skuItem.BeiShu <= skuItem.Stock) {
                            modifySkuNum(skuItem, skuItem.Qty + skuItem.BeiShu);
                        } else {
                            ToastUtils.showToast("库存不足");
                        }
                    } else {
                        modifySkuNum(skuItem, skuItem.Qty + 1);
                    }
                }
            });

            holder.bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSku(skuItem);
                }
            });
            return view;
        }

        /**
         * Sends the new quantity for one cart line (package id 0). Only after a correct response
         * does it update Qty locally, redraw, recompute totals and refresh the app-wide cart
         * count; a failed request leaves the line unchanged.
         */
        public void modifySkuNum(CartItem skuItem, final int num) {
            showWait();
            ModifyCartParams params = new ModifyCartParams(skuItem.SysId, num, 0);
            x.http().post(params, new EmptyCallback(true) {
                @Override
                public void onSuccess(String result) {
                    CommonResp commonResp = JsonUtils.fromJson(result, CommonResp.class);
                    if (commonResp.isCorrect()) {
                        // oldNum is read before Qty is overwritten, so that the increase can be
                        // reported below. For example, 2 → 5 reports 3 added, while any decrease
                        // reports nothing.
                        int oldNum = skuItem.Qty;
                        skuItem.Qty = num;
                        notifyDataSetChanged();
                        freshAllMoney();
                        App.refreshCartNum();
                        // The analytics call needs SpuId to parse as an int, and it tags the line
                        // as a package or normal sale.
                        if (num > oldNum) {
                            int saleType = skuItem.isPackGood() ? BiClient.TYPE_SALE_PACK : BiClient.TYPE_SALE_NORMAL;
                            BiClient.skuAdd(saleType, BiClient.TYPE_ADD_SHOPCAR, Integer.parseInt(skuItem.SpuId), skuItem.SkuId, skuItem.SizeName, skuItem.getPrice(), num - oldNum);
                        }
                    }
                }

                @Override
                public void onFinished() {
                    hideWait();
                }
            });
        }


        class PackViewHolder {
            @ViewInject(R.id.tv_packagename)
            private TextView tv_packagename;
            @ViewInject(R.id.tv_packagediscount)
            private TextView tv_packagediscount;
            @ViewInject(R.id.tv_packagemoney)
            private TextView tv_packagemoney;
            @ViewInject(R.id.ll_packgood)
            private LinearLayout ll_packgood;
            @ViewInject(R.id.bt_reduce)
            private Button bt_reduce;
            @ViewInject(R.id.bt_add)
            private Button bt_add;
            @ViewInject(R.id.tv_num)
            private TextView tv_num;
            @ViewInject(R.id.cb_pack)
            private CheckBox cb_pack;
            @ViewInject(R.id.tv_packstock)
            private TextView tv_packstock;
            @ViewInject(R.id.bt_delete)
            private Button bt_delete;
        }

        /**
         * Builds one package row from all lines with this PackageId. Quantity is counted in sets,
         * stock comes from packStock, and deleting removes every line of the package together.
         */
        private View getPackView(int packId) {
            View view = View.inflate(ctx, R.layout.cart_pack_item, null);
            PackViewHolder holder = new PackViewHolder();
            x.view().inject(holder, view);
            ArrayList<CartItem> items = getPackSku(packId);
            // Unboxes the cached set count that initData stored for this package; getView only
            // passes ids taken from packList, which always have an entry.
            final int stock = packStock.get(packId);
            holder.tv_packagename.setText(items.get(0).PackageName);
            // The saving shown is the per-set discount times the number of sets, for example 5.00
            // × 3 sets = 15.00. An unavailable package shows a disabled label.
            if (items.get(0).isPackOk()) {
                holder.tv_packagediscount.setEnabled(true);
                holder.tv_packagediscount.setText("立省：" + FormatUtils.formatYuan(items.get(0).PackageDiscount * items.get(0).PackageQuantity));
            } else {
                holder.tv_packagediscount.setEnabled(false);
                holder.tv_packagediscount.setText("套餐下架");
            }

            holder.tv_packagemoney.setText(FormatUtils.formatYuan(items.get(0).PackagePrice));
            holder.tv_num.setText("" + items.get(0).PackageQuantity);
            if (stock > 0) {
                holder.tv_packstock.setText("仅剩" + stock + "套");
            } else {
                holder.tv_packstock.setText("暂时无货");
            }
            for (CartItem skuItem : items) {
                holder.ll_packgood.addView(getPackSkuView(skuItem));
            }


            holder.bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSkus(getSkuId(items));
                }
            });
            holder.cb_pack.setChecked(items.get(0).isChecked);
            holder.cb_pack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckState(items, ((CheckBox) v).isChecked());
                }
            });
            holder.cb_pack.setEnabled(items.get(0).isPackOk() && stock > 0);
            // Minus needs more than one set; plus needs fewer sets than the available stock.
            holder.bt_reduce.setEnabled(items.get(0).PackageQuantity > 1);
            holder.bt_add.setEnabled(items.get(0).PackageQuantity < stock);
            holder.bt_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Package plus has no separate stock check beyond stock > 0; the add button's
                    // enabled state is what keeps it below stock.
                    if (stock > 0) {
                        modifyPackNum(items, items.get(0).PackageQuantity + 1);
                    }
                }
            });
            holder.bt_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stock > 0) {
                        // An over-stock set count drops straight to the available sets (5 sets
                        // with stock 3 → 3); otherwise it drops by one.
                        if (items.get(0).PackageQuantity > stock) {
                            modifyPackNum(items, stock);
                        } else {
                            modifyPackNum(items, items.get(0).PackageQuantity - 1);
                        }
                    }
                }
            });

            // Typed set counts are bounded to 1..stock and offered only when some sets are
            // available.
            holder.tv_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stock > 0) {
                        new ChangeNumDialog(ctx, 1, stock, new ChangeNumDialog.ChangeNumListener() {
                            @Override
                            public void onNumInsert(int num) {
                                modifyPackNum(items, num);
                            }
                        }).show();
                    }
                }
            });
            return view;
        }

        class PackSkuViewHolder {
            @ViewInject(R.id.iv_packsku)
            private ImageView iv_packsku;
            @ViewInject(R.id.tv_packskuname)
            private TextView tv_packskuname;
            @ViewInject(R.id.tv_packskusize)
            private TextView tv_packskusize;
            @ViewInject(R.id.tv_packskunum)
            private TextView tv_packskunum;
            @ViewInject(R.id.tv_packskuprice)
            private TextView tv_packskuprice;
            @ViewInject(R.id.tv_zero)
            private TextView tv_zero;
        }

        /**
         * Builds one line inside a package row: the out-of-stock marker shows when this line has
         * no stock, the count shows units per set, and a click opens the good's detail page.
         */
        private View getPackSkuView(CartItem skuItem) {
            View view = View.inflate(ctx, R.layout.cart_packsku_item, null);
            PackSkuViewHolder holder = new PackSkuViewHolder();
            x.view().inject(holder, view);
            ImageLoader.loadImageWithAltDefaults(ctx, holder.iv_packsku, skuItem.ImgUrl);
            holder.tv_zero.setVisibility(skuItem.Stock > 0 ? View.INVISIBLE : View.VISIBLE);
            holder.tv_packskuname.setText(skuItem.Name);
            holder.tv_packskusize.setText(skuItem.SizeName);
            holder.tv_packskunum.setText("X" + skuItem.PackageSkuQuantity);
            // Strikes through from index 3, which skips the three-character label and starts at
            // the currency sign and amount.
            SpannableStringBuilder builder = new SpannableStringBuilder("原价：¥" + FormatUtils.formatDecimal(skuItem.PackageSkuOriginalPrice));
            SpanUtils2.setStrikethrough(builder, 3, builder.length());
            holder.tv_packskuprice.setText(builder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(ctx, skuItem.SpuId);
                }
            });
            return view;
        }

        /**
         * Maps cart lines to their SysId values, the ids the delete request uses.
         */
        private ArrayList<Integer> getSkuId(ArrayList<CartItem> items) {
            ArrayList<Integer> data = new ArrayList<>();
            for (CartItem item : items) {
                data.add(item.SysId);
            }
            return data;
        }

        /**
         * PackageId → number of complete sets in stock; filled by initData and read by getPackView
         * and canCheck.
         */
        private HashMap<Integer, Integer> packStock = new HashMap<>();

        /**
         * A package's set stock is the smallest whole number of sets its lines can supply. For
         * example, a line with Stock 10 needing 2 per set gives 5, and one with Stock 7 needing 3
         * gives 2, so the package has 2. An empty or null list gives 0.
         */
        private int getPackStock(ArrayList<CartItem> items) {
            int min = 0;
            try {
                if (items != null && items.size() > 0) {
                    min = items.get(0).Stock / items.get(0).PackageSkuQuantity;
                    for (CartItem item : items) {
                        int num = item.Stock / item.PackageSkuQuantity;
                        if (num < min) {
                            min = num;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                min = 0;
            }
            return min;
        }

        /**
         * Ordered package ids, each once; they set the order of package rows.
         */
        private ArrayList<Integer> packList = new ArrayList<>();

        /**
         * Collects every line whose PackageId matches, in skuList order; the first element
         * supplies the package-wide fields.
         */
        private ArrayList<CartItem> getPackSku(int packId) {
            ArrayList<CartItem> list = new ArrayList<>();
            for (CartItem skuItem : skuList) {
                if (skuItem.PackageId == packId) {
                    list.add(skuItem);
                }
            }
            return list;
        }

        /**
         * With group-buy goods present, select-all checks only checkable group-buy lines, keeping
         * the two kinds from being mixed. Otherwise it checks every checkable line. Unchecking
         * clears everything in both cases.
         */
        public void setAllCheck(boolean isChecked) {
            if (b2fList.size() > 0) {
                for (CartItem item : skuList) {
                    item.isChecked = isChecked && canCheck(item) && item.isB2fGood();
                }
            } else {
                for (CartItem item : skuList) {
                    item.isChecked = isChecked && canCheck(item);
                }
            }
            freshAllMoney();
            cb_all.setChecked(isChecked);
            notifyDataSetChanged();
        }

        /**
         * Checking one line clears every line of the other kind when group-buy goods exist. For
         * example, checking a group-buy line unchecks all ordinary and package lines, and vice
         * versa. cb_all is then recomputed from the resulting state.
         */
        public void setCheckState(CartItem item, boolean isChecked) {
            item.isChecked = isChecked;
            if (b2fList.size() > 0) {
                if (item.isB2fGood()) {
                    for (CartItem item1 : skuList) {
                        item1.isChecked = item1.isB2fGood() && item1.isChecked;
                    }
                } else {
                    for (CartItem item1 : skuList) {
                        item1.isChecked = !item1.isB2fGood() && item1.isChecked;
                    }
                }
            }
            freshAllMoney();
            notifyDataSetChanged();
            cb_all.setChecked(isAllChecked());
        }

        /**
         * Returns the checked lines in skuList order, or an empty list before any data has loaded.
         */
        public ArrayList<CartItem> getCheckedData() {
            ArrayList<CartItem> checkedList = new ArrayList<>();
            if (skuList != null) {
                for (CartItem item : skuList) {
                    if (item.isChecked) {
                        checkedList.add(item);
                    }
                }
            }
            return checkedList;
        }

        /**
         * Counts only lines that could be checked: with group-buy goods present, only checkable
         * group-buy lines matter, so unchecked ordinary lines don't clear the select-all box.
         */
        public boolean isAllChecked() {
            if (b2fList.size() > 0) {
                for (CartItem item : skuList) {
                    if (!item.isChecked && canCheck(item) && item.isB2fGood()) {
                        return false;
                    }
                }
                return true;
            } else {
                for (CartItem item : skuList) {
                    if (!item.isChecked && canCheck(item)) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * A package line is checkable when its package is available and has at least one complete
         * set in stock. Any other line needs stock and SkuStatus 1.
         */
        public boolean canCheck(CartItem skuItem) {
            if (skuItem.isPackGood()) {
                if (skuItem.isPackOk() && packStock.get(skuItem.PackageId) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (skuItem.Stock > 0 && skuItem.SkuStatus == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Sums price × quantity over checked lines, using getPrice, the same price the SKU views
         * display.
         */
        public double getAllMoney() {
            double price = 0;
            for (CartItem item : skuList) {
                if (item.isChecked) {
                    price += item.getPrice() * item.Qty;
                }
            }
            return price;
        }

        /**
         * Redraws the footer totals and the submit button from current check state, and updates
         * the coupon banner text if the banner has been built. It must run after every change to
         * check state or quantities.
         */
        public void freshAllMoney() {
            double allMoney = getAllMoney();
            double allUMoney = getAllLsMoney();
            double allDepositAmount = getAllDepositMoney();
            SpanUtils spanUtils = new SpanUtils().with(tvCarPrice).append(App.isWholesaleUser() ? "进货总价 " : "零售总价 ").setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.txt)).append(FormatUtils.formatYuan(allMoney));

            // A deposit line appears only when the deposit total is above half a cent; otherwise
            // wholesale users get the struck-through retail total instead. Only one of the two is
            // ever shown.
            if (allDepositAmount > 0.005) {
                spanUtils.append("\n定金总价 ").setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.b2f_gray_text)).setFontSize(12, true).append(FormatUtils.formatYuan(allDepositAmount)).setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.b2f_gray_text)).setFontSize(12, true);
            } else if (App.isWholesaleUser()) {
                spanUtils.append("\n零售总价 ").setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.b2f_gray_text)).setFontSize(12, true).append(FormatUtils.formatYuan(allUMoney)).setStrikethrough().setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.b2f_gray_text)).setFontSize(12, true);
            }
            spanUtils.create();
            // Submit needs a positive checked total and ordering rights, so checking only
            // zero-priced lines still leaves it disabled.
            btnSubmit.setEnabled(allMoney > 0 && allowOrder);
            // The tier checks rely on stepCoupons being ordered by ascending if_amount. With tiers
            // 100→10 and 200→30: a total of 50 shows 50.00 more for 10 off; 250 shows the top
            // tier's 30; 150 matches the middle case and shows 10 now plus 50.00 more for 30.
            if (stepCoupons != null && stepCoupons.size() > 0) {
                if (tv_money_coupons != null) {
                    String text = "再买%.2f元，可减%.0f元。";
                    if (allMoney < stepCoupons.get(0).if_amount) {
                        text = String.format(text, stepCoupons.get(0).if_amount - allMoney, stepCoupons.get(0).total_discount_amount);
                    } else if (allMoney >= stepCoupons.get(stepCoupons.size() - 1).if_amount) {
                        text = String.format("已满%.2f元，可减%.0f元。", allMoney, stepCoupons.get(stepCoupons.size() - 1).total_discount_amount);
                    } else {
                        // If no adjacent pair brackets the total, the unformatted pattern stays as
                        // the text.
                        text = "已满%.2f元，可减%.0f元，再买%.2f元，可减%.0f元。";
                        for (int i = 0; i < stepCoupons.size() - 1; i++) {
                            if (allMoney >= stepCoupons.get(i).if_amount && allMoney < stepCoupons.get(i + 1).if_amount) {
                                text = String.format(text, allMoney, stepCoupons.get(i).total_discount_amount, stepCoupons.get(i + 1).if_amount - allMoney, stepCoupons.get(i + 1).total_discount_amount);
                                break;
                            }
                        }
                    }
                    tv_money_coupons.setText(text);
                }
            }
        }

        /**
         * Retail-price total of checked lines, shown struck through to wholesale users.
         */
        public double getAllLsMoney() {
            double price = 0;
            for (CartItem item : skuList) {
                if (item.isChecked) {
                    price += item.LsPrice * item.Qty;
                }
            }
            return price;
        }


        /**
         * Deposit total of checked lines; it decides whether the footer shows the deposit line.
         */
        public double getAllDepositMoney() {
            double price = 0;
            for (CartItem item : skuList) {
                if (item.isChecked) {
                    price += item.DepositAmount * item.Qty;
                }
            }
            return price;
        }

        /**
         * Changes a package's set count on the server by PackageId, with line id 0. After a
         * correct response, every line of the package gets the new set count, and its unit
         * quantity is set to units per set × sets.
         */
        public void modifyPackNum(ArrayList<CartItem> items, final int num) {
            showWait();
            ModifyCartParams params = new ModifyCartParams(0, num, items.get(0).PackageId);
            x.http().post(params, new EmptyCallback(true) {
                @Override
                public void onSuccess(String result) {
                    CommonResp commonResp = JsonUtils.fromJson(result, CommonResp.class);
                    if (commonResp.isCorrect()) {
                        for (CartItem item : items) {
                            item.PackageQuantity = num;
                            // For example, 2 units per set at 3 sets gives Qty 6, which keeps the
                            // price totals in units.
                            item.Qty = item.PackageSkuQuantity * num;
                        }
                        notifyDataSetChanged();
                        freshAllMoney();
                        App.refreshCartNum();
                    }
                }

                @Override
                public void onFinished() {
                    hideWait();
                }
            });
        }

        /**
         * Checks or unchecks every line of a package together. Because packages are not group-buy
         * goods, when group-buy goods exist every group-buy line is then unchecked.
         */
        public void setCheckState(ArrayList<CartItem> items, boolean isChoosed) {
            for (CartItem item : items) {
                item.isChecked = isChoosed;
            }
            if (b2fList.size() > 0) {
                for (CartItem item1 : skuList) {
                    item1.isChecked = !item1.isB2fGood() && item1.isChecked;
                }
            }
            freshAllMoney();
            notifyDataSetChanged();
            cb_all.setChecked(isAllChecked());
        }

        /**
         * One builder is shared by every delete, so each call to deleteSkus replaces the confirm
         * action set by the one before it.
         */
        private CustomDialog.Builder builder = new CustomDialog.Builder(ctx);

        /**
         * Deletes all checked lines after confirmation, or only shows a toast when none are
         * checked.
         */
        public void deleteCheckedSkus() {
            ArrayList<Integer> mSkuIds = getSkuId(getCheckedData());
            if (mSkuIds.size() > 0) {
                deleteSkus(mSkuIds);
            } else {
                ToastUtils.showToast("您还没有选择商品");
            }
        }

        /**
         * Wraps one line's SysId so single deletes use the same confirmation and request path as
         * bulk deletes.
         */
        public void deleteSku(CartItem skuItem) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(skuItem.SysId);
            deleteSkus(ids);

        }

        /**
         * Nothing is sent until the user confirms. A correct response reloads the whole cart from
         * the server rather than removing rows locally, and refreshes the cart count.
         */
        public void deleteSkus(final ArrayList<Integer> skus) {
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (skus != null && skus.size() > 0) {
                        DeleteCartParams params = new DeleteCartParams(skus);
                        x.http().post(params, new EmptyCallback(true) {
                            @Override
                            public void onSuccess(String result) {
                                CommonResp deleteCartResp = JsonUtils.fromJson(result, CommonResp.class);
                                if (deleteCartResp.isCorrect()) {
                                    loadData();
                                    App.refreshCartNum();
                                }
                            }
                        });
                    }
                }
            });
            builder.create().show();
        }


        /**
         * Inflates the coupon banner and keeps its text view in tv_money_coupons, so that later
         * freshAllMoney calls update this instance. The button opens the coupon dialog when
         * coupons can be claimed, and otherwise goes to the main screen's tab 2.
         */
        public LinearLayout getCouponsView() {
            LinearLayout layout = (LinearLayout) View.inflate(ctx, R.layout.car_coupons_item, null);
            tv_money_coupons = layout.findViewById(R.id.tv_money_coupons);
            tv_getcoupons = layout.findViewById(R.id.tv_getcoupons);
            tv_getcoupons.setText(hasCoupons ? "立即领取" : "我要凑单");
            tv_getcoupons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasCoupons) {
                        GetTicketDialog dialog = new GetTicketDialog();
                        dialog.setCtx(getActivity());
                        dialog.show(getFragmentManager());
                    } else {
                        MainActivity.toThis(ctx, 2);
                    }
                }
            });
            // Computes the banner text from the tiers as freshAllMoney does, with the same
            // ascending-tier assumption, but with differently worded patterns; after the next
            // freshAllMoney call, that method's wording replaces this one.
            double allMoney = getAllMoney();
            if (stepCoupons != null && stepCoupons.size() > 0) {
                if (tv_money_coupons != null) {
                    String text = "再买¥%.2f元，可优惠¥%.0f元。";
                    if (allMoney < stepCoupons.get(0).if_amount) {
                        text = String.format(text, stepCoupons.get(0).if_amount - allMoney, stepCoupons.get(0).total_discount_amount);
                    } else if (allMoney >= stepCoupons.get(stepCoupons.size() - 1).if_amount) {
                        text = "已满¥%.2f元，可优惠¥%.0f元。";
                        text = String.format(text, allMoney, stepCoupons.get(stepCoupons.size() - 1).total_discount_amount);
                    } else {
                        text = "已满¥%.2f元，可优惠¥%.0f元，再买¥%.2f元，可优惠¥%.0f元。";
                        for (int i = 0; i < stepCoupons.size() - 1; i++) {
                            if (allMoney >= stepCoupons.get(i).if_amount && allMoney < stepCoupons.get(i + 1).if_amount) {
                                text = String.format(text, allMoney, stepCoupons.get(i).total_discount_amount, stepCoupons.get(i + 1).if_amount - allMoney, stepCoupons.get(i + 1).total_discount_amount);
                                break;
                            }
                        }
                    }
                    tv_money_coupons.setText(text);
                }
            }
            return layout;
        }

    }

    /**
     * Validates the checked lines in order — stop-order message, ordering rights, per-line stock
     * and package state, then group-buy count — and passes them to next, directly or after the
     * threshold confirmation.
     */
    @Event(R.id.btn_submit)
    private void submit(View v) {
        // A stop with no message is ignored here and doesn't block submission.
        if (IsStopOrder && !TextUtils.isEmpty(IsStopOrderMsg)){
            ToastUtils.showToast(IsStopOrderMsg);
            return;
        }
        // Users on the no-order list only get a toast; the button is normally disabled for them
        // already.
        if (allowOrder) {
            ArrayList<CartItem> checked = adapter.getCheckedData();
            int qty = 0;
            double price = 0;
            ArrayList<CartItem> b2fItems = new ArrayList<>();
            for (CartItem item : checked) {
                qty += item.Qty;
                price += item.getPrice() * item.Qty;
                // The first line whose quantity is above stock, or whose package is unavailable,
                // ends the submission with a toast naming it, so later lines are not checked.
                if (item.Qty > item.Stock) {
                    ToastUtils.showToast(item.Name + "缺货");
                    return;
                }
                if (item.isPackGood()) {
                    if (!item.isPackOk()) {
                        ToastUtils.showToast(item.PackageName + "下架，请删除该套装");
                        return;
                    }
                }
                if(item.isB2fGood()){
                    b2fItems.add(item);
                }
            }
            // This counts checked group-buy lines, not distinct goods. With B2fNum 1, two checked
            // sizes of the same group-buy good are refused.
            if(b2fItems.size() > B2fNum){
                ToastUtils.showToast("聚单商品一次只能提交一款商品");
                return;
            }
            // Falling under either threshold asks the user to confirm ConTips before continuing.
            // For example, FreeConQty 10 with 6 units checked asks, even if the money threshold is
            // met.
            if (qty < FreeConQty || price < FreeConMoney) {
                TipsDialog.Builder builder = new TipsDialog.Builder(ctx);
                builder.setTitle("温馨提示").setMessage(ConTips)
                        .setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                next(checked);
                            }
                        })
                        .setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                next(checked);
            }

        } else {
            ToastUtils.showToast("当前用户为观光用户不能下单");
        }
    }

    /**
     * Opens address selection with the checked lines in the "goods" extra, which requires CartItem
     * to be serializable for the intent.
     */
    private void next(ArrayList<CartItem> checked) {
        Intent intent = new Intent(ctx, SelectAddressActivity.class);
        intent.putExtra("goods", checked);
        startActivity(intent);
    }

    /**
     * Goes to the main screen's tab 0.
     */
    @Event(R.id.tv_home)
    private void toHome(View v) {
        MainActivity.toThis(ctx, 0);
    }

    /**
     * Entry point for the host to delete checked lines; it does nothing until initView has created
     * the adapter.
     */
    public void cartDelete() {
        if (adapter != null) {
            adapter.deleteCheckedSkus();
        }
    }
}
