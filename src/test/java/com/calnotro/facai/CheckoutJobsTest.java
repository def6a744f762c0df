/*
 * Drives the cart, checkout and pay screens through Robolectric against a StubServer, checking
 * both what the screens show and what ends up in the server's JSON lists. setUp starts a server
 * and logs in user 13800000001 before each test, and tearDown stops it; a few tests switch to
 * 13913000001. The helpers chain the screens: cart() loads the cart, toAddress() submits it,
 * toTrack() confirms the default address, toSubmit() picks express, and toPay() submits twice,
 * first taking the offered coupon and then for real. Tests edit server records in place
 * (quantities, statuses, rules) before building the screen that reads them, so a record must be
 * changed before that screen is built.
 */
package com.calnotro.facai;

import static com.calnotro.facai.Robo.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.activity.AddAddressActivity;
import com.calnotro.facai.activity.PayActivity;
import com.calnotro.facai.activity.SelectAddressActivity;
import com.calnotro.facai.activity.SelectTrackActivity;
import com.calnotro.facai.activity.ShopCarActivity;
import com.calnotro.facai.activity.SubmitOrderActivity;
import com.calnotro.facai.activity.UseTicketActivity;
import com.calnotro.facai.activity.WebViewActivity;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import backend.StubServer;

/** The cart, checkout (address, delivery, confirm and submit) and paying the order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    /**
     * Assigned in setUp before every test; tests read and edit its lists (carts, orders, users,
     * user_coupons and others) both to set up a case and to check its outcome.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
        // The cart lines with Uid 1001 are the ones this login's cart shows, which is why mine()
        // and the users record 1001 are checked after its actions.
        Robo.login(server, "13800000001");
    }

    @After
    public void tearDown() {
        // @After runs even when a test's assertions fail, so the server is stopped in every case.
        server.stop();
    }

    // ---- helpers ----

    /** The cart screen of the logged-in user, its lines loaded. */
    private static ShopCarActivity cart() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found right after.
        ShopCarActivity a = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_car);
        // Loaded: lines, or the submit bar hidden for an empty cart.
        Robo.idleUntil(() -> lv.getAdapter().getCount() > 0 || a.findViewById(R.id.ll_submit).getVisibility() == View.INVISIBLE);
        return a;
    }

    /**
     * Collects the texts of every list position into one flat list, so contains checks ignore
     * which row a text sits in.
     */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Each row is built with getView(i, null, lv), so positions that would be off screen are
        // included as well.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.addAll(Robo.texts(lv.getAdapter().getView(i, null, lv)));
        return out;
    }

    /** The cart line (SKU or package, with its delete button) under the list whose view `id` shows text. */
    private static View line(ListView lv, int id, String text) {
        // Each position is built anew from the adapter, so the view returned belongs to that
        // freshly built row.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Takes the first view in the row with this id whose text equals text exactly, then
            // climbs parents until one holds bt_delete, so a package name or a SKU size leads to
            // the enclosing line with its own buttons.
            View v = find(lv.getAdapter().getView(i, null, lv), x -> x.getId() == id && text.contentEquals(((TextView) x).getText()));
            while (v != null && v.findViewById(R.id.bt_delete) == null && v.getParent() instanceof View) v = (View) v.getParent();
            // If no ancestor holds bt_delete, the loop stops at the row's top view and that view
            // is returned; null means this position had no match.
            if (v != null) return v;
        }
        // Reached only when no position matched, so a wrong size or name fails the test here with
        // that text.
        throw new AssertionError("no line " + text);
    }

    /** A view of the SKU line of this size. */
    private static View at(ListView lv, String size, int id) {
        // E.g. at(lv, "1.5米床", R.id.bt_add) finds the line whose tv_size reads 1.5米床 and returns
        // its add button.
        return line(lv, R.id.tv_size, size).findViewById(id);
    }

    /**
     * Depth-first, pre-order search: the view itself is tested first, then each child in index
     * order, returning the first match or null.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        return null;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // activity has no view with this id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last shown dialog that holds this text (the wait dialog comes and goes beside it). */
    private static View dialog(String text) {
        // ShadowDialog keeps every dialog shown so far, dismissed ones included, so the loop runs
        // from the newest and skips those no longer showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).getWindow().getDecorView();
            if (shown.get(i).isShowing() && Robo.withText(v, text) != null) return v;
        }
        throw new AssertionError("no dialog with " + text);
    }

    private static String toast() {
        // The newest toast stays readable until ShadowToast.reset or a newer toast, so a check can
        // see an older toast if the action shows none.
        return ShadowToast.getTextOfLatestToast();
    }

    private JsonObject cartLine(int sysId) {
        // Null once the line is deleted on the server, which deleteLines waits for.
        return server.find("carts", "SysId", sysId);
    }

    private static boolean started() {
        // Peeking leaves the started intent queued, so toPay and the tests can still take it with
        // getNextStartedActivity afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Cart → "提交" → the address screen, its addresses loaded. */
    private static SelectAddressActivity toAddress() {
        // Submits the cart as loaded, with every checkable line checked.
        click(cart(), R.id.btn_submit);
        SelectAddressActivity a = Robo.next();
        // The address list is filled from a server reply, so the adapter is read only once it has
        // rows.
        Robo.idleUntil(() -> ((ListView) a.findViewById(R.id.lv_address)).getAdapter().getCount() > 0);
        return a;
    }

    private static SelectTrackActivity toTrack() {
        // Confirms the address picked on load; chooseAddress shows this is 15001.
        click(toAddress(), R.id.comfirm);
        SelectTrackActivity a = Robo.next();
        // pickTrack builds rows from this adapter, so the delivery types must have arrived first.
        Robo.idleUntil(() -> ((GridView) a.findViewById(R.id.gv_jftrack)).getAdapter().getCount() > 0);
        return a;
    }

    /**
     * Clicks the row the adapter builds for position i; in chooseDelivery 1 is express, 2 freight,
     * and 3 a type not valid for this order.
     */
    private static void pickTrack(SelectTrackActivity a, int i) {
        GridView gv = a.findViewById(R.id.gv_jftrack);
        gv.getAdapter().getView(i, null, gv).performClick();
    }

    /** Through cart, address and delivery (express, its first company) to the confirm screen with its fees loaded. */
    private static SubmitOrderActivity toSubmit() {
        SelectTrackActivity t = toTrack();
        // Express takes its first company, 顺丰速运 in chooseDelivery.
        pickTrack(t, 1);
        click(t, R.id.comfirm);
        SubmitOrderActivity a = Robo.next();
        // tv_pointnum reads 共…纺币 only once the fee reply has filled it, so its prefix marks the
        // screen as loaded.
        Robo.idleUntil(() -> text(a, R.id.tv_pointnum).startsWith("共"));
        return a;
    }

    /** An order submitted the user's way (taking the coupon it offers); its pay screen loaded. */
    private static ActivityController<PayActivity> toPay() {
        SubmitOrderActivity s = toSubmit();
        // With a usable coupon unchosen, the first submit opens the coupon screen instead of
        // placing the order; bt_ok there takes the checked coupon.
        click(s, R.id.btnSubmit);
        click(Robo.next(), R.id.bt_ok);
        // The second submit places the order, and the pay screen's start is waited for rather than
        // assumed.
        click(s, R.id.btnSubmit);
        Robo.idleUntil(CheckoutJobsTest::started);
        // Robolectric records started activities without launching them, so the pay screen is
        // built from the intent submit started, which getNextStartedActivity also takes off the
        // queue.
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // bt_comfirm turns enabled once the amount is loaded; payWaysAndChecks shows it stays
        // disabled for a paid order.
        Robo.idleUntil(() -> c.get().findViewById(R.id.bt_comfirm).isEnabled());
        return c;
    }

    private JsonObject order() {
        // The last element of the orders list, read right after a submit or pay has appended or
        // changed it.
        return server.list("orders").get(server.list("orders").size() - 1).getAsJsonObject();
    }

    // ---- cart and checkout ----

    @Test
    public void viewCart() {
        // The seeded cart of user 1001, checked as first loaded with every checkable line checked.
        ShopCarActivity a = cart();
        ListView lv = a.findViewById(R.id.lv_car);
        List<String> rows = rows(lv);
        // Normal lines at the wholesale user's price, the package with its sets in stock, the line out of
        // stock, the step-coupon banner from the checked total.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("纯棉四件套", "进货价 ¥39.00", "床品组合", "¥195.00", "仅剩10套",
                "无货", "立即领取", "已满¥494.00元，可优惠¥20元，再买¥6.00元，可优惠¥60元。")));
        // ¥494.00 is the checked total behind the banner: it earns 20 off, and ¥6.00 more reaches
        // ¥500 for 60 off.
        assertTrue(text(a, R.id.tv_car_price).startsWith("进货总价 ¥494.00"));
        Robo.idleUntil(() -> ((GridView) a.findViewById(R.id.gv_like)).getAdapter() != null);
        // A user without lines sees the empty cart.
        Robo.login(server, "13913000001");
        // cart() counts this cart as loaded once its submit bar is hidden, since no line ever
        // arrives.
        ShopCarActivity empty = cart();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_cart_none).getVisibility());
        // header_txt_right is the header delete action that deleteLines uses; with nothing to
        // delete it is gone.
        assertEquals(View.GONE, empty.findViewById(R.id.header_txt_right).getVisibility());
    }

    @Test
    public void changeQuantities() {
        // Every wait below reads the server record, so each step proves the change reached the
        // server, not just the screen.
        ListView lv = cart().findViewById(R.id.lv_car);
        at(lv, "1.5米床", R.id.bt_add).performClick();
        Robo.idleUntil(() -> cartLine(13001).get("Qty").getAsInt() == 3);
        // Steps by the multiple (BeiShu 2).
        at(lv, "200x230", R.id.bt_add).performClick();
        Robo.idleUntil(() -> cartLine(13003).get("Qty").getAsInt() == 4);
        // A package's sets: each of its lines grows by its per-set quantity.
        line(lv, R.id.tv_packagename, "床品组合").findViewById(R.id.bt_add).performClick();
        // One more set raises each package line by its own per-set quantity, bringing 13006 to 4
        // and 13005 to 2.
        Robo.idleUntil(() -> cartLine(13006).get("Qty").getAsInt() == 4 && cartLine(13005).get("Qty").getAsInt() == 2);
        // The number dialog, bounded by buy_min and the stock.
        at(lv, "1.5米床", R.id.tv_num).performClick();
        // The number dialog is found among the shown dialogs by its 确定 button text.
        View d = dialog("确定");
        EditText et = d.findViewById(R.id.et_changenum);
        et.setText("0");
        d.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("亲!数量不能小于1哦!", toast());
        // 51 is over this SKU's stock while 10 below is within it, so the same dialog rejects one
        // and accepts the other.
        et.setText("51");
        d.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("亲!库存不足了!", toast());
        et.setText("10");
        d.findViewById(R.id.btn_dialog_positive).performClick();
        // Both the server quantity and the row rebuilt by at() must show 10 before the price is
        // read.
        Robo.idleUntil(() -> cartLine(13001).get("Qty").getAsInt() == 10
                && "10".contentEquals(((TextView) at(lv, "1.5米床", R.id.tv_num)).getText()));
        // 10 reach the SKU's second price tier.
        assertEquals("进货价 ¥36.00", ((TextView) at(lv, "1.5米床", R.id.tv_price)).getText().toString());
    }

    @Test
    public void deleteLines() {
        ShopCarActivity a = cart();
        ListView lv = a.findViewById(R.id.lv_car);
        at(lv, "1.8米床", R.id.bt_delete).performClick();
        // Each delete asks first; only the 确认 button in that dialog removes the line.
        Robo.withText(dialog("确认"), "确认").performClick();
        Robo.idleUntil(() -> cartLine(13002) == null && !rows(lv).contains("1.8米床"));
        // The package goes as a whole.
        line(lv, R.id.tv_packagename, "床品组合").findViewById(R.id.bt_delete).performClick();
        Robo.withText(dialog("确认"), "确认").performClick();
        // Both package lines, 13005 and 13006, must be gone on the server and the package name
        // gone from the rows.
        Robo.idleUntil(() -> cartLine(13005) == null && cartLine(13006) == null && !rows(lv).contains("床品组合"));
        // Header "删除": none checked, then the checked ones.
        click(a, R.id.cb_all);
        click(a, R.id.header_txt_right);
        assertEquals("您还没有选择商品", toast());
        // The second click checks every line that can be checked.
        click(a, R.id.cb_all);
        click(a, R.id.header_txt_right);
        Robo.withText(dialog("确认"), "确认").performClick();
        // The line out of stock could not be checked, so it stays.
        Robo.idleUntil(() -> mine("carts").size() == 1 && cartLine(13004) != null);
    }

    @Test
    public void selectLines() {
        ShopCarActivity a = cart();
        ListView lv = a.findViewById(R.id.lv_car);
        // Unchecking 1.5米床 drops the total from ¥494.00 to ¥416.00, so that line is worth ¥78.00;
        // the same ¥78.00 comes back below when it is checked alone.
        at(lv, "1.5米床", R.id.cb_sku).performClick();
        assertTrue(text(a, R.id.tv_car_price).startsWith("进货总价 ¥416.00"));
        assertFalse(((CheckBox) a.findViewById(R.id.cb_all)).isChecked());
        assertFalse(at(lv, "L", R.id.cb_sku).isEnabled());
        // A package off sale says so and can't be checked.
        JsonObject pack = server.find("packages", "package_id", 301);
        // The package record is edited in place; the new cart built next reads status 0, and
        // status goes back to 1 so the rest of the test sees it on sale.
        pack.addProperty("status", 0);
        View off = line(cart().findViewById(R.id.lv_car), R.id.tv_packagename, "床品组合");
        assertEquals("套餐下架", ((TextView) off.findViewById(R.id.tv_packagediscount)).getText().toString());
        assertFalse(off.findViewById(R.id.cb_pack).isEnabled());
        pack.addProperty("status", 1);
        // A pre-sale line: nothing starts checked, and pre-sale and normal lines exclude each other.
        JsonObject b2f = (JsonObject) JsonParser.parseString("{Uid:1001,SysId:13007,SpuId:'100002',SkuId:'100002001',Qty:2,PackageId:0,B2fNo:12001}");
        server.list("carts").add(b2f);
        // A new cart screen is built so the added line is loaded; the earlier screen keeps its old
        // list.
        a = cart();
        ListView lv2 = a.findViewById(R.id.lv_car);
        assertTrue(rows(lv2).contains("聚单商品，无法与普通商品同时提交"));
        // With a pre-sale line in the cart nothing starts checked, so the total is ¥0.00.
        assertTrue(text(a, R.id.tv_car_price).startsWith("进货总价 ¥0.00"));
        at(lv2, "200x230", R.id.cb_sku).performClick();
        // Checking the pre-sale line adds its deposit as a second line of the total text.
        assertEquals("进货总价 ¥140.00\n定金总价 ¥20.00", text(a, R.id.tv_car_price));
        at(lv2, "1.5米床", R.id.cb_sku).performClick();
        // Checking a normal line unchecks the pre-sale one, leaving only 1.5米床's ¥78.00.
        assertTrue(text(a, R.id.tv_car_price).startsWith("进货总价 ¥78.00"));
        assertFalse(((CheckBox) at(lv2, "200x230", R.id.cb_sku)).isChecked());
    }

    @Test
    public void packageCheckClearsTheGroupBuyLine() {
        server.list("carts").add(JsonParser.parseString("{Uid:1001,SysId:13007,SpuId:'100002',SkuId:'100002001',Qty:2,PackageId:0,B2fNo:12001}"));
        ShopCarActivity a = cart();
        ListView lv = a.findViewById(R.id.lv_car);
        at(lv, "200x230", R.id.cb_sku).performClick();
        // Checking the package must uncheck the pre-sale line and drop the deposit line from the
        // total.
        line(lv, R.id.tv_packagename, "床品组合").findViewById(R.id.cb_pack).performClick();
        assertFalse(((CheckBox) at(lv, "200x230", R.id.cb_sku)).isChecked());
        assertFalse(text(a, R.id.tv_car_price).contains("定金总价"));
    }

    @Test
    public void claimCouponsFromCart() {
        ShopCarActivity a = cart();
        ListView lv = a.findViewById(R.id.lv_car);
        // The banner's own tv_getcoupons view is clicked, found through the line that holds it.
        line(lv, R.id.tv_getcoupons, "立即领取").findViewById(R.id.tv_getcoupons).performClick();
        Robo.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("GetTicketDialog") != null);
        // The coupon list lives in a DialogFragment tagged GetTicketDialog, so it is reached
        // through the fragment manager rather than ShadowDialog.
        Dialog f = ((androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("GetTicketDialog")).getDialog();
        ListView tickets = f.findViewById(R.id.lv_ticket);
        Robo.idleUntil(() -> tickets.getAdapter() != null);
        // Claiming the first listed coupon takes user 1001 from 5 coupons to 6, with CouponId 61
        // last.
        Robo.withText(tickets.getAdapter().getView(0, null, tickets), "立即领取").performClick();
        Robo.idleUntil(() -> mine("user_coupons").size() == 6);
        assertEquals(61, mine("user_coupons").get(5).get("CouponId").getAsInt());
        // tv_all claims the rest; the count is read as 7 once the 领取完成 toast shows.
        click(f.findViewById(R.id.tv_all));
        Robo.idleUntil(() -> "领取完成".equals(toast()));
        assertEquals(7, mine("user_coupons").size());
    }

    @Test
    public void startCheckout() {
        ShopCarActivity a = cart();
        click(a, R.id.btn_submit);
        SelectAddressActivity next = Robo.next();
        // Five goods are passed on, matching the five Sku entries the order gets in
        // confirmAndSubmit.
        assertEquals(5, ((ArrayList<?>) next.getIntent().getSerializableExtra("goods")).size());
        // Short of the minimum pieces: the rule's tips, then on.
        ListView lv = a.findViewById(R.id.lv_car);
        // The click on cb_all clears every line, then only 1.8米床 is checked, which falls under the
        // 3-piece or ¥100 minimum.
        click(a, R.id.cb_all);
        at(lv, "1.8米床", R.id.cb_sku).performClick();
        click(a, R.id.btn_submit);
        // 确认提交 accepts the packing fee and goes on to the address screen.
        Robo.withText(dialog("订单不足3件或100元，需付包装费5元"), "确认提交").performClick();
        assertEquals(SelectAddressActivity.class.getName(), Robo.next().getClass().getName());
    }

    @Test
    public void checkoutBlocks() {
        // Over stock: the line's name and "缺货".
        server.find("carts", "SysId", 13002).addProperty("Qty", 31);
        // Qty 31 is set before the cart is built, so the loaded line already exceeds its stock.
        ShopCarActivity a = cart();
        click(a, R.id.btn_submit);
        assertEquals("纯棉四件套缺货", toast());
        // More pre-sale lines than B2fNum: all of them checked by "全选".
        for (int id : new int[]{13007, 13008})
            server.list("carts").add(JsonParser.parseString("{Uid:1001,SysId:" + id + ",SpuId:'100002',SkuId:'100002001',Qty:2,PackageId:0,B2fNo:12001}"));
        a = cart();
        click(a, R.id.cb_all);
        click(a, R.id.btn_submit);
        assertEquals("聚单商品一次只能提交一款商品", toast());
        // Orders stopped, with the message.
        server.db.getAsJsonObject("cart_rules").addProperty("IsStopOrder", true);
        server.db.getAsJsonObject("cart_rules").addProperty("IsStopOrderMsg", "年底盘点，暂停下单");
        a = cart();
        click(a, R.id.btn_submit);
        assertEquals("年底盘点，暂停下单", toast());
        // A user on the no-order list.
        server.db.getAsJsonObject("cart_rules").addProperty("IsStopOrder", false);
        Robo.login(server, "13913000001");
        // Gives this user a line, since an empty cart hides the submit bar.
        server.list("carts").add(JsonParser.parseString("{Uid:1131,SysId:13008,SpuId:'100004',SkuId:'100004001',Qty:1,PackageId:0,B2fNo:0}"));
        ShopCarActivity b = cart();
        // Waits until the button is disabled for this user; the click after it must still give the
        // toast and start no screen.
        Robo.idleUntil(() -> !b.findViewById(R.id.btn_submit).isEnabled());
        click(b, R.id.btn_submit);
        assertEquals("当前用户为观光用户不能下单", toast());
        assertFalse(started());
    }

    @Test
    public void chooseAddress() {
        SelectAddressActivity a = toAddress();
        ListView lv = a.findViewById(R.id.lv_address);
        // The default audited address is picked; the unaudited one can't be.
        View unaudited = lv.getAdapter().getView(2, null, lv);
        assertTrue(Robo.texts(unaudited).contains("未审核"));
        unaudited.performClick();
        click(a, R.id.comfirm);
        SelectTrackActivity t = Robo.next();
        assertEquals(15001, ((AddressItem) t.getIntent().getSerializableExtra("address")).SysNo);
        // "+新增" opens the address form.
        click(a, R.id.header_txt_right);
        // Robolectric only records the form's intent, so its class name is read from the queue.
        assertEquals(AddAddressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Deleting the picked address leaves none picked.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
        Robo.withText(dialog("确定"), "确定").performClick();
        Robo.idleUntil(() -> "删除成功".equals(toast()));
        assertNull(server.find("addresses", "SysNo", 15001));
        click(a, R.id.comfirm);
        // With the picked address deleted, confirm refuses to go on.
        assertEquals("请选择收货地址", toast());
    }

    @Test
    public void deletingTheLastAddressEmptiesTheList() {
        // Removing 15002 and 15003 leaves 15001 as the only address loaded, so one delete empties
        // the list.
        server.list("addresses").remove(server.find("addresses", "SysNo", 15003));
        server.list("addresses").remove(server.find("addresses", "SysNo", 15002));
        SelectAddressActivity a = toAddress();
        ListView lv = a.findViewById(R.id.lv_address);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
        Robo.withText(dialog("确定"), "确定").performClick();
        Robo.idleUntil(() -> "删除成功".equals(toast()));
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_address_none).getVisibility());
    }

    @Test
    public void chooseDelivery() {
        // Order 14001's company is what the last-choice hint shows.
        server.find("orders", "OrderNo", "14001").addProperty("TrackingCompany", "德邦物流");
        SelectTrackActivity a = toTrack();
        assertEquals("您上次选择的是德邦物流", text(a, R.id.tv_last));
        click(a, R.id.comfirm);
        assertEquals("请选择物流方式", toast());
        // A type not valid here can't be picked.
        pickTrack(a, 3);
        // The earlier toast has the same text, so the reset makes sure the one asserted comes from
        // this click.
        ShadowToast.reset();
        click(a, R.id.comfirm);
        assertEquals("请选择物流方式", toast());
        // Express: its first company, its fee for the 8 pieces, the sender pays.
        pickTrack(a, 1);
        assertEquals("顺丰速运", text(a, R.id.tv_selectedtrack));
        // ¥28.00 is express with 顺丰速运 for the 8 pieces; 中通快递 below gives ¥16.00 for the same
        // goods.
        assertEquals("预计运费约为28.00元", text(a, R.id.tv_freight));
        assertTrue(((CompoundButton) a.findViewById(R.id.cb_jfdian)).isChecked());
        // Another company from the picker.
        click(a, R.id.ll_trackselect);
        // The company picker is a fragment tagged kd whose list fills later, so the wait covers
        // its view and the 中通快递 row.
        androidx.fragment.app.FragmentManager fm = a.getSupportFragmentManager();
        Robo.idleUntil(() -> fm.findFragmentByTag("kd") != null && fm.findFragmentByTag("kd").getView() != null
                && Robo.withText(fm.findFragmentByTag("kd").getView(), "中通快递") != null);
        Robo.withText(fm.findFragmentByTag("kd").getView(), "中通快递").performClick();
        assertEquals("中通快递", text(a, R.id.tv_selectedtrack));
        assertEquals("预计运费约为16.00元", text(a, R.id.tv_freight));
        // Freight: its company, the receiver pays.
        pickTrack(a, 2);
        assertEquals("德邦物流", text(a, R.id.tv_selectedtrack));
        assertEquals("预计运费约为24.00元", text(a, R.id.tv_freight));
        assertTrue(((CompoundButton) a.findViewById(R.id.cb_jfdao)).isChecked());
        click(a, R.id.comfirm);
        SubmitOrderActivity s = Robo.next();
        TrackItem track = (TrackItem) s.getIntent().getSerializableExtra("track");
        assertEquals("DBL", track.code);
        assertTrue(track.isReceiverPay);
        // The last type picked comes back, unless it was express or freight.
        SharedPrefs.putValue(SelectTrackActivity.JF_TAG, "ZT");
        a = toTrack();
        click(a, R.id.comfirm);
        assertEquals("ZT", ((TrackItem) Robo.next().getIntent().getSerializableExtra("track")).code);
    }

    @Test
    public void expressShowsTheCheckedSenderPays() {
        SelectTrackActivity a = toTrack();
        pickTrack(a, 1);
        assertEquals(Arrays.asList("寄付"), Robo.texts(a.findViewById(R.id.ll_jfpayway)));
        assertTrue(((CompoundButton) a.findViewById(R.id.cb_jfdian)).isChecked());
    }

    @Test
    public void confirmAndSubmit() {
        // 11 of the 1.8米床 are billed at its 10+ tier.
        cartLine(13002).addProperty("Qty", 11);
        SubmitOrderActivity a = toSubmit();
        // With 11 of the 1.8米床 at the 10+ tier the order comes to ¥959.00, with one coupon usable
        // and 800 points held.
        assertEquals("1张可用", text(a, R.id.tv_ticketnum));
        assertEquals("共800纺币", text(a, R.id.tv_pointnum));
        assertEquals("实付款：¥959.00", text(a, R.id.tv_neddpay));
        // The goods strip opens the read-only list of the chosen lines.
        click(a, R.id.ll_goods);
        assertTrue(Robo.texts(Robo.next().findViewById(R.id.ll_goods)).contains("冬季加厚被"));
        // Points: 100 to ¥1, capped by the balance.
        click(a, R.id.tv_tousepoint);
        Activity points = Robo.next();
        EditText et = points.findViewById(R.id.et_num);
        // 9 means 900 points, over the 800 held; the toast shows without pressing ok, so the input
        // is checked as typed.
        et.setText("9");
        assertEquals("可用纺币数量不足", toast());
        // 5 means 500 points, worth ¥5 at 100 to ¥1.
        et.setText("5");
        click(points, R.id.ok);
        assertEquals("500纺币", text(a, R.id.tv_tousepoint));
        // Submitting with a usable coupon unchosen opens the coupons with the best one checked.
        ((EditText) a.findViewById(R.id.et_mark)).setText("周末送货");
        // Delivery later: a date, then an hour from 9 to 19 (index 3 = 12 o'clock).
        ((CheckBox) a.findViewById(R.id.cb_deliverynow)).setChecked(false);
        // Unchecking delivery-now opens a date picker, which is the latest dialog at this point.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar when = Calendar.getInstance();
        // Tomorrow, so the chosen delivery time lies in the future.
        when.add(Calendar.DAY_OF_MONTH, 1);
        date.getDatePicker().updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The hour list is an AlertDialog shown after the date dialog; waiting for a newer one
        // keeps the item click off the date picker.
        Robo.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != date);
        // Hours start at 9, so item 3 is 9 + 3 = 12 o'clock.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        when.set(Calendar.HOUR_OF_DAY, 12);
        when.set(Calendar.MINUTE, 0);
        assertEquals(FormatUtils.formatChineseDateTime(when.getTime()), text(a, R.id.tv_deliverytime));
        // The first submit opens the coupon screen, as in toPay.
        click(a, R.id.btnSubmit);
        UseTicketActivity tickets = Robo.next();
        click(tickets, R.id.bt_ok);
        // Taking the offered coupon brings the amount from ¥959.00 to ¥934.00.
        assertEquals("实付款：¥934.00", text(a, R.id.tv_neddpay));
        click(a, R.id.btnSubmit);
        Robo.idleUntil(CheckoutJobsTest::started);
        PayActivity pay = Robo.next();
        Robo.idleUntil(() -> text(pay, R.id.tv_needpay).equals("¥934.00"));
        // The order holds the chosen lines, priced; they left the cart; the coupon and points are used.
        JsonObject o = order();
        assertEquals(934.0, o.get("PayAmount").getAsDouble(), 0.001);
        assertEquals(5, o.getAsJsonArray("Sku").size());
        assertEquals("周末送货", o.get("BuyerMessage").getAsString());
        // DeliveryTime is in seconds; the 60-second delta absorbs the seconds and milliseconds
        // left in when, since only hour and minute were set.
        assertEquals(when.getTimeInMillis() / 1000, o.get("DeliveryTime").getAsLong(), 60);
        assertEquals("顺丰速运", o.get("TrackingCompany").getAsString());
        // Only the line that could not be checked stays in the cart.
        assertEquals(1, mine("carts").size());
        assertEquals(1, server.find("user_coupons", "SysNo", 15205).get("UseStatus").getAsInt());
        // 800 points less the 500 used leaves 300.
        assertEquals(300, server.find("users", "SysNo", 1001).get("points").getAsInt());
    }

    @Test
    public void confirmScreenChecks() {
        // With coupon 15205 marked used, the confirm screen has no usable coupon.
        server.find("user_coupons", "SysNo", 15205).addProperty("UseStatus", 1);
        SubmitOrderActivity a = toSubmit();
        click(a, R.id.tv_touseticket);
        assertEquals("无可用纺券", toast());
        // A new confirm screen is built so the zero balance is loaded; the previous one holds the
        // old points.
        server.find("users", "SysNo", 1001).addProperty("points", 0);
        a = toSubmit();
        click(a, R.id.tv_tousepoint);
        assertEquals("无可用纺币", toast());
        // Without a delivery method the screen closes.
        SubmitOrderActivity none = Robolectric.buildActivity(SubmitOrderActivity.class, new Intent()
                .putExtra("goods", new ArrayList<>()).putExtra("address", new AddressItem())).setup().get();
        // The intent carries goods and an address but no track extra.
        assertEquals("请选择物流方式", toast());
        assertTrue(none.isFinishing());
    }

    // ---- payment ----

    @Test
    public void payWithWallet() {
        PayActivity a = toPay().get();
        // ¥502.00 is the default order after the coupon toPay takes.
        assertEquals("¥502.00", text(a, R.id.tv_needpay));
        JsonObject u = server.find("users", "SysNo", 1001);
        // Read before paying so the deduction can be checked exactly.
        double balance = u.get("balance").getAsDouble();
        a.findViewById(R.id.ll_walletpay).performClick();
        click(a, R.id.bt_comfirm);
        // sms_codes gets one record when the code is sent; its code field is what the dialog
        // accepts.
        JsonArray codes = server.list("sms_codes");
        Robo.idleUntil(() -> codes.size() == 1);
        View d = dialog("确定");
        // The code's hash has come when the resend countdown runs.
        Robo.idleUntil(() -> find(d, x -> x instanceof TextView && ((TextView) x).getText().toString().startsWith("重新获取(")) != null);
        // The first EditText in search order is the code field.
        EditText code = (EditText) find(d, x -> x instanceof EditText);
        // 0000x is not the sent code, so this first try must fail.
        code.setText("0000x");
        Robo.withText(d, "确定").performClick();
        assertEquals("验证码不正确", toast());
        code.setText(codes.get(0).getAsJsonObject().get("code").getAsString());
        Robo.withText(d, "确定").performClick();
        // findViewById gives null for tv_moneyinfo until the paid result is shown.
        Robo.idleUntil(() -> a.findViewById(R.id.tv_moneyinfo) != null);
        assertEquals("金额：¥502.00元", text(a, R.id.tv_moneyinfo));
        assertEquals("支付完成", text(a, R.id.header_title));
        assertEquals(balance - 502, u.get("balance").getAsDouble(), 0.001);
        // PayStatus 3 after payment; payWaysAndChecks shows 0 while unpaid.
        assertEquals(3, order().get("PayStatus").getAsInt());
        JsonArray logs = server.list("wallet_log");
        // The newest wallet log entry must record this payment for user 1001.
        JsonObject log = logs.get(logs.size() - 1).getAsJsonObject();
        assertEquals(502.0, log.get("amount").getAsDouble(), 0.001);
        assertEquals(1001, log.get("Uid").getAsInt());
    }

    @Test
    public void payWaysAndChecks() {
        ActivityController<PayActivity> c = toPay();
        PayActivity a = c.get();
        click(a, R.id.bt_comfirm);
        Robo.idleUntil(() -> "请选择支付方式".equals(toast()));
        // The wallet alone, short of the order.
        server.find("users", "SysNo", 1001).addProperty("balance", 100.0);
        a.findViewById(R.id.ll_walletpay).performClick();
        click(a, R.id.bt_comfirm);
        Robo.idleUntil(() -> "钱包余额不足，请选择其它支付方式".equals(toast()));
        a.findViewById(R.id.ll_walletpay).performClick();
        // Alipay's stand-in answers unpaid.
        a.findViewById(R.id.ll_alipay).performClick();
        click(a, R.id.bt_comfirm);
        Robo.idleUntil(() -> "用户取消".equals(toast()));
        // WeChat's app is not here.
        a.findViewById(R.id.ll_wxpay).performClick();
        click(a, R.id.bt_comfirm);
        Robo.idleUntil(() -> "您还未安装微信客户端".equals(toast()));
        // Line pay opens its page.
        a.findViewById(R.id.ll_linepay).performClick();
        click(a, R.id.bt_comfirm);
        Robo.idleUntil(CheckoutJobsTest::started);
        assertEquals(WebViewActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // LKL: the backend's QR trade, unpaid on return until test code marks it paid.
        order().addProperty("lkl_alipay", 1);
        a.findViewById(R.id.ll_alipay).performClick();
        click(a, R.id.bt_comfirm);
        Robo.idleUntil(() -> "请在应用商店安装支付宝APP后再试".equals(toast()));
        // One trade is recorded for the attempt.
        assertEquals(1, server.list("lkl_trades").size());
        // Pausing and resuming the screen makes it check the trade; while unpaid it shows the
        // retry toast and PayStatus stays 0.
        c.pause().resume();
        Robo.idleUntil(() -> "支付未完成，请重试".equals(toast()));
        assertEquals(0, order().get("PayStatus").getAsInt());
        // Marking the trade SUCCESS lets the next resume mark the order paid.
        server.list("lkl_trades").get(0).getAsJsonObject().addProperty("trade_state", "SUCCESS");
        c.pause().resume();
        Robo.idleUntil(() -> a.findViewById(R.id.tv_moneyinfo) != null);
        assertEquals(3, order().get("PayStatus").getAsInt());
        // A paid order can't be paid again.
        PayActivity again = Robolectric.buildActivity(PayActivity.class, a.getIntent()).setup().get();
        Robo.idleUntil(() -> text(again, R.id.tv_needpay).startsWith("¥"));
        assertFalse(again.findViewById(R.id.bt_comfirm).isEnabled());
    }

    @Test
    public void loanRowDoesNothingWithoutTheOrder() {
        // orderId NOPE matches no order, so the screen has nothing to pay.
        PayActivity a = Robolectric.buildActivity(PayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("orderId", "NOPE")).setup().get();
        Robo.idleUntil(() -> "订单不存在".equals(toast()));
        a.findViewById(R.id.ll_fangdaibao).performClick();
        assertFalse(((CheckBox) a.findViewById(R.id.cb_fdbpay)).isChecked());
    }

    /** The records of user 1001 in a server list (other areas seed other users). */
    private java.util.List<JsonObject> mine(String list) {
        // Filters by Uid 1001; a record without Uid would throw NullPointerException at
        // get("Uid").getAsInt().
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : server.list(list))
            if (e.getAsJsonObject().get("Uid").getAsInt() == 1001) out.add(e.getAsJsonObject());
        return out;
    }
}
