/*
 * Robolectric tests that drive the order and return screens against a stub backend, which setUp
 * starts and logs into before every test and tearDown stops afterwards. Each test builds an
 * activity, clicks views through the Robo helpers, and waits with idleUntil until the asynchronous
 * loads have come back. It then checks what the screen shows, which screen was started, and what
 * the server's lists (orders, carts, return_cart, returns) hold afterwards. The shared helpers
 * render list rows through each adapter position, reach dialogs, toasts and popups through
 * Robolectric shadows, and read the intents that activities started.
 */
package com.calnotro.facai;

import static com.calnotro.facai.Robo.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.activity.Add2ReturnActivity;
import com.calnotro.facai.activity.CanReturnOrderListFragment;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.OrderDetailActivity;
import com.calnotro.facai.activity.OrderListActivity;
import com.calnotro.facai.activity.OrderListFragment;
import com.calnotro.facai.activity.PayActivity;
import com.calnotro.facai.activity.ReturnAgreeActivity;
import com.calnotro.facai.activity.ReturnCompleteActivity;
import com.calnotro.facai.activity.ReturnDetailActivity;
import com.calnotro.facai.activity.ReturnEditActivity;
import com.calnotro.facai.activity.ReturnListActivity;
import com.calnotro.facai.activity.ReturnListFragment;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** Orders (list, detail, cancel, tracking, packing list, buy again, pay) and returns. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Each test gets its own server object; tests read and edit its lists, its request log and its
     * stored files directly.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server object for every test, stopped again in tearDown.
        server = Robo.startServer();
        // Logs in with the account whose orders and returns the assertions below expect.
        Robo.login(server, "13800000001");
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so every test's server is stopped.
        server.stop();
    }

    /** The rows a list's adapter makes, each as its texts; the row views in views. */
    private static List<List<String>> rows(ListView lv, List<View> views) {
        List<List<String>> out = new ArrayList<>();
        // The adapter is read again on every step; with no adapter set yet the loop ends at once
        // and the result is empty.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // A null convertView asks the adapter for a new row view rather than a recycled one.
            View v = lv.getAdapter().getView(i, null, lv);
            // views may be null when the caller only wants the texts.
            if (views != null) views.add(v);
            out.add(Robo.texts(v));
        }
        return out;
    }

    /** The row view that shows text. */
    private static View row(ListView lv, String text) {
        List<View> views = new ArrayList<>();
        rows(lv, views);
        // The first row holding the text wins; when no row holds it, the AssertionError below
        // fails the test.
        for (View v : views) if (Robo.withText(v, text) != null) return v;
        throw new AssertionError("no row " + text);
    }

    /** The list of the order tab added last. */
    private static ListView lastList(OrderListActivity a) {
        // Runs pending main-looper work first, so a fragment added by the last tab click is
        // already in the manager.
        Robo.idleUntil(() -> true);
        Fragment last = null;
        // Keeps the last OrderListFragment in the manager's order, which is the newest tab; with
        // none, last stays null and the next line throws a NullPointerException.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof OrderListFragment) last = f;
        return last.getView().findViewById(R.id.lv_order);
    }

    private static <T extends Activity> T start(Class<T> c, String key, String value) {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already sent when it returns.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value)).setup().get();
    }

    private static String dialogText() {
        // Joins every text of the most recently shown dialog into one string, for contains checks.
        return Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    private static View dialogButton(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The view that shows the text inside the latest dialog; callers click it to confirm or
        // cancel.
        return Robo.withText(d.getWindow().getDecorView(), text);
    }

    /** The screen the activity started last (the camera's intent names none). */
    private static String started(Activity a) {
        // Takes started intents in order and skips those without a component, so at least one
        // intent that names a screen must be queued.
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i.getComponent() == null) i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getClassName();
    }

    /** The latest toast, once the main looper ran what was posted. */
    private static String toast() {
        Robo.idleUntil(() -> true);
        // Null when no toast was shown, which the 120-day test relies on.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        // Buttons work here too, because Button extends TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A number field of a server record. */
    private int num(String list, String key, String value, String field) {
        // Finds the record whose key field equals value in the named server list and reads one
        // field as an int, such as an order's OrderStatus after a cancel.
        return server.find(list, key, value).get(field).getAsInt();
    }

    // ---- the order list ----

    @Test
    public void meTabBadgesAndOrderTabsListTheServersOrders() {
        // The extra index 4 opens the main activity on the tab whose badges and order shortcut are
        // checked below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 4)).setup().get();
        // The two counts come from two requests.
        Robo.idleUntil(() -> "3".equals(text(main, R.id.tv_unpaynum)) && "1".equals(text(main, R.id.tv_paynum)));
        click(main.findViewById(R.id.ll_me_order1));
        // Robo.next() is taken to be the order list that the click started.
        OrderListActivity list = Robo.next();
        ListView lv = list.findViewById(R.id.lv_order);
        // Three rows, because the parent order and its sub-orders make up a single row.
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 3);
        String all = rows(lv, null).toString();
        // A parent order with its sub-orders, a plain unpaid order, a group order with its deposit paid.
        assertTrue(all.contains("总单号：14010") && all.contains("单号：14011") && all.contains("单号：14012"));
        assertTrue(all.contains("订单号：14001") && all.contains("立即支付") && all.contains("¥264.00"));
        assertTrue(all.contains("订单号：14006") && all.contains("支付余款") && all.contains("¥126.00"));
        // Shown to its end (laid out tall enough), the list asks for the next page, which comes back empty and ends the paging.
        Runnable toEnd = () -> {
            lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 1080, 5000);
        };
        toEnd.run();
        // page=2 in the server's request log shows that the list asked for more.
        Robo.idleUntil(() -> server.log.toString().contains("page=2"));
        long asked = System.currentTimeMillis();
        // Half a second of wall time, so the empty second page has come back before the list is
        // laid out to its end again.
        Robo.idleUntil(() -> System.currentTimeMillis() - asked > 500);
        toEnd.run();
        // The second layout at the end must not ask again: the empty page ended the paging, so the
        // count stays 3 and no page=3 request appears.
        assertEquals(3, lv.getAdapter().getCount());
        assertFalse(server.log.toString().contains("page=3"));
        // The return cart holds a line: its button shows and leads to it.
        Robo.idleUntil(() -> list.findViewById(R.id.iv_toreturnedit).getVisibility() == View.VISIBLE);
        click(list.findViewById(R.id.iv_toreturnedit));
        assertEquals(ReturnEditActivity.class.getName(), started(list));
        // The state button of an unpaid row starts payment for that order's id.
        click(row(lv, "订单号：14001").findViewById(R.id.tv_order_state));
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("14001", pay.getStringExtra("orderId"));
        // The closed tab.
        click(list.findViewById(R.id.rb_order_cancel));
        Robo.idleUntil(() -> lastList(list).getAdapter().getCount() == 1);
        ListView closed = lastList(list);
        // Only the closed tab's rows show, not those of the tabs beneath it.
        assertEquals(List.of("订单号：14005"), Robo.shown(list.findViewById(R.id.fl_order)).stream().filter(t -> t.startsWith("订单号")).toList());
        // Clicking the goods area of a row opens that order's detail.
        click(row(closed, "订单号：14005").findViewById(R.id.ll_good));
        assertEquals(OrderDetailActivity.class, Robo.next().getClass());
    }

    @Test
    public void orderTabsShowOneListAtATime() {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("index", 0)).setup().get();
        // Each call first runs pending work, then returns the OrderListFragments in the manager's
        // order.
        java.util.function.Supplier<List<Fragment>> lists = () -> {
            Robo.idleUntil(() -> true);
            return list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderListFragment).toList();
        };
        // One 全部 list; after a tab switch the new tab's list is the only one shown.
        assertEquals(1, lists.get().size());
        click(list.findViewById(R.id.rb_order_bookin));
        // Switching tab adds a second fragment and hides the first instead of removing it.
        assertEquals(2, lists.get().size());
        assertTrue(lists.get().get(0).isHidden());
        assertFalse(lists.get().get(1).isHidden());
    }

    // ---- order detail, cancel, tracking, packing list, buy again ----

    private OrderDetailActivity detail(String no) {
        OrderDetailActivity d = start(OrderDetailActivity.class, "orderId", no);
        // The header reading the requested number shows that the detail request came back.
        Robo.idleUntil(() -> text(d, R.id.tv_order_id).equals("订单号：" + no));
        return d;
    }

    @Test
    public void detailShowsReceiverGoodsPackageReturnsAndTotals() {
        OrderDetailActivity d = detail("14003");
        // The return guide shows on the first detail only.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(Robo.texts(guide.getContentView()).get(0).contains("申请退货"));
        // Opening a second detail must not raise a new guide popup, so the application's latest
        // popup stays the same object.
        detail("14001");
        assertEquals(guide, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals("张老板", text(d, R.id.tv_rname));
        assertEquals("江苏省南通市通州区川姜镇家纺城1号", text(d, R.id.tv_raddress));
        List<String> goods = Robo.texts(d.findViewById(R.id.ll_caritem));
        // A line's texts include how many were already returned and its return button.
        assertTrue(goods.containsAll(List.of("床品组合", "纯棉四件套", "毛巾浴袍", "已退数：1", "申请退货")));
        // The order's coupon spread over the bathrobes: ¥5.00 on each of the 4.
        assertTrue(goods.toString(), goods.stream().anyMatch(t -> t.startsWith("平摊优惠：¥20.00")));
        assertTrue(text(d, R.id.tv_payed).contains("共需支付:¥1492.00"));
        assertEquals("已完成", text(d, R.id.bt_topay));
        // A completed order's bottom button shows its state and cannot be clicked.
        assertFalse(d.findViewById(R.id.bt_topay).isEnabled());
        // A paid order offers no cancel.
        assertFalse(d.findViewById(R.id.header_txt_right).getVisibility() == View.VISIBLE);
    }

    @Test
    public void payButtonOfAnOpenOrderGoesToPayment() {
        OrderDetailActivity d = detail("14001");
        assertEquals("立即支付", text(d, R.id.bt_topay));
        // Here the started screen is read from the detail activity's own shadow.
        click(d.findViewById(R.id.bt_topay));
        assertEquals(PayActivity.class.getName(), started(d));
    }

    @Test
    public void cancellingClosesAnOpenOrderEverywhereButNotOneWithItsDepositPaid() {
        // Order 14006 has its deposit paid, so the server refuses to cancel it.
        OrderDetailActivity deposit = detail("14006");
        click(deposit.findViewById(R.id.header_txt_right));
        // A cancel must be confirmed in a dialog before the request goes out.
        click(dialogButton("确认取消"));
        // The server's refusal is shown; the screen keeps its state.
        Robo.idleUntil(() -> "订单已付款或已作废，不能取消".equals(toast()));
        assertEquals("支付余款", text(deposit, R.id.bt_topay));
        // The extra index 1 opens the unpaid tab, whose list is watched after the cancel below.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("index", 1)).setup().get();
        ListView unpaid = lastList(list);
        Robo.idleUntil(() -> unpaid.getAdapter().getCount() == 3);
        click(row(unpaid, "订单号：14001").findViewById(R.id.ll_good));
        OrderDetailActivity d = Robo.next();
        Robo.idleUntil(() -> "取消订单".equals(text(d, R.id.header_txt_right)));
        click(d.findViewById(R.id.header_txt_right));
        click(dialogButton("确认取消"));
        // The bottom button turning to the void state shows that the cancel response arrived.
        Robo.idleUntil(() -> "已作废".equals(text(d, R.id.bt_topay)));
        assertEquals("取消成功", toast());
        // The server's record changed as well, not only the screen.
        assertEquals(4, num("orders", "OrderNo", "14001", "OrderStatus"));
        // The order lists load anew: it left the unpaid tab; opened again it shows as void.
        Robo.idleUntil(() -> unpaid.getAdapter().getCount() == 2);
        assertEquals("已作废", text(detail("14001"), R.id.bt_topay));
    }

    @Test
    public void trackingListsTheParcelsWithTheFirstOpen() {
        OrderDetailActivity d = detail("14003");
        click(d.findViewById(R.id.ll_ordertrace));
        Activity track = Robo.next();
        View parent = track.findViewById(R.id.parent);
        // Waiting for the second parcel's header means that every parcel has loaded.
        Robo.idleUntil(() -> Robo.texts(parent).contains("包裹2 中通快递 ZT14003002"));
        List<String> shown = Robo.texts(parent);
        assertTrue(shown.containsAll(List.of("包裹1 顺丰速运 SF14003001", "已签收，签收人：张老板", "快件已从南通发出")));
        // Only the first parcel starts open; the second one's events stay hidden until its header
        // row is clicked.
        assertFalse(shown.contains("快件已揽收"));
        // The click goes to the header text's parent, which is the row that toggles.
        click(((View) Robo.withText(parent, "包裹2 中通快递 ZT14003002").getParent()));
        assertTrue(Robo.texts(parent).contains("快件已揽收"));
    }

    @Test
    public void packingListShowsInvoiceBoxesAndTheBoxContents() {
        OrderDetailActivity d = detail("14003");
        click(d.findViewById(R.id.ll_pack));
        Activity list = Robo.next();
        ListView lv = list.findViewById(R.id.lv_binning);
        // The adapter is set only once the packing data has come back.
        Robo.idleUntil(() -> lv.getAdapter() != null);
        // Position 0 is the invoice section, which holds the grid of boxes.
        View invoice = lv.getAdapter().getView(0, null, lv);
        assertEquals("发货单号F14003", ((TextView) invoice.findViewById(R.id.binning_item_title_tv)).getText().toString());
        GridView boxes = invoice.findViewById(R.id.binning_item_box_gridview);
        View box = boxes.getAdapter().getView(0, null, boxes);
        assertEquals(List.of("A01箱", "共6件"), Robo.texts(box));
        // Clicking a box opens its contents screen.
        click(box);
        Activity pack = Robo.next();
        List<String> shown = new ArrayList<>(Robo.texts(pack.getWindow().getDecorView()));
        // Adds the contents list's row texts to the screen's texts, so one containsAll covers
        // both.
        rows(pack.findViewById(R.id.lv_packageinfo), null).forEach(shown::addAll);
        assertTrue(shown.containsAll(List.of("发货单号:F14003", "A01", "四件套", "纯棉四件套", "100001002", "1.8米床", "5", "1.5米床", "1")));
        // The header's right button saves the packing list to the album as a JPEG image.
        click(pack.findViewById(R.id.header_txt_right));
        assertEquals("已保存到相册", toast());
        assertEquals(List.of("image/jpeg"), Robo.album());
    }

    @Test
    public void buyAgainPutsWhatIsInStockIntoTheCart() {
        // Clears the server's cart list before buying again.
        server.list("carts").asList().clear();
        OrderDetailActivity closed = detail("14005");
        click(closed.findViewById(R.id.tv_rebuy));
        // Its only SKU is sold out: nothing is sent.
        assertEquals("真丝睡衣缺货", toast());
        OrderDetailActivity d = detail("14003");
        click(d.findViewById(R.id.tv_rebuy));
        // The toast comes only after the cart request is answered.
        Robo.idleUntil(() -> "成功加入购物车".equals(toast()));
        // On success the detail finishes itself and the cart screen starts.
        assertTrue(d.isFinishing());
        assertEquals("com.calnotro.facai.activity.ShopCarActivity", started(d));
        List<String> cart = new ArrayList<>();
        // Each cart line is written as SkuId, x, Qty, p, PackageId, for example 100001002x5p0.
        server.list("carts").forEach(e -> cart.add(e.getAsJsonObject().get("SkuId").getAsString() + "x" + e.getAsJsonObject().get("Qty").getAsInt()
                + "p" + e.getAsJsonObject().get("PackageId").getAsInt()));
        // The order's lines come after what the cart held.
        assertEquals(List.of("100001002x5p0", "100004001x4p0", "100001001x1p301", "100002001x2p301"), cart.subList(cart.size() - 4, cart.size()));
    }

    // ---- returns ----

    /** Clicks v and picks item i of the list dialog it opens. */
    private static void pick(View v, int i) {
        // The latest dialog may be one a former test left open.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(v);
        // Waits for a dialog object other than the one before the click, then clicks list item i
        // in it.
        Robo.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
    }

    /** Takes a photo the way a user does: the grid's add tile, "照相机", the camera's picture comes back. */
    private void takePhoto(Activity a, GridView pics) throws Exception {
        // Grants camera and storage permissions, so choosing the camera is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The add tile is the grid's last item, and item 1 of its picker dialog is the camera.
        pick(pics.getAdapter().getView(pics.getAdapter().getCount() - 1, null, pics), 1);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // The camera intent names the file to write; the test writes an image from the server's
        // files there itself.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), server.files.get("g100003.png"));
        // Answers that intent with RESULT_OK, so the activity reads the file as its new photo.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    /** Opens the form for the order line shown as "x<qty>" of the order's detail. */
    private Add2ReturnActivity add2Return(String no, String qty) {
        OrderDetailActivity d = detail(no);
        // Finds the line by its quantity text, then clicks the return button in that text's parent
        // row.
        click(((View) Robo.withText(d.findViewById(R.id.ll_caritem), qty).getParent()).findViewById(R.id.tv_addreturn));
        return Robo.next();
    }

    private static void fill(Add2ReturnActivity a) throws Exception {
        // Picks item 1 of the reason dialog, the same choice the add-to-cart test checks.
        pick(a.findViewById(R.id.reason), 1);
        ((TextView) a.findViewById(R.id.et_return_reason)).setText("尺码偏小");
    }

    private List<String> returnCart() {
        List<String> out = new ArrayList<>();
        // Each return cart line is written as SkuSysno, x, returnAmount.
        server.list("return_cart").forEach(e -> out.add(e.getAsJsonObject().get("SkuSysno").getAsString() + "x" + e.getAsJsonObject().get("returnAmount").getAsInt()));
        return out;
    }

    @Test
    public void addingAnOrderLineToTheReturnCart() throws Exception {
        Add2ReturnActivity a = add2Return("14003", "x5");
        assertEquals("可退货3件", text(a, R.id.tv_return_max));
        // Each commit fails on the first missing field, in this order: reason, description, then
        // photo.
        click(a.findViewById(R.id.bt_return_commit));
        assertEquals("请选择退货原因", toast());
        pick(a.findViewById(R.id.reason), 1);
        assertEquals("尺码不合适", text(a, R.id.reason));
        click(a.findViewById(R.id.bt_return_commit));
        assertEquals("请填写退货描述", toast());
        ((TextView) a.findViewById(R.id.et_return_reason)).setText("尺码偏小");
        click(a.findViewById(R.id.bt_return_commit));
        assertEquals("请上传问题描述图片", toast());
        GridView pics = a.findViewById(R.id.gv_returnpics);
        takePhoto(a, pics);
        // One photo plus the add tile makes two grid items.
        assertEquals(2, pics.getAdapter().getCount());
        click(a.findViewById(R.id.bt_return_add));
        // The plus button raises the quantity to 2.
        assertEquals("2", text(a, R.id.tv_return_num));
        click(a.findViewById(R.id.bt_return_commit));
        Robo.idleUntil(() -> dialogText().contains("查看退货车"));
        click(dialogButton("查看退货车"));
        assertEquals(ReturnEditActivity.class.getName(), started(a));
        // The cart already held 100004001x1, and the new line comes after it.
        assertEquals(List.of("100004001x1", "100001002x2"), returnCart());
        JsonObject line = server.find("return_cart", "SkuSysno", "100001002");
        // Picking reason item 1 stored returnReason 2 on the line.
        assertEquals(2, line.get("returnReason").getAsInt());
        assertEquals("尺码偏小", line.get("remarks").getAsString());
        // The photo went to the upload host and is served under the name the line names.
        String pic = line.getAsJsonArray("imgs").get(0).getAsString();
        // The file name is the part of the stored URL after its last slash.
        Robo.idleUntil(() -> server.files.containsKey(pic.substring(pic.lastIndexOf('/') + 1)));
    }

    @Test
    public void daysSinceDeliveryDecideBetweenPromptAndRefusal() throws Exception {
        // 30 days after delivery: the server's prompt, then the line is added.
        Add2ReturnActivity a = add2Return("14004", "x1");
        // The plus button starts disabled for this line.
        assertFalse(a.findViewById(R.id.bt_return_add).isEnabled());
        fill(a);
        takePhoto(a, a.findViewById(R.id.gv_returnpics));
        click(a.findViewById(R.id.bt_return_commit));
        // The commit first shows the server's prompt, and only confirming it adds the line.
        assertTrue(dialogText().contains("该订单发货已超过15天"));
        click(dialogButton("确定"));
        Robo.idleUntil(() -> returnCart().contains("100005001x1"));
        // Past 120 days the form only tells so.
        server.list("return_cart").remove(server.find("return_cart", "SkuSysno", "100005001"));
        // Removes the added line and moves the order's delivery 200 days back, so the same order
        // now falls past the limit.
        server.find("orders", "OrderNo", "14004").addProperty("DeliveredDaysAgo", 200);
        Add2ReturnActivity late = add2Return("14004", "x1");
        fill(late);
        takePhoto(late, late.findViewById(R.id.gv_returnpics));
        click(late.findViewById(R.id.bt_return_commit));
        assertTrue(dialogText().contains("当前订单距发货日已超过120天，无法进行退货。"));
        click(dialogButton("确定"));
        // Confirming the refusal sends nothing: no toast appears and the cart stays unchanged.
        assertNull(toast());
        assertEquals(List.of("100004001x1"), returnCart());
    }

    // ---- return management ----

    /** The list of the return tab of this type (or, for -1, the returnable orders). */
    private static ListView returnTab(ReturnListActivity a, int type) {
        // Runs pending work, so newly added tab fragments are in the manager.
        Robo.idleUntil(() -> true);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type < 0 && f instanceof CanReturnOrderListFragment) return f.getView().findViewById(R.id.lv_order);
            if (f instanceof ReturnListFragment && f.getArguments().getInt("type") == type) return f.getView().findViewById(R.id.lv_return);
        }
        // The first match in the manager's order is returned; when no fragment matches, the test
        // fails here.
        throw new AssertionError("no tab " + type);
    }

    private ReturnListActivity returnHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 4)).setup().get();
        // Enters the return screens the way a user does, through the main activity's return
        // shortcut.
        click(main.findViewById(R.id.ll_me_return));
        return Robo.next();
    }

    @Test
    public void returnHomeShowsReturnableOrdersProgressToDoBadgeAndAddress() {
        ReturnListActivity r = returnHome();
        // One return waits for its logistics, and the return cart holds a line.
        Robo.idleUntil(() -> "2".equals(text(r, R.id.tv_num)));
        assertEquals(View.VISIBLE, r.findViewById(R.id.iv_guide).getVisibility());
        ListView orders = returnTab(r, -1);
        // Two orders can still be returned.
        Robo.idleUntil(() -> orders.getAdapter().getCount() == 2);
        click(row(orders, "订单号：14004"));
        // Clicking a returnable order passes its number on as orderId.
        assertEquals("14004", shadowOf(r).getNextStartedActivity().getStringExtra("orderId"));
        click(r.findViewById(R.id.rb_returnlist));
        assertEquals("退货进度", text(r, R.id.header_title));
        // The type number passed to returnTab matches the tab button that was just clicked.
        ListView applying = returnTab(r, 14);
        Robo.idleUntil(() -> applying.getAdapter().getCount() == 3);
        // The return cart's row first, with what its lines are worth.
        List<List<String>> rows = rows(applying, null);
        assertTrue(rows.get(0).containsAll(List.of("单号：", "¥260.00", "提交退货单")));
        assertTrue(rows.get(2).containsAll(List.of("单号：14504", "取消")));
        // The cart row's center button opens the return cart editor.
        click(row(applying, "提交退货单").findViewById(R.id.tv_return_center));
        assertEquals(ReturnEditActivity.class.getName(), started(r));
        click(r.findViewById(R.id.rb_complete));
        ListView done = returnTab(r, 10);
        Robo.idleUntil(() -> done.getAdapter().getCount() == 1);
        assertTrue(rows(done, null).get(0).containsAll(List.of("单号：14503", "¥45.00", "查看钱包结算")));
        // The applying tab's rows stay hidden beneath the completed tab.
        List<String> shown = Robo.shown(r.findViewById(R.id.container));
        assertTrue(shown.contains("单号：14503") && !shown.contains("单号：14504"));
        click(r.findViewById(R.id.rb_todolist));
        ListView todo = returnTab(r, 12);
        // The agreed return and the return cart wait for the user.
        Robo.idleUntil(() -> todo.getAdapter().getCount() == 2);
        // The to-do row for entering logistics opens that return's detail, passing its rid.
        click(row(todo, "录入物流").findViewById(R.id.tv_return_top));
        Intent detail = shadowOf(r).getNextStartedActivity();
        assertEquals(ReturnDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("14501", detail.getStringExtra("rid"));
        click(r.findViewById(R.id.header_btn_right));
        // The header's right button shows the return address in a popup.
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals(List.of("退货地址", "江苏省南通市通州区川姜镇家纺城仓库", "退货组", "0513-80000000"),
                Robo.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
    }

    @Test
    public void cancellingAReturnMovesItToTheCancelledTab() {
        ReturnListActivity r = returnHome();
        click(r.findViewById(R.id.rb_returnlist));
        ListView applying = returnTab(r, 14);
        Robo.idleUntil(() -> applying.getAdapter().getCount() == 3);
        // The bottom button of return 14504 cancels it after a confirm dialog.
        click(row(applying, "单号：14504").findViewById(R.id.tv_return_buttom));
        click(dialogButton("确认"));
        Robo.idleUntil(() -> applying.getAdapter().getCount() == 2);
        assertEquals("取消成功", toast());
        // The server's record changed its status too.
        assertEquals(11, num("returns", "rid", "14504", "status"));
        click(r.findViewById(R.id.rb_cancel));
        ListView cancelled = returnTab(r, 11);
        Robo.idleUntil(() -> cancelled.getAdapter().getCount() == 1);
        // Text 1 of the row is the return number.
        assertEquals("单号：14504", rows(cancelled, null).get(0).get(1));
    }

    // ---- the return cart, resubmitting and logistics ----

    private static ReturnEditActivity edit(String rid) {
        ReturnEditActivity e = start(ReturnEditActivity.class, "rid", rid);
        // Waits for at least one line view, so this helper only fits when the editor opens with
        // lines in it.
        Robo.idleUntil(() -> ((ViewGroup) e.findViewById(R.id.ll_returnitems)).getChildCount() > 0);
        return e;
    }

    @Test
    public void submittingTheReturnCartMakesAReturnToAudit() throws Exception {
        // A null rid opens the return cart; the delete test passes an empty string instead.
        ReturnEditActivity e = edit(null);
        ((TextView) e.findViewById(R.id.ll_returnitems).findViewById(R.id.et_return_reason)).setText("左侧缝线开裂");
        click(e.findViewById(R.id.bt_return_add));
        // Raising the line to 2 gives 2 pieces for ¥520.00, which is ¥260.00 each, the same value
        // the cart row shows on the return home.
        assertEquals(List.of("共2件", "合计：¥520.00"), List.of(text(e, R.id.tv_returnnum), text(e, R.id.tv_returnmoney)));
        click(e.findViewById(R.id.bt_commit));
        // The commit checks each line's photos before it checks the terms.
        assertEquals("请给毛巾浴袍至少上传1张图片", toast());
        takePhoto(e, e.findViewById(R.id.ll_returnitems).findViewById(R.id.gv_returnpics));
        click(e.findViewById(R.id.bt_commit));
        assertEquals("请阅读并同意退货条款", toast());
        // Clicking the terms link also ticks the agree box, so the next commit passes.
        click(e.findViewById(R.id.tv_return_agree));
        assertEquals(ReturnAgreeActivity.class.getName(), started(e));
        click(e.findViewById(R.id.bt_commit));
        Robo.idleUntil(e::isFinishing);
        // The third commit succeeds: the editor finishes and the complete screen starts.
        assertEquals(ReturnCompleteActivity.class.getName(), started(e));
        // The newest return is the last entry in the server's returns list.
        JsonObject ret = server.list("returns").get(server.list("returns").size() - 1).getAsJsonObject();
        assertEquals(14, ret.get("status").getAsInt());
        assertEquals(2, ret.getAsJsonArray("item").get(0).getAsJsonObject().get("returnAmount").getAsInt());
        assertEquals("左侧缝线开裂", ret.getAsJsonArray("item").get(0).getAsJsonObject().get("remarks").getAsString());
        // Submitting empties the server's return cart.
        assertEquals(0, server.list("return_cart").size());
    }

    @Test
    public void aRejectedReturnOpensForEditingAndIsResubmitted() throws Exception {
        Activity detail = start(ReturnDetailActivity.class, "rid", "14502");
        Robo.idleUntil(() -> "驳回待提交".equals(text(detail, R.id.tv_return_status)));
        // The detail of a rejected return opens the editor by itself, and Robo.next picks it up.
        ReturnEditActivity e = Robo.next();
        Robo.idleUntil(() -> Robo.texts(e.findViewById(R.id.ll_reject)).contains("图片看不清，请重新上传"));
        takePhoto(e, e.findViewById(R.id.ll_returnitems).findViewById(R.id.gv_returnpics));
        ((CheckBox) e.findViewById(R.id.cb_toagree)).setChecked(true);
        click(e.findViewById(R.id.bt_commit));
        Robo.idleUntil(e::isFinishing);
        JsonObject ret = server.find("returns", "rid", "14502");
        assertEquals(14, ret.get("status").getAsInt());
        // Exactly the one new photo is stored on the line.
        assertEquals(1, ret.getAsJsonArray("item").get(0).getAsJsonObject().getAsJsonArray("imgs").size());
    }

    @Test
    public void deletingTheLastCartLineLeavesNothingToSubmit() {
        ReturnEditActivity e = edit("");
        // Deleting asks for confirmation first.
        click(e.findViewById(R.id.tv_return_delete));
        click(dialogButton("确定"));
        Robo.idleUntil(() -> "删除成功".equals(toast()));
        assertEquals(0, server.list("return_cart").size());
        // The line view goes away only after the delete response arrives.
        Robo.idleUntil(() -> ((ViewGroup) e.findViewById(R.id.ll_returnitems)).getChildCount() == 0);
        click(e.findViewById(R.id.bt_commit));
        // With nothing left, the commit is refused before any request.
        assertEquals("无退货商品", toast());
    }

    @Test
    public void logisticsOfAnAgreedReturnAreCheckedAndStored() {
        Activity d = start(ReturnDetailActivity.class, "rid", "14501");
        Robo.idleUntil(() -> "待录物流".equals(text(d, R.id.tv_return_status)));
        View submit = d.findViewById(R.id.bt_return);
        // Submit checks the carrier, the tracking number and then the fee, one toast per try.
        click(submit);
        assertEquals("请填写快递公司", toast());
        // Item 0 of the carrier dialog.
        pick(d.findViewById(R.id.tv_expressCompany), 0);
        click(submit);
        assertEquals("请填写快递单号", toast());
        ((TextView) d.findViewById(R.id.et_carryno)).setText("SF1001");
        click(submit);
        assertEquals("请输入运费", toast());
        ((TextView) d.findViewById(R.id.et_carryfee)).setText("12");
        click(submit);
        Robo.idleUntil(d::isFinishing);
        Activity done = Robo.next();
        assertEquals("物流信息已提交，仓库收货后为您退款", text(done, R.id.tv_complete));
        JsonObject ret = server.find("returns", "rid", "14501");
        // Status, carrier and tracking number were all stored on the server's record.
        assertEquals(List.of(1, "顺丰速运", "SF1001"), List.of(ret.get("status").getAsInt(), ret.get("express").getAsString(), ret.get("expressOddNumber").getAsString()));
        // The return is now among the audited ones, waiting for the warehouse.
        click(done.findViewById(R.id.bt_return_list));
        ReturnListActivity r = Robo.next();
        click(r.findViewById(R.id.rb_returnlist));
        // The audited tab sits under the progress tab, so the progress tab is clicked first.
        click(r.findViewById(R.id.rb_audit));
        ListView audited = returnTab(r, 1);
        Robo.idleUntil(() -> audited.getAdapter().getCount() == 1);
        assertEquals("单号：14501", rows(audited, null).get(0).get(1));
        // Opened again, the logistics are shown read-only.
        Activity again = start(ReturnDetailActivity.class, "rid", "14501");
        Robo.idleUntil(() -> "待收货".equals(text(again, R.id.tv_return_status)));
        assertEquals("顺丰速运", text(again, R.id.tv_expressCompany));
        // The tracking number field is disabled once the logistics are stored.
        assertFalse(again.findViewById(R.id.et_carryno).isEnabled());
    }

    @Test
    public void returnTermsOpenFromTheReturnCartWithAnAgreeButton() {
        ReturnEditActivity e = edit(null);
        // The terms link ticks the box and opens the terms screen in one click.
        click(e.findViewById(R.id.tv_return_agree));
        assertTrue(((CheckBox) e.findViewById(R.id.cb_toagree)).isChecked());
        Activity terms = Robo.next();
        assertEquals("退货条款", text(terms, R.id.header_title));
        assertEquals("我已阅读，同意并继续", text(terms, R.id.bt_agree));
        Robo.idleUntil(() -> terms.findViewById(R.id.wv_web) != null);
        // The terms page is loaded from the stub server's base URL.
        assertEquals(server.url() + "/h5/return_terms.html", shadowOf((WebView) terms.findViewById(R.id.wv_web)).getLastLoadedUrl());
        click(terms.findViewById(R.id.bt_agree));
        // Agreeing only closes the terms screen.
        assertTrue(terms.isFinishing());
    }
}
