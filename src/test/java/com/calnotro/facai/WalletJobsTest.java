/*
 * Robolectric tests for the wallet: balance home, recharge, cash-out with its fee, SMS check and
 * payout accounts, cash history, the filtered and paged ledger, and complaints. setUp starts a
 * StubServer and logs in the same user, SysNo 1001, before every test; tearDown stops the server.
 * open and nextController drain queued start intents, click, and build the activity the click
 * asked for. rows and texts build list rows through the adapter to read their text. enterSmsCode
 * confirms a dialog with the newest code in the server's sms_codes list. Tests also change server
 * rows directly to set up balances, fees and refusals.
 */
package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.RadioButton;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.activity.CashAccountActivity;
import com.calnotro.facai.activity.CashActivity;
import com.calnotro.facai.activity.CashAddAccountActivity;
import com.calnotro.facai.activity.CashLogActivity;
import com.calnotro.facai.activity.ComplainActivity;
import com.calnotro.facai.activity.ComplainHistoryActivity;
import com.calnotro.facai.activity.WalletLogListActivity;
import com.calnotro.facai.activity.WalletRechargeActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** Wallet, recharge, cash-out and its accounts and history, the ledger, complaints. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Set in setUp before each test and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
        // Every test runs as this user, found on the server by user() as SysNo 1001.
        Robo.login(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks v and builds the screen the app asked for, keeping its controller. */
    private static <T extends Activity> ActivityController<T> nextController(View v) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The empty loop above drains any queued start intents, so the one read after the click is
        // the one the click caused.
        Robo.click(v);
        // If the click starts nothing, i is null and the next line fails.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
            // setup runs create, start and resume. The controller is returned so a test can pause,
            // stop and restart the screen.
            return Robolectric.buildActivity(c, i).setup();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes a test failure.
            throw new AssertionError(e);
        }
    }

    /** Clicks v and starts the screen the app asked for. */
    private static <T extends Activity> T open(View v) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Same drain as nextController, but the activity is built by Robo.next and only the
        // activity is returned.
        Robo.click(v);
        return Robo.next();
    }

    /** The Me tab of the main screen. */
    private static MainActivity me() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wallet and complaint entries exist only once the Me tab has been shown.
        m.findViewById(R.id.rb_me).performClick();
        Robo.idleUntil(() -> m.findViewById(R.id.ll_me_wallet) != null);
        return m;
    }

    /** Each row of the list, as built by its adapter. */
    private static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<>();
        // getView with no recycled view builds a new row for every position, including rows the
        // ListView has not laid out. These rows are not attached to the list.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    private static List<String> texts(ListView lv) {
        List<String> out = new ArrayList<>();
        // Flattens the texts of all rows, in row order, into one list.
        rows(lv).forEach(r -> out.addAll(Robo.texts(r)));
        return out;
    }

    private WalletActivity wallet() {
        WalletActivity w = open(me().findViewById(R.id.ll_me_wallet));
        ListView lv = w.findViewById(R.id.lv_wallet);
        // Waits for both the 1000.00 balance and a 店铺销售 entry, so the header and the entries have
        // both loaded.
        Robo.idleUntil(() -> texts(lv).contains("1000.00") && texts(lv).contains("店铺销售"));
        return w;
    }

    /** Types the code the server sent into the open SMS dialog and confirms. */
    private void enterSmsCode(String wrong) {
        // The SMS dialog is the latest dialog shown.
        Dialog d = ShadowDialog.getLatestDialog();
        // The countdown starts when the code's hash has come back.
        Robo.idleUntil(() -> Robo.texts(d.getWindow().getDecorView()).stream().anyMatch(s -> s.startsWith("重新获取(")));
        // The first EditText found depth-first in the dialog is the code field.
        EditText code = (EditText) find(d.getWindow().getDecorView(), EditText.class);
        View ok = Robo.withText(d.getWindow().getDecorView(), "确定");
        // When a wrong code is given, it is tried first and must be refused, before the right one
        // is typed.
        if (wrong != null) {
            code.setText(wrong);
            ok.performClick();
            assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        }
        // The last entry in sms_codes is the code the server sent most recently.
        JsonElement last = server.list("sms_codes").get(server.list("sms_codes").size() - 1);
        code.setText(last.getAsJsonObject().get("code").getAsString());
        ok.performClick();
    }

    /**
     * Depth-first search in pre-order: returns the first view of the class, or null if none
     * matches.
     */
    private static View find(View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        return null;
    }

    private JsonObject user() {
        // The logged-in user's server row; its balance shows what a cash-out or recharge did.
        return server.find("users", "SysNo", 1001);
    }

    @Test
    public void walletHomeShowsBalancesTabsAndEntries() {
        WalletActivity w = wallet();
        ListView lv = w.findViewById(R.id.lv_wallet);
        List<String> t = texts(lv);
        // Newest first: the shop sale, then the return settlement; the non-withdrawable 50 in the header.
        assertTrue(t.toString(), t.indexOf("店铺销售") < t.indexOf("退货结算") && t.contains("50.00") && t.contains("张老板"));
        // Row 1 holds the income and expense tabs; this switches to expenses.
        rows(lv).get(1).findViewById(R.id.rb_expenditure).performClick();
        Robo.idleUntil(() -> !texts(lv).contains("店铺销售"));
        assertTrue(texts(lv).containsAll(List.of("订单支付", "-150.00", "提现", "-100.00")));
        // In the expense list, row 2 is the first entry, the order payment.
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
        // Waits until the default payout account has loaded into the form.
        Robo.idleUntil(() -> "zhang@example.com".contentEquals(account.getText()));
        // 1000 less the 50 not withdrawable; "全部" leaves room for the 0.6 % fee charged from 500 up.
        c.findViewById(R.id.tv_cashall).performClick();
        // The fee is taken on the whole withdrawable 950: 950 × 0.006 = 5.70 and 950 − 5.70 =
        // 944.30.
        assertEquals("944.30", ((EditText) c.findViewById(R.id.et_money)).getText().toString());
        assertEquals("额外扣除¥5.70手续费（费率0.6%）", msg.getText().toString());
        assertTrue(((TextView) c.findViewById(R.id.todial)).getText().toString().contains("提现金额大于或等于500元，收取0.6%的手续费"));
        ((EditText) c.findViewById(R.id.et_money)).setText("960");
        assertEquals("输入金额超过可提现金额", msg.getText().toString());
        assertFalse(c.findViewById(R.id.bt_cash).isEnabled());
        // An amount confirmed, cancelled and changed: the popup shows the new one.
        ((EditText) c.findViewById(R.id.et_money)).setText("620");
        // pop is the content view read when the popup first opens. After cancelling and reopening,
        // the same view must show the new 600.
        Robo.click(c.findViewById(R.id.bt_cash));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.bt_cancle).performClick();
        ((EditText) c.findViewById(R.id.et_money)).setText("600");
        Robo.click(c.findViewById(R.id.bt_cash));
        assertEquals("提现金额:600.00元,额外扣除0.6%手续费", ((TextView) pop.findViewById(R.id.tv_cashmoney)).getText().toString());
        Robo.withText(pop, "确认提现").performClick();
        // "0" is tried first and refused before the real code is entered.
        enterSmsCode("0");
        Robo.idleUntil(() -> c.isFinishing());
        WalletRechargeResultActivity r = Robo.next();
        assertTrue(Robo.texts(r.getWindow().getDecorView()).containsAll(List.of("提现成功", "提现金额：¥600.00元", "提现账户：zhang@example.com")));
        // 600 plus a fee of 3.60 (600 × 0.006) leaves 1000 − 603.60 = 396.40. The ledger entry
        // records the 603.60 taken.
        assertEquals(396.4, user().get("balance").getAsDouble(), 1e-9);
        JsonObject log = server.list("wallet_log").get(server.list("wallet_log").size() - 1).getAsJsonObject();
        assertEquals("提现", log.get("source").getAsString());
        assertEquals(603.6, log.get("amount").getAsDouble(), 1e-9);
    }

    @Test
    public void cashAllJustAboveTheFeeLineTakesNoFee() {
        // 1000 less 498 not withdrawable leaves 502; less its fee that would be under 500, where none is due.
        server.find("wallets", "Uid", 1001).addProperty("non_present_amount", 498.0);
        CashActivity c = open(rows(wallet().findViewById(R.id.lv_wallet)).get(0).findViewById(R.id.tv_cash));
        // Waits for the fee rule text, so the wallet figures are in before 全部 is pressed.
        Robo.idleUntil(() -> ((TextView) c.findViewById(R.id.todial)).getText().toString().contains("提现金额大于或等于500元"));
        c.findViewById(R.id.tv_cashall).performClick();
        // 502 less its fee (502 × 0.006 ≈ 3.01) would be 498.99, below 500 where no fee applies.
        // 全部 therefore fills 499.99, the largest amount under the line.
        assertEquals("499.99", ((EditText) c.findViewById(R.id.et_money)).getText().toString());
        assertEquals("钱包余额1000.00元，当前可提现502.00元", ((TextView) c.findViewById(R.id.tv_cashmoney)).getText().toString());
    }

    @Test
    public void rechargeChecksTheAmountAndStaysUnpaidWithAlipay() {
        ListView lv = wallet().findViewById(R.id.lv_wallet);
        WalletRechargeActivity w = open(rows(lv).get(0).findViewById(R.id.tv_recharge));
        Robo.click(w.findViewById(R.id.ll_ali));
        // With no amount typed, paying is refused.
        assertEquals("金额不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.et_money)).setText("200");
        Robo.click(w.findViewById(R.id.ll_ali));
        // The Alipay stand-in answers "cancelled": the form stays, no result page, the balance stays.
        Robo.idleUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject r = server.list("recharges").get(0).getAsJsonObject();
        assertEquals(200.0, r.get("amount").getAsDouble(), 1e-9);
        // Alipay recharges are recorded with pay_type 1 and WeChat recharges with pay_type 2.
        assertEquals(1, r.get("pay_type").getAsInt());
        assertFalse(r.get("paid").getAsBoolean() || w.isFinishing());
        // No result page was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // WeChat: the recharge is made; with no WeChat app the payment goes no further.
        Robo.click(w.findViewById(R.id.ll_wx));
        // The WeChat recharge is recorded on the server, but the balance stays at 1000.
        Robo.idleUntil(() -> server.list("recharges").size() == 2);
        assertEquals(2, server.list("recharges").get(1).getAsJsonObject().get("pay_type").getAsInt());
        assertEquals(1000.0, user().get("balance").getAsDouble(), 1e-9);
    }

    @Test
    public void addedAccountIsChosenForTheCashOut() {
        ListView lv = wallet().findViewById(R.id.lv_wallet);
        CashActivity c = open(rows(lv).get(0).findViewById(R.id.tv_cash));
        TextView account = c.findViewById(R.id.tv_account);
        Robo.idleUntil(() -> "zhang@example.com".contentEquals(account.getText()));
        // The controller is kept so the account list can be stopped while the add screen is open
        // and restarted afterward.
        ActivityController<CashAccountActivity> list = nextController(account);
        ListView accounts = list.get().findViewById(R.id.lv_account);
        Robo.idleUntil(() -> accounts.getAdapter().getCount() == 1);
        // Pauses and stops the list as if the add screen covered it, so restart below reloads it.
        list.pause().stop();
        CashAddAccountActivity add = open(list.get().findViewById(R.id.header_btn_right));
        Robo.click(add.findViewById(R.id.bt_save));
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        Robo.click(add.findViewById(R.id.tv_way));
        // Item 1 of the way picker is saved as type 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) add.findViewById(R.id.et_account)).setText("wx_zhang");
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        Robo.click(add.findViewById(R.id.bt_save));
        // The right code is entered at once; no wrong one is tried first.
        enterSmsCode(null);
        Robo.idleUntil(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = server.find("accounts", "account", "wx_zhang");
        assertEquals(2, saved.get("type").getAsInt());
        // Restarting the list reloads it with both accounts.
        list.restart().start().resume();
        Robo.idleUntil(() -> accounts.getAdapter().getCount() == 2);
        // Picking the new account and confirming puts it into the cash-out form.
        rows(accounts).get(1).performClick();
        Robo.click(list.get().findViewById(R.id.bt_confirm));
        assertEquals("wx_zhang", account.getText().toString());
    }

    @Test
    public void cashHistoryGroupsByMonthAndOpensTheDetail() {
        ListView lv = wallet().findViewById(R.id.lv_wallet);
        CashActivity c = open(rows(lv).get(0).findViewById(R.id.tv_cash));
        CashLogActivity h = open(c.findViewById(R.id.header_txt_right));
        ListView months = h.findViewById(R.id.lv_cashlog);
        // All cash-outs fall in one month, so there is one group.
        Robo.idleUntil(() -> months.getAdapter().getCount() == 1);
        assertTrue(texts(months).containsAll(List.of("2026年10月", "2026-10-15 09:30", "-100.00元")));
        // The first child of the group's item area is its one cash-out entry.
        View item = ((ViewGroup) rows(months).get(0).findViewById(R.id.ll_item)).getChildAt(0);
        WalletLogDetailActivity d = open(item);
        TextView source = d.findViewById(R.id.tv_source);
        Robo.idleUntil(() -> source.getText().length() > 0);
        // Texts 1 to 5 of the detail window, from title to balance, must read in this order.
        assertEquals(List.of("提现详情", "提现到zhang@example.com", "-100.00", "2026-10-15 09:30", "余额：800.00"),
                Robo.texts(d.getWindow().getDecorView()).subList(1, 6));
    }

    @Test
    public void ledgerFiltersByTabAndTypeAndPages() {
        View open = wallet().findViewById(R.id.header_txt_right);
        // Counts ledger requests in the server log; before holds the count from the wallet home.
        java.util.function.LongSupplier loads = () -> server.log.stream().filter(e -> e.contains("api/wallet/log_list")).count();
        long before = loads.getAsLong();
        WalletLogListActivity l = open(open);
        ListView lv = l.findViewById(R.id.lv_walletlog);
        // Ten a page; the eleventh entry comes when the user scrolls to the end. The screen loads page 1
        // twice (its tab, then the type list's "全部"); the user scrolls once both are in.
        Robo.idleUntil(() -> loads.getAsLong() == before + 2);
        // Both page-1 requests are logged. A further half-second of real time lets their answers
        // reach the list before it is scrolled.
        long asked = System.currentTimeMillis();
        Robo.idleUntil(() -> System.currentTimeMillis() - asked > 500);
        Robo.idleUntil(() -> lv.getAdapter().getCount() >= 10);
        // Each pass selects the last row, which asks for page 2, until the eleventh entry arrives.
        Robo.idleUntil(() -> {
            lv.setSelection(lv.getAdapter().getCount() - 1);
            return lv.getAdapter().getCount() == 11;
        });
        // The eleventh entry, the first from page 2, is a recharge.
        assertTrue(Robo.texts(rows(lv).get(10)).contains("充值"));
        Robo.click(l.findViewById(R.id.rb_out));
        // The out tab holds four entries.
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 4);
        Robo.click(l.findViewById(R.id.header_txt_right));
        // Picking 退货结算 in the type popup leaves one entry and switches the tab to income.
        Robo.click(Robo.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "退货结算"));
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 1);
        assertTrue(((RadioButton) l.findViewById(R.id.rb_in)).isChecked());
        assertTrue(Robo.texts(rows(lv).get(0)).containsAll(List.of("退货结算", "2026-11-20 11:00", "余额：700.00", "+50.00")));
        WalletLogDetailActivity d = open(rows(lv).get(0));
        // Waits for both the title and the amount, since the detail loads after the screen opens.
        Robo.idleUntil(() -> "交易详情".contentEquals(((TextView) d.findViewById(R.id.header_title)).getText())
                && ((TextView) d.findViewById(R.id.tv_amount)).getText().length() > 0);
        assertEquals("+50.00", ((TextView) d.findViewById(R.id.tv_amount)).getText().toString());
    }

    /** Takes a photo the way the camera hands one back: the picture lands in the file asked for. */
    private void photo(ComplainActivity c) throws Exception {
        GridView grid = c.findViewById(R.id.gv_pic);
        // The last grid cell is the add-picture cell.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        // Item 1 of the picker starts the camera for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent cam = shadowOf(c).getNextStartedActivityForResult().intent;
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a PNG from the server's files into the output path the camera intent names, as a
        // camera would.
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), server.files.get("g100001.png"));
        // A camera given EXTRA_OUTPUT returns no data intent, so null is passed.
        shadowOf(c).receiveResult(cam, Activity.RESULT_OK, null);
    }

    @Test
    public void complaintWithPhotosIsStored() throws Exception {
        // Camera and storage permissions are granted first, so taking photos proceeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComplainActivity c = open(me().findViewById(R.id.ll_me_complain));
        EditText text = c.findViewById(R.id.et_suggest), phone = c.findViewById(R.id.et_contactway);
        Robo.click(c.findViewById(R.id.btn_complain));
        assertEquals("建议内容不能为空", ShadowToast.getTextOfLatestToast());
        text.setText("发货太慢");
        phone.setText("1380000");
        Robo.click(c.findViewById(R.id.btn_complain));
        // A contact number that is too short is refused.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        int files = server.files.size();
        photo(c);
        photo(c);
        // Both photos must be uploaded before the complaint is sent, so it can list them.
        Robo.idleUntil(() -> server.files.size() == files + 2);
        phone.setText("13800000001");
        Robo.click(c.findViewById(R.id.btn_complain));
        Robo.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submit clears the text box.
        assertEquals("", text.getText().toString());
        // Index 1 is the new complaint; index 0 was already on the server.
        JsonObject s = server.list("suggests").get(1).getAsJsonObject();
        assertEquals("发货太慢", s.get("Content").getAsString());
        assertEquals(2, s.getAsJsonArray("Imgs").size());
    }

    @Test
    public void complaintHistoryShowsStateAndHandler() {
        ComplainActivity c = open(me().findViewById(R.id.ll_me_complain));
        ComplainHistoryActivity h = open(c.findViewById(R.id.tv_complain_history));
        ListView lv = h.findViewById(R.id.lv_complain);
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 1);
        // The one stored complaint shows its state, content and handler.
        assertTrue(Robo.texts(rows(lv).get(0)).containsAll(List.of("2026-11-10 14:00", "已处理", "上次到货包装破损", "王经理")));
        assertEquals(View.GONE, h.findViewById(R.id.ll_empty_complain).getVisibility());
    }

    @Test
    public void cashOutNeedsAnAccountAndBalance() {
        // No payout account: the cash-out asks for one, and the account list opens adding one.
        server.list("accounts").remove(0);
        // With account 0 removed, the user has no payout account.
        CashActivity c = open(rows(wallet().findViewById(R.id.lv_wallet)).get(0).findViewById(R.id.tv_cash));
        ((EditText) c.findViewById(R.id.et_money)).setText("100");
        Robo.click(c.findViewById(R.id.bt_cash));
        assertEquals("请选择提现账户", ShadowToast.getTextOfLatestToast());
        CashAccountActivity list = open(c.findViewById(R.id.tv_account));
        // Opening the account list with no accounts goes straight on to adding one.
        Robo.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(CashAddAccountActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // All of the balance locked: nothing to cash out.
        server.find("wallets", "Uid", 1001).addProperty("lockInAmount", 1000.0);
        // With the whole 1000 locked, 提现 is refused with a toast before any form opens.
        Robo.click(rows(wallet().findViewById(R.id.lv_wallet)).get(0).findViewById(R.id.tv_cash));
        assertEquals("可用余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverRefusesACashOutBeyondWhatIsLeft() {
        ListView lv = wallet().findViewById(R.id.lv_wallet);
        CashActivity c = open(rows(lv).get(0).findViewById(R.id.tv_cash));
        // An @ in the account field shows the form has loaded.
        Robo.idleUntil(() -> ((TextView) c.findViewById(R.id.tv_account)).getText().toString().contains("@"));
        // Meanwhile an order was paid from the wallet.
        user().addProperty("balance", 100.0);
        ((EditText) c.findViewById(R.id.et_money)).setText("600");
        Robo.click(c.findViewById(R.id.bt_cash));
        Robo.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确认提现").performClick();
        enterSmsCode(null);
        // The refusal arrives as a toast; the form stays open and the balance is unchanged.
        Robo.idleUntil(() -> "输入金额超出可提现金额".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        assertEquals(100.0, user().get("balance").getAsDouble(), 1e-9);
        // The cashes list has exactly one entry afterward.
        assertEquals(1, server.list("cashes").size());
    }

    @Test
    public void storeSalesViewPreselectsTheShopSales() {
        // As the store home's sales tile starts it (FdbEnterActivity, grid position 4).
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WalletLogListActivity.class).putExtra("showSale", true);
        WalletLogListActivity l = Robolectric.buildActivity(WalletLogListActivity.class, i).setup().get();
        ListView lv = l.findViewById(R.id.lv_walletlog);
        // With showSale, the first load already has one entry, the shop sale, and the income tab
        // is checked.
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 1 && Robo.texts(rows(lv).get(0)).contains("店铺销售"));
        assertTrue(((RadioButton) l.findViewById(R.id.rb_in)).isChecked());
    }
}
