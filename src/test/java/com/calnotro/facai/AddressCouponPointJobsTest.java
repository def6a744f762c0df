package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.activity.AddAddressActivity;
import com.calnotro.facai.activity.AddressManageActivity;
import com.calnotro.facai.activity.GetTicketActivity;
import com.calnotro.facai.activity.GoodListActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.MyTicketActivity;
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

import java.util.List;

import backend.StubServer;

/** Jobs 60-67: addresses, coupons, points and the VIP level, from the Me tab on. */
@RunWith(RobolectricTestRunner.class)
public class AddressCouponPointJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
        Robo.login(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Me tab of the main screen, its data loaded. */
    private static MainActivity me() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        Robo.idleUntil(() -> main.findViewById(R.id.ll_me_address) != null);
        return main;
    }

    /** Clicks the entry with this id on the Me tab and starts the screen it asks for. */
    private static <T extends Activity> T open(int entry) {
        tap(me().findViewById(entry));
        return Robo.next();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(Robo.texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** Clicks a view bound by xUtils' @Event, which drops a click within 300 ms of the one before. */
    private static void tap(View v) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    private JsonObject address(int id) {
        return server.find("addresses", "SysNo", id);
    }

    private static void click(Dialog d, String text) {
        Robo.withText(d.getWindow().getDecorView(), text).performClick();
    }

    /** Picks the row with this text in whichever list of the view holds it. */
    private static boolean pick(View v, String text) {
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (Robo.texts(lv.getAdapter().getView(i, null, lv)).contains(text)) return lv.performItemClick(null, i, 0) || true;
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (pick(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void job60ManageAddressesSetsDefaultAndDeletes() {
        AddressManageActivity a = open(R.id.ll_me_address);
        ListView lv = a.findViewById(R.id.lv_address);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 3);
        List<String> rows = rows(lv);
        assertTrue(rows.toString(), rows.containsAll(List.of("默认", "可用", "未审核", "北京市-北京市-东城区东直门大街1号")));
        // Tapping the approved second address makes it the default.
        lv.getAdapter().getView(1, null, lv).performClick();
        Robo.idleUntil(() -> "设置为默认成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(address(15002).get("IsDefault").getAsBoolean());
        assertFalse(address(15001).get("IsDefault").getAsBoolean());
        // Tapping the unaudited one does nothing; deleting it asks first.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_delete1).performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 2);
        assertNull(address(15003));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job60AddAddressChecksFieldsAndWaitsForAudit() {
        AddressManageActivity manage = open(R.id.ll_me_address);
        manage.findViewById(R.id.header_txt_right).performClick();
        AddAddressActivity add = Robo.next();
        ((TextView) add.findViewById(R.id.name)).setText("赵店长");
        ((TextView) add.findViewById(R.id.phone)).setText("13800000005");
        ((TextView) add.findViewById(R.id.adddetail)).setText("天河路9号");
        tap(add.findViewById(R.id.confirm));
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        tap(add.findViewById(R.id.add));
        Dialog picker = ShadowDialog.getLatestDialog();
        for (String place : new String[]{"广东省", "广州市", "天河区"}) assertTrue(place + picker, pick(picker.getWindow().getDecorView(), place));
        assertEquals("广东省-广州市-天河区", ((TextView) add.findViewById(R.id.add)).getText().toString());
        tap(add.findViewById(R.id.confirm));
        Robo.idleUntil(add::isFinishing);
        JsonObject a = server.find("addresses", "ReceiverName", "赵店长");
        assertEquals("440000-440100-440106", a.get("PCDCode").getAsString());
        assertEquals(0, a.get("Auditor").getAsInt());
        // New addresses start as the default: the switch is on.
        assertTrue(a.get("IsDefault").getAsBoolean());
    }

    @Test
    public void job60EditUnauditedAddressChangesItsOwnRecord() {
        AddressManageActivity manage = open(R.id.ll_me_address);
        ListView lv = manage.findViewById(R.id.lv_address);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 3);
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_edit).performClick();
        AddAddressActivity edit = Robo.next();
        assertEquals("浙江省-宁波市-海曙区", ((TextView) edit.findViewById(R.id.add)).getText().toString());
        ((TextView) edit.findViewById(R.id.phone)).setText("1380000");
        tap(edit.findViewById(R.id.confirm));
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.phone)).setText("0574-87654321");
        tap(edit.findViewById(R.id.confirm));
        Robo.idleUntil(edit::isFinishing);
        assertEquals("0574-87654321", address(15003).get("ReceiverMobile").getAsString());
        assertEquals(3, server.list("addresses").size());
    }

    /** The coupon rows of the list, each row's texts joined. */
    private static List<String> ticketRows(ListView lv) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(String.join(" ", Robo.texts(lv.getAdapter().getView(i, null, lv))));
        return out;
    }

    private long held(int template) {
        return server.list("user_coupons").asList().stream()
                .filter(e -> e.getAsJsonObject().get("Uid").getAsInt() == 1001 && e.getAsJsonObject().get("CouponId").getAsInt() == template).count();
    }

    @Test
    public void job61CouponCentreClaimsOneAndShowsNoneLeft() {
        MyTicketActivity mine = open(R.id.ll_me_ticket);
        Robo.idleUntil(() -> mine.findViewById(R.id.iv_get) != null);
        tap(mine.findViewById(R.id.iv_get));
        GetTicketActivity centre = Robo.next();
        ListView lv = centre.findViewById(R.id.lv_ticket);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 5);
        List<String> rows = ticketRows(lv);
        assertTrue(rows.get(1), rows.get(1).startsWith("立即领取") && rows.get(1).contains("满300元可用"));
        assertTrue(rows.get(2), rows.get(2).startsWith("立即使用"));
        assertTrue(rows.get(4), rows.get(4).startsWith("下次再来") && rows.get(4).contains("满2000元可用"));
        // Claiming the full-reduction coupon makes it the user's and takes one from what is left.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ticket_action_text).performClick();
        Robo.idleUntil(() -> ticketRows(lv).get(1).startsWith("立即使用"));
        assertEquals(2, held(15101));
        assertEquals(49, server.find("coupons", "SysNo", 15101).get("SurplusNb").getAsInt());
    }

    @Test
    public void job62MyCouponsByStateDetailAndGoodsItCovers() {
        MyTicketActivity mine = open(R.id.ll_me_ticket);
        Robo.idleUntil(() -> mine.findViewById(R.id.lv_ticket) != null && ((ListView) mine.findViewById(R.id.lv_ticket)).getAdapter().getCount() == 2);
        ListView unused = mine.findViewById(R.id.lv_ticket);
        // Two of the same coupon show once, with their number.
        View twice = unused.getAdapter().getView(0, null, unused);
        assertEquals("满1000元可用", ((TextView) twice.findViewById(R.id.tv_ticket_info)).getText().toString());
        assertEquals("2", ((TextView) twice.findViewById(R.id.tv_ticket_num)).getText().toString());
        ((android.widget.RadioButton) mine.findViewById(R.id.rb_timeout)).setChecked(true);
        Robo.idleUntil(() -> Robo.withText(mine.getWindow().getDecorView(), "满500元可用") != null);
        ((android.widget.RadioButton) mine.findViewById(R.id.rb_used)).setChecked(true);
        Robo.idleUntil(() -> Robo.withText(mine.getWindow().getDecorView(), "满300元可用") != null);
        // The category coupon's rules, then the goods it covers.
        ((android.widget.RadioButton) mine.findViewById(R.id.rb_unused)).setChecked(true);
        unused.getAdapter().getView(1, null, unused).performClick();
        Robo.idleUntil(() -> mine.getSupportFragmentManager().findFragmentByTag("TicketDetailDialog") != null);
        View detail = mine.getSupportFragmentManager().findFragmentByTag("TicketDetailDialog").getView();
        assertEquals("可与其他优惠券叠加使用\n使用范围：部分分类商品", ((TextView) detail.findViewById(R.id.tv_userange)).getText().toString());
        assertEquals("满2件,每件立减5元", ((TextView) detail.findViewById(R.id.tv_usecase)).getText().toString());
        tap(detail.findViewById(R.id.use));
        GoodListActivity goods = Robo.next();
        Robo.idleUntil(() -> Robo.withText(goods.getWindow().getDecorView(), "冬季加厚被") != null);
        assertNull(Robo.withText(goods.getWindow().getDecorView(), "纯棉四件套"));
    }
}
