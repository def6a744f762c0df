/*
 * Robolectric tests that drive the micro-store screens against a StubServer. setUp starts the
 * server before each test, and each test then logs in by phone number and builds activities. Each
 * test clicks views and uses Robo.idleUntil to wait until the window or the server's lists reflect
 * the action. Checks read both sides: toasts, visibility and texts on screen, and rows in the
 * server's shops, shop_goods and share_logs lists, which tests also seed directly. The helpers
 * root, row and shareSheet locate windows and rows, and addAtCustomPrice fills either price
 * dialog's custom rows and adds the good.
 */
package com.calnotro.facai;

import static com.calnotro.facai.Robo.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotro.facai.activity.FdbAddGoodActivity;
import com.calnotro.facai.activity.FdbEditActivity;
import com.calnotro.facai.activity.FdbEditItemActivity;
import com.calnotro.facai.activity.FdbEnterActivity;
import com.calnotro.facai.activity.FdbGoodDetailActivity;
import com.calnotro.facai.activity.FdbManageGoodActivity;
import com.calnotro.facai.activity.FdbOpenActivity;
import com.calnotro.facai.activity.FdbShareActivity;
import com.calnotro.facai.activity.FdbShopAdActivity;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** My micro-store. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Assigned in setUp before each test. Tests read and change its lists directly through list
     * and find, both to seed data and to check what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
    }

    /** 76, 78: a user without a store opens one (name checked), then is asked to add goods; an open store shows its grid. */
    @Test
    public void openStoreThenEnter() throws Exception {
        // This user has no store yet: the wait below only ends once a shops row with Uid 1171
        // appears, which happens after the store is saved.
        Robo.login(server, "13917000001");
        FdbEnterActivity enter = Robolectric.buildActivity(FdbEnterActivity.class).setup().get();
        // The enter screen fills in asynchronously, so the test waits for the open-store offer to
        // be drawn before clicking it.
        Robo.idleUntil(() -> Robo.withText(root(enter), "免费开通") != null);
        click(enter, R.id.tv_enter);
        FdbEditActivity edit = Robo.next();
        // Waits until the server has logged two newapi/shop/info requests, so the edit screen's
        // own load has been sent before its fields are changed.
        Robo.idleUntil(() -> server.log.stream().filter(l -> l.contains("newapi/shop/info")).count() == 2);

        click(edit, R.id.ll_edit_shopname);
        // The edit screen starts the name editor for a result. Robolectric does not run that round
        // trip, so the test builds the editor from the same intent and later returns its result
        // with receiveResult.
        Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
        FdbEditItemActivity item = Robolectric.buildActivity(FdbEditItemActivity.class, ask).setup().get();
        // With the field still empty, saving must be refused with a toast, and no result is set.
        item.onRightClick(null);
        assertEquals("请输入店铺名称", ShadowToast.getTextOfLatestToast());
        ((EditText) item.findViewById(R.id.et_edit)).setText("赵老板家纺");
        // With a name typed, the second save sets the result intent that is passed back to the
        // edit screen below.
        item.onRightClick(null);
        shadowOf(edit).receiveResult(ask, Activity.RESULT_OK, shadowOf(item).getResultIntent());

        // Saving the store writes a shops row for this user; the test waits for it, then checks
        // the stored name.
        click(edit, R.id.tv_rightbtn);
        Robo.idleUntil(() -> server.find("shops", "Uid", 1171) != null);
        assertEquals("赵老板家纺", server.find("shops", "Uid", 1171).get("customer_name").getAsString());
        // Once saved, the edit screen goes on to FdbOpenActivity.
        assertEquals(FdbOpenActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // A fresh enter screen for the same user now offers to add goods instead of opening a
        // store.
        FdbEnterActivity again = Robolectric.buildActivity(FdbEnterActivity.class).setup().get();
        Robo.idleUntil(() -> Robo.withText(root(again), "马上添加") != null);

        // Switches to a user whose store is already open, so the enter screen shows the store home
        // instead of the offer.
        Robo.login(server, "13800000001");
        FdbEnterActivity open = Robolectric.buildActivity(FdbEnterActivity.class).setup().get();
        Robo.idleUntil(() -> Robo.withText(root(open), "张老板家纺店") != null);
        assertEquals(View.VISIBLE, open.findViewById(R.id.sv_fdbhome).getVisibility());
        // At least one shown text must contain 526318.
        assertTrue(Robo.texts(root(open)).stream().anyMatch(t -> t.contains("526318")));
    }

    /** 77: the store home grid leads to share, edit, orders, goods, sales log, poster and the bargain pages. */
    @Test
    public void storeHomeGrid() throws Exception {
        Robo.login(server, "13800000001");
        FdbEnterActivity a = Robolectric.buildActivity(FdbEnterActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gv_fdbhome);
        // The grid's adapter is set only after the store data loads.
        Robo.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(8, grid.getAdapter().getCount());
        // Each row pairs the simple class name of the activity expected at that grid position with
        // the loadUrl suffix after /shop/17001, or null where no URL is checked. Positions 0, 2, 6
        // and 7 all open ShareActivity, told apart only by the path.
        String[][] want = {{"ShareActivity", ""}, {"FdbEditActivity", null}, {"ShareActivity", "/order"}, {"FdbManageGoodActivity", null},
                {"WalletLogListActivity", null}, {"FdbShopAdActivity", null}, {"ShareActivity", "/startbargain"}, {"ShareActivity", "/bargainurl"}};
        for (int p = 0; p < want.length; p++) {
            // Only the position matters to the test; the clicked view is passed as null.
            grid.performItemClick(null, p, 0);
            Intent i = shadowOf(a).getNextStartedActivity();
            // The leading dot keeps "ShareActivity" from matching a name such as
            // "FdbShareActivity".
            assertTrue(i.getComponent().getClassName().endsWith("." + want[p][0]));
            if (want[p][1] != null) {
                assertTrue(i.getStringExtra("loadUrl").endsWith("/shop/17001" + want[p][1]));
                // The store's own page: its goods on sale at its prices; no orders or bargains yet.
                String page = new String(new URL(i.getStringExtra("loadUrl")).openStream().readAllBytes(), StandardCharsets.UTF_8);
                // Position 0, the store's root page with suffix "", must list a good at its store
                // price. The order and bargain pages must show the empty marker 暂无 instead. The
                // page text is the failure message.
                assertTrue(page, page.contains("张老板家纺店") && page.contains(p == 0 ? "纯棉四件套 1.8米床 ¥68.00" : "暂无"));
            }
            // Only the share tile passes the store name as title, and only the sales tile sets
            // showSale.
            if (p == 0) assertEquals("张老板家纺店", i.getStringExtra("title"));
            if (p == 4) assertTrue(i.getBooleanExtra("showSale", false));
        }
    }

    /** 76: a store under review that holds goods asks the user to call the account manager. */
    @Test
    public void storeUnderReview() {
        Robo.login(server, "13917000001");
        // Seeds a store with open_status 1 and status 0, plus one good, before the screen is
        // built, so its first load already sees them.
        server.list("shops").add(StubServer.GSON.fromJson("{Uid:1171,shopid:17002,open_status:1,status:0,customer_name:'赵老板家纺'}", JsonObject.class));
        server.list("shop_goods").add(StubServer.GSON.fromJson("{Uid:1171,gid:17104,goods_id:100001,sku_id:'100001001',price:59.0,status:6001}", JsonObject.class));
        FdbEnterActivity a = Robolectric.buildActivity(FdbEnterActivity.class).setup().get();
        // The wait ends only when the review notice with the manager's number is drawn. The open
        // button must then be hidden.
        Robo.idleUntil(() -> Robo.withText(root(a), "店铺审核中，快速审核请拨打：13900000009") != null);
        assertEquals(View.GONE, a.findViewById(R.id.tv_enter).getVisibility());
    }

    /** 79: a good not yet in the store is priced at twice its sale price and added. */
    @Test
    public void addGoodToStore() throws Exception {
        Robo.login(server, "13800000001");
        FdbAddGoodActivity a = Robolectric.buildActivity(FdbAddGoodActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        // More than two items means the goods page has arrived.
        Robo.idleUntil(() -> list.getAdapter().getItemCount() > 2);
        // A good the store already sells is not offered for adding.
        assertTrue(Robo.withText(root(a), "纯棉四件套") == null);
        // A RecyclerView creates row views only when measured and laid out. A 1000 by 3000 area
        // makes the row at position 1 exist for findViewByPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        // Reads the good's name from row 1 and looks that good up on the server, so the price
        // check can use its SKUs.
        View row = list.getLayoutManager().findViewByPosition(1);
        String name = ((android.widget.TextView) row.findViewById(R.id.tvName)).getText().toString();
        JsonObject good = server.find("goods", "Name", name);
        row.findViewById(R.id.tvSetPrice).performClick();
        // A condition that is true at once: one idle pass, so the dialog fragment is committed
        // before it is looked up by tag.
        Robo.idleUntil(() -> true);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SetWeiShopPriceDialog");
        View d = dialog.getDialog().getWindow().getDecorView();
        // rb_2 picks the twice-the-sale-price option.
        d.findViewById(R.id.rb_2).performClick();
        Robo.idleUntil(() -> true);
        d.findViewById(R.id.tv_set).performClick();
        Robo.idleUntil(() -> "加入店铺成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonElement sku = good.getAsJsonArray("skus").get(0);
        // Only rows for the good's first SKU are checked. A SKU with Price 34.0 must be stored at
        // 68.0.
        for (JsonElement e : server.list("shop_goods")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("sku_id").equals(sku.getAsJsonObject().get("SkuId")))
                assertEquals(sku.getAsJsonObject().get("Price").getAsDouble() * 2, l.get("price").getAsDouble(), 0.01);
        }
        // Rows afterward are this good's SKU count plus 3. For a good with 2 SKUs, that means 5
        // rows.
        assertEquals(good.getAsJsonArray("skus").size() + 3, server.list("shop_goods").size());
    }

    /** 79: a category with no goods to add lists none, not those of the category before. */
    @Test
    public void addGoodEmptyCategoryShowsNone() {
        Robo.login(server, "13800000001");
        FdbAddGoodActivity a = Robolectric.buildActivity(FdbAddGoodActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        Robo.idleUntil(() -> list.getAdapter().getItemCount() > 2);
        // 按价格: a top category that holds no goods.
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).select();
        // One item instead of the previous category's rows shows the list was replaced, not kept.
        Robo.idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    /** A custom price typed in either price dialog is the one added, even after the list is laid out anew. */
    @Test
    public void typedCustomPricesOutlastARedraw() {
        Robo.login(server, "13800000001");
        // The sysno extra picks good 100004, whose SKU 100004001 is checked below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("sysno", 100004);
        GoodDetailActivity d = Robolectric.buildActivity(GoodDetailActivity.class, i).setup().get();
        Robo.idleUntil(() -> d.findViewById(R.id.bt_add2store).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.bt_add2store).performClick();
        Robo.idleUntil(() -> true);
        addAtCustomPrice(((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("Add2StoreView")).getDialog(), "66.6");
        // The custom price reached the server for that SKU as typed.
        assertEquals(66.6, server.find("shop_goods", "sku_id", "100004001").get("price").getAsDouble(), 0.001);

        FdbAddGoodActivity a = Robolectric.buildActivity(FdbAddGoodActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        Robo.idleUntil(() -> list.getAdapter().getItemCount() > 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        View row = list.getLayoutManager().findViewByPosition(1);
        JsonObject good = server.find("goods", "Name", ((android.widget.TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.tvSetPrice).performClick();
        Robo.idleUntil(() -> true);
        // The same helper is now used on the add-goods list's dialog, and every SKU of the good
        // must be stored at 88.8.
        addAtCustomPrice(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SetWeiShopPriceDialog")).getDialog(), "88.8");
        for (JsonElement k : good.getAsJsonArray("skus"))
            assertEquals(88.8, server.find("shop_goods", "sku_id", k.getAsJsonObject().get("SkuId").getAsString()).get("price").getAsDouble(), 0.001);
    }

    /** Types price into every custom row; the list is squeezed away and laid out again, as the keyboard does; then adds. */
    private static void addAtCustomPrice(android.app.Dialog dialog, String price) {
        View d = dialog.getWindow().getDecorView();
        // Custom mode shows the per-SKU price list.
        d.findViewById(R.id.rb_custom).performClick();
        Robo.idleUntil(() -> true);
        ListView lv = d.findViewById(R.id.lv_setprice);
        // Measures and lays out the ListView 1000 wide and h tall. A ListView holds child views
        // only for rows that fit.
        java.util.function.IntConsumer layout = h -> {
            lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 1000, h);
        };
        // At 3000 tall, every row is a child, so each one can be typed into.
        layout.accept(3000);
        for (int n = 0; n < lv.getChildCount(); n++) ((EditText) lv.getChildAt(n).findViewById(R.id.et_price)).setText(price);
        // Height 0 drops every child, then 3000 rebuilds them from the adapter. The typed prices
        // must survive this rebinding, as they do when the keyboard squeezes the list.
        layout.accept(0);
        layout.accept(3000);
        // Clears old toasts so the wait below sees this add's success. Otherwise a second call in
        // the same test would pass on the first call's toast.
        ShadowToast.reset();
        d.findViewById(R.id.tv_set).performClick();
        Robo.idleUntil(() -> "加入店铺成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 80, 81: all goods taken off the shelf, then synced at 200 %, then the store cleared. */
    @Test
    public void manageStoreGoods() throws Exception {
        Robo.login(server, "13800000001");
        FdbManageGoodActivity a = Robolectric.buildActivity(FdbManageGoodActivity.class).setup().get();
        Robo.idleUntil(() -> Robo.withText(root(a), "纯棉四件套") != null);
        // A row offers its 操作 menu; in multi-select its checkbox instead, and one good is left out.
        assertTrue(Robo.withText(row(a, "纯棉四件套"), "操作") != null);
        // ll_sel enters multi-select and cb_all is clicked twice. After the row's own checkbox is
        // then clicked, the status check below proves that every good except 100001 was selected.
        click(a, R.id.ll_sel);
        click(a, R.id.cb_all);
        click(a, R.id.cb_all);
        Robo.idleUntil(() -> row(a, "纯棉四件套").findViewById(R.id.item_sale_single_cb) != null);
        click(row(a, "纯棉四件套").findViewById(R.id.item_sale_single_cb));
        click(a, R.id.tv_oper12);
        // Goods taken down end with status 6002; goods_id 100001, left out, keeps 6001.
        Robo.idleUntil(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        for (JsonElement e : server.list("shop_goods"))
            assertEquals(e.getAsJsonObject().get("goods_id").getAsInt() == 100001 ? 6001 : 6002, e.getAsJsonObject().get("status").getAsInt());

        click(a, R.id.tv_syncgood);
        // The sync choices open in a popup window; the test reads its content view directly.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View p = popup.getContentView();
        // Choosing a custom multiple without typing one is refused with a toast.
        p.findViewById(R.id.rb_diy).performClick();
        p.findViewById(R.id.tv_sync).performClick();
        assertEquals("请填写自定义倍数", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.rb_200).performClick();
        p.findViewById(R.id.tv_sync).performClick();
        // After syncing at 200 %, the store holds one row for each SKU of every good on the
        // server.
        Robo.idleUntil(() -> "同步商品成功".equals(ShadowToast.getTextOfLatestToast()));
        int skus = 0;
        for (JsonElement g : server.list("goods")) skus += g.getAsJsonObject().getAsJsonArray("skus").size();
        assertEquals(skus, server.list("shop_goods").size());
        JsonObject first = server.find("shop_goods", "sku_id", "100001001");
        // At 200 %, 78.0 means this SKU's sale price is 39.0 (39.0 × 2).
        assertEquals(78.0, first.get("price").getAsDouble(), 0.01);

        // Clearing removes every shop_goods row.
        p.findViewById(R.id.tv_clear).performClick();
        Robo.idleUntil(() -> "清除商品成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.list("shop_goods").size());
    }

    /** 80: the back key leaves multi-select first; only a second press leaves the screen. */
    @Test
    public void backKeyLeavesMultiSelect() {
        Robo.login(server, "13800000001");
        FdbManageGoodActivity a = Robolectric.buildActivity(FdbManageGoodActivity.class).setup().get();
        Robo.idleUntil(() -> Robo.withText(root(a), "纯棉四件套") != null);
        click(a, R.id.ll_sel);
        // A full back press is a key-down followed by a key-up, so both are dispatched.
        Runnable back = () -> {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        };
        // The first press only ends multi-select, which shows ll_single again and keeps the screen
        // open.
        back.run();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_single).getVisibility());
        back.run();
        assertTrue(a.isFinishing());
    }

    /** 83: from a good's detail the good is priced (checked), added to the store and shared; its checked images are saved. */
    @Test
    public void addAndShareFromGoodDetail() throws Exception {
        Robo.login(server, "13800000001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("sysno", 100002);
        GoodDetailActivity d = Robolectric.buildActivity(GoodDetailActivity.class, i).setup().get();
        Robo.idleUntil(() -> d.findViewById(R.id.bt_add2store).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.bt_add2store).performClick();
        Robo.idleUntil(() -> true);
        View v = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("Add2StoreView")).getDialog().getWindow().getDecorView();
        // Custom mode with no prices typed must be refused when adding.
        v.findViewById(R.id.rb_custom).performClick();
        Robo.idleUntil(() -> true);
        v.findViewById(R.id.tv_set).performClick();
        assertEquals("请设置价格", ShadowToast.getTextOfLatestToast());
        // rb_3 triples each SKU's price.
        v.findViewById(R.id.rb_3).performClick();
        Robo.idleUntil(() -> true);
        v.findViewById(R.id.tv_set).performClick();
        // Waits for both the success toast and the add button hiding, since the button only hides
        // after the add.
        Robo.idleUntil(() -> "加入店铺成功".equals(ShadowToast.getTextOfLatestToast()) && d.findViewById(R.id.bt_add2store).getVisibility() == View.GONE);
        for (JsonElement k : server.find("goods", "SysNo", 100002).getAsJsonArray("skus")) {
            JsonObject l = server.find("shop_goods", "sku_id", k.getAsJsonObject().get("SkuId").getAsString());
            // Each SKU of good 100002 is stored at three times its Price, within 0.06.
            assertEquals(k.getAsJsonObject().get("Price").getAsDouble() * 3, l.get("price").getAsDouble(), 0.06);
        }

        // With no WeChat installed, sharing to it gives a toast and writes no share log.
        shareSheet(d).findViewById(R.id.ll_share_wx).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.list("share_logs").size());
        // The sheet's edit entry opens FdbShareActivity, where images and a mark are chosen.
        shareSheet(d).findViewById(R.id.tv_edit).performClick();
        FdbShareActivity share = Robo.next();
        GridView grid = share.findViewById(R.id.gv_img);
        RecyclerView marks = share.findViewById(R.id.rv_marks);
        Robo.idleUntil(() -> marks.getAdapter() != null);
        // The marks list must be laid out before findViewByPosition can return the mark at
        // position 1.
        marks.scrollToPosition(1);
        marks.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        marks.layout(0, 0, 1000, 500);
        assertEquals(3, marks.getAdapter().getItemCount());
        marks.getLayoutManager().findViewByPosition(1).performClick();
        // Waits until the first grid cell has both its image and the chosen mark loaded, so a tap
        // works on a drawn cell.
        Robo.idleUntil(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_img)).getDrawable() != null
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_mark)).getDrawable() != null);
        // The first tap unticks the first image, so sharing is refused. The second tap ticks it
        // again.
        grid.getChildAt(0).performClick();
        click(share, R.id.bt_share);
        assertEquals("未选择图片", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(0).performClick();
        click(share, R.id.bt_share);
        // One share log is written, one JPEG lands in the album, and the log is marked is_image 1.
        Robo.idleUntil(() -> server.list("share_logs").size() == 1);
        assertEquals(List.of("image/jpeg"), Robo.album());
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.list("share_logs").get(0).getAsJsonObject().get("is_image").getAsInt());

        // Rebuilt from the same intent: the good is now in the store, so only the share button
        // shows.
        GoodDetailActivity again = Robolectric.buildActivity(GoodDetailActivity.class, i).setup().get();
        Robo.idleUntil(() -> again.findViewById(R.id.bt_fdb_share).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.bt_add2store).getVisibility());
    }

    /** 82, 84: the store poster shows the store's name; a store good's detail shows the good. */
    @Test
    public void posterAndGoodDetail() {
        Robo.login(server, "13800000001");
        FdbShopAdActivity ad = Robolectric.buildActivity(FdbShopAdActivity.class).setup().get();
        // The poster 保存 draws holds the store's name, avatar and QR code, at a size to be drawn at.
        View poster = ad.findViewById(R.id.rl_shopad);
        Robo.idleUntil(() -> Robo.withText(poster, "张老板家纺店") != null);
        // The poster needs a non-zero size to be drawn into a bitmap, and it must contain the QR
        // code view.
        assertTrue(poster.findViewById(R.id.iv_qrcode) != null && poster.getWidth() > 0 && poster.getHeight() > 0);
        // Saving writes exactly one JPEG to the album and toasts.
        ad.findViewById(R.id.bt_save).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("image/jpeg"), Robo.album());
        // The store's own detail page for good 100002 shows that good's name.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FdbGoodDetailActivity.class).putExtra("sysno", 100002);
        FdbGoodDetailActivity detail = Robolectric.buildActivity(FdbGoodDetailActivity.class, i).setup().get();
        Robo.idleUntil(() -> Robo.withText(root(detail), "冬季加厚被") != null);
    }

    /** Taps the good detail's store share button and returns the share sheet it opens. */
    private static android.app.Dialog shareSheet(GoodDetailActivity d) {
        // Waits until any earlier sheet is gone, so the wait after the click sees the new one and
        // not the old fragment.
        Robo.idleUntil(() -> d.getSupportFragmentManager().findFragmentByTag("FdbWxShareView") == null);
        d.findViewById(R.id.bt_fdb_share).performClick();
        Robo.idleUntil(() -> d.getSupportFragmentManager().findFragmentByTag("FdbWxShareView") != null);
        return ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("FdbWxShareView")).getDialog();
    }

    /** The shown row of the manage-goods list that holds text. */
    private static View row(Activity a, String text) {
        // withText returns the view holding the text, searched only inside rv_list. Its direct
        // parent is taken as the row.
        return (View) Robo.withText(a.findViewById(R.id.rv_list), text).getParent();
    }

    /**
     * The decor view covers the whole activity window, so text searches see the header as well as
     * the content.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }
}
