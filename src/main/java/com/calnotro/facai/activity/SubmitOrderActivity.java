/*
 * Order confirmation screen: it takes the chosen cart items, the delivery address and one or two
 * shipping tracks from the launching intent, and shows a goods summary. It then asks the server
 * for coupons, points, fees, debt and deposit, and keeps the amount to pay up to date. Every price
 * component is held in a field and combined only in freshNeedpay, which each change calls again.
 * Coupon and point choices come back from their picker screens as event-bus events handled by
 * useTicket and usePoint. Submitting either posts the order and opens payment, or first sends the
 * user to the coupon picker.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SubmitResp;
import com.calnotro.facai.bean.TicketPointResp;
import com.calnotro.facai.bean.TicketUseData;
import com.calnotro.facai.bean.TicketUseItem;
import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetTicketPointParams;
import com.calnotro.facai.http.SubmitParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.squareup.otto.Subscribe;

import event.CartRefreshEvent;
import event.PointUseEvent;
import event.TicketUseEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_submitorder)
public class SubmitOrderActivity extends BaseActivity {

    /**
     * Hours that can be chosen for a scheduled delivery. setDeliveryTime maps a list index to hour
     * HOURS[0] + index, so the entries must stay consecutive whole hours; for example index 3
     * gives 9 + 3 = 12 o'clock.
     */
    public static final String HOURS[] = {"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19"};

    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;
    @ViewInject(R.id.address_default)
    private TextView address_default;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.addinfo)
    private TextView addinfo;
    @ViewInject(R.id.iv_address_border)
    private ImageView iv_address_border;

    @ViewInject(R.id.iv_good1)
    private ImageView iv_good1;
    @ViewInject(R.id.iv_good2)
    private ImageView iv_good2;
    @ViewInject(R.id.iv_good3)
    private ImageView iv_good3;

    @ViewInject(R.id.tv_goodnum)
    private TextView tv_goodnum;
    @ViewInject(R.id.tv_carprice)
    private TextView tv_carprice;

    @ViewInject(R.id.tv_carry)
    private TextView tv_carry;
    @ViewInject(R.id.ll_jf)
    private LinearLayout ll_jf;
    @ViewInject(R.id.tv_yunfei)
    private TextView tv_yunfei;
    @ViewInject(R.id.ll_nym)
    private LinearLayout ll_nym;

    @ViewInject(R.id.iv_nymtip)
    private ImageView iv_nymtip;
    @ViewInject(R.id.tv_nuoyiman)
    private TextView tv_nuoyiman;
    @ViewInject(R.id.tv_subsidy)
    private TextView tv_subsidy;

    @ViewInject(R.id.tv_neddpay)
    private TextView tv_neddpay;
    @ViewInject(R.id.cb_deliverynow)
    private CheckBox cb_deliverynow;
    @ViewInject(R.id.ll_deliverytime)
    private LinearLayout ll_deliverytime;
    @ViewInject(R.id.tv_deliverytime)
    private TextView tv_deliverytime;
    @ViewInject(R.id.ll_packfee)
    private LinearLayout ll_packfee;
    @ViewInject(R.id.tv_packfee)
    private TextView tv_packfee;
    @ViewInject(R.id.tv_feetip)
    private TextView tv_feetip;
    @ViewInject(R.id.ll_deposit)
    private LinearLayout ll_deposit;
    @ViewInject(R.id.tv_deposit)
    private TextView tv_deposit;
    @ViewInject(R.id.tv_debt_order)
    private TextView tv_debt_order;
    @ViewInject(R.id.tv_debt)
    private TextView tv_debt;

    @ViewInject(R.id.tv_ticketnum)
    private TextView tv_ticketnum;
    @ViewInject(R.id.tv_ticket_jian)
    private TextView tv_ticket_jian;
    @ViewInject(R.id.tv_pointnum)
    private TextView tv_pointnum;
    @ViewInject(R.id.tv_point_jian)
    private TextView tv_point_jian;
    @ViewInject(R.id.tv_amount)
    private TextView tv_amount;
    @ViewInject(R.id.et_mark)
    private EditText et_mark;

    @ViewInject(R.id.tv_touseticket)
    private TextView tv_touseticket;
    @ViewInject(R.id.tv_tousepoint)
    private TextView tv_tousepoint;

    private ArrayList<CartItem> goods;

    private AddressItem address;
    private TrackItem track;
    private TrackItem nymtrack;
    /**
     * Sum of price times quantity over all goods, set by initView; the coupon and point pickers
     * get it less the other discount.
     */
    private double carprice = 0;
    private double logisticPrice = 0;
    private double packFee = 0;
    private double nymlogisticPrice = 0;
    private double nymlogisticSubsidy = 0;
    /**
     * Point discount in yuan. The points actually spent are this value times 100, so 5 means 500
     * points in the label and in the submit request.
     */
    private int pointMoney = 0;
    /**
     * Total face value of the chosen coupons, summed from their Price strings in useTicket.
     */
    private double ticketMoney = 0;
    private double debt;
    /**
     * Deposit from the server; above half a cent, the deposit row takes the place of the plain
     * amount-to-pay text.
     */
    private double depositAmount=0;

    private ArrayList<TicketUseItem> usetickets;
    protected TicketUseData coupon;

    private Calendar deliveryTime;
    /**
     * Number of coupons the server offered. It stays 0 until loadData succeeds, so a submit before
     * that skips the coupon-picker detour.
     */
    private int ticketNum =0 ;
    /**
     * Stays true until the user comes back from the coupon picker with nothing selected; while
     * true, submitting with no coupon opens the picker instead of posting.
     */
    private boolean forceUse = true;

    /**
     * Posts the order under a wait dialog that onFinished hides, whatever the outcome. Only a
     * response whose isCorrect() holds opens payment with the returned order number, refreshes the
     * cart, reports the bought goods and closes this screen.
     */
    private void comitOrder(final SubmitParams params){
        showWait();
        x.http().post(params, new EmptyCallback(true){
            @Override
            public void onSuccess(String result) {
                App.eventBus.post(new TestService.HttpReqInfo(params.toString(), result));

                SubmitResp resp = JsonUtils.fromJson(result, SubmitResp.class);
                if (resp.isCorrect()) {

                    PayActivity.toPay(ctx, resp.order_no);
                    App.eventBus.post(new CartRefreshEvent());
                    App.refreshCartNum();
                    BiClient.skuBuy(resp.order_no, goods);

                    finish();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * Recomputes the amount to pay from all price fields. Example: goods 100, coupon 20, points
     * 10, shipping 8, debt 5, packing 2, second-track shipping 6, its subsidy 3 gives
     * 100+8+5+2-20-10+6-3 = 88.
     */
    private void freshNeedpay() {
        tv_ticket_jian.setText("-¥" + FormatUtils.formatDecimal(ticketMoney));
        tv_point_jian.setText("-¥" + FormatUtils.formatDecimal(pointMoney));

        double dd;
        if (carprice-ticketMoney-pointMoney>0){
            dd = carprice+logisticPrice+debt+packFee-ticketMoney-pointMoney+nymlogisticPrice-nymlogisticSubsidy;
        }
        else{
            // discounts cover the goods, only the fees remain to be paid
            dd = logisticPrice+nymlogisticPrice+packFee-nymlogisticSubsidy;
        }
        tv_neddpay.setText("实付款：¥"+ FormatUtils.formatDecimal(dd));

        // The label is four characters plus a newline; those first four are greyed and size 16
        // runs from index 6 to three characters before the end of the formatted amount.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("实际金额\n" + FormatUtils.formatYuan(dd));
        SpanUtils2.setForegroundColor(spannableBuilder, Color.parseColor("#999999"), 0, 4);
        SpanUtils2.setAbsoluteSize(spannableBuilder, 16, 6, spannableBuilder.length()-3);
        tv_amount.setText(spannableBuilder);
        // 0.005 rather than 0 keeps rounding leftovers in the double from showing a deposit row.
        if(depositAmount>0.005){
            ll_deposit.setVisibility(View.VISIBLE);
            tv_neddpay.setVisibility(View.GONE);
            spannableBuilder = new SpannableStringBuilder("应付定金\n" + FormatUtils.formatYuan(depositAmount));
            SpanUtils2.setForegroundColor(spannableBuilder, Color.parseColor("#999999"), 0, 4);
            SpanUtils2.setAbsoluteSize(spannableBuilder, 16, 6, spannableBuilder.length()-3);
            tv_deposit.setText(spannableBuilder);
        }
    }

    /**
     * Fills the carrier text, delivery toggle, address card and goods summary from the intent
     * data, and sets carprice, which the first freshNeedpay needs.
     */
    private void initView() {
        String com="";
        if (track!=null)
            com = track.company;
        String com2="";
        if (nymtrack!=null)
            com2 = nymtrack.company;
        // Carrier names are joined with "+" only when both tracks name a company, and only then is
        // the tip icon shown; "A" with "" just gives "A".
        if (TextUtils.isEmpty(com)||TextUtils.isEmpty(com2)){
            com+=com2;
            iv_nymtip.setVisibility(View.INVISIBLE);
        }
        else{
            com+="+"+com2;
            iv_nymtip.setVisibility(View.VISIBLE);
        }
        tv_carry.setText(com);
        // The box is checked before the listener is attached, so this initial state does not open
        // the date picker.
        cb_deliverynow.setChecked(true);
        // deliveryTime must exist before the listener can call setDeliveryTime, which reads its
        // date fields.
        deliveryTime = Calendar.getInstance();
        cb_deliverynow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked){
                    // Unticking "deliver now" opens the date and hour pickers at once; the method
                    // ignores its View argument, so null works.
                    setDeliveryTime(null);
                }
                ll_deliverytime.setVisibility(isChecked?View.GONE:View.VISIBLE);
            }
        });

        name.setText(address.ReceiverName);
        phone.setText(address.ReceiverMobile);
        addinfo.setText(address.PCDDescription + address.Address);
        address_default.setVisibility(address.IsDefault ? View.VISIBLE : View.INVISIBLE);
        // Border height scales with screen width at 8/640; a 1080-pixel screen gets 8640/640 = 13
        // after integer division.
        iv_address_border.getLayoutParams().height = ScreenUtils.getScreenWidth() * 8 / 640;

        int num = 0;
        double price = 0;
        ArrayList<String> images4show = new ArrayList<>();
        ImageView[] ivs = new ImageView[]{iv_good1, iv_good2, iv_good3};
        // Every distinct image URL goes into images4show, but only the first three get a view; the
        // list size minus one picks iv_good1 to iv_good3.
        for (CartItem item : goods) {
            num += item.Qty;
            price += item.getPrice() * item.Qty;

            // show up to three distinct goods images
            if(!images4show.contains(item.ImgUrl)){
                images4show.add(item.ImgUrl);
                if(images4show.size()<=3){
                    ImageView iv = ivs[images4show.size()-1];
                    iv.setVisibility(View.VISIBLE);
                    ImageLoader.loadUrlImage(ctx, iv, item.ImgUrl);
                }
            }
        }
        carprice = price;
        tv_goodnum.setText("共"+num+"件");
        tv_carprice.setText("¥" + FormatUtils.formatDecimal(price));
    }

    /**
     * Loads coupon, point and fee data for the current goods, region and tracks, then fills the
     * fee rows and wires the coupon and point buttons.
     */
    private void loadData() {
        showWait();
        String track_code = "";
        String track_code2 = "";
        if (track != null) {
            track_code = track.code;
        }
        if (nymtrack != null) {
            track_code2 = nymtrack.code;
        }
        // With no code from either track there is nothing to price, so the screen closes before
        // any request.
        if (TextUtils.isEmpty(track_code) && TextUtils.isEmpty(track_code2)){
            ToastUtils.showToast("请选择物流方式");
            finish();
            return;
        }

        final GetTicketPointParams params = new GetTicketPointParams(getGoodsId(), getCartId(), address.PCDCode, track_code, track_code2);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                TestService.sendInfo(params, result);

                Type t = new TypeToken<DataResp<TicketPointResp>>(){}.getType();
                final DataResp<TicketPointResp> resp = JsonUtils.fromJson(result, t);
                if (resp.isCorrect()){
                    depositAmount = resp.data.DepositAmount;
                    packFee = resp.data.ConsumableAmount;
                    debt = resp.data.getDebt();
                    if (TextUtils.isEmpty(resp.data.getDebtOrder())){
                        tv_debt_order.setText("上次欠款");
                    }
                    else{
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("上次欠款("+resp.data.getDebtOrder()+")");
                        SpanUtils2.setForegroundColor(spanBuilder, getResources().getColor(R.color.title_bg), 5, spanBuilder.length());
                        tv_debt_order.setText(spanBuilder);
                    }
                    tv_debt.setText("+¥"+ FormatUtils.formatDecimal(resp.data.getDebt()));
                    coupon = resp.data.CouponData;
                    // Saved so submit can tell whether coupons exist without keeping the response.
                    ticketNum = resp.data.CouponData.items.size();
                    tv_ticketnum.setText(ticketNum+"张可用");
                    tv_pointnum.setText("共"+resp.data.PointNum+"纺币");
                    // The click handler captures this response, so the picker always gets the
                    // coupon data from this load, priced against the goods total less points.
                    tv_touseticket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(resp.data.CouponData.items.size()==0){
                                ToastUtils.showToast("无可用纺券");
                                return;
                            }
                            Intent intent = new Intent(ctx, UseTicketActivity.class);
                            intent.putExtra("price", carprice-pointMoney);
                            intent.putExtra("data", JsonUtils.toJson(resp.data.CouponData));
                            if (usetickets!=null) intent.putExtra("useticket", usetickets);

                            startActivity(intent);
                        }
                    });
                    tv_tousepoint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (resp.data.PointNum==0){
                                ToastUtils.showToast("无可用纺币");
                                return;
                            }
                            // Points are refused once coupons leave less than 1 yuan of goods;
                            // goods 50 with coupons 49.5 leaves 0.5.
                            if ((carprice-ticketMoney)<1){
                                ToastUtils.showToast("无须使用纺币");
                                return;
                            }

                            Intent intent = new Intent(ctx, UsePointActivity.class);
                            intent.putExtra("price", carprice-ticketMoney);
                            intent.putExtra("PointNum", resp.data.PointNum);

                            startActivity(intent);
                        }
                    });
                    // Shipping is added only when a track exists and its price is positive;
                    // otherwise logisticPrice stays 0.
                    if (track==null){
                        ll_jf.setVisibility(View.GONE);
                    }
                    else if (resp.data.LogisticPrice>0){
                        tv_yunfei.setText("+¥"+ FormatUtils.formatDecimal(resp.data.LogisticPrice));
                        logisticPrice = resp.data.LogisticPrice;
                        freshNeedpay();
                    }

                    if (nymtrack==null){
                        ll_nym.setVisibility(View.GONE);
                    }
                    else {
                        // The subsidy is applied whenever the second track exists, even when its
                        // shipping price is not positive.
                        tv_subsidy.setText("-¥" + FormatUtils.formatDecimal(resp.data.NoyokeDiscount));
                        nymlogisticSubsidy = resp.data.NoyokeDiscount;
                        freshNeedpay();
                        if (resp.data.NoyokeLogisticPrice > 0) {
                            tv_nuoyiman.setText("+¥" + FormatUtils.formatDecimal(resp.data.NoyokeLogisticPrice));
                            nymlogisticPrice = resp.data.NoyokeLogisticPrice;
                            freshNeedpay();
                        }
                    }

                    // Packing fees below one cent are treated as none and their row is hidden.
                    if (packFee >= 0.01) {
                        ll_packfee.setVisibility(View.VISIBLE);
                        tv_packfee.setText("+¥" + FormatUtils.formatDecimal(packFee));
                        if(!TextUtils.isEmpty(resp.data.ConTips)){
                            tv_feetip.setText("1."+resp.data.ConTips
                                    +"\n2.运费以最终发货实际运费为准，多退少补。多余运费将返还到您钱包。");
                        }
                        else {
                            tv_feetip.setText("运费以最终发货实际运费为准，多退少补。多余运费将返还到您钱包。");
                        }
                    } else {
                        ll_packfee.setVisibility(View.GONE);
                        tv_feetip.setText("运费以最终发货实际运费为准，多退少补。多余运费将返还到您钱包。");
                    }

                    // Recomputes once more so debt, packing fee and deposit show even when no
                    // branch above called freshNeedpay.
                    freshNeedpay();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * Reads the intent extras, then builds the view, starts the fee request and shows a first
     * total. The request is asynchronous, so this first total has only the goods price until the
     * response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("确认订单");
        setRightText("找货", R.drawable.icon_foundgoods);

        goods = (ArrayList<CartItem>) getIntent().getSerializableExtra("goods");
        address = (AddressItem) getIntent().getSerializableExtra("address");
        track = (TrackItem) getIntent().getSerializableExtra("track");
        nymtrack = (TrackItem) getIntent().getSerializableExtra("nymtrack");

        initView();
        loadData();
        freshNeedpay();
    }

    @Override
    public void onRightClick(View v) {
        // The right header button leaves for the main screen at tab index 2.
        MainActivity.toThis(ctx, 2);
    }

    @Event(R.id.tv_carry)
    private void toSelectCarry(View view) {
        // Closing returns to the previous screen, where the shipping track was chosen.
        finish();
    }

    /**
     * Opens a date picker set to the current deliveryTime date. The dialog gets no date listener;
     * its own "done" button reads the picker directly.
     */
    @Event(R.id.tv_deliverytime)
    private void setDeliveryTime(View view) {
        final int hour0 = Integer.parseInt(HOURS[0]);
        final DatePickerDialog dpDialog = new DatePickerDialog(ctx, null, deliveryTime.get(Calendar.YEAR), deliveryTime.get(Calendar.MONTH), deliveryTime.get(Calendar.DAY_OF_MONTH));
        dpDialog.setButton(AlertDialog.BUTTON_POSITIVE, "完成",(DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker dp = dpDialog.getDatePicker();
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                // Picking a date resets the hour to 9, so the hour list below opens with index 9 -
                // 9 = 0 selected.
                deliveryTime.set(year, month, day, 9, 0);
                tv_deliverytime.setText(FormatUtils.formatChineseDateTime(deliveryTime.getTime()));

                // after the date, let the user pick the hour
                new AlertDialog.Builder(ctx).setTitle("请选择发货时间").setSingleChoiceItems(HOURS, deliveryTime.get(Calendar.HOUR_OF_DAY) - hour0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index becomes the hour: index 5 gives 9 + 5 = 14:00 on the
                        // date already set.
                        deliveryTime.set(deliveryTime.get(Calendar.YEAR), deliveryTime.get(Calendar.MONTH), deliveryTime.get(Calendar.DAY_OF_MONTH), hour0 + which, 0);
                        tv_deliverytime.setText(FormatUtils.formatChineseDateTime(deliveryTime.getTime()));
                    }
                }).setPositiveButton("确定", null).show();
            }
        });
        dpDialog.show();
    }

    @Event(R.id.iv_nymtip)
    private void showTip(View view) {
        new AlertDialog.Builder(ctx).setMessage("为保证品质，我们对诺伊曼商品提供专属的打包方式及指定物流")
                .setPositiveButton("我知道了", null).create().show();
    }

    /**
     * Builds the submit request from the selected coupon codes, points, remark, address id,
     * delivery time and tracks. Delivery time is 0 for "deliver now", otherwise the chosen time in
     * milliseconds.
     */
    @Event(R.id.btnSubmit)
    private void submit(View view) {
        int addId = address.SysNo;
        ArrayList<String> discounts = new ArrayList<>();
        if (usetickets!=null&&usetickets.size()>0){
            for (TicketUseItem item : usetickets){
                discounts.add(item.CouponCode);
            }
        }
        String remark = et_mark.getText().toString();
        final SubmitParams params = new SubmitParams(getGoodsId(), getCartId(), remark);
        params.setDiscount(discounts, pointMoney*100);
        params.setDelivery(addId, cb_deliverynow.isChecked()?0:deliveryTime.getTimeInMillis());
        params.setTrack(track, nymtrack);

        // coupons are available but none chosen: open the picker with the most valuable one preselected
        if (discounts.size()==0 && ticketNum>0 && forceUse){
            // This branch only opens the picker; the order is not posted, so the user has to press
            // submit again after returning.
            Intent intent = new Intent(ctx, UseTicketActivity.class);
            intent.putExtra("price", carprice-pointMoney);
            intent.putExtra("data", JsonUtils.toJson(coupon));
            if (usetickets!=null&&usetickets.size()>0) intent.putExtra("useticket", usetickets);
            else {
                // ticketNum came from coupon.items.size(), so the list has at least one item here.
                TicketUseItem defItem = coupon.items.get(0);
                // The highest-priced coupon is preselected. If a Price cannot be parsed, the
                // search stops and the best coupon found so far is kept.
                try {
                    double maxval=Double.parseDouble(defItem.Price);
                    for (TicketUseItem item : coupon.items){
                        double d = Double.parseDouble(item.Price);
                        if (d>maxval){
                            maxval=d;
                            defItem = item;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                ArrayList<TicketUseItem> uselist = new ArrayList<>();
                uselist.add(defItem);
                intent.putExtra("useticket", uselist);
            }

            startActivity(intent);
        }
        else {
            comitOrder(params);
        }
    }

    @Event(R.id.ll_goods)
    private void toGoods(View view) {
        ShopCarGoodsActivity.toThis(ctx, goods);
    }

    @Event(R.id.ll_address)
    private void toSelectAddress(View view) {
        startActivity(new Intent(ctx, SelectAddressActivity.class));
    }

    /**
     * Cart ids in the same order as goods, sent with getGoodsId for both the fee query and the
     * order.
     */
    public ArrayList<Integer> getCartId() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (CartItem item : goods) {
            ids.add(item.SysId);
        }
        return ids;
    }

    /**
     * SkuId is a string; a non-numeric one makes Long.parseLong throw NumberFormatException.
     */
    public ArrayList<Long> getGoodsId() {
        ArrayList<Long> ids = new ArrayList<>();
        for (CartItem item : goods) {
            ids.add(Long.parseLong(item.SkuId));
        }
        return ids;
    }

    /**
     * Called by the event bus when the point picker reports its choice. A zero or negative value
     * is stored as 0 and shown as unused; 3 shows "300纺币".
     */
    @Subscribe
    public void usePoint(PointUseEvent event){
        pointMoney = event.point;
        if (pointMoney>0){
            tv_tousepoint.setText(pointMoney*100+"纺币");
        }
        else {
            pointMoney=0;
            tv_tousepoint.setText("未使用");
        }
        freshNeedpay();
    }

    /**
     * Called by the event bus when the coupon picker reports its choice. An empty choice clears
     * the discount and turns off forceUse, so the next submit posts straight away.
     */
    @Subscribe
    public void useTicket(TicketUseEvent event){
        usetickets = event.tickets;
        if (usetickets == null || usetickets.size()==0){
            ticketMoney = 0;
            tv_touseticket.setText("未使用");
            freshNeedpay();

            forceUse = false;
            return;
        }
        if(usetickets.size()==1){
            tv_touseticket.setText(usetickets.get(0).CouponInfo);
            ticketMoney = Double.parseDouble(usetickets.get(0).Price);
        }
        else {
            // Several coupons are summed by face value; "5" and "10.5" give 15.5.
            tv_touseticket.setText("已使用"+usetickets.size()+"张");
            double money=0;
            for (TicketUseItem item : usetickets){
                money+=Double.parseDouble(item.Price);
            }
            ticketMoney = money;
        }
        freshNeedpay();
    }
}
