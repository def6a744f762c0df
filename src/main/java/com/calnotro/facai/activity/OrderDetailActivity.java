/*
 * Shows one order's detail screen. It fetches the order by the id passed in the launching intent,
 * then fills in the header, receiver and price breakdown, and builds product cards into
 * ll_caritem. The state of the pay button and the tip text comes from the cancel flag, the pay
 * status, the order type and the loan flags of the response. The static builders group SKU rows
 * into package cards and product cards. loadData stores the response's return-prompt values in
 * static fields, which the add-return click handlers read later, and its Sku list is what the
 * rebuy action adds back to the cart.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.OrderDetailResp;
import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.CancelOrderParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetOrderDetailParams;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import event.RefreshEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.ll_caritem)
    private LinearLayout ll_caritem;
    @ViewInject(R.id.tv_order_id)
    private TextView tv_order_id;
    @ViewInject(R.id.tv_b2flabel)
    private TextView tv_b2flabel;
    @ViewInject(R.id.tv_order_time)
    private TextView tv_order_time;
    @ViewInject(R.id.tv_rname)
    private TextView tv_rname;
    @ViewInject(R.id.tv_rpcd)
    private TextView tv_rpcd;
    @ViewInject(R.id.tv_raddress)
    private TextView tv_raddress;
    @ViewInject(R.id.tv_cartprice)
    private TextView tv_cartprice;
    @ViewInject(R.id.ll_packfee)
    private LinearLayout ll_packfee;
    @ViewInject(R.id.tv_packfee)
    private TextView tv_packfee;
    @ViewInject(R.id.tv_yunfei)
    private TextView tv_yunfei;
    @ViewInject(R.id.tv_ticket)
    private TextView tv_ticket;
    @ViewInject(R.id.tv_point)
    private TextView tv_point;
    @ViewInject(R.id.tv_payed)
    private TextView tv_payed;
    @ViewInject(R.id.bt_topay)
    private Button bt_topay;
    @ViewInject(R.id.ll_debt)
    private LinearLayout ll_debt;
    @ViewInject(R.id.tv_debt)
    private TextView tv_debt;
    @ViewInject(R.id.tv_needpay)
    private TextView tv_needpay;
    @ViewInject(R.id.tv_feetip)
    private TextView tv_feetip;

    @ViewInject(R.id.iv_toreturnedit)
    private ImageView iv_toreturnedit;
    /**
     * SKU list from the last successful detail response; it is null until loadData succeeds, which
     * torebuy checks before doing anything.
     */
    private ArrayList<OrderSkuItem> orderSkus;

    /**
     * Read from the "orderId" intent extra in onCreate and passed to every request and navigation
     * target; it can be null if the launcher did not supply it.
     */
    private String orderId;

    /**
     * From the "canPay" intent extra, defaulting to true; the cancel header action is offered only
     * when this and the response's canPay() both hold.
     */
    private boolean canPay;

    /**
     * These three statics are shared by every instance of this screen, and each successful
     * loadData overwrites them. Add-return clicks read them when the click happens, so they
     * forward the values from the most recently loaded order.
     */
    private static ArrayList<String> returnPrompt;
    private static int returnPromptStrat;
    private static int returnPromptEnd;

    /**
     * Filled by xUtils injection from an inflated item_ordergood view; holds the product image,
     * name and the container for its SKU rows.
     */
    public static class GoodViewHolder {
        @ViewInject(R.id.iv_good)
        private ImageView iv_good;
        @ViewInject(R.id.tv_goodname)
        private TextView tv_goodname;
        @ViewInject(R.id.ll_skus)
        private LinearLayout ll_skus;
    }

    /**
     * Injected from item_ordersku; one row per SKU showing size, quantity, price, discount,
     * returned count and the add-return entry.
     */
    public static class GoodSkuViewHolder {
        @ViewInject(R.id.tv_num)
        private TextView tv_num;
        @ViewInject(R.id.tv_price)
        private TextView tv_price;
        @ViewInject(R.id.tv_discount)
        private TextView tv_discount;
        @ViewInject(R.id.tv_size)
        private TextView tv_size;
        @ViewInject(R.id.tv_addreturn)
        private TextView tv_addreturn;
        @ViewInject(R.id.div_line)
        private View div_line;
        @ViewInject(R.id.tv_return)
        private TextView tv_return;
    }

    /**
     * Injected from item_orderpackage; holds the package header, its savings and total, and the
     * list of contained items.
     */
    public static class PackViewHolder {
        @ViewInject(R.id.tv_packagename)
        private TextView tv_packagename;
        @ViewInject(R.id.tv_packagediscount)
        private TextView tv_packagediscount;
        @ViewInject(R.id.tv_packagemoney)
        private TextView tv_packagemoney;
        @ViewInject(R.id.ll_packlist)
        private LinearLayout ll_packlist;
    }

    /**
     * Injected from item_orderpackageitem; one row per item inside a package card.
     */
    public static class PackSkuViewHolder {
        @ViewInject(R.id.iv_good)
        private ImageView iv_good;
        @ViewInject(R.id.tv_goodname)
        private TextView tv_goodname;
        @ViewInject(R.id.tv_num)
        private TextView tv_num;
        @ViewInject(R.id.tv_price)
        private TextView tv_price;
        @ViewInject(R.id.tv_size)
        private TextView tv_size;
        @ViewInject(R.id.tv_addreturn)
        private TextView tv_addreturn;
    }

    /**
     * Requires a non-empty skus list, because the image, name and click target all come from
     * element 0. Each SKU becomes a row from getGoodSkuView, and the divider flag is i > 0, so the
     * first row has no separator line above it.
     */
    public static View getGoodView(final Context ctx, final ArrayList<OrderSkuItem> skus, String orderId, boolean canReturn) {
        View view = View.inflate(ctx, R.layout.item_ordergood, null);
        GoodViewHolder holder = new GoodViewHolder();
        x.view().inject(holder, view);
        ImageLoader.loadImageWithDefaults(ctx, holder.iv_good, skus.get(0).ImgUrl);
        holder.tv_goodname.setText(skus.get(0).Name);
        for (int i = 0; i < skus.size(); i++) {
            holder.ll_skus.addView(getGoodSkuView(ctx, skus.get(i), orderId, canReturn, i > 0));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a first item with Type 5 and B2fNo 12 opens the B2F detail for 12.
                // Type 5 with B2fNo 0, or any other type, falls back to the regular detail by
                // SpuId.
                if (skus.get(0).Type == 5 && skus.get(0).B2fNo > 0) {
                    B2FGoodDetailActivity.toThis(ctx, skus.get(0).B2fNo);
                } else {
                    GoodDetailActivity.toGoodDetail(ctx, skus.get(0).SpuId);
                }
            }
        });
        return view;
    }

    /**
     * The price label reads "进货价" for wholesale users and "零售价" otherwise. The add-return entry is
     * made visible and clickable only when the order allows returns, the item's tuihuo is 1 and
     * orderId is non-empty; otherwise its visibility is left as the layout defines it.
     */
    public static View getGoodSkuView(final Context ctx, final OrderSkuItem item, final String orderId, boolean canReturn, boolean diver) {
        View view = View.inflate(ctx, R.layout.item_ordersku, null);
        GoodSkuViewHolder holder = new GoodSkuViewHolder();
        x.view().inject(holder, view);
        holder.tv_size.setText(item.SizeName);
        holder.tv_num.setText("x" + item.Qty);
        SpanUtils priceSpan = SpanUtils.with(holder.tv_price);
        // In SpanUtils each style call applies to the segment appended just before it, so only the
        // label is grey and the amount keeps the view's default color.
        priceSpan.append(App.isWholesaleUser() ? "进货价 " : "零售价 ").setForegroundColor(ColorUtils.getColor(R.color.grayc_c))
                .append(FormatUtils.formatYuan(item.Price)).create();

        // Clearing the text explicitly keeps rows with no returned quantity blank instead of
        // showing the layout's placeholder.
        if (item.tuihuoQuantity > 0) {
            holder.tv_return.setText("已退数：" + item.tuihuoQuantity);
        } else {
            holder.tv_return.setText("");
        }

        SpanUtils discountSpan = SpanUtils.with(holder.tv_discount);
        // Each part of the discount line is appended only when its amount is positive; if neither
        // applies, create() sets an empty text.
        if (item.pro_apportion_amount > 0) {
            discountSpan.append("平摊优惠：" + FormatUtils.formatYuan(item.pro_apportion_amount));
        }
        if (App.isWholesaleUser() && item.LsPrice > 0) {
            // The strikethrough covers only the formatted retail amount, not the " 零售价 " label
            // before it.
            discountSpan.append(" 零售价 ").append(FormatUtils.formatYuan(item.LsPrice)).setStrikethrough();
        }
        discountSpan.create();

        holder.div_line.setVisibility(diver ? View.VISIBLE : View.GONE);
        if (canReturn && item.tuihuo == 1 && !TextUtils.isEmpty(orderId)) {
            holder.tv_addreturn.setVisibility(View.VISIBLE);
            holder.tv_addreturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prompt range and list are the static values at the moment of the click,
                    // not at the moment the row was built.
                    Add2ReturnActivity.toThis(ctx, orderId, item, returnPromptStrat, returnPromptEnd, returnPrompt);
                }
            });
        }
        return view;
    }

    /**
     * The package name, savings and total are taken from the first item, so skus must be non-empty
     * and all items share one package. Every item becomes a row from getPackSkuView.
     */
    public static View getPackView(Context ctx, ArrayList<OrderSkuItem> skus, String orderId, boolean canRetun) {
        View view = View.inflate(ctx, R.layout.item_orderpackage, null);
        PackViewHolder holder = new PackViewHolder();
        x.view().inject(holder, view);
        holder.tv_packagename.setText(skus.get(0).PackageName);
        holder.tv_packagediscount.setText("立省：¥" + FormatUtils.formatDecimal(skus.get(0).PackageTotalDiscount));
        SpannableStringBuilder builder = new SpannableStringBuilder("套餐总金额：¥" + FormatUtils.formatDecimal(skus.get(0).PackageTotalPrice) + "元");
        // The prefix "套餐总金额：¥" is seven characters, so index 6 is the "¥". With a total of 99.00
        // the text is "套餐总金额：¥99.00元", and the range 6 to length − 1 colors "¥99.00" while leaving
        // the trailing "元" uncolored.
        SpanUtils2.setForegroundColor(builder, ctx.getResources().getColor(R.color.blue5a), 6, builder.length() - 1);
        holder.tv_packagemoney.setText(builder);
        for (OrderSkuItem item : skus) {
            holder.ll_packlist.addView(getPackSkuView(ctx, item, orderId, canRetun));
        }
        return view;
    }

    /**
     * Price uses formatDecimal with a literal "¥" prefix rather than formatYuan. Tapping the row
     * opens the regular detail page for the item's SpuId.
     */
    public static View getPackSkuView(final Context ctx, final OrderSkuItem item, final String orderId, boolean canReturn) {
        View view = View.inflate(ctx, R.layout.item_orderpackageitem, null);
        PackSkuViewHolder holder = new PackSkuViewHolder();
        x.view().inject(holder, view);
        ImageLoader.loadImageWithDefaults(ctx, holder.iv_good, item.ImgUrl);
        holder.tv_goodname.setText(item.Name);
        holder.tv_size.setText(item.SizeName);
        holder.tv_num.setText("x" + item.Qty);
        holder.tv_price.setText("¥" + FormatUtils.formatDecimal(item.Price));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.toGoodDetail(ctx, item.SpuId);
            }
        });
        return view;
    }

    /**
     * Collects the distinct package ids (Type 3 items) and the distinct spu ids (all other items)
     * in first-seen order, then adds every package card before any product card. For example,
     * items [A spu1, B pkg7 Type 3, C spu1, D pkg7 Type 3] produce one package card with B and D,
     * followed by one product card with A and C.
     */
    public static void initGoodView(Context ctx, ArrayList<OrderSkuItem> skus, LinearLayout parent, String orderId, boolean canReturn) {
        ArrayList<String> spuIds = new ArrayList<>();
        ArrayList<Integer> packageIds = new ArrayList<>();
        for (OrderSkuItem item : skus) {
            if (item.Type == 3) {
                // ArrayList.contains makes the dedup linear per item, which is fine for
                // order-sized lists; boxed ids compare by equals, not identity.
                if (!packageIds.contains(item.PackageId)) {
                    packageIds.add(item.PackageId);
                }
            } else {
                if (!spuIds.contains(item.SpuId)) {
                    spuIds.add(item.SpuId);
                }
            }
        }
        for (Integer packageId : packageIds) {
            // Package cards are always built with canReturn false, whatever the order allows.
            parent.addView(getPackView(ctx, getPackSkus(packageId, skus), orderId, false));
        }
        for (String spuId : spuIds) {
            parent.addView(getGoodView(ctx, getSkus(spuId, skus), orderId, canReturn));
        }
    }

    /**
     * Type 3 items are excluded, so a package item that shares a spu id with a loose item never
     * appears on the loose item's card.
     */
    private static ArrayList<OrderSkuItem> getSkus(String spuId, ArrayList<OrderSkuItem> skus) {
        ArrayList<OrderSkuItem> list = new ArrayList<>();
        for (OrderSkuItem item : skus) {
            if (spuId.equals(item.SpuId) && item.Type != 3) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns only the Type 3 items with this PackageId, in their original order; getPackView and
     * torebuy rely on element 0 existing.
     */
    private static ArrayList<OrderSkuItem> getPackSkus(int packageId, ArrayList<OrderSkuItem> skus) {
        ArrayList<OrderSkuItem> list = new ArrayList<>();
        for (OrderSkuItem item : skus) {
            if (item.PackageId == packageId && item.Type == 3) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns without showing anything when checkNet fails. Otherwise the wait indicator stays up
     * until onFinished, which also shows the one-time guide whether the request succeeded or
     * failed.
     */
    private void loadData() {
        if (!checkNet()) {
            return;
        }
        showWait();
        GetOrderDetailParams params = new GetOrderDetailParams(orderId);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                OrderDetailResp resp = JsonUtils.fromJson(result, OrderDetailResp.class);
                // An incorrect response leaves every field at its layout default; there is no
                // error branch here.
                if (resp.isCorrect()) {
                    tv_order_id.setText("订单号：" + resp.OrderId);
                    tv_b2flabel.setVisibility(resp.Type == 5 ? View.VISIBLE : View.GONE);
                    tv_order_time.setText(resp.CreateTime);
                    tv_rname.setText(resp.ReceiverName);
                    tv_rpcd.setText(resp.ReceiverMobile);

                    // These are stored before initGoodView below builds the add-return rows that
                    // read them.
                    returnPromptStrat = resp.returnPromptStrat;
                    returnPromptEnd = resp.returnPromptEnd;
                    returnPrompt = resp.returnPrompt;

                    tv_raddress.setText(resp.PCD + resp.Address);
                    if (canPay && resp.canPay()) {
                        setRightText("取消订单");
                    }


                    // 0.005 treats amounts under half a cent as zero, which absorbs floating-point
                    // residue. When freight is zero the row keeps its layout text; the debt and
                    // pack-fee rows are hidden instead.
                    if (resp.Freight > 0.005) {
                        tv_yunfei.setText("+" + FormatUtils.formatYuan(resp.Freight));
                    }

                    if (resp.getDebt() > 0.005) {
                        tv_debt.setText("+" + FormatUtils.formatYuan(resp.getDebt()));
                    } else {
                        ll_debt.setVisibility(View.GONE);
                    }
                    tv_ticket.setText("-" + FormatUtils.formatYuan(resp.CouponProAmount));
                    tv_point.setText("-" + FormatUtils.formatYuan(resp.IntegralProAmount));
                    orderSkus = resp.Sku;
                    // Each line adds (Price + ApportionProAmount) × Qty. For example, Price 10,
                    // ApportionProAmount 2 and Qty 3 give 36. The retail total separately sums
                    // LsPrice × Qty.
                    double cartPrice = 0d, cartLsPrice = 0;
                    for (OrderSkuItem item : orderSkus) {
                        cartPrice += (item.Price + item.ApportionProAmount) * item.Qty;
                        cartLsPrice += item.LsPrice * item.Qty;
                    }
                    SpanUtils cartPriceSpan = SpanUtils.with(tv_cartprice);
                    cartPriceSpan.append(App.isWholesaleUser() ? "进货总价 " : "零售总价 ").append(FormatUtils.formatYuan(cartPrice));
                    if (App.isWholesaleUser()) {
                        // Font size and color follow each append, so the second-line label and the
                        // struck-through retail amount each get 12sp and greye1 on their own
                        // segments.
                        cartPriceSpan.append("\n零售总价 ").setFontSize(12, true).setForegroundColor(ColorUtils.getColor(R.color.greye1)).append(FormatUtils.formatYuan(cartLsPrice)).setStrikethrough().setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.greye1));
                    }
                    cartPriceSpan.create();
                    initGoodView(ctx, orderSkus, ll_caritem, orderId, resp.canReturn());
                    if (resp.HAmount > 0.005) {
                        ll_packfee.setVisibility(View.VISIBLE);
                        tv_packfee.setText("+" + FormatUtils.formatYuan(resp.HAmount));
                    } else {
                        ll_packfee.setVisibility(View.GONE);
                    }

                    // Worked example: cart 36 + pack fee 5 + freight 8 + debt 0 − proAmount 4 = 45
                    // shown as the amount due, with PaidAmount shown on the second line.
                    double totalPay = cartPrice + resp.HAmount + resp.Freight + resp.getDebt() - resp.proAmount;
                    tv_payed.setText("共需支付:" + FormatUtils.formatYuan(totalPay) + "\n已支付:" + FormatUtils.formatYuan(resp.PaidAmount));
                    // The checks run in a fixed order. Cancelled wins, then fully paid (PayStatus
                    // 3), then the Type 5 deposit/balance cases, and finally the normal unpaid
                    // order.
                    if (resp.is_cancel == 1) {
                        bt_topay.setEnabled(false);
                        bt_topay.setText("已作废");
                        tv_needpay.setText("");
                        tv_feetip.setVisibility(View.GONE);
                    } else {
                        if (resp.PayStatus == 3) {
                            bt_topay.setEnabled(false);
                            // isDone 1 reads "已完成"; any other value reads "待发货". Only an
                            // unfinished Type 5 order also shows the expected ship-time tip.
                            bt_topay.setText(resp.isDone == 1 ? "已完成" : "待发货");
                            tv_needpay.setText("");
                            tv_feetip.setVisibility(View.GONE);
                            if (resp.Type == 5 && resp.isDone == 0) {
                                tv_feetip.setVisibility(View.VISIBLE);
                                tv_feetip.setText("预计于" + resp.ExpireTime + "左右发货，请您耐心等待");
                            }
                        } else {
                            if (resp.Type == 5)   //聚单订单，定金和余款分开支付
                            {
                                // Only one of these three branches can match. A combination none
                                // of them covers, such as PayStatus 2 with isAblePayBalance other
                                // than 0 or 1, leaves the button and texts at their layout
                                // defaults.
                                if (resp.PayStatus == 2 && resp.isPaidDepositAmount == 1 && resp.isAblePayBalance == 0) { //已交定金，暂不可支付余款
                                    bt_topay.setEnabled(false);
                                    bt_topay.setText("暂不可支付");
                                    tv_feetip.setVisibility(View.VISIBLE);
                                    tv_feetip.setText("当前为聚单订单，待聚单结束并开始生产时再支付余款");
                                    SpannableStringBuilder needpayStr = new SpannableStringBuilder("待支付\n" + FormatUtils.formatYuan(resp.PayAmount));
                                    // "待支付\n" is four characters, so styling from 4 to the end
                                    // touches only the amount; the deposit and balance labels
                                    // below are six characters, hence index 6.
                                    SpanUtils2.setForegroundColor(needpayStr, getResources().getColor(R.color.blue5a), 4, needpayStr.length());
                                    SpanUtils2.setAbsoluteSize(needpayStr, 15, 4, needpayStr.length());
                                    tv_needpay.setText(needpayStr);
                                } else if (resp.PayStatus == 1 || (resp.PayStatus == 2 && resp.isPaidDepositAmount == 0)) { //待支付定金
                                    bt_topay.setEnabled(true);
                                    bt_topay.setText("支付定金");
                                    tv_feetip.setVisibility(View.VISIBLE);
                                    tv_feetip.setText("当前为聚单订单，请于" +resp.ExpireTime + "前支付，否则订单将被取消");
                                    SpannableStringBuilder needpayStr = new SpannableStringBuilder("待支付定金\n" + FormatUtils.formatYuan(resp.PayAmount));
                                    SpanUtils2.setForegroundColor(needpayStr, getResources().getColor(R.color.blue5a), 6, needpayStr.length());
                                    SpanUtils2.setAbsoluteSize(needpayStr, 15, 6, needpayStr.length());
                                    tv_needpay.setText(needpayStr);
                                } else if (resp.PayStatus == 2 && resp.isAblePayBalance == 1 && resp.isPaidDepositAmount == 1) {//已交定金，可支付余款
                                    bt_topay.setEnabled(true);
                                    bt_topay.setText("支付余款");
                                    tv_feetip.setVisibility(View.VISIBLE);
                                    tv_feetip.setText("当前为聚单订单，请于" +resp.ExpireTime + "前支付余款，否则订单将被取消，取消后定金不予退还");
                                    SpannableStringBuilder needpayStr = new SpannableStringBuilder("待支付余款\n" + FormatUtils.formatYuan(resp.PayAmount));
                                    SpanUtils2.setForegroundColor(needpayStr, getResources().getColor(R.color.blue5a), 6, needpayStr.length());
                                    SpanUtils2.setAbsoluteSize(needpayStr, 15, 6, needpayStr.length());
                                    tv_needpay.setText(needpayStr);
                                }

                            }
                            else   //普通订单
                            {
                                bt_topay.setEnabled(true);
                                bt_topay.setText("立即支付");
                                // An active loan application overrides the enabled "立即支付" set just
                                // above, disabling the button with a different label.
                                if (resp.LoanStatus) {
                                    bt_topay.setEnabled(false);
                                    bt_topay.setText("借款申请中");
                                }
                                tv_feetip.setVisibility(View.VISIBLE);
                                tv_feetip.setText("请于" +resp.ExpireTime + "前支付，否则订单将被取消");
                                SpannableStringBuilder needpayStr = new SpannableStringBuilder("待支付\n" + FormatUtils.formatYuan(resp.PayAmount));
                                SpanUtils2.setForegroundColor(needpayStr, getResources().getColor(R.color.blue5a), 4, needpayStr.length());
                                SpanUtils2.setAbsoluteSize(needpayStr, 15, 4, needpayStr.length());
                                tv_needpay.setText(needpayStr);
                            }

                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
                showGuide();
            }
        });
    }

    /**
     * Shows the return guide popup at the bottom of the screen only while the stored flag is
     * false. The flag is written right after showing, so the popup appears once per stored
     * preferences.
     */
    private void showGuide() {
        boolean guide = (boolean) SharedPrefs.getValue("order_return_guide", false);
        if (!guide) {
            View v = View.inflate(ctx, R.layout.guide_order_return, null);
            PopupWindow pw = PopupUtils.createPopup(ctx, v, null);
            pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            SharedPrefs.putValue("order_return_guide", true);
        }
    }

    /**
     * Shows the return-edit entry only when the returned list is non-empty; an incorrect response
     * or a failed request leaves its visibility unchanged. The touch listener is attached right
     * away, before the response arrives.
     */
    public void loadReturnCar() {
        ReturnCarParams params = new ReturnCarParams();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                TypeToken<DataResp<ArrayList<ReturnEditItem>>> typeToken = new TypeToken<DataResp<ArrayList<ReturnEditItem>>>() {
                };
                DataResp<ArrayList<ReturnEditItem>> resp = JsonUtils.fromJson(result, typeToken.getType());
                if (resp.isCorrect()) {
                    iv_toreturnedit.setVisibility(resp.data != null && resp.data.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
        iv_toreturnedit.setOnTouchListener(new PopupUtils.GuideTouchListener());
    }

    @Event(R.id.ll_ordertrace)
    private void toTrace(View v) {
        // Tracking needs an order id, so the tap is ignored when none was passed in.
        if (!TextUtils.isEmpty(orderId)) {
            OrderTrackingActivity.toThis(ctx, orderId);
        }
    }

    @Event(R.id.bt_topay)
    private void toPay(View v) {
        // The button is enabled only in the payable branches of loadData, so a tap here comes from
        // a pending deposit, balance or normal payment.
        PayActivity.toPay(ctx, orderId);
    }

    @Event(R.id.ll_pack)
    private void toPack(View v) {
        BinningListActivity.toThis(ctx, orderId);
    }

    /**
     * Loose items are re-added at min(Qty, Stock), so Qty 5 with Stock 3 adds 3, and Stock 0 adds
     * nothing and records the name. Packages are all-or-nothing at their original quantities: one
     * item with Qty 2 and Stock 1 drops the whole package.
     */
    @Event(R.id.tv_rebuy)
    private void torebuy(View v) {
        if (orderSkus == null || orderSkus.size() == 0) {
            return;
        }
        ArrayList<AddShopCarParams.AddShopCar> cars = new ArrayList<>();
        ArrayList<Integer> packageIds = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (OrderSkuItem item : orderSkus) {
            if (item.Type == 3) {
                if (!packageIds.contains(item.PackageId)) {
                    packageIds.add(item.PackageId);
                }
            } else {
                int qty = Math.min(item.Qty, item.Stock);
                if (qty > 0) {
                    AddShopCarParams.AddShopCar car = new AddShopCarParams.AddShopCar(item.SpuId, item.SkuSysno, qty);
                    // The B2F number is carried over so the cart entry keeps its group-order link.
                    car.B2fNo = item.B2fNo;
                    cars.add(car);
                } else {
                    sb.append(item.Name);
                }
            }
        }
        for (int packageId : packageIds) {
            ArrayList<OrderSkuItem> packs = getPackSkus(packageId, orderSkus);
            ArrayList<AddShopCarParams.AddShopCar> packSkus = new ArrayList<>();
            boolean canadd = true;
            for (OrderSkuItem item : packs) {
                if (item.Qty > item.Stock) {
                    canadd = false;
                } else {
                    packSkus.add(new AddShopCarParams.AddShopCar(item.PackageId, item.SpuId, item.SkuSysno, item.Qty));
                }
            }
            if (canadd) {
                cars.addAll(packSkus);
            } else {
                sb.append("套装：" + packs.get(0).PackageName);
            }
        }
        // The out-of-stock toast appears only when nothing at all can be added; a partly stocked
        // order goes to the cart without naming the skipped items.
        if (cars.size() == 0) {
            ToastUtils.showToast(sb.toString() + "缺货");
            return;
        }
        showWait();
        AddShopCarParams params = new AddShopCarParams(cars);
        // A successful add opens the cart and closes this screen; a failed or incorrect response
        // only hides the wait indicator.
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showToast("成功加入购物车");
                    startActivity(new Intent(ctx, ShopCarActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * On success, the pay area is put into the same state loadData uses for a cancelled order,
     * without reloading. A RefreshEvent is also posted on the app event bus so that subscribers
     * can refresh.
     */
    private void cancelOrder() {
        CancelOrderParams params = new CancelOrderParams(orderId);
        showWait();
        x.http().post(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showToast("取消成功");
                    bt_topay.setEnabled(false);
                    bt_topay.setText("已作废");
                    tv_needpay.setText("");
                    tv_feetip.setVisibility(View.GONE);
                    App.eventBus.post(new RefreshEvent());
                }
            }
        });
    }

    /**
     * The intent extras must be read before loadData, because the request and the cancel check
     * depend on them. The detail and return-list requests run at the same time, and either may
     * finish first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("订单详情");
        orderId = getIntent().getStringExtra("orderId");
        canPay = getIntent().getBooleanExtra("canPay", true);
        loadData();
        loadReturnCar();
    }

    @Event(R.id.iv_toreturnedit)
    private void toReturnedit(View v) {
        startActivity(new Intent(ctx, ReturnEditActivity.class));
    }

    /**
     * Asks for confirmation first; only the positive button calls cancelOrder, and both buttons
     * dismiss the dialog.
     */
    @Override
    public void onRightClick(View v) {
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        builder.setMessage("您确定要取消此订单吗？");
        builder.setTitle("温馨提示");
        builder.setNegativeButton("暂不取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确认取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelOrder();
            }
        });
        builder.create().show();
    }


    /**
     * The extra keys "orderId" and "canPay" must match those read in onCreate.
     */
    public static void toOrderDetail(Context ctx, String orderNo, boolean canPay) {
        Intent intent = new Intent(ctx, OrderDetailActivity.class);
        intent.putExtra("orderId", orderNo);
        intent.putExtra("canPay", canPay);
        ctx.startActivity(intent);
    }

    /**
     * Same as the three-argument form with canPay set to true, which is also what onCreate assumes
     * when the extra is absent.
     */
    public static void toOrderDetail(Context ctx, String orderNo) {
        Intent intent = new Intent(ctx, OrderDetailActivity.class);
        intent.putExtra("orderId", orderNo);
        intent.putExtra("canPay", true);
        ctx.startActivity(intent);
    }
}
