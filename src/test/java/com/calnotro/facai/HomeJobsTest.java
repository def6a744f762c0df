/*
 * Robolectric tests of the main screen's home tab, each run against its own stub backend. The
 * helpers build MainActivity and wait until the home calls have answered. They flatten every
 * visible row, including the adapter items of nested lists and grids, into views and texts. They
 * also index tappable tiles by the HomePic their PicClickListener holds, read by reflection. tap
 * clicks one view and sorts the outcome into a started screen, a toast, a new dialog or a switch
 * to the find tab, so a single table can drive every tile. The tests cover guest and signed-in
 * content, the flash-sale countdown, popup ads, headlines, event pages and the group-buy form.
 */
package com.calnotro.facai;

import static com.calnotro.facai.Robo.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calnotro.facai.activity.EventActivity;
import com.calnotro.facai.activity.GroupBuyActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.adapter.HomeAdapter;
import com.blankj.utilcode.util.SPStaticUtils;
import com.calnotro.facai.bean.HomePic;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StubServer;

/** The home page, its tiles and ads, messages and headlines, event pages, group buying. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The stub backend these tests read from and seed: `log` holds the requests it served, and
     * `list` and `find` give the live records it answers with.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server from Robo.startServer, paired with the stop in tearDown.
        server = Robo.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main screen, once the home page's calls have landed. */
    private static MainActivity main() {
        // setup() runs the create, start and resume steps, so the home page's requests are already
        // issued when the wait below begins.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three conditions show that separate answers have landed: the goods grid ("床品组合"), the
        // flash-sale row ("更多秒杀") and the share config. Returning any earlier could leave tiles()
        // or rowTexts() with only some of the rows.
        Robo.idleUntil(() -> rowTexts(m).contains("床品组合") && rowTexts(m).contains("更多秒杀") && App.getShareConfig() != null);
        return m;
    }

    private static List<View> rows(MainActivity m) {
        ListView lv = m.findViewById(R.id.lv_home);
        List<View> rows = new ArrayList<>();
        // Each position is rebuilt through the adapter with no view to recycle instead of read
        // from the ListView's laid-out children, so positions Robolectric never laid out are still
        // covered.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add(lv.getAdapter().getView(i, null, lv));
        return rows;
    }

    /** The texts the rows show, with the items of the lists and grids inside them. */
    private static List<String> rowTexts(MainActivity m) {
        List<String> t = new ArrayList<>();
        List<View> all = new ArrayList<>();
        for (View r : rows(m)) all(r, all);
        // Only non-empty TextViews count, so blank labels don't pad the list; buttons and edit
        // texts are TextViews too and are included.
        for (View v : all) if (v instanceof TextView && ((TextView) v).length() > 0) t.add(((TextView) v).getText().toString());
        return t;
    }

    /** v and the views under it, with the items of the lists and grids in it. */
    private static void all(View v, List<View> out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree. The
        // flash-sale test relies on this to see "距结束" drop out.
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        // AdapterView is checked before ViewGroup because it is one. Its items are taken from the
        // adapter rather than from getChildAt, so grid cells count even when not laid out.
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) all(a.getView(i, null, (ViewGroup) v), out);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The home page's tiles by "optiontype/data", as the rows show them. */
    private static Map<String, View> tiles(MainActivity m) throws Exception {
        Map<String, View> out = new LinkedHashMap<>();
        List<View> all = new ArrayList<>();
        for (View r : rows(m)) all(r, all);
        // `pic` is a private field of the listener. If it is renamed, getDeclaredField throws and
        // every test that uses tiles fails.
        Field f = HomeAdapter.PicClickListener.class.getDeclaredField("pic");
        f.setAccessible(true);
        for (View v : all) {
            View.OnClickListener l = shadowOf(v).getOnClickListener();
            if (!(l instanceof HomeAdapter.PicClickListener)) continue;
            HomePic p = (HomePic) f.get(l);
            // A key joins optiontype and data, for example 3 and "501" give "3/501", and a tile
            // with empty data gives "4/". putIfAbsent keeps the first view met in row order when
            // two tiles share a key.
            out.putIfAbsent(p.optiontype + "/" + p.data, v);
        }
        return out;
    }

    /** Taps v and tells what came of it: the screen started, a toast, a dialog or the tab shown. */
    private static String tap(MainActivity m, View v) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes one queued start per call, so this empty loop drains
        // starts left by earlier taps. The peek below then sees only this tap's start.
        while (app.getNextStartedActivity() != null) {
        }
        // A toast from an earlier tap would otherwise be read as this tap's outcome.
        ShadowToast.reset();
        // A new dialog is recognised by identity against the one showing before the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        RadioButton find = m.findViewById(R.id.rb_find);
        // The find tab is reported only when this tap checked it, not when it was already on.
        boolean wasFind = find.isChecked();
        v.performClick();
        // An array lets the lambda hand its result out, since a captured local cannot be assigned.
        String[] out = new String[1];
        // The checks run in a fixed order of precedence: a started screen, then a toast, then a
        // new showing dialog, then the tab. A ProgressDialog is excluded so a loading spinner is
        // not taken as the result.
        Robo.idleUntil(() -> {
            Intent i = app.peekNextStartedActivity();
            Dialog d = ShadowDialog.getLatestDialog();
            // The greedy ".*\\." strips everything up to the last dot, so
            // "com.calnotro.facai.activity.EventActivity" becomes "EventActivity". The intent is
            // only peeked, so callers can still take it with getNextStartedActivity or Robo.next.
            if (i != null) out[0] = i.getComponent().getClassName().replaceAll(".*\\.", "");
            else if (ShadowToast.getLatestToast() != null) out[0] = "toast " + ShadowToast.getTextOfLatestToast();
            else if (d != before && d != null && d.isShowing() && !(d instanceof ProgressDialog)) out[0] = "dialog";
            else if (find.isChecked() && !wasFind) out[0] = "tab 找货";
            return out[0] != null;
        });
        return out[0];
    }

    private static void refresh(MainActivity m) throws Exception {
        SwipeRefreshLayout sr = m.findViewById(R.id.sr_home);
        // This invokes the listener the activity registered on the private mListener field, the
        // callback a pull gesture ends in, without simulating any gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(sr)).onRefresh();
    }

    @Test
    public void homePageShowsTheServersBlocksPricesAfterLoginAndRefreshes() throws Exception {
        MainActivity guest = main();
        List<String> t = rowTexts(guest);
        assertTrue(t.toString(), t.contains("新品上市，全场包邮") && t.contains("猜你喜欢") && t.contains("常用服务") && t.contains("立省¥20"));
        // As a guest, prices show "登录后可见" and the signed-in price "¥39.00" is absent.
        assertTrue(t.contains("登录后可见") && !t.contains("¥39.00"));
        assertEquals(View.GONE, guest.findViewById(R.id.view_msgtip).getVisibility());

        Robo.login(server, "13800000001");
        MainActivity m = main();
        // The flash sale counts down from the server's time left (7000 s: 01:56:40).
        View sale = rows(m).get(3);
        // "56" is the minutes part, so the wait also covers the countdown's first render.
        Robo.idleUntil(() -> Robo.texts(sale).contains("56"));
        assertTrue(Robo.texts(sale).toString(), Robo.texts(sale).containsAll(List.of("距结束", "01", "更多秒杀")));
        assertTrue(rowTexts(m).contains("¥39.00"));
        View dot = m.findViewById(R.id.view_msgtip);
        Robo.idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        // Once the message page has shown the user's messages, a pull to refresh clears the red dot.
        m.findViewById(R.id.rl_msg).performClick();
        // The message click started a screen whose "url" extra is fetched straight from the stub
        // over HTTP.
        try (InputStream page = new URL(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url")).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("欢迎使用"));
        }
        refresh(m);
        Robo.idleUntil(() -> dot.getVisibility() == View.GONE);
        // Back on the home tab within a minute of the last load, nothing is asked again.
        long loads = server.log.stream().filter(l -> l.startsWith("GET api/index/home ")).count();
        m.findViewById(R.id.rb_find).performClick();
        m.findViewById(R.id.rb_home).performClick();
        // The category request shows the find tab has loaded. The home tab is then re-shown before
        // the counts are compared, so a reload would already have been sent.
        Robo.idleUntil(() -> server.log.toString().contains("api/goods/category"));
        assertEquals(loads, server.log.stream().filter(l -> l.startsWith("GET api/index/home ")).count());
    }

    @Test
    public void flashSaleBlockAsksAgainWhenItsCountdownEndsAndGoesWithTheSale() {
        // The first flash sale is cut to 6 seconds left before any activity loads, so its
        // countdown ends after a few simulated seconds.
        server.list("seckills").get(0).getAsJsonObject().addProperty("left", 6);
        // The activity is built directly instead of through main(), so only the countdown text is
        // waited for.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.idleUntil(() -> rowTexts(m).contains("距结束"));
        Robo.idleUntil(() -> {
            // Each poll moves the main looper's clock one second forward, so the countdown ticks
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !rowTexts(m).contains("距结束");
        });
        // At least two seckill requests are expected: the first load and the one issued when the
        // countdown reached zero.
        assertTrue(server.log.stream().filter(l -> l.startsWith("GET api/index/seckill")).count() >= 2);
    }

    @Test
    public void everyHomeTileReachesItsTarget() throws Exception {
        Robo.login(server, "13800000001");
        MainActivity m = main();
        Map<String, View> tiles = tiles(m);
        // A LinkedHashMap keeps the taps in this order, so tile "8/1", which switches to the find
        // tab, is the last tap before the category check below.
        Map<String, String> want = new LinkedHashMap<>();
        want.put("1/100002", "GoodDetailActivity");
        want.put("2/21", "GoodListActivity");
        want.put("3/501", "EventActivity");
        want.put("3/4", "GoodListActivity");
        want.put("4/", "SeckillListActivity");
        want.put("5/", "GetTicketActivity");
        want.put("6/", "WebViewActivity");
        want.put("7/敬请期待", "toast 敬请期待");
        want.put("9/", "OrderListActivity");
        want.put("10/", "MyPointActivity");
        want.put("11/", "GroupBuyActivity");
        want.put("12/", "ComplainActivity");
        want.put("13/", "ShareActivity");
        want.put("14/", "WalletActivity");
        want.put("15/", "dialog");
        want.put("16/", "toast 纺贷宝未开通");
        want.put("17/501", "toast 纺贷宝未开通");
        want.put("18/", "GoodPackageActivity");
        want.put("19/", "MyCollectionActivity");
        want.put("20/", "ReturnListActivity");
        want.put("21/", "FdbEnterActivity");
        want.put("22/", "B2FGoodListActivity");
        want.put("23/", "MyTicketActivity");
        want.put("24/pages/index", "toast 未安装微信");
        want.put("8/1", "tab 找货");
        for (Map.Entry<String, String> w : want.entrySet()) {
            // The message lists every key found, so a missing tile can be traced to what the rows
            // actually hold.
            assertTrue(w.getKey() + " in " + tiles.keySet(), tiles.containsKey(w.getKey()));
            // Each tap drains earlier starts and toasts first, so one entry's result cannot leak
            // into the next.
            assertEquals(w.getKey(), w.getValue(), tap(m, tiles.get(w.getKey())));
        }
        // Tile 8 opened the find tab on the category its data names.
        Robo.idleUntil(() -> {
            ListView subs = m.findViewById(R.id.lv_category23);
            List<View> v = new ArrayList<>();
            // The find tab's sub-category list may not exist or be filled yet, so the null and
            // count checks keep the poll from failing while it loads.
            if (subs != null && subs.getAdapter() != null && subs.getCount() > 0) all(subs.getAdapter().getView(0, null, subs), v);
            return v.stream().anyMatch(x -> x instanceof TextView && "家居服饰".contentEquals(((TextView) x).getText()));
        });
        // With the user's credit open, the loan tiles lead on.
        server.list("p2p_channels").add(com.google.gson.JsonParser.parseString("{\"Uid\": 1001, \"channel\": \"ximu\", \"status\": 6, \"total_bal\": 1000}"));
        assertEquals("SeckillListActivity", tap(m, tiles.get("16/")));
        assertEquals("GoodListActivity", tap(m, tiles.get("17/501")));
    }

    @Test
    public void tilesKeepTheirLoginAndAuditGates() throws Exception {
        MainActivity g = main();
        Map<String, View> guest = tiles(g);
        // For a guest, tiles 5 and 12 lead to login while a goods tile opens freely.
        assertEquals("LoginActivity", tap(g, guest.get("5/")));
        assertEquals("LoginActivity", tap(g, guest.get("12/")));
        assertEquals("GoodDetailActivity", tap(g, guest.get("1/100002")));
        Robo.login(server, "13800000002");
        MainActivity m = main();
        Map<String, View> tiles = tiles(m);
        // Signed in as the second user, points and collections meet the unaudited-account dialog,
        // while tile 22 still opens.
        for (String k : new String[]{"10/", "19/"}) {
            assertEquals(k, "dialog", tap(m, tiles.get(k)));
            assertTrue(Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("该账户未审核"));
        }
        assertEquals("B2FGoodListActivity", tap(m, tiles.get("22/")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adPopupShowsOnceUnlessRepeatableAndOpensItsTarget() throws Exception {
        // Saved preferences are cleared so the first popup shows every ad. The second start then
        // depends only on what the first one stored.
        SPStaticUtils.clear();
        main();
        // The ad popup is the dialog holding R.id.grid_view, which sets it apart from other
        // dialogs.
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.grid_view) != null);
        Dialog first = ShadowDialog.getLatestDialog();
        RecyclerView ads = first.findViewById(R.id.grid_view);
        assertEquals(2, ads.getAdapter().getItemCount());
        // A later start leaves out the ad already seen that may not repeat.
        MainActivity second = main();
        // Waiting for a dialog other than `first` makes sure the second start's popup is the one
        // inspected.
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.grid_view) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView again = popup.findViewById(R.id.grid_view);
        // Of the two ads, the one already seen that may not repeat is left out.
        assertEquals(1, again.getAdapter().getItemCount());
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) again.getAdapter();
        // The single item is created and bound by hand instead of through the RecyclerView's
        // layout, so the view with the adapter's click wiring exists to be tapped.
        RecyclerView.ViewHolder h = ad.createViewHolder(again, ad.getItemViewType(0));
        ad.bindViewHolder(h, 0);
        assertEquals("GoodListActivity", tap(second, h.itemView.findViewById(R.id.iv_pic)));
        // tap only peeked the intent, so this call returns the same GoodListActivity start.
        assertEquals("四件套", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("title"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void messageCentreNeedsLoginAndHeadlinesOpenTheHelpPage() throws Exception {
        MainActivity g = main();
        g.findViewById(R.id.rl_msg).performClick();
        // Without a login, the message centre leads to the login screen.
        assertEquals("LoginActivity", Robo.next().getClass().getSimpleName());
        Robo.login(server, "13800000001");
        MainActivity m = main();
        m.findViewById(R.id.rl_msg).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("消息中心", i.getStringExtra("title"));
        // The page URL is built on the stub's address, so the app's base URL points at the stub.
        assertEquals(server.url() + "/h5/message.html", i.getStringExtra("url"));
        // Row 2 holds the headlines.
        rows(m).get(2).findViewById(R.id.ll_headline_more).performClick();
        i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("小芳头条", i.getStringExtra("title"));
        assertEquals(server.url() + "/h5/help.html", i.getStringExtra("url"));
        try (InputStream page = new URL(i.getStringExtra("url")).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("冬季被子限时特价"));
        }
    }

    @Test
    public void eventPageListsItsGoodsPageByPageAndClaimsItsCoupon() throws Exception {
        Robo.login(server, "13800000001");
        MainActivity m = main();
        tap(m, tiles(m).get("3/501"));
        // tap only peeked, so Robo.next can take and start the EventActivity it opened.
        EventActivity e = Robo.next();
        RecyclerView rv = e.findViewById(R.id.rv_event);
        // One good a page: the second page follows when the list's end shows.
        Robo.idleUntil(() -> {
            // Scrolling 1000 px on each poll keeps bringing the list's end into view, which asks
            // for the next page until the "没有更多了" footer appears.
            rv.scrollBy(0, 1000);
            return Robo.texts(rv).contains("没有更多了");
        });
        assertTrue(Robo.texts(rv).toString(), Robo.texts(rv).containsAll(List.of("冬季加厚被", "真丝睡衣")));
        // Size=1 means one good per page, so the two goods above require the Page=2 request.
        assertTrue(server.log.toString(), server.log.toString().contains("Page=2") && server.log.toString().contains("Size=1"));
        click(e.findViewById(R.id.iv_downimg));
        assertEquals("已下载到相册", ShadowToast.getTextOfLatestToast());
        // Each good of the event's list has its picture saved.
        Robo.idleUntil(() -> Robo.album().equals(List.of("image/jpeg", "image/jpeg")));
        AdapterView<?> coupons = e.findViewById(R.id.gv_coupon);
        View tile = coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.iv_other_activity);
        tile.performClick();
        Robo.idleUntil(() -> "恭喜您领券成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.list("user_coupons").asList().stream().map(c -> c.getAsJsonObject())
                .anyMatch(c -> c.get("Uid").getAsInt() == 1001 && c.get("CouponId").getAsInt() == 61));
        // Claimed, the tile no longer claims; the other tile leads to the coupon centre.
        assertEquals(null, shadowOf((View) coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.iv_other_activity)).getOnClickListener());
        coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.iv_other_activity).performClick();
        assertEquals("GetTicketActivity", Robo.next().getClass().getSimpleName());
        click(e.findViewById(R.id.iv_backtop));
        // The back-to-top button brings the list back to its first item.
        Robo.idleUntil(() -> ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void groupBuyChecksItsFormAndTheServerRecordsIt() throws Exception {
        Robo.login(server, "13800000001");
        MainActivity m = main();
        tap(m, tiles(m).get("11/"));
        GroupBuyActivity a = Robo.next();
        // The form opens filled with the signed-in user's name.
        assertEquals("张老板", ((EditText) a.findViewById(R.id.et_name)).getText().toString());
        ((EditText) a.findViewById(R.id.et_want)).setText("100套四件套");
        click(a.findViewById(R.id.bt_commit));
        // With a region missing, that check fires before the phone is looked at.
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.tv_address));
        Dialog picker = ShadowDialog.getLatestDialog();
        // Robo.pick reports whether each level offered the place, picked in order of province,
        // city and district.
        for (String place : new String[]{"浙江省", "杭州市", "上城区"}) assertTrue(place, Robo.pick(picker.getWindow().getDecorView(), place));
        assertEquals("浙江省-杭州市-上城区", ((android.widget.TextView) a.findViewById(R.id.tv_address)).getText().toString());
        ((EditText) a.findViewById(R.id.et_phone)).setText("1380000");
        click(a.findViewById(R.id.bt_commit));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800000001");
        click(a.findViewById(R.id.bt_commit));
        // The activity finishes once the server has accepted the record.
        Robo.idleUntil(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The first record in group_buys is the one this submission created, holding the region
        // and wish as typed.
        JsonObject g = server.list("group_buys").get(0).getAsJsonObject();
        assertEquals("浙江省-杭州市-上城区", g.get("add").getAsString());
        assertEquals("100套四件套", g.get("msg").getAsString());
    }
}
