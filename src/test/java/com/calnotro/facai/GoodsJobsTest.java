/*
 * End-to-end Robolectric tests of the goods screens against a StubServer that Robo.startServer
 * starts before each test and tearDown stops. A typical test logs a user in with Robo.login and
 * opens an activity with an id extra. It then waits with Robo.idleUntil for server replies to
 * reach the views before it clicks anything. Popups are found as the last view in
 * WindowManagerGlobal's list, so popup() must be called after the click that shows one. Results
 * are checked on both sides: toasts and started intents in the app, and the server's lists, user
 * records and request log.
 */
package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.activity.B2FGoodDetailActivity;
import com.calnotro.facai.activity.B2FGoodListActivity;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.SeckillDetailActivity;
import com.calnotro.facai.activity.SeckillListActivity;
import com.calnotro.facai.activity.ShopCarActivity;
import com.calnotro.facai.activity.GoodPackageActivity;
import com.calnotro.facai.activity.LoginActivity;
import com.calnotro.facai.activity.MyCollectionActivity;
import com.calnotro.facai.activity.PhotoPageActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chanven.lib.cptr.PtrFrameLayout;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;
import event.UserChangedEvent;

/** Good detail, buying, photos, downloads, restock, favourites, packages, flash sale, pre-sale. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started before every test, and the cart list is emptied right after, so
        // cart lines seen later come only from the test itself.
        server = Robo.startServer();
        // These jobs start from an empty cart; the checkout area seeds one for the same user.
        server.list("carts").asList().clear();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so a failure does not leave this server running.
        server.stop();
    }

    /**
     * setup() creates, starts and resumes the activity before returning. key is the extra name the
     * screen reads, such as sysno, seckillSysNo or B2fNo.
     */
    private static <T extends Activity> T open(Class<T> c, String key, int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, id);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * has it.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The content of the popup window shown last. */
    @SuppressWarnings("unchecked")
    private static View popup() throws Exception {
        // WindowManagerGlobal is a hidden platform class, so it is reached by reflection. Its
        // mViews field lists the root view of every window added, in the order they were added.
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object global = g.getMethod("getInstance").invoke(null);
        Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = (List<View>) f.get(global);
        // The last entry is the most recently added window, which after a popup-opening click is
        // that popup.
        return views.get(views.size() - 1);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so equals checks inside
        // idleUntil do not throw before any toast appears.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** A request straight to the stand-in, as the app would send it. */
    private JsonObject call(String pathAndQuery) throws Exception {
        // Sends the request without the app, so the server's own checks can be tested. The reply
        // must be a JSON object, or getAsJsonObject throws.
        try (InputStream in = new URL(server.url() + "/" + pathAndQuery).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private List<JsonObject> cart(int uid) {
        List<JsonObject> out = new ArrayList<>();
        // Keeps the lines whose Uid matches in the server's list order, and later asserts index
        // lines by that order.
        for (JsonElement e : server.list("carts")) if (e.getAsJsonObject().get("Uid").getAsInt() == uid) out.add(e.getAsJsonObject());
        return out;
    }

    @Test
    public void detailShowsTheGoodWithPricesStockPackagesAndBuyMessages() {
        // This account must see prices, because the price text is asserted below.
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        // The name appearing shows the detail reply has been bound, so the price, stock and
        // property list can be read right away.
        Robo.idleUntil(() -> text(a, R.id.goodname).equals("纯棉四件套"));
        assertTrue(text(a, R.id.goodprice), text(a, R.id.goodprice).startsWith("进货价 ¥39.00/¥45.00/套\n零售价"));
        assertEquals("库存：80", text(a, R.id.tv_goodstock));
        ListView props = a.findViewById(R.id.properlist);
        assertEquals(2, props.getAdapter().getCount());
        // The package strip becomes visible later than the name, so it needs its own wait, as does
        // the marquee line.
        Robo.idleUntil(() -> a.findViewById(R.id.ll_package).getVisibility() == View.VISIBLE);
        assertEquals("最高省20.00元", text(a, R.id.tv_packagediscount));
        Robo.idleUntil(() -> text(a, R.id.marqueeView).equals("张**刚刚购买了纯棉四件套"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_video).getVisibility());
        // A good on promotion shows its price with the time left.
        GoodDetailActivity hd = open(GoodDetailActivity.class, "sysno", 100005);
        // Good 100005 is on promotion. Its countdown label, price line and hour field are read
        // once the promotion block shows its label.
        Robo.idleUntil(() -> text(hd, R.id.tv_time_name).equals("距结束"));
        assertTrue(text(hd, R.id.tv_hd), text(hd, R.id.tv_hd).startsWith("限时特价  ¥520.00/套"));
        assertEquals("01", text(hd, R.id.tv_time_h));
    }

    @Test
    public void tappingThePlayingVideoPausesItAndOffersPlay() {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        View play = a.findViewById(R.id.iv_play);
        // The play button hides once playback starts, so the tap on the video happens only while
        // it is playing.
        Robo.idleUntil(() -> play.getVisibility() == View.GONE);
        a.findViewById(R.id.sf_video).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void pickedSkusGoIntoTheCart() throws Exception {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        Robo.idleUntil(() -> text(a, R.id.goodname).equals("纯棉四件套"));
        a.findViewById(R.id.bt_addtocar).performClick();
        // The popup is fetched after the click because it is read as the most recently added
        // window.
        View pop = popup();
        // Adding with nothing chosen is refused with a toast before any request is made.
        pop.findViewById(R.id.btn_buy_addcart).performClick();
        assertEquals("请选择商品", toast());
        ListView lv = pop.findViewById(R.id.lv_buy_sku);
        // Rows are built fresh through getView, so their buttons act on the adapter's items
        // without any list layout.
        View row0 = lv.getAdapter().getView(0, null, lv), row1 = lv.getAdapter().getView(1, null, lv);
        assertEquals("≥50套", ((TextView) row0.findViewById(R.id.sku_buy_third_step_range_text)).getText().toString());
        // Row 0 takes the quantity of its third price step, which the cart line below shows as 50.
        // Row 1 gets one plus tap.
        row0.findViewById(R.id.sku_buy_third_step_layout).performClick();
        row1.findViewById(R.id.sku_buy_plus_bt).performClick();
        pop.findViewById(R.id.btn_buy_addcart).performClick();
        Robo.idleUntil(() -> toast().equals("加入成功"));
        // The cart was emptied in setUp, so these two lines are exactly the two rows picked, in
        // row order.
        List<JsonObject> lines = cart(1001);
        assertEquals(2, lines.size());
        assertEquals(50, lines.get(0).get("Qty").getAsInt());
        assertEquals("100001002", lines.get(1).get("SkuId").getAsString());
        // The cart badge updates to the line count after the add succeeds.
        Robo.idleUntil(() -> text(a, R.id.cart_number_black).equals("2"));
    }

    @Test
    public void photosOpenFromTheBannerAndSave() {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        // The banner's first child is used as its pager. Pages arrive after the detail loads,
        // hence the wait.
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        Robo.idleUntil(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        PhotoPageActivity p = Robo.next();
        assertEquals("1/2", text(p, R.id.indicator));
        ViewPager vp = p.findViewById(R.id.pager);
        // Saving needs the picture loaded, so the test waits until the first page has a drawable.
        Robo.idleUntil(() -> ((ImageView) vp.getChildAt(0)).getDrawable() != null);
        p.findViewById(R.id.save).performClick();
        assertEquals("已保存到相册", toast());
        // Robo.album lists the MIME types of the items saved to the album, in order.
        assertEquals(List.of("image/jpeg"), Robo.album());
    }

    @Test
    public void batchDownloadSavesTheImagesAndCountsForAllowedLevelsOnly() {
        // The user returned by login has its UserLevel lowered to 0 in the app, without changing
        // the server record.
        Robo.login(server, "13800000002").UserLevel = 0;
        GoodDetailActivity low = open(GoodDetailActivity.class, "sysno", 100001);
        // The download button gets its listener only after the detail has loaded.
        Robo.idleUntil(() -> low.findViewById(R.id.tv_download).hasOnClickListeners());
        low.findViewById(R.id.tv_download).performClick();
        // A level below V1 gets a dialog naming the required level instead of a download.
        assertTrue(Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("V1及以上"));
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        Robo.idleUntil(() -> a.findViewById(R.id.tv_download).hasOnClickListeners());
        a.findViewById(R.id.tv_download).performClick();
        // The toast counts only the two pictures, although the video is saved as well.
        assertEquals("已下载2张到相册", toast());
        // The two pictures and the video land in the album.
        Robo.idleUntil(() -> Robo.album().size() == 3 && server.db.has("download_count"));
        assertEquals(List.of("image/jpeg", "image/jpeg", "video/mp4"), Robo.album());
        assertEquals(1, server.db.get("download_count").getAsInt());
    }

    @Test
    public void restockRequestReachesTheServer() throws Exception {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100003);
        Robo.idleUntil(() -> text(a, R.id.goodname).equals("真丝睡衣"));
        a.findViewById(R.id.tv_replenish).performClick();
        View pop = popup();
        pop.findViewById(R.id.tv_replenish_confirm).performClick();
        // Confirming with no quantity is refused locally, and the replenish list stays empty until
        // the taps below.
        assertEquals("您未选择商品", toast());
        ViewGroup rows = pop.findViewById(R.id.ll_replenish);
        // Two taps on the third row's add button ask for 2 of SKU 100003002, as the stored record
        // confirms.
        rows.getChildAt(2).findViewById(R.id.bt_add).performClick();
        rows.getChildAt(2).findViewById(R.id.bt_add).performClick();
        // Waits past the double-tap guard so that the confirm tap after the last add is not
        // swallowed.
        pause();
        pop.findViewById(R.id.tv_replenish_confirm).performClick();
        Robo.idleUntil(() -> server.list("replenish").size() == 1);
        JsonObject r = server.list("replenish").get(0).getAsJsonObject();
        assertEquals("100003002", r.get("SkuId").getAsString());
        assertEquals(2, r.get("Qty").getAsInt());
        // After success the last window must have a close button. The lookup is retried until it
        // does, and a reflection failure ends the test.
        Robo.idleUntil(() -> {
            try {
                return popup().findViewById(R.id.iv_close_page) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void favouriteTogglesFromTheDetailAndThePackTab() throws Exception {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        // The good starts out not favourited. Each tap flips the label only after the server
        // answers.
        Robo.idleUntil(() -> text(a, R.id.tv_collect).equals("收藏"));
        a.findViewById(R.id.ll_collect).performClick();
        Robo.idleUntil(() -> text(a, R.id.tv_collect).equals("已收藏"));
        assertTrue(favourites().contains(100001));
        // Without this pause the second tap would fall inside the double-tap guard and be dropped.
        pause();
        a.findViewById(R.id.ll_collect).performClick();
        Robo.idleUntil(() -> text(a, R.id.tv_collect).equals("收藏"));
        assertFalse(favourites().contains(100001));
        // The pack tab lists the goods packed with this one; their heart adds them.
        GridView packs = a.findViewById(R.id.gv_pack);
        // The pack grid's adapter is set only after its data loads.
        Robo.idleUntil(() -> packs.getAdapter() != null);
        View cell = packs.getAdapter().getView(0, null, packs);
        assertEquals("冬季加厚被", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        // The removal toast shows that 100002 was already a favourite of this user, so tapping its
        // heart takes it off the server list.
        cell.findViewById(R.id.iv_collect).performClick();
        Robo.idleUntil(() -> toast().equals("取消收藏成功"));
        assertFalse(favourites().contains(100002));
    }

    /** A user's next tap comes later than xUtils' 300 ms guard against double taps. */
    private static void pause() throws InterruptedException {
        // Both the real clock and the paused main looper's clock are moved past the guard.
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    private List<Integer> favourites() {
        List<Integer> out = new ArrayList<>();
        // Reads the server's record for user 1001, so the checks cover what was stored rather than
        // what the screen shows.
        server.find("users", "SysNo", 1001).getAsJsonArray("collect").forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    @Test
    public void myFavouritesListOpenAndDelete() {
        Robo.login(server, "13800000001");
        // The count of 3 and the result after deleting cell 0 show that the list then reads
        // 100002, 100004, 100001. That is also the grid order.
        server.find("users", "SysNo", 1001).getAsJsonArray("collect").add(100004);
        server.find("users", "SysNo", 1001).getAsJsonArray("collect").add(100001);
        // IsOnSale 2 is the value that makes cell 2 show as off sale and open nothing.
        server.find("goods", "SysNo", 100001).addProperty("IsOnSale", 2);
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        Robo.idleUntil(() -> text(a, R.id.tv_collectnum).equals("共收藏3件商品"));
        GridView grid = a.findViewById(R.id.gv_collect);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_good).performClick();
        // A normal good opens its detail with its own id as sysno.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(100002, next.getIntExtra("sysno", 0));
        // The flash-sale good opens its sale.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_good).performClick();
        // Good 100004 is in a flash sale, so its cell opens sale 801 through the seckillSysNo
        // extra.
        assertEquals(801, shadowOf(a).getNextStartedActivity().getIntExtra("seckillSysNo", 0));
        // The good taken off sale says so and opens nothing.
        View off = grid.getAdapter().getView(2, null, grid);
        assertEquals("已下架", ((TextView) off.findViewById(R.id.tv_state)).getText().toString());
        off.findViewById(R.id.iv_good).performClick();
        // getNextStartedActivity removes each intent as it reads it, so null here means the
        // off-sale tap started nothing.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        // Deleting happens only after the dialog's confirm button is pressed.
        Robo.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        Robo.idleUntil(() -> text(a, R.id.tv_collectnum).equals("共收藏2件商品"));
        // Only 100002 is removed, and the remaining entries keep their order.
        assertEquals(List.of(100004, 100001), favourites());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void packageFromTheDetailStripGoesIntoTheCart() throws Exception {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        Robo.idleUntil(() -> a.findViewById(R.id.ll_package).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.ll_package).performClick();
        GoodPackageActivity p = Robo.next();
        ListView lv = p.findViewById(R.id.lv_package);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("床品组合", ((TextView) row.findViewById(R.id.package_name)).getText().toString());
        row.findViewById(R.id.package_buy).performClick();
        View pop = popup();
        // The buy popup shows the package stock before any quantity is chosen.
        assertEquals("库存：10", ((TextView) pop.findViewById(R.id.tv_buy_stock)).getText().toString());
        pop.findViewById(R.id.btn_buy_addcart).performClick();
        // A quantity of 0 is refused locally.
        assertEquals("请选择购买数量", toast());
        pop.findViewById(R.id.btn_num_add).performClick();
        pop.findViewById(R.id.btn_buy_addcart).performClick();
        // One set adds two lines to the emptied cart. The second carries PackageId 301 and SKU
        // 100002001.
        Robo.idleUntil(() -> toast().equals("加入购物车成功"));
        List<JsonObject> lines = cart(1001);
        assertEquals(2, lines.size());
        assertEquals(301, lines.get(1).get("PackageId").getAsInt());
        assertEquals("100002001", lines.get(1).get("SkuId").getAsString());
    }

    @Test
    public void flashSaleListDetailStatesAndJoiningIntoTheCart() throws Exception {
        Robo.login(server, "13800000001");
        SeckillListActivity list = Robolectric.buildActivity(SeckillListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_seckill);
        // Three sales are listed. Row 0 is open, row 1 has not started yet, and row 2 is sold out.
        Robo.idleUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals(List.of("毛巾浴袍", "¥199.0", "马上抢"), Robo.texts(lv.getAdapter().getView(0, null, lv)));
        assertEquals("已售罄", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_state)).getText().toString());
        // The sold-out row starts no screen.
        lv.performItemClick(null, 2, 2);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        lv.performItemClick(null, 1, 1);
        SeckillDetailActivity later = Robo.next();
        // A sale that has not started shows a disabled button.
        Robo.idleUntil(() -> text(later, R.id.bt_addtocar).equals("待开始"));
        assertFalse(later.findViewById(R.id.bt_addtocar).isEnabled());
        lv.performItemClick(null, 0, 0);
        SeckillDetailActivity a = Robo.next();
        // An open sale offers joining, and its price is shown with two decimals.
        Robo.idleUntil(() -> text(a, R.id.bt_addtocar).equals("立即拼团"));
        assertEquals("¥199.00", text(a, R.id.tv_secprice));
        a.findViewById(R.id.rl_collect).performClick();
        Robo.idleUntil(() -> text(a, R.id.tv_collect).equals("已收藏"));
        assertTrue(favourites().contains(100004));
        a.findViewById(R.id.bt_addtocar).performClick();
        View pop = popup();
        ListView skus = pop.findViewById(R.id.lv_buy_sku);
        // The row's add button picks that SKU, and the line lands in the emptied cart as SKU
        // 100004001.
        skus.getAdapter().getView(0, null, skus).findViewById(R.id.detail_add).performClick();
        pop.findViewById(R.id.btn_buy_addcart).performClick();
        Robo.idleUntil(() -> toast().equals("加入成功"));
        assertEquals("100004001", cart(1001).get(0).get("SkuId").getAsString());
    }

    @Test
    public void preSaleListDetailDepositAndJoiningIntoTheCart() throws Exception {
        Robo.login(server, "13800000001");
        B2FGoodListActivity list = Robolectric.buildActivity(B2FGoodListActivity.class).setup().get();
        // Two pre-sales are listed, and row 1 has not started yet.
        Robo.idleUntil(() -> text(list, R.id.tv_goodnum).equals("共有2件商品"));
        row(list.findViewById(R.id.rv_b2fgood), 1).performClick();
        B2FGoodDetailActivity later = Robo.next();
        Robo.idleUntil(() -> text(later, R.id.bt_addtocar).equals("即将开始"));
        assertFalse(later.findViewById(R.id.bt_addtocar).isEnabled());
        row(list.findViewById(R.id.rv_b2fgood), 0).performClick();
        B2FGoodDetailActivity a = Robo.next();
        Robo.idleUntil(() -> text(a, R.id.bt_addtocar).equals("立即参与"));
        a.findViewById(R.id.bt_addtocar).performClick();
        View pop = popup();
        // Asking to add with nothing chosen is refused with a toast.
        pop.findViewById(R.id.btn_buy_addcart).performClick();
        assertEquals("请选择商品", toast());
        ListView skus = pop.findViewById(R.id.lv_buy_sku);
        // One tap on the row's add button ends up as Qty 2 on the cart line below, with the popup
        // deposit at 20.00.
        skus.getAdapter().getView(0, null, skus).findViewById(R.id.btn_num_add).performClick();
        assertEquals("20.00", ((TextView) pop.findViewById(R.id.tv_buy_deposit)).getText().toString());
        // The to-cart button adds a line carrying B2fNo 12001 and then opens ShopCarActivity.
        pop.findViewById(R.id.btn_buy_tocart).performClick();
        Robo.idleUntil(() -> toast().equals("加入成功"));
        JsonObject line = cart(1001).get(0);
        assertEquals(12001, line.get("B2fNo").getAsInt());
        assertEquals(2, line.get("Qty").getAsInt());
        assertEquals(ShopCarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preSaleListAsksForPageOneAndEmptiesOnARefresh() {
        Robo.login(server, "13800000001");
        // Pre-sales that have ended leave no countdown, which would redraw the list by itself.
        for (JsonElement e : server.list("b2f")) {
            // Negative start and end values put every pre-sale in the past.
            e.getAsJsonObject().addProperty("start", -7200);
            e.getAsJsonObject().addProperty("end", -3600);
        }
        B2FGoodListActivity list = Robolectric.buildActivity(B2FGoodListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_b2fgood);
        Robo.idleUntil(() -> rv.getChildCount() > 0);
        // The request log must show goods_list called with page=1 inside its parameter braces.
        assertTrue(server.log.toString(), server.log.toString().matches("(?s).*api/b2f/goods_list \\{[^}]*\\bpage=1\\b.*"));
        // Clearing the server list and then refreshing shows that a refresh replaces the rows: the
        // empty view appears and no rows remain.
        server.list("b2f").asList().clear();
        ((PtrFrameLayout) list.findViewById(R.id.ptr_b2fgood)).autoRefresh();
        Robo.idleUntil(() -> list.findViewById(R.id.ll_b2f_none).getVisibility() == View.VISIBLE);
        // The extra 100 ms lets the RecyclerView lay out the emptied data before its children are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, rv.getChildCount());
    }

    /** Row n of a RecyclerView, bound as the list shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView rv, int n) {
        // Creates and binds a holder directly, so any position can be clicked without scrolling or
        // layout.
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(n));
        ad.bindViewHolder(h, n);
        return h.itemView;
    }

    @Test
    public void accountStateGatesPricesBuyingAndFavourites() {
        // With no login, prices are hidden and tapping favourite opens the login screen instead.
        GoodDetailActivity guest = open(GoodDetailActivity.class, "sysno", 100002);
        Robo.idleUntil(() -> text(guest, R.id.goodname).equals("冬季加厚被"));
        assertEquals("登录后可见", text(guest, R.id.goodprice));
        guest.findViewById(R.id.ll_collect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // 13800000002 is not audited: prices are hidden and the add button is disabled with an
        // audit label.
        Robo.login(server, "13800000002");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100002);
        Robo.idleUntil(() -> text(a, R.id.goodname).equals("冬季加厚被"));
        assertEquals("审核通过后可见", text(a, R.id.goodprice));
        assertEquals("账户未审核", text(a, R.id.bt_addtocar));
        assertFalse(a.findViewById(R.id.bt_addtocar).isEnabled());
        // The flash-sale screen applies the same audit rule to its button and price.
        SeckillDetailActivity k = open(SeckillDetailActivity.class, "seckillSysNo", 801);
        Robo.idleUntil(() -> text(k, R.id.bt_addtocar).equals("账号未审核"));
        assertEquals("审核通过后可见", text(k, R.id.tv_secprice));
        // Once the account is verified, a new login tells the open screens, as LoginActivity does.
        server.find("users", "mobile", "13800000002").addProperty("IsAudit", true);
        Robo.login(server, "13800000002");
        App.eventBus.post(new UserChangedEvent());
        Robo.idleUntil(() -> text(a, R.id.goodprice).startsWith("零售价"));
        assertEquals("加入采购车", text(a, R.id.bt_addtocar));
        assertTrue(a.findViewById(R.id.bt_addtocar).isEnabled());
    }

    @Test
    public void skuSteppersKeepMinimumMultiplesAndStock() throws Exception {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100002);
        Robo.idleUntil(() -> text(a, R.id.goodname).equals("冬季加厚被"));
        a.findViewById(R.id.bt_addtocar).performClick();
        ListView lv = popup().findViewById(R.id.lv_buy_sku);
        View row = lv.getAdapter().getView(0, null, lv);
        // Good 100002's first SKU has stock 20, a minimum of 2 and multiples of 2.
        assertEquals("库存:20，2件起售", ((TextView) row.findViewById(R.id.sku_buy_stock_text)).getText().toString());
        assertEquals("需按2条的倍数购买", ((TextView) row.findViewById(R.id.sku_buy_spec_text)).getText().toString());
        TextView qty = row.findViewById(R.id.sku_buy_qty_text);
        // Two taps give 4, so the first tap jumps to the minimum of 2 and each later tap adds one
        // multiple of 2.
        row.findViewById(R.id.sku_buy_plus_bt).performClick();
        row.findViewById(R.id.sku_buy_plus_bt).performClick();
        assertEquals("4", qty.getText().toString());
        // Eight more taps add 16 and reach the stock of 20, which disables plus.
        for (int i = 0; i < 8; i++) row.findViewById(R.id.sku_buy_plus_bt).performClick();
        assertFalse(row.findViewById(R.id.sku_buy_plus_bt).isEnabled());
        // performClick runs the listener even on a disabled view, so this checks that the handler
        // itself refuses to go past stock.
        row.findViewById(R.id.sku_buy_plus_bt).performClick();
        assertEquals("对不起库存不足", toast());
        assertEquals("20", qty.getText().toString());
        // A size out of stock cannot be chosen at all.
        GoodDetailActivity b = open(GoodDetailActivity.class, "sysno", 100003);
        Robo.idleUntil(() -> text(b, R.id.goodname).equals("真丝睡衣"));
        b.findViewById(R.id.bt_addtocar).performClick();
        ListView lv2 = popup().findViewById(R.id.lv_buy_sku);
        // Row 1 of good 100003 has no stock, so its plus button starts out disabled.
        assertFalse(lv2.getAdapter().getView(1, null, lv2).findViewById(R.id.sku_buy_plus_bt).isEnabled());
    }

    @Test
    public void missingGoodsCloseTheirScreensAndTheServerRefusesBadRequests() throws Exception {
        Robo.login(server, "13800000001");
        // The server has no good 999, so the screen shows a toast and finishes.
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 999);
        Robo.idleUntil(a::isFinishing);
        assertEquals("商品已下架", toast());
        B2FGoodDetailActivity b = open(B2FGoodDetailActivity.class, "B2fNo", 999);
        Robo.idleUntil(b::isFinishing);
        assertEquals("该预售已下架", toast());
        // A restock request whose item quantity is 0 is refused with error 100, and nothing is
        // stored.
        assertEquals(100, call("api/goods/replenish?Uid=1001&items=%5B%7B%22SkuId%22:%22100001001%22,%22Qty%22:0%7D%5D").get("error").getAsInt());
        // Favouriting an unknown good returns an error message instead of changing the list.
        assertEquals("商品不存在", call("api/customer/collect?Uid=1001&goods_id=999&is_collect=0").get("msg").getAsString());
        // collect_list without a Uid is refused with error 1403.
        assertEquals(1403, call("api/customer/collect_list?page=1&size=10").get("error").getAsInt());
        assertTrue(server.list("replenish").size() == 0);
    }
}
