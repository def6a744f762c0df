package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.activity.CashActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.WalletActivity;
import com.calnotro.facai.activity.WalletLogDetailActivity;
import com.calnotro.facai.activity.WalletRechargeResultActivity;
import com.google.gson.JsonElement;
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

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** Jobs 68-75: wallet, recharge, cash-out and its accounts and history, the ledger, complaints. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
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

    /** Clicks v as a user does: xUtils drops a click within 300 ms of the one before. */
    private static void tap(View v) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** Clicks v and starts the screen the app asked for. */
    private static <T extends Activity> T open(View v) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        tap(v);
        return Robo.next();
    }

    /** The Me tab of the main screen. */
    private static MainActivity me() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.rb_me).performClick();
        Robo.idleUntil(() -> m.findViewById(R.id.ll_me_wallet) != null);
        return m;
    }

    /** Each row of the list, as built by its adapter. */
    private static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    private static List<String> texts(ListView lv) {
        List<String> out = new ArrayList<>();
        rows(lv).forEach(r -> out.addAll(Robo.texts(r)));
        return out;
    }

    private WalletActivity wallet() {
        WalletActivity w = open(me().findViewById(R.id.ll_me_wallet));
        ListView lv = w.findViewById(R.id.lv_wallet);
        Robo.idleUntil(() -> texts(lv).contains("1000.00") && texts(lv).contains("店铺销售"));
        return w;
    }

    /** Types the code the server sent into the open SMS dialog and confirms. */
    private void enterSmsCode(String wrong) {
        Dialog d = ShadowDialog.getLatestDialog();
        Robo.idleUntil(() -> server.list("sms_codes").size() > 0);
        EditText code = (EditText) find(d.getWindow().getDecorView(), EditText.class);
        View ok = Robo.withText(d.getWindow().getDecorView(), "确定");
        if (wrong != null) {
            code.setText(wrong);
            ok.performClick();
            assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        }
        JsonElement last = server.list("sms_codes").get(server.list("sms_codes").size() - 1);
        code.setText(last.getAsJsonObject().get("code").getAsString());
        ok.performClick();
    }

    private static View find(View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        return null;
    }

    private JsonObject user() {
        return server.find("users", "SysNo", 1001);
    }

    @Test
    public void walletHomeShowsBalancesTabsAndEntries() {
        WalletActivity w = wallet();
        ListView lv = w.findViewById(R.id.lv_wallet);
        List<String> t = texts(lv);
        // Newest first: the shop sale, then the return settlement; the non-withdrawable 50 in the header.
        assertTrue(t.toString(), t.indexOf("店铺销售") < t.indexOf("退货结算") && t.contains("50.00") && t.contains("张老板"));
        rows(lv).get(1).findViewById(R.id.rb_expenditure).performClick();
        Robo.idleUntil(() -> !texts(lv).contains("店铺销售"));
        assertTrue(texts(lv).containsAll(List.of("订单支付", "-150.00", "提现", "-100.00")));
        WalletLogDetailActivity d = open(rows(lv).get(2));
        Robo.idleUntil(() -> ((TextView) d.findViewById(R.id.tv_source)).getText().length() > 0);
        assertEquals("订单支付", ((TextView) d.findViewById(R.id.tv_source)).getText().toString());
        assertEquals("余额：650.00", ((TextView) d.findViewById(R.id.tv_balance)).getText().toString());
    }

    @Test
    public void cashOutTakesAmountAndFeeFromTheBalance() {
        ListView lv = wallet().findViewById(R.id.lv_wallet);
        CashActivity c = open(rows(lv).get(0).findViewById(R.id.tv_cash));
        TextView account = c.findViewById(R.id.tv_account), msg = c.findViewById(R.id.tv_cashmoney);
        Robo.idleUntil(() -> "zhang@example.com".contentEquals(account.getText()));
        // 1000 less the 50 not withdrawable; "全部" leaves room for the 0.6 % fee charged from 500 up.
        c.findViewById(R.id.tv_cashall).performClick();
        assertEquals("944.30", ((EditText) c.findViewById(R.id.et_money)).getText().toString());
        assertEquals("额外扣除¥5.70手续费（费率0.6%）", msg.getText().toString());
        ((EditText) c.findViewById(R.id.et_money)).setText("960");
        assertEquals("输入金额超过可提现金额", msg.getText().toString());
        assertFalse(c.findViewById(R.id.bt_cash).isEnabled());
        ((EditText) c.findViewById(R.id.et_money)).setText("600");
        tap(c.findViewById(R.id.bt_cash));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("提现金额:600.00元,额外扣除0.6%手续费", ((TextView) pop.findViewById(R.id.tv_cashmoney)).getText().toString());
        Robo.withText(pop, "确认提现").performClick();
        enterSmsCode("0");
        Robo.idleUntil(() -> c.isFinishing());
        WalletRechargeResultActivity r = Robo.next();
        assertTrue(Robo.texts(r.getWindow().getDecorView()).containsAll(List.of("提现成功", "提现金额：¥600.00元", "提现账户：zhang@example.com")));
        assertEquals(396.4, user().get("balance").getAsDouble(), 1e-9);
        JsonObject log = server.list("wallet_log").get(server.list("wallet_log").size() - 1).getAsJsonObject();
        assertEquals("提现", log.get("source").getAsString());
        assertEquals(603.6, log.get("amount").getAsDouble(), 1e-9);
    }
}
