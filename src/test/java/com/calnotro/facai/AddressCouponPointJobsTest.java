/*
 * Drives the Me tab and the address, coupon, point and VIP screens under Robolectric against a
 * StubServer, logging in as 13800000001 before each test and stopping the server after it. Each
 * test opens a screen and waits with Robo.idleUntil for its asynchronous load. It then acts on the
 * views and checks two things: the texts or toasts shown, and the server's own records (addresses,
 * user_coupons, coupons, users, point_log), so that a passing test proves the request reached the
 * backend. Helpers chain: open builds a fresh Me tab through me, clicks one entry and returns the
 * activity that click started.
 */
package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.calnotro.facai.activity.AddAddressActivity;
import com.calnotro.facai.activity.AddressManageActivity;
import com.calnotro.facai.activity.GetTicketActivity;
import com.calnotro.facai.activity.GoodListActivity;
import com.calnotro.facai.activity.LoginActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.MeFragment;
import com.calnotro.facai.activity.MyPointActivity;
import com.calnotro.facai.activity.MyTicketActivity;
import com.calnotro.facai.activity.PointListActivity;
import com.calnotro.facai.activity.SubmitOrderActivity;
import com.calnotro.facai.activity.UseTicketActivity;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CartResp;
import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.widget.SignView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** Addresses, coupons, points and the VIP level, from the Me tab on. */
@RunWith(RobolectricTestRunner.class)
public class AddressCouponPointJobsTest {
    /**
     * A new stub backend for each test. The address, held and points helpers read its lists
     * directly, so assertions see what the app sent rather than only what it shows.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
        // Runs after the server is started because it takes the server handle. Tests that need
        // another account call Robo.login again.
        Robo.login(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Me tab of the main screen, its data loaded. */
    private static MainActivity me() {
        // The index extra of 4 selects the Me tab that the helper's doc names.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // Waits until the address entry can be found, that is until the tab's layout is inflated,
        // so callers can look up other entries straight away.
        Robo.idleUntil(() -> main.findViewById(R.id.ll_me_address) != null);
        return main;
    }

    /** Clicks the entry with this id on the Me tab and starts the screen it asks for. */
    private static <T extends Activity> T open(int entry) {
        // Each call builds a new MainActivity through me(). Robo.next returns the activity the
        // click started, typed as whatever T the caller's variable asks for.
        Robo.click(me().findViewById(entry));
        return Robo.next();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // getView with a null convertView inflates every row afresh, so rows off screen are
        // included and the list need not be laid out. All rows' texts go into one flat list, which
        // drops row boundaries.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(Robo.texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    private JsonObject address(int id) {
        // The deletion check in manageAddressesSetsDefaultAndDeletes expects null from this lookup
        // once the record is gone.
        return server.find("addresses", "SysNo", id);
    }

    private static void click(Dialog d, String text) {
        // Finds the button by its label inside the dialog's decor view, so no button id is needed.
        Robo.withText(d.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void manageAddressesSetsDefaultAndDeletes() {
        AddressManageActivity a = open(R.id.ll_me_address);
        ListView lv = a.findViewById(R.id.lv_address);
        // The logged-in user has three addresses. Waiting for that count means the list request
        // has finished before any row is read.
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 3);
        List<String> rows = rows(lv);
        // The three rows together show a default, an approved and an unaudited address, plus the
        // full region-and-street line of the first.
        assertTrue(rows.toString(), rows.containsAll(List.of("默认", "可用", "未审核", "北京市-北京市-东城区东直门大街1号")));
        // Tapping the approved second address makes it the default.
        lv.getAdapter().getView(1, null, lv).performClick();
        Robo.idleUntil(() -> "设置为默认成功".equals(ShadowToast.getTextOfLatestToast()));
        // Making 15002 the default must also clear the flag on the former default 15001 on the
        // server.
        assertTrue(address(15002).get("IsDefault").getAsBoolean());
        assertFalse(address(15001).get("IsDefault").getAsBoolean());
        // Tapping the unaudited one does nothing; deleting it asks first.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_delete1).performClick();
        // Pressing 确定 is what confirms the deletion. The count and record checks below depend on
        // it.
        click(ShadowDialog.getLatestDialog(), "确定");
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 2);
        assertNull(address(15003));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAddressChecksFieldsAndWaitsForAudit() {
        AddressManageActivity manage = open(R.id.ll_me_address);
        manage.findViewById(R.id.header_txt_right).performClick();
        // The header's right button on the address list starts the add form.
        AddAddressActivity add = Robo.next();
        ((TextView) add.findViewById(R.id.name)).setText("赵店长");
        ((TextView) add.findViewById(R.id.phone)).setText("13800000005");
        ((TextView) add.findViewById(R.id.adddetail)).setText("天河路9号");
        // Name, phone and street are filled in but no region is chosen, so the form refuses with a
        // toast.
        Robo.click(add.findViewById(R.id.confirm));
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        Robo.click(add.findViewById(R.id.add));
        Dialog picker = ShadowDialog.getLatestDialog();
        // Robo.pick selects each level of the region picker in turn: province, city, district. The
        // picker is appended to the message so a failing pick shows what it held.
        for (String place : new String[]{"广东省", "广州市", "天河区"}) assertTrue(place + picker, Robo.pick(picker.getWindow().getDecorView(), place));
        assertEquals("广东省-广州市-天河区", ((TextView) add.findViewById(R.id.add)).getText().toString());
        Robo.click(add.findViewById(R.id.confirm));
        Robo.idleUntil(add::isFinishing);
        JsonObject a = server.find("addresses", "ReceiverName", "赵店长");
        // The region is stored as three codes joined by dashes, in the same order as the names
        // shown.
        assertEquals("440000-440100-440106", a.get("PCDCode").getAsString());
        // Auditor 0 on the stored record marks the new address as not yet audited.
        assertEquals(0, a.get("Auditor").getAsInt());
        // New addresses start as the default: the switch is on.
        assertTrue(a.get("IsDefault").getAsBoolean());
    }

    @Test
    public void editUnauditedAddressChangesItsOwnRecord() {
        AddressManageActivity manage = open(R.id.ll_me_address);
        ListView lv = manage.findViewById(R.id.lv_address);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 3);
        // Row 2 is the unaudited address 15003. Its edit button opens the form filled with that
        // record's region.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_edit).performClick();
        AddAddressActivity edit = Robo.next();
        assertEquals("浙江省-宁波市-海曙区", ((TextView) edit.findViewById(R.id.add)).getText().toString());
        ((TextView) edit.findViewById(R.id.phone)).setText("1380000");
        Robo.click(edit.findViewById(R.id.confirm));
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.phone)).setText("0574-87654321");
        Robo.click(edit.findViewById(R.id.confirm));
        Robo.idleUntil(edit::isFinishing);
        assertEquals("0574-87654321", address(15003).get("ReceiverMobile").getAsString());
        // Still three addresses, so the edit updated 15003 in place instead of adding a record.
        assertEquals(3, server.list("addresses").size());
    }

    /** The coupon rows of the list, each row's texts joined. */
    private static List<String> ticketRows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Unlike rows, this keeps one string per row, with that row's texts joined by spaces.
        // Tests can then check the action label a row starts with.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(String.join(" ", Robo.texts(lv.getAdapter().getView(i, null, lv))));
        return out;
    }

    /**
     * Counts user 1001's entries in user_coupons for one coupon template; one user may hold
     * several copies of the same template.
     */
    private long held(int template) {
        return server.list("user_coupons").asList().stream()
                .filter(e -> e.getAsJsonObject().get("Uid").getAsInt() == 1001 && e.getAsJsonObject().get("CouponId").getAsInt() == template).count();
    }

    @Test
    public void couponCentreClaimsOneAndShowsNoneLeft() {
        // The coupon centre's first page holds six coupons.
        ListView lv = centre(6);
        List<String> rows = ticketRows(lv);
        // Row labels by state: 立即领取 for claimable, 立即使用 for one already held, 下次再来 for the 2000
        // coupon.
        assertTrue(rows.get(1), rows.get(1).startsWith("立即领取") && rows.get(1).contains("满300元可用"));
        assertTrue(rows.get(2), rows.get(2).startsWith("立即使用"));
        assertTrue(rows.get(4), rows.get(4).startsWith("下次再来") && rows.get(4).contains("满2000元可用"));
        // Claiming the full-reduction coupon makes it the user's and takes one from what is left.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ticket_action_text).performClick();
        Robo.idleUntil(() -> ticketRows(lv).get(1).startsWith("立即使用"));
        // The user held one copy of 15101 before, as the failed-claim test still sees afterwards.
        // A claim makes 2, and SurplusNb drops from 50 to 49.
        assertEquals(2, held(15101));
        assertEquals(49, server.find("coupons", "SysNo", 15101).get("SurplusNb").getAsInt());
    }

    /** Opens the coupon centre from my coupons' "领券" and waits for its first page. */
    private static ListView centre(int rows) {
        MyTicketActivity mine = open(R.id.ll_me_ticket);
        // iv_get is looked up only after my coupons has loaded, so the click lands on a real view.
        Robo.idleUntil(() -> mine.findViewById(R.id.iv_get) != null);
        Robo.click(mine.findViewById(R.id.iv_get));
        ListView lv = Robo.<GetTicketActivity>next().findViewById(R.id.lv_ticket);
        // Waits for exactly the given count, so callers pass the size the first page should have.
        Robo.idleUntil(() -> lv.getAdapter().getCount() == rows);
        return lv;
    }

    @Test
    public void couponCentrePagesByTwentyAndAClaimTakenMeanwhileFails() {
        // The back office adds 20 coupons: 26 in all, the second page comes on scrolling to the end.
        for (int n = 0; n < 20; n++) {
            // Copies of 15101 get SysNo 15500 to 15519. With the six already present, the centre
            // holds 26 coupons, paged as 20 then 6.
            JsonObject c = server.find("coupons", "SysNo", 15101).deepCopy();
            c.addProperty("SysNo", 15500 + n);
            server.list("coupons").add(c);
        }
        ListView lv = centre(20);
        // Selecting row 19, the last of the first page, brings the end of the list into view, and
        // the remaining 6 are then fetched.
        lv.setSelection(19);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 26);
        // Another shop took the last one after the list came: the claim fails with the server's reason.
        server.find("coupons", "SysNo", 15101).addProperty("SurplusNb", 0);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ticket_action_text).performClick();
        Robo.idleUntil(() -> "纺券已领完，下次再来".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the row still reads 立即领取 and the user still holds a single copy.
        assertTrue(ticketRows(lv).get(1).startsWith("立即领取"));
        assertEquals(1, held(15101));
    }

    @Test
    public void guestsAreSentToLoginForSignInAndVipPage() {
        // With no user set the app treats the session as a guest.
        App.setUser(null);
        MainActivity main = me();
        for (int entry : new int[]{R.id.ll_tosign, R.id.ll_togrowth}) {
            Robo.click(main.findViewById(entry));
            assertEquals(LoginActivity.class, Robo.next().getClass());
        }
        // No sign_info request is logged, so the guest's Me tab never asked for sign-in state.
        assertFalse(server.log.stream().anyMatch(l -> l.contains("sign_info")));
    }

    @Test
    public void myCouponsByStateDetailAndGoodsItCovers() {
        MyTicketActivity mine = open(R.id.ll_me_ticket);
        // Waits for both the list view and its two unused coupon rows.
        Robo.idleUntil(() -> mine.findViewById(R.id.lv_ticket) != null && ((ListView) mine.findViewById(R.id.lv_ticket)).getAdapter().getCount() == 2);
        ListView unused = mine.findViewById(R.id.lv_ticket);
        // Two of the same coupon show once, with their number.
        View twice = unused.getAdapter().getView(0, null, unused);
        assertEquals("满1000元可用", ((TextView) twice.findViewById(R.id.tv_ticket_info)).getText().toString());
        // Two held copies of one coupon collapse into a single row with a count of 2.
        assertEquals("2", ((TextView) twice.findViewById(R.id.tv_ticket_num)).getText().toString());
        ((RadioButton) mine.findViewById(R.id.rb_timeout)).setChecked(true);
        Robo.idleUntil(() -> Robo.withText(mine.getWindow().getDecorView(), "满500元可用") != null);
        ((RadioButton) mine.findViewById(R.id.rb_used)).setChecked(true);
        Robo.idleUntil(() -> Robo.withText(mine.getWindow().getDecorView(), "满300元可用") != null);
        // The category coupon's rules, then the goods it covers.
        ((RadioButton) mine.findViewById(R.id.rb_unused)).setChecked(true);
        // Back on unused, row 1 is the category coupon. Tapping it adds a dialog fragment tagged
        // TicketDetailDialog.
        unused.getAdapter().getView(1, null, unused).performClick();
        Robo.idleUntil(() -> mine.getSupportFragmentManager().findFragmentByTag("TicketDetailDialog") != null);
        View detail = mine.getSupportFragmentManager().findFragmentByTag("TicketDetailDialog").getView();
        assertEquals("可与其他优惠券叠加使用\n使用范围：部分分类商品", ((TextView) detail.findViewById(R.id.tv_userange)).getText().toString());
        assertEquals("满2件,每件立减5元", ((TextView) detail.findViewById(R.id.tv_usecase)).getText().toString());
        // The detail's use button opens the goods this coupon covers: the quilt is listed and the
        // four-piece set is not.
        Robo.click(detail.findViewById(R.id.use));
        GoodListActivity goods = Robo.next();
        Robo.idleUntil(() -> Robo.withText(goods.getWindow().getDecorView(), "冬季加厚被") != null);
        assertNull(Robo.withText(goods.getWindow().getDecorView(), "纯棉四件套"));
    }

    @Test
    public void useCouponsAtCheckoutPreselectsTheBestAndRecomputes() throws Exception {
        // Switches to a second user whose cart and coupons make up this checkout.
        Robo.login(server, "13915000002");
        // Fetches the cart straight from the stub's HTTP API and decodes it as UTF-8. The goods
        // extra below is therefore the server's own cart JSON, parsed the way the app parses it.
        String cart = new String(new URL(server.url() + "/api/cart/cart_list?Uid=1152").openStream().readAllBytes(), "UTF-8");
        TrackItem track = new TrackItem();
        track.code = "KD";
        track.company = "顺丰";
        // SubmitOrderActivity is given goods, address and track extras. Address 15001 is converted
        // from the server's JSON into an AddressItem.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
                .putExtra("goods", JsonUtils.fromJson(cart, CartResp.class).Datas)
                .putExtra("address", StubServer.GSON.fromJson(address(15001), AddressItem.class))
                .putExtra("track", track);
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, i).setup().get();
        TextView count = submit.findViewById(R.id.tv_ticketnum);
        // Goods 3 x 39 + 2 x 88 = 293: the 300 and 1000 coupons do not apply, the other three do.
        Robo.idleUntil(() -> count.getText().toString().equals("3张可用"));
        submit.findViewById(R.id.tv_touseticket).performClick();
        UseTicketActivity use = Robo.next();
        ListView lv = use.findViewById(R.id.lv_ticket);
        // The bedding coupon's 10 comes from 2 quilts at 5 off each.
        assertEquals(List.of("满100元可用  -¥10", "被子满2件每件减5元  -¥10", "满200元减30元  -¥30"), rows(lv));
        // Only row 2, the 30-off coupon and the largest discount of the three, is checked on
        // arrival.
        assertTrue(lv.isItemChecked(2) && !lv.isItemChecked(0) && !lv.isItemChecked(1));
        Robo.click(use.findViewById(R.id.bt_ok));
        Robo.idleUntil(() -> ((TextView) submit.findViewById(R.id.tv_touseticket)).getText().toString().equals("满200元减30元"));
        // 293 minus the 30 coupon gives 263.
        assertEquals("实付款：¥263.00", ((TextView) submit.findViewById(R.id.tv_neddpay)).getText().toString());
    }

    private int points() {
        return server.find("users", "SysNo", 1001).get("points").getAsInt();
    }

    @Test
    public void dailySignInFromMeTabCountsTheStreakOnce() {
        MainActivity main = me();
        // Waits for sign_info to be requested so the sign button's visibility reflects the
        // server's answer.
        Robo.idleUntil(() -> server.log.stream().anyMatch(l -> l.contains("sign_info")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tosign).getVisibility());
        Robo.click(main.findViewById(R.id.ll_tosign));
        Robo.idleUntil(() -> main.findViewById(R.id.ll_tosign).getVisibility() == View.GONE);
        // Signed yesterday and the day before: today makes three in a row.
        assertEquals("已连续签到3天", ((TextView) main.findViewById(R.id.mTvHasSignedNumber)).getText().toString());
        assertEquals("已连续签到3天", ShadowToast.getTextOfLatestToast());
        // The user had 800 available, as pointsCalendarShowsTotalsRulesAndSignsIn shows, and gains
        // 10 for one daily sign-in, giving 810.
        assertEquals(810, points());
        // A second sign-in the same day adds nothing: the tab opened again shows it done.
        MainActivity again = me();
        Robo.idleUntil(() -> again.findViewById(R.id.ll_tosign).getVisibility() == View.GONE);
        assertEquals(810, points());
    }

    @SuppressWarnings("unchecked")
    private static List<SignView.SignEntity> calendar(MyPointActivity a) {
        // Reads SignView's private data field by reflection. Reflection errors become
        // AssertionError, so the test fails without needing throws clauses.
        try {
            Field f = SignView.class.getDeclaredField("data");
            f.setAccessible(true);
            return (List<SignView.SignEntity>) f.get(a.findViewById(R.id.sign));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pointsCalendarShowsTotalsRulesAndSignsIn() {
        MyPointActivity a = open(R.id.ll_me_point);
        TextView total = a.findViewById(R.id.tv_pointnum);
        // Waits for both the totals text and a logged point_list request.
        Robo.idleUntil(() -> total.getText().length() > 0 && server.log.stream().anyMatch(l -> l.contains("point_list")));
        assertEquals("累计签到：20纺币 | 当前可用：800纺币", total.getText().toString());
        assertEquals("1、每日签到得10纺币\n2、100纺币可抵1元", ((TextView) a.findViewById(R.id.tv_tips)).getText().toString());
        // Calendar entries start with day 1 at index 0, so today sits at today − 1 and yesterday
        // at today − 2.
        int today = LocalDate.now().getDayOfMonth();
        Robo.idleUntil(() -> calendar(a).size() > 0);
        assertEquals(4, calendar(a).get(today - 1).state);
        // The check on yesterday's 10 runs only from the 3rd of the month on.
        if (today > 2) assertEquals(10, calendar(a).get(today - 2).value);
        a.findViewById(R.id.iv_tosign).performClick();
        // Signing in adds 10 to each figure: 20 becomes 30 and 800 becomes 810.
        Robo.idleUntil(() -> total.getText().toString().equals("累计签到：30纺币 | 当前可用：810纺币"));
        assertEquals("已连续签到3天", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> pointRows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Each row becomes its tag and signed amount, for example 签到 +10.
            out.add(((TextView) row.findViewById(R.id.tv_tag)).getText() + " " + ((TextView) row.findViewById(R.id.tv_num)).getText());
        }
        return out;
    }

    @Test
    public void pointsDetailAllInAndOut() {
        MyPointActivity my = open(R.id.ll_me_point);
        my.findViewById(R.id.header_txt_right).performClick();
        PointListActivity a = Robo.next();
        ListView lv = a.findViewById(R.id.lv_point);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 5);
        // Four entries are gains (+10, +10, +500, +480) and one is spent (−200), so the in and out
        // tabs below show 4 and 1.
        assertEquals(List.of("签到 +10", "签到 +10", "订单积分抵现 -200", "订单送积分 +500", "手动修改 +480"), pointRows(lv));
        ((RadioButton) a.findViewById(R.id.rb_out)).setChecked(true);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals(List.of("订单积分抵现 -200"), pointRows(lv));
        ((RadioButton) a.findViewById(R.id.rb_in)).setChecked(true);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 4);
    }

    @Test
    public void returnSubsidyWithoutAReasonOpensItsDialog() {
        // Adds a return-subsidy entry (SourceType 9), timed now in Unix seconds and with no reason
        // field. The test expects it as row 0, above the five seeded entries.
        server.list("point_log").add(StubServer.GSON.fromJson("{Uid:1001,OpDateTime:'" + System.currentTimeMillis() / 1000
                + "',ChangeType:1,ChangeValue:50,SourceType:9,SourceDetail:'退货补贴',Remark:'退货单号：14001'}", JsonObject.class));
        MyPointActivity my = open(R.id.ll_me_point);
        my.findViewById(R.id.header_txt_right).performClick();
        PointListActivity a = Robo.next();
        ListView lv = a.findViewById(R.id.lv_point);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 6);
        lv.getAdapter().getView(0, null, lv).performClick();
        // With no reason on the entry, the dialog's text ends right after 补贴原因：.
        assertTrue(Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("退货单号：14001\n补贴纺币：+50\n补贴原因："));
    }

    /** Whether the Me tab holds the VIP page state the server sent. */
    private static boolean growthLoaded(MainActivity main) {
        try {
            // Checks each attached fragment and reads growthData on the MeFragment found. It
            // returns false when no MeFragment is attached.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof MeFragment)) continue;
                Field g = MeFragment.class.getDeclaredField("growthData");
                g.setAccessible(true);
                return g.get(f) != null;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void vipLevelOpensForUsersWithALevelOnly() {
        MainActivity main = me();
        // The click must come after the server's growth answer, which is why the test waits for
        // growthData first.
        Robo.idleUntil(() -> growthLoaded(main));
        Robo.click(main.findViewById(R.id.ll_togrowth));
        // For a user with a level, the click starts a web page whose url extra ends in the growth
        // page path.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/h5/growth.html"));
        // An audited user without a level: the server keeps the page closed.
        Robo.login(server, "13915000001");
        MainActivity other = me();
        Robo.idleUntil(() -> growthLoaded(other));
        Robo.click(other.findViewById(R.id.ll_togrowth));
        assertEquals("该功能暂未开通", ShadowToast.getTextOfLatestToast());
    }
}
