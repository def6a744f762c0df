package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.PhotoPageActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** Jobs 27-36: good detail, buying, photos, downloads, restock, favourites, packages, flash sale, pre-sale. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {
    private StubServer server;

    /** Stands in for the device's media store (the album): keeps what the app saves into it. */
    private final Album album = new Album();

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, album);
    }

    static class Album extends ContentProvider {
        final List<ContentValues> saved = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            saved.add(values);
            return ContentUris.withAppendedId(uri, saved.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> c, String key, int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, id);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The content of the popup window shown last. */
    @SuppressWarnings("unchecked")
    private static View popup() throws Exception {
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object global = g.getMethod("getInstance").invoke(null);
        Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = (List<View>) f.get(global);
        return views.get(views.size() - 1);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private List<JsonObject> cart(int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.list("carts")) if (e.getAsJsonObject().get("Uid").getAsInt() == uid) out.add(e.getAsJsonObject());
        return out;
    }

    @Test
    public void detailShowsTheGoodWithPricesStockPackagesAndBuyMessages() {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        Robo.idleUntil(() -> text(a, R.id.goodname).equals("纯棉四件套"));
        assertTrue(text(a, R.id.goodprice), text(a, R.id.goodprice).startsWith("进货价 ¥39.00/¥45.00/套\n零售价"));
        assertEquals("库存：80", text(a, R.id.tv_goodstock));
        ListView props = a.findViewById(R.id.properlist);
        assertEquals(2, props.getAdapter().getCount());
        Robo.idleUntil(() -> a.findViewById(R.id.ll_package).getVisibility() == View.VISIBLE);
        assertEquals("最高省20.00元", text(a, R.id.tv_packagediscount));
        Robo.idleUntil(() -> text(a, R.id.marqueeView).equals("张**刚刚购买了纯棉四件套"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_video).getVisibility());
    }

    @Test
    public void pickedSkusGoIntoTheCart() throws Exception {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        Robo.idleUntil(() -> text(a, R.id.goodname).equals("纯棉四件套"));
        a.findViewById(R.id.bt_addtocar).performClick();
        View pop = popup();
        pop.findViewById(R.id.btn_buy_addcart).performClick();
        assertEquals("请选择商品", toast());
        ListView lv = pop.findViewById(R.id.lv_buy_sku);
        View row0 = lv.getAdapter().getView(0, null, lv), row1 = lv.getAdapter().getView(1, null, lv);
        assertEquals("≥50套", ((TextView) row0.findViewById(R.id.sku_buy_third_step_range_text)).getText().toString());
        row0.findViewById(R.id.sku_buy_third_step_layout).performClick();
        row1.findViewById(R.id.sku_buy_plus_bt).performClick();
        pop.findViewById(R.id.btn_buy_addcart).performClick();
        Robo.idleUntil(() -> toast().equals("加入成功"));
        List<JsonObject> lines = cart(1001);
        assertEquals(2, lines.size());
        assertEquals(50, lines.get(0).get("Qty").getAsInt());
        assertEquals("100001002", lines.get(1).get("SkuId").getAsString());
        Robo.idleUntil(() -> text(a, R.id.cart_number_black).equals("2"));
    }

    @Test
    public void photosOpenFromTheBannerAndSave() {
        Robo.login(server, "13800000001");
        GoodDetailActivity a = open(GoodDetailActivity.class, "sysno", 100001);
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        Robo.idleUntil(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        PhotoPageActivity p = Robo.next();
        assertEquals("1/2", text(p, R.id.indicator));
        ViewPager vp = p.findViewById(R.id.pager);
        Robo.idleUntil(() -> ((ImageView) vp.getChildAt(0)).getDrawable() != null);
        p.findViewById(R.id.save).performClick();
        assertEquals("已保存到相册", toast());
        assertEquals(1, album.saved.size());
    }
}
