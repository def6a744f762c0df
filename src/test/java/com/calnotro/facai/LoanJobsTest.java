/*
 * Robolectric tests of the loan module, each run against its own stub server. Helpers sign in and
 * open the main screen, then find and tap the home tile whose HomePic has optiontype 15.
 * Application steps are also started on their own with a plain intent. Choice dialogs are answered
 * by item index, and gallery photos are fed back through a temp file. Each step's result is
 * checked in the stub's p2p_apps, p2p_channels, p2p_loans and orders records. Phone numbers choose
 * the user: the one ending 002 has the Uid 1182 records, the one ending 001 the Uid 1181 channels,
 * and the one ending 003 is refused by the tile.
 */
package com.calnotro.facai;

import static com.calnotro.facai.Robo.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.activity.AgreeActivity;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.bean.HomePic;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.P2PApply1Activity;
import com.calnotro.facai.activity.P2PApply2Activity;
import com.calnotro.facai.activity.P2PApply3Activity;
import com.calnotro.facai.activity.P2PApply4Activity;
import com.calnotro.facai.activity.P2PApply5Activity;
import com.calnotro.facai.activity.P2PApply6Activity;
import com.calnotro.facai.activity.P2PApply7Activity;
import com.calnotro.facai.activity.P2PApply8Activity;
import com.calnotro.facai.activity.P2PEnterActivity;
import com.calnotro.facai.activity.P2PContractActivity;
import com.calnotro.facai.activity.P2PDetailActivity;
import com.calnotro.facai.activity.P2PDianRongContractActivity;
import com.calnotro.facai.activity.P2PModifyActivity;
import com.calnotro.facai.activity.P2PPayActivity;
import com.calnotro.facai.activity.P2PPrepaymentActivity;
import com.calnotro.facai.activity.P2PRepaymentActivity;
import com.calnotro.facai.activity.PayActivity;
import com.calnotro.facai.activity.PayP2PSuccessActivity;
import com.calnotro.facai.bean.P2PBasicInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.StubServer;

/** The loan module (纺贷宝), from the home tile through application, loans, contracts and prepayment. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {
    /**
     * The stub backend, whose live lists these tests seed before a screen loads and read after a
     * step.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server, paired with the stop in tearDown.
        server = Robo.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user's main screen; taps the home tile of option 15 (纺贷宝). */
    private void tapLoanTile(String phone) {
        // Login comes before the activity is built, so the home page loads as that user and its
        // tiles carry that user's gates.
        Robo.login(server, phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = main.findViewById(R.id.lv_home);
        View[] tile = new View[1];
        Robo.idleUntil(() -> {
            // Rows are rebuilt per adapter position and searched until one holds the tile.
            // `tile[0] == null` in the loop condition stops the scan at the first hit, and the
            // array lets the lambda keep the result.
            for (int i = 0; i < home.getAdapter().getCount() && tile[0] == null; i++) tile[0] = loanTile(home.getAdapter().getView(i, null, home));
            return tile[0] != null;
        });
        tile[0].performClick();
    }

    /**
     * This is a depth-first search returning the first view whose listener is a PicClickListener
     * for optiontype 15, or null. Unlike the home tests' walk, it goes only through getChildAt and
     * does not check visibility.
     */
    private static View loanTile(View v) {
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        try {
            Field f = HomeAdapter.PicClickListener.class.getDeclaredField("pic");
            f.setAccessible(true);
            if (l instanceof HomeAdapter.PicClickListener && ((HomePic) f.get(l)).optiontype == 15) return v;
        } catch (ReflectiveOperationException e) {
            // A failed reflection becomes an AssertionError carrying the cause, so the search
            // needs no checked exception.
            throw new AssertionError(e);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = loanTile(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /**
     * This is a pre-order search that includes the root itself and returns the first view of the
     * type, or null when none exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Waits for the app to start a screen and starts it. */
    private static <T extends Activity> T next() {
        // Robo.next is called only once a start is queued, so screens opened after a network
        // answer are not missed.
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robo.next();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Holds the texts of every adapter position, in order, with no view recycled.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(Robo.texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** The loan home of the user, its channel rows loaded. */
    private P2PEnterActivity loanHome(String phone) {
        tapLoanTile(phone);
        P2PEnterActivity enter = next();
        // The channel name "点融贷" appears only once the channel rows have answered.
        Robo.idleUntil(() -> Robo.texts(enter.getWindow().getDecorView()).contains("点融贷"));
        return enter;
    }

    private static <T extends Activity> T start(Class<T> type, Intent i) {
        // setClass fixes the component on the passed intent, so callers pass intents carrying only
        // extras. setup() runs the create, start and resume steps.
        return Robolectric.buildActivity(type, i.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks item `index` of the choice dialog the view opens. */
    private static void choose(Activity a, int id, int index) {
        click(a, id);
        // This works only where the view opens an AlertDialog with items; the index is the item's
        // position, such as 0 for the first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Answers the photo choice the view opens with a picture from the gallery ("手机相册"). */
    private void pickPhoto(Activity a, int id) throws IOException {
        choose(a, id, 0);
        File f = File.createTempFile("photo", ".png");
        // The temp file holds the bytes of the stub's own icon.png, so the upload is a real image
        // the server can store.
        Files.write(f.toPath(), server.files.get("icon.png"));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The pick is recorded both on the activity and in the application's start queue. Taking
        // it from the queue keeps a later next() from treating the picker as the next screen.
        assertEquals(Intent.ACTION_PICK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // RESULT_OK with the file's Uri is delivered to the activity's result handler as if the
        // user had chosen that picture.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private static void toastIs(String text) {
        // The wait ends when the latest toast equals the text; a toast that never appears leaves
        // it to Robo.idleUntil's own limit.
        Robo.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The server's record of the user's application. */
    private JsonObject app(int uid) {
        // This returns the p2p_apps record whose Uid matches, the same object the stub keeps, so
        // changes made here are seen by later requests.
        return server.find("p2p_apps", "Uid", uid);
    }

    private JsonObject channel(int uid, String name) {
        for (JsonElement e : server.list("p2p_channels")) {
            JsonObject c = e.getAsJsonObject();
            // This is a linear scan matching both uid and channel name; it returns null when the
            // user has no such channel.
            if (c.get("Uid").getAsInt() == uid && c.get("channel").getAsString().equals(name)) return c;
        }
        return null;
    }

    // ---- the loan home ----

    @Test
    public void loanTileOpensTheLoanHomeWithEachChannelsState() {
        tapLoanTile("13918000002");
        P2PEnterActivity enter = next();
        View root = enter.getWindow().getDecorView();
        Robo.idleUntil(() -> Robo.texts(root).contains("点融贷"));
        List<String> t = Robo.texts(root);
        assertTrue(t.toString(), t.contains("习木贷") && t.contains("0.05%/天") && t.contains("按日计息 | 随借随还"));
        // With no channel open, each of the two channels offers "立即申请", and the screen's state is
        // NONE.
        assertEquals(2, Collections.frequency(t, "立即申请"));
        assertEquals(P2PEnterActivity.NONE, enter.getState());
        // Repayment plan and product list stay closed while no channel is open.
        enter.findViewById(R.id.rb_p2p_tab4).performClick();
        // The repayment tab is refused with a toast while no channel is open.
        assertEquals("未开通纺贷宝", ShadowToast.getTextOfLatestToast());
        enter.findViewById(R.id.rb_p2p_tab2).performClick();
        // The product tab shows the introduction page in a WebView, which is created only after
        // the tab is chosen.
        Robo.idleUntil(() -> enter.findViewById(R.id.wv_web) != null);
        assertTrue(shadowOf((WebView) enter.findViewById(R.id.wv_web)).getLastLoadedUrl().endsWith("/h5/p2p_introduce.html"));
        // The introduction hides the home tab beneath it.
        assertFalse(Robo.shown(enter.findViewById(R.id.contain)).contains("立即申请"));
    }

    @Test
    public void loanTileForAUserNotAdmittedShowsWhomToCall() {
        tapLoanTile("13918000003");
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("该产品暂未对你开放"));
        // The refused user sees only the dialog; no screen is started.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    // ---- the XiMu application ----

    @Test
    public void applyingStartsWithSigningTheServiceAgreement() {
        P2PEnterActivity enter = loanHome("13918000002");
        Robo.withText(enter.getWindow().getDecorView(), "立即申请").performClick();
        AgreeActivity agree = next();
        // Agreeing stays disabled until the checkbox is ticked.
        assertFalse(agree.findViewById(R.id.bt_agree).isEnabled());
        ((CheckBox) agree.findViewById(R.id.cb_agree)).setChecked(true);
        click(agree, R.id.bt_agree);
        assertEquals(P2PApply1Activity.class, next().getClass());
        // The signed agreement is stored on the server with the device type.
        assertEquals("android", app(1182).getAsJsonObject("agreement").get("device_type").getAsString());
    }

    @Test
    public void phoneStepSendsACodeAndChecksIt() {
        Robo.login(server, "13918000002");
        P2PApply1Activity a = start(P2PApply1Activity.class, new Intent());
        type(a, R.id.et_phone, "1391800000");
        click(a, R.id.bt_getcode);
        // A ten-digit number is refused before any code is sent.
        toastIs("手机号不正确");
        type(a, R.id.et_phone, "13918000002");
        click(a, R.id.bt_getcode);
        // The button turns into a countdown labelled "重新获取(" once the code is sent.
        Robo.idleUntil(() -> ((TextView) a.findViewById(R.id.bt_getcode)).getText().toString().startsWith("重新获取("));
        String code = server.list("sms_codes").get(0).getAsJsonObject().get("code").getAsString();
        // This picks a code sure to differ from the real one: "654321" if the real code is
        // "123456", otherwise "123456".
        type(a, R.id.et_code, code.equals("123456") ? "654321" : "123456");
        click(a, R.id.bt_next);
        toastIs("验证码不正确");
        type(a, R.id.et_code, code);
        click(a, R.id.bt_next);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(P2PApply2Activity.class.getName(), i.getComponent().getClassName());
        // The phone travels to step 2 as an extra and is saved on the application.
        assertEquals("13918000002", i.getStringExtra("phone"));
        assertEquals("13918000002", app(1182).get("phone").getAsString());
    }

    @Test
    public void idCardStepNeedsNameNumberAndBothPhotos() throws IOException {
        Robo.login(server, "13918000002");
        P2PApply2Activity a = start(P2PApply2Activity.class, new Intent().putExtra("phone", "13918000002"));
        click(a, R.id.btnSubmit);
        toastIs("姓名不能为空");
        type(a, R.id.et_name, "钱多多");
        type(a, R.id.et_idcardnum, "3301021991050512");
        click(a, R.id.btnSubmit);
        // The checks run in the order name, ID number and front photo; a 16-character number
        // fails, while the 18-character one below passes.
        toastIs("身份证号不正确");
        type(a, R.id.et_idcardnum, "330102199105051234");
        click(a, R.id.btnSubmit);
        toastIs("请上传身份证正面照片");
        pickPhoto(a, R.id.iv_front);
        pickPhoto(a, R.id.iv_back);
        // The label changes once the back photo has uploaded.
        assertEquals("成功上传您身份证反面照片", ((TextView) a.findViewById(R.id.tv_back)).getText().toString());
        click(a, R.id.btnSubmit);
        assertEquals(P2PApply3Activity.class, next().getClass());
        assertEquals("330102199105051234", app(1182).get("id_no").getAsString());
        // back_img names a file the stub actually received.
        assertNotNull(server.files.get(app(1182).get("back_img").getAsString()));
    }

    @Test
    public void handHeldPhotoStepUploadsThePhoto() throws IOException {
        Robo.login(server, "13918000002");
        P2PApply3Activity a = start(P2PApply3Activity.class, new Intent().putExtra("phone", "13918000002"));
        click(a, R.id.btn_upload);
        toastIs("请上传手持身份证照片");
        pickPhoto(a, R.id.iv_idcard);
        click(a, R.id.btn_upload);
        P2PApply4Activity next = next();
        assertEquals("13918000002", next.getIntent().getStringExtra("phone"));
        assertTrue(app(1182).has("hand_img"));
        // A camera opened and cancelled keeps the chosen photo, and it uploads again.
        app(1182).remove("hand_img");
        // Item 1 of the photo choice opens the camera.
        choose(a, R.id.iv_idcard, 1);
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera start is also taken from the application queue so later next() calls don't
        // see it.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // A cancelled capture delivers no data. The upload that follows still finds the gallery
        // photo chosen before.
        shadowOf(a).receiveResult(cam, Activity.RESULT_CANCELED, null);
        click(a, R.id.btn_upload);
        assertEquals(P2PApply4Activity.class, next().getClass());
        assertTrue(app(1182).has("hand_img"));
    }

    @Test
    public void basicInfoStepAsksTheSpousePhotoOfTheMarried() throws IOException {
        Robo.login(server, "13918000002");
        P2PApply4Activity a = start(P2PApply4Activity.class, new Intent().putExtra("phone", "13918000002"));
        choose(a, R.id.tv_marry, 1);
        // Choosing item 1 for marriage shows the spouse section.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_marry).getVisibility());
        click(a, R.id.btn_commit);
        // For the married, the spouse's photo is asked for before the store name.
        toastIs("请上传您配偶身份证正面照片");
        pickPhoto(a, R.id.iv_front);
        click(a, R.id.btn_commit);
        toastIs("请填写店铺名称");
        type(a, R.id.et_storename, "钱氏家纺");
        choose(a, R.id.tv_child, 2);
        choose(a, R.id.tv_live, 2);
        click(a, R.id.btn_commit);
        P2PApply5Activity next = next();
        P2PBasicInfo info = (P2PBasicInfo) next.getIntent().getSerializableExtra("info");
        // The stored values equal the item indexes picked: marriage 1, children 2 and residence 2.
        assertEquals("钱氏家纺|1|2|2|13918000002", info.busn_name + "|" + info.marry_state + "|" + info.children_number + "|" + info.resident_type + "|" + info.cust_tel);
        assertTrue(app(1182).has("couple_img"));
    }

    @Test
    public void addressAndBankStepPicksTheRegionAndPostsTheInfo() {
        Robo.login(server, "13918000002");
        P2PBasicInfo info = new P2PBasicInfo();
        info.cust_tel = "13918000002";
        info.busn_name = "钱氏家纺";
        P2PApply5Activity a = start(P2PApply5Activity.class, new Intent().putExtra("info", info));
        // The region tree is cached from the server's answer and picked level by level.
        Robo.idleUntil(() -> (Integer) com.calnotro.facai.utils.SharedPrefs.getValue("address_ver", 0) == 3);
        click(a, R.id.tv_address);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        for (int level = 0; level < 3; level++) {
            // The picker's content holds one ListView per level, and clicking position 0 at each
            // picks the first province, city and district.
            ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(level);
            list.performItemClick(null, 0, 0);
        }
        assertEquals("浙江省-杭州市-上城区", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        type(a, R.id.et_address, "解放路1号");
        type(a, R.id.et_bankid, "6222020000002222");
        type(a, R.id.et_backphone, "0571888");
        click(a, R.id.btn_commit);
        // A seven-digit reserved phone is refused.
        toastIs("请填写银行预留手机号");
        type(a, R.id.et_backphone, "13918000002");
        // Bank item 9 is sent as open_bank_name 9.
        choose(a, R.id.tv_bank, 9);
        click(a, R.id.btn_commit);
        assertEquals("13918000002", next().getIntent().getStringExtra("phone"));
        JsonObject b = app(1182).getAsJsonObject("basic");
        // 330102 is the code the chosen district is sent under, next to the typed street and the
        // bank index.
        assertEquals("330102|解放路1号|9", b.get("reside_area").getAsString() + "|" + b.get("reside_addr").getAsString() + "|" + b.get("open_bank_name").getAsInt());
    }

    @Test
    public void contactsStepRefusesRepeatedPhones() {
        Robo.login(server, "13918000002");
        P2PApply6Activity a = start(P2PApply6Activity.class, new Intent().putExtra("phone", "13918000002"));
        type(a, R.id.et_name1, "钱父");
        // The first contact uses the applicant's own phone, which the step refuses as a repeat.
        type(a, R.id.et_phone1, "13918000002");
        choose(a, R.id.tv_relative1, 1);
        type(a, R.id.et_name2, "周同学");
        type(a, R.id.et_phone2, "13718000009");
        choose(a, R.id.tv_relative2, 7);
        click(a, R.id.tv_commit);
        toastIs("紧急联系人手机不能重复");
        type(a, R.id.et_phone1, "13618000008");
        click(a, R.id.tv_commit);
        assertEquals(P2PApply7Activity.class, next().getClass());
        // relation2 is stored as the index picked, 7, and maps back through RELATIVE2 to "同学".
        assertEquals("同学", P2PApply6Activity.RELATIVE2[app(1182).getAsJsonObject("contacts").get("relation2").getAsInt()]);
    }

    @Test
    public void extraInfoStepFinishesTheApplicationForReview() throws IOException {
        Robo.login(server, "13918000002");
        P2PApply7Activity a = start(P2PApply7Activity.class, new Intent());
        choose(a, R.id.tv_hascar, 0);
        choose(a, R.id.tv_licence, 1);
        type(a, R.id.et_companycode, "91330100MA2818000X");
        pickPhoto(a, R.id.iv_company);
        click(a, R.id.tv_commit);
        // Submitting without the agreement ticked is refused.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先阅读并签署"));
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(true);
        // The server takes the last step only after the earlier ones.
        click(a, R.id.tv_commit);
        toastIs("请先完成前面的申请步骤");
        // Gson's JsonParser reads this unquoted, single-quoted text leniently. Its fields are
        // copied into the live record to stand for the earlier steps.
        JsonParser.parseString("{phone:'13918000002',id_no:'330102199105051234',hand_img:'h.jpg',basic:{marry_state:0},contacts:{}}")
                .getAsJsonObject().entrySet().forEach(e -> app(1182).add(e.getKey(), e.getValue()));
        click(a, R.id.tv_commit);
        // After the final submission a popup window appears, and clicking its content leads on to
        // the done screen.
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        P2PApply8Activity done = next();
        assertTrue(Robo.texts(done.getWindow().getDecorView()).contains("申请完成"));
        // The channel moves to status 5 once the application is complete, the same status the
        // supplementary tests return to.
        assertEquals(5, channel(1182, "ximu").get("status").getAsInt());
        assertTrue(app(1182).get("esign").getAsBoolean());
        assertEquals("91330100MA2818000X", app(1182).getAsJsonObject("extra").get("company_code").getAsString());
    }

    @Test
    public void aChannelAskingForMorePhotosTakesThemAndGoesBackToReview() throws IOException {
        // channel returns the object the stub keeps, so the status set here is what the loan home
        // receives, and the check at the end sees the stub's own update.
        JsonObject c = channel(1182, "ximu");
        c.addProperty("status", 2);
        // Channel status 2 with step status 4 makes the home offer "补充资料", which leads to the
        // modify screen. A record with only `extra` is seeded for it.
        c.getAsJsonObject("step").addProperty("status", 4);
        server.list("p2p_apps").add(JsonParser.parseString("{Uid:1182,extra:{}}"));
        P2PEnterActivity enter = loanHome("13918000002");
        Robo.withText(enter.getWindow().getDecorView(), "补充资料").performClick();
        P2PModifyActivity m = next();
        // With no marriage data on the record, the spouse section stays hidden.
        assertEquals(View.GONE, m.findViewById(R.id.ll_p2p_marry).getVisibility());
        click(m, R.id.tv_upload);
        toastIs("请上传营业执照照片");
        pickPhoto(m, R.id.iv_company);
        click(m, R.id.tv_upload);
        toastIs("上传成功");
        assertTrue(m.isFinishing());
        assertEquals(5, c.get("status").getAsInt());
        assertTrue(app(1182).getAsJsonObject("extra").has("licence_img"));
    }

    @Test
    public void aChannelAskingForANewHandHeldPhotoTakesItAlone() throws IOException {
        JsonObject c = channel(1182, "ximu");
        c.addProperty("status", 2);
        // Step status 3 sends "补充资料" to the hand-held photo step instead, shown with its header
        // hidden.
        c.getAsJsonObject("step").addProperty("status", 3);
        P2PEnterActivity enter = loanHome("13918000002");
        Robo.withText(enter.getWindow().getDecorView(), "补充资料").performClick();
        P2PApply3Activity a = next();
        assertEquals(View.GONE, a.findViewById(R.id.ll_p2p_head).getVisibility());
        pickPhoto(a, R.id.iv_idcard);
        click(a, R.id.btn_upload);
        toastIs("上传成功");
        assertTrue(a.isFinishing());
        assertEquals(5, c.get("status").getAsInt());
    }

    // ---- loans ----

    /** The product list a user with both channels open lands on from the loan tile. */
    private ListView loanList() {
        // The user ending 001 has both channels open, so the tile lands straight on the product
        // list.
        tapLoanTile("13918000001");
        P2PEnterActivity enter = next();
        ListView list = enter.findViewById(R.id.lv_p2plist);
        // Four rows: the two summary positions at the top plus two loans.
        Robo.idleUntil(() -> list != null && list.getAdapter().getCount() == 4);
        return list;
    }

    /** The loan row (from position 2) showing the serial number. */
    private static View row(ListView list, String serial) {
        // The scan starts at position 2, skipping the two summary rows.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // The label carries a leading space, " 单号：".
            if (Robo.texts(v).contains(" 单号：" + serial)) return v;
        }
        throw new AssertionError(serial + " not listed");
    }

    @Test
    public void loanListShowsBalancesFiltersByChannelAndOpensDetailAndPlan() {
        ListView list = loanList();
        List<String> r = rows(list);
        // The totals span both channels: 80000 credit and 4200 used. Filtered to one channel
        // below, the credit reads 50000 and only three rows remain.
        assertTrue(r.toString(), r.contains("授信额度:¥80000.00元") && r.contains("已用额度:¥4200.00元"));
        assertTrue(r.toString(), r.contains(" 单号：XM18001") && r.contains("待还款") && r.contains("提前还款") && r.contains("待签\n合同"));
        Activity enter = (Activity) list.getContext();
        enter.findViewById(R.id.rb_p2plist_ximu).performClick();
        Robo.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(rows(list).contains("授信额度:¥50000.00元"));
        row(list, "XM18001").performClick();
        P2PDetailActivity d = next();
        Robo.idleUntil(() -> Robo.texts(d.getWindow().getDecorView()).contains("习木金融"));
        List<String> t = Robo.texts(d.getWindow().getDecorView());
        // The detail shows the 3000 principal, 45 interest and due date once its answer lands.
        assertTrue(t.toString(), t.contains("待还款") && t.contains("3000.00") && t.contains("45.00") && t.contains("2026-12-31"));
        click(d, R.id.tv_p2p_repay);
        P2PRepaymentActivity plan = next();
        // The plan and the bank account come in two answers.
        Robo.idleUntil(() -> Robo.texts(plan.getWindow().getDecorView()).containsAll(List.of("借款¥3000.00  待还款",
                "还款账户：中国工商银行杭州分行 习木金融服务有限公司 6222020000001818")));
    }

    @Test
    public void dianRongContractIsSignableOnceTheLenderReviewedIt() {
        ListView list = loanList();
        Robo.withText(row(list, "DR18002"), "签署合同").performClick();
        P2PDianRongContractActivity wait = next();
        TextView sign = wait.findViewById(R.id.tv_contract);
        // The sign button counts down and stays disabled while the lender has not reviewed the
        // loan.
        Robo.idleUntil(() -> sign.getText().toString().equals("签署合同（请等待58秒）"));
        assertFalse(sign.isEnabled());
        // load_no 18002 is the loan listed as DR18002; marking it reviewed on the stub enables
        // signing.
        server.find("p2p_loans", "load_no", 18002).addProperty("reviewed", true);
        Robo.idleUntil(sign::isEnabled);
        assertEquals("签署合同", sign.getText().toString());
        sign.performClick();
        P2PContractActivity contract = next();
        Robo.idleUntil(() -> contract.findViewById(R.id.wv_web) != null);
        assertTrue(shadowOf((WebView) contract.findViewById(R.id.wv_web)).getLastLoadedUrl().endsWith("/partner/contract?load_no=18002"));
    }

    @Test
    public void prepayingAXiMuLoanPaysItOffAtTodaysAmount() {
        ListView list = loanList();
        Robo.withText(row(list, "XM18001"), "提前还款").performClick();
        P2PPrepaymentActivity p = next();
        // The bank name comes in a separate answer from the amounts, so the wait covers both.
        Robo.idleUntil(() -> p.findViewById(R.id.bt_prepay).isEnabled() && ((TextView) p.findViewById(R.id.tv_bank)).length() > 0);
        String today = ((TextView) p.findViewById(R.id.tv_todaymoney)).getText().toString();
        // 3045.00 is the principal 3000 plus interest 45.
        assertEquals("3045.00", ((TextView) p.findViewById(R.id.tv_allmoney)).getText().toString());
        assertEquals("中国工商银行杭州分行", ((TextView) p.findViewById(R.id.tv_bank)).getText().toString());
        click(p, R.id.bt_prepay);
        Robo.idleUntil(() -> p.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);
        assertEquals("ALREADY_PAYMENT", server.find("p2p_loans", "load_no", 18001).get("loan_status").getAsString());
        // The paid amount recorded by the stub equals the day's figure shown. That figure falls
        // above the principal and at most the full 3045.
        assertEquals(Double.parseDouble(today), server.find("p2p_loans", "load_no", 18001).get("paid").getAsDouble(), 0.001);
        assertTrue(Double.parseDouble(today) > 3000 && Double.parseDouble(today) <= 3045);
    }

    /** The payment screen of the user's order with 纺贷宝 chosen and confirmed. */
    private PayActivity payByLoan(String orderNo) {
        Robo.login(server, "13918000001");
        PayActivity pay = start(PayActivity.class, new Intent().putExtra("orderId", orderNo));
        // Confirm is enabled only after the order has loaded.
        Robo.idleUntil(() -> pay.findViewById(R.id.bt_comfirm).isEnabled());
        pay.findViewById(R.id.ll_fangdaibao).performClick();
        click(pay, R.id.bt_comfirm);
        return pay;
    }

    @Test
    public void payingAnOrderByXiMuLoanSignsTheContract() {
        PayActivity pay = payByLoan("18000001");
        P2PPayActivity a = next();
        // Interest 22.50 equals 1500 × 0.05% a day × 30 days, the rate the loan home shows and the
        // term the done screen shows.
        assertEquals("当前订单需借款1500.00元", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
        a.findViewById(R.id.rb_p2p_ximu).performClick();
        assertEquals("22.50元", ((TextView) a.findViewById(R.id.tv_interest)).getText().toString());
        click(a, R.id.bt_comfirm);
        // Confirming without ticking the contract checkbox is refused.
        assertEquals("请先阅读并签署《一期金融借款合同》后再提交", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(a, R.id.bt_comfirm);
        // The SMS code (type 5) to the user's phone.
        Robo.idleUntil(() -> server.list("sms_codes").size() == 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The code the stub issued is typed into the first edit text of the dialog.
        find(dialog, EditText.class).setText(server.list("sms_codes").get(0).getAsJsonObject().get("code").getAsString());
        Robo.withText(dialog, "确定").performClick();
        P2PContractActivity contract = next();
        // 1000 is the number the stub gave the new loan; it waits for the customer's signature,
        // and the order is marked as having a loan.
        JsonObject l = server.find("p2p_loans", "load_no", 1000);
        assertEquals("ximu|1500.0|WAIT_CUST_CONT_SIGN", l.get("channel").getAsString() + "|" + l.get("apply_bal").getAsDouble() + "|" + l.get("loan_status").getAsString());
        assertTrue(server.find("orders", "OrderNo", "18000001").get("LoanStatus").getAsBoolean());
        // Finishing the contract screen leads on to the success screen.
        contract.finish();
        PayP2PSuccessActivity done = next();
        List<String> t = Robo.texts(done.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("借款周期：30天") && t.contains("借款金额：1500.00元") && t.contains("预计利息：22.50元"));
        // The loan's status moves on to CUST_SIGN after the contract step.
        Robo.idleUntil(() -> "CUST_SIGN".equals(l.get("loan_status").getAsString()));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void dianRongLoanBelowItsMinimumCannotBeApplied() {
        payByLoan("18000002");
        P2PPayActivity a = next();
        Button confirm = a.findViewById(R.id.bt_comfirm);
        // Order 18000002 needs less than this channel's 500 minimum, so applying is disabled until
        // the other channel is chosen.
        assertFalse(confirm.isEnabled());
        assertEquals("不可申请", confirm.getText().toString());
        assertTrue(Robo.texts(a.getWindow().getDecorView()).contains("最低借款金额不得低于500元"));
        a.findViewById(R.id.rb_p2p_ximu).performClick();
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void payingByLoanWaitsForAPendingLoanAndNeedsEnoughCredit() {
        server.find("orders", "OrderNo", "18000001").addProperty("LoanStatus", true);
        payByLoan("18000001");
        // An order whose LoanStatus is already true is refused with the pending toast.
        toastIs("贷款申请中，请耐心等待");
        server.find("orders", "OrderNo", "18000001").addProperty("LoanStatus", false);
        channel(1181, "ximu").addProperty("total_bal", 4000);
        channel(1181, "dianrong").addProperty("total_bal", 1200);
        payByLoan("18000001");
        // With both channels' total credit lowered, the same order is refused for insufficient
        // credit.
        toastIs("纺贷宝额度不足");
    }
}
