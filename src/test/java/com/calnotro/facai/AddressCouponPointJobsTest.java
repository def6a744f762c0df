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
import com.calnotro.facai.activity.MainActivity;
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
}
