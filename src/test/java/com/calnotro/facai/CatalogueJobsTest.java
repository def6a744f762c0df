/*
 * Checks the catalogue: category browsing, goods lists with paging, sorting and sub-categories,
 * favourites, weekly new, footer tabs, and search by keyword, QR scan and photo, all against a
 * StubServer. Helpers walk views the way a user reads them: all flattens a view tree, including
 * every adapter item, and texts, tap and names build on it. Waits such as goods and started block
 * until the app's asynchronous answer shows. offline points the API host property at a dead port
 * for one step and then restores it, so tests can check that a failed load is fetched again.
 */
package com.calnotro.facai;

import static com.calnotro.facai.Robo.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.calnotro.facai.activity.GoodListActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.MyCollectionActivity;
import com.calnotro.facai.activity.SearchActivity;
import com.calnotro.facai.utils.SharedPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** Categories, goods lists, weekly new, and search by keyword, QR code and photo. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
        // Clears preferences kept through SPStaticUtils, so search history and saved load times
        // start empty in every test.
        SPStaticUtils.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** v and the shown views under it, with the items of the lists and grids in it. */
    private static List<View> all(View v) {
        // Depth-first, with the view itself first. An AdapterView contributes every adapter item,
        // inflated with no convertView so rows off screen count too. Other groups contribute only
        // their VISIBLE children, so INVISIBLE and GONE subtrees are skipped.
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) out.addAll(all(a.getView(i, null, (ViewGroup) v)));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static List<String> texts(View root) {
        List<String> t = new ArrayList<>();
        // TextViews with empty text are left out.
        for (View v : all(root)) if (v instanceof TextView && ((TextView) v).length() > 0) t.add(((TextView) v).getText().toString());
        return t;
    }

    /** Taps the view showing text, or the nearest one around it that takes taps. */
    private static void tap(View root, String text) throws InterruptedException {
        View v = null;
        // Takes the first matching TextView in all's order, then climbs parents to the first view
        // with a click listener. If no text matches, v stays null and the loop throws, failing the
        // test.
        for (View c : all(root)) if (v == null && c instanceof TextView && text.contentEquals(((TextView) c).getText())) v = c;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    private static <T extends Activity> T started() {
        // Clicks may start the next screen only after asynchronous work, so this waits until a
        // start is queued before taking it.
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robo.next();
    }

    /** The goods list, once its count reads count. */
    private static RecyclerView goods(Activity a, String count) {
        // The count text must equal the whole string, for example 共有1件商品. That marks the list
        // response as handled.
        Robo.idleUntil(() -> a.findViewById(R.id.tv_goodnum) != null && count.contentEquals(((TextView) a.findViewById(R.id.tv_goodnum)).getText()));
        return a.findViewById(R.id.gv_good);
    }

    private static List<String> shown(RecyclerView rv) {
        // Children appear once the RecyclerView has laid out its rows.
        Robo.idleUntil(() -> rv.getChildCount() > 0);
        return Robo.texts(rv);
    }

    private static GoodListActivity list(String title, int categoryId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodListActivity.class).putExtra("title", title).putExtra("categoryId", categoryId);
        return Robolectric.buildActivity(GoodListActivity.class, i).setup().get();
    }

    /** Runs step with the server out of reach, until the app reports the failed connection. */
    private void offline(Runnable step) {
        // Port 1 on loopback refuses connections, so requests in this step cannot reach a server.
        // The property is then set back to the stub so later steps reach it again.
        System.setProperty("facai.api.host", "http://127.0.0.1:1");
        step.run();
        Robo.idleUntil(() -> "连接错误，请重启网络开关后重试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("facai.api.host", server.url());
    }

    @Test
    public void categoriesLeadToTheirGoodsPriceBandsAndStyles() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.findViewById(R.id.rb_find));
        // Four top-level categories are listed.
        Robo.idleUntil(() -> m.findViewById(R.id.lv_category1) != null && ((ListView) m.findViewById(R.id.lv_category1)).getCount() == 4);
        ListView tabs = m.findViewById(R.id.lv_category1), subs = m.findViewById(R.id.lv_category23);
        assertTrue(texts(subs).containsAll(List.of("床品套件", "四件套", "被子")));
        // Clicking tab 1 switches the sub-category list to its children.
        tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 0);
        assertTrue(texts(subs).toString(), texts(subs).containsAll(List.of("家居服饰", "睡衣", "浴袍")));
        tap(subs, "睡衣");
        assertEquals(List.of("真丝睡衣"), names(shown(goods(started(), "共有1件商品"))));
        tabs.performItemClick(tabs.getAdapter().getView(2, null, tabs), 2, 0);
        // The third tab hides the sub-category list; its price band tv_price2 then opens a goods
        // list.
        assertEquals(View.GONE, subs.getVisibility());
        click(m.findViewById(R.id.tv_price2));
        assertEquals(List.of("冬季加厚被"), names(shown(goods(started(), "共有1件商品"))));
        tabs.performItemClick(tabs.getAdapter().getView(3, null, tabs), 3, 0);
        click(m.findViewById(R.id.tv_style1));
        GoodListActivity styles = started();
        // The list opened from a style is titled with that style's name.
        assertEquals("奢华", styles.getIntent().getStringExtra("title"));
        assertEquals(List.of("纯棉四件套", "真丝睡衣"), names(shown(goods(styles, "共有2件商品"))));
    }

    @Test
    public void findTabLoadsAgainCategoriesThatFailedToLoad() throws Exception {
        // The categories were loaded less than a minute ago, by an earlier visit.
        SharedPrefs.putValue("FindGoodFragment", System.currentTimeMillis());
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login_status request is logged before going offline, so only the category request
        // meets the dead host.
        Robo.idleUntil(() -> server.log.toString().contains("api/customer/login_status"));
        // The category load fails offline. Leaving the tab and returning fetches it again despite
        // the timestamp.
        offline(() -> click(m.findViewById(R.id.rb_find)));
        click(m.findViewById(R.id.rb_home));
        click(m.findViewById(R.id.rb_find));
        Robo.idleUntil(() -> ((ListView) m.findViewById(R.id.lv_category1)).getCount() == 4);
    }

    /** The goods' names among the texts a list shows. */
    private List<String> names(List<String> texts) {
        List<String> n = new ArrayList<>();
        // Keeps, in order, the texts that are the name of a good on the server, dropping prices
        // and labels.
        for (String t : texts) if (server.find("goods", "Name", t) != null) n.add(t);
        return n;
    }

    @Test
    public void goodsListPagesToItsTotalSortsAndNarrowsBySubCategory() throws Exception {
        JsonObject base = server.find("goods", "SysNo", 100001);
        // Adds 22 copies of good 100001 with SysNo 11001 to 11022 and SaleNum equal to i. Each
        // copy has a single SKU with its own id and a price from 101 to 122. With the two goods
        // already in category 11, the count reads 24.
        for (int i = 1; i <= 22; i++) {
            JsonObject g = base.deepCopy(), k = g.getAsJsonArray("skus").get(0).getAsJsonObject();
            g.addProperty("SysNo", 11000 + i);
            g.addProperty("Name", "四件套" + i + "号");
            g.addProperty("SaleNum", i);
            k.addProperty("SkuId", String.valueOf(11000 + i));
            k.addProperty("Price", 100 + i);
            JsonArray skus = new JsonArray();
            skus.add(k);
            g.add("skus", skus);
            server.list("goods").add(g);
        }
        GoodListActivity a = list("四件套", 11);
        RecyclerView rv = goods(a, "共有24件商品");
        // 21 items after the first page, 25 after the second: always one more than the goods
        // loaded, 20 + 1 and then 24 + 1.
        assertEquals(21, rv.getAdapter().getItemCount());
        Robo.idleUntil(() -> {
            rv.scrollBy(0, 2000);
            return rv.getAdapter().getItemCount() == 25;
        });
        assertTrue(server.log.toString().contains("Page=2"));
        // Price from low to high, then sales from high to low.
        click(a.findViewById(R.id.tv_price));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pop.getContentView().findViewById(R.id.ll_pricesort_aesc));
        // Re-sorting goes back to the first page, so the count returns to 21.
        Robo.idleUntil(() -> rv.getAdapter().getItemCount() == 21 && names(shown(rv)).get(0).equals("纯棉四件套"));
        click(a.findViewById(R.id.tv_style));
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pop.getContentView().findViewById(R.id.ll_salesort_desc));
        Robo.idleUntil(() -> server.log.toString().contains("SaleSort=1"));
        rv.scrollToPosition(0);
        // 四件套22号 has the highest SaleNum of the copies, 22, and comes second after 纯棉四件套.
        Robo.idleUntil(() -> names(shown(rv)).get(0).equals("纯棉四件套") && names(shown(rv)).get(1).equals("四件套22号"));
        // The drawer holds the category's branch; a sub-category narrows the list and titles it.
        ListView drawer = a.findViewById(R.id.lv_category);
        click(a.findViewById(R.id.tv_category));
        // The drawer lists the category's branch, the parent and its two children.
        Robo.idleUntil(() -> texts(drawer).equals(List.of("床品套件", "四件套", "被子")));
        tap(drawer, "被子");
        assertEquals(List.of("冬季加厚被"), names(shown(goods(a, "共有1件商品"))));
        assertTrue(Robo.texts(a.getWindow().getDecorView()).contains("被子"));
    }

    @Test
    public void goodsListLoadsAgainAPageThatFailedToLoad() throws Exception {
        JsonObject base = server.find("goods", "SysNo", 100001);
        // These copies keep the base good's SKU; only their number matters for paging.
        for (int i = 1; i <= 22; i++) {
            JsonObject g = base.deepCopy();
            g.addProperty("SysNo", 11000 + i);
            g.addProperty("Name", "四件套" + i + "号");
            server.list("goods").add(g);
        }
        RecyclerView rv = goods(list("四件套", 11), "共有24件商品");
        shown(rv);
        // Scrolling to the end while offline makes the request for page 2 fail.
        offline(() -> {
            while (rv.canScrollVertically(1)) rv.scrollBy(0, 2000);
        });
        // Scrolling back a little and down again triggers another load. The wait ends on 25 items
        // or on a logged Page=3, and the assertion that follows rules out Page=3.
        Robo.idleUntil(() -> {
            rv.scrollBy(0, -10);
            rv.scrollBy(0, 2000);
            return rv.getAdapter().getItemCount() == 25 || server.log.toString().contains("Page=3");
        });
        assertFalse("the retry asked for page 3", server.log.toString().contains("Page=3"));
        assertEquals(25, rv.getAdapter().getItemCount());
    }

    @Test
    public void favouriteHeartNeedsLoginAndTogglesOnTheServer() throws Exception {
        RecyclerView rv = goods(list("被子", 12), "共有1件商品");
        shown(rv);
        click(rv.getChildAt(0).findViewById(R.id.ivCollect));
        // A guest's tap on the heart starts the login screen.
        assertEquals("LoginActivity", started().getClass().getSimpleName());
        Robo.login(server, "13800000001");
        RecyclerView mine = goods(list("被子", 12), "共有1件商品");
        shown(mine);
        JsonArray collect = server.find("users", "SysNo", 1001).getAsJsonArray("collect");
        // User 1001 already has good 100002 among favourites, so the first tap removes it and the
        // second adds it back.
        click(mine.getChildAt(0).findViewById(R.id.ivCollect));
        Robo.idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(collect.contains(new JsonPrimitive(100002)));
        click(mine.getChildAt(0).findViewById(R.id.ivCollect));
        Robo.idleUntil(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collect.contains(new JsonPrimitive(100002)));
    }

    @Test
    public void weeklyNewTabListsTheWeeksGoodsWithoutSortBar() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.findViewById(R.id.rb_cheap));
        assertEquals(List.of("纯棉四件套", "夏凉席三件套"), names(shown(goods(m, "共有2件商品"))));
        // Weekly new keeps its sort bar INVISIBLE.
        assertEquals(View.INVISIBLE, m.findViewById(R.id.ll_sort).getVisibility());
        assertTrue(Robo.texts(m.getWindow().getDecorView()).contains("每周上新"));
    }

    @Test
    public void footerTabsOpenTheirOwnPages() throws Exception {
        Robo.login(server, "13800000001");
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        click(a.findViewById(R.id.rb_cheap));
        // Footer buttons on another page start MainActivity on the matching tab, checked through
        // its header title.
        assertEquals("每周上新", ((TextView) Robo.<MainActivity>next().findViewById(R.id.header_title)).getText().toString());
        click(a.findViewById(R.id.rb_find));
        assertEquals("找货", ((TextView) Robo.<MainActivity>next().findViewById(R.id.header_title)).getText().toString());
    }

    private ActivityController<SearchActivity> search() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.findViewById(R.id.ll_search));
        // The click's intent is taken from the shadow and the search page is built from it here.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, i).setup();
    }

    @Test
    public void keywordSearchKeepsHistoryAndOffersGuessYouLikeWhenNothingIsFound() throws Exception {
        ActivityController<SearchActivity> c = search();
        SearchActivity s = c.get();
        View hot = s.findViewById(R.id.search_hotword);
        // The hot words arrive from the server in this order.
        Robo.idleUntil(() -> Robo.texts(hot).equals(List.of("四件套", "被子", "睡衣")));
        click(s.findViewById(R.id.btn_searchbear));
        // Searching with an empty box is refused.
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
        tap(hot, "睡衣");
        assertEquals(List.of("真丝睡衣"), names(shown(goods(s, "共有1件商品"))));
        ((EditText) s.findViewById(R.id.ed_searchavalue)).setText("沙发");
        click(s.findViewById(R.id.btn_searchbear));
        // The new list replaces the last one; with nothing found it offers the goods the server guesses.
        Robo.idleUntil(() -> s.findViewById(R.id.ll_searchnone).getVisibility() == View.VISIBLE
                && texts(s.findViewById(R.id.gv_love)).contains("纯棉四件套"));
        // History lists the newest keyword first.
        assertEquals(List.of("沙发", "睡衣"), Robo.texts(s.findViewById(R.id.tagLayout)));
        click(s.findViewById(R.id.iv_downimg));
        assertEquals("暂无商品图片", ShadowToast.getTextOfLatestToast());
        // Pausing stores the history as a JSON array under search_history. After tv_clear the
        // array is empty.
        c.pause();
        assertEquals("[\"沙发\",\"睡衣\"]", SPStaticUtils.getString("search_history"));
        c.resume();
        click(s.findViewById(R.id.tv_clear));
        c.pause();
        assertEquals("[]", SPStaticUtils.getString("search_history"));
    }

    @Test
    public void qrScanSearchesTheScannedCode() throws Exception {
        SearchActivity s = search().get();
        // First an empty scan result, which is refused like an empty search, then 被子, which is
        // searched.
        for (String code : new String[]{"", "被子"}) {
            click(s.findViewById(R.id.iv_scan));
            // peek leaves the request in place so its intent can be passed to receiveResult below.
            Intent scan = shadowOf(s).peekNextStartedActivityForResult().intent;
            Activity capture = Robo.next();
            ((EditText) capture.findViewById(android.R.id.edit)).setText(code);
            capture.findViewById(android.R.id.button1).performClick();
            // Delivers the capture activity's result intent back to the search page as its
            // activity result.
            shadowOf(s).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
            if (code.isEmpty()) assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of("冬季加厚被"), names(shown(goods(s, "共有1件商品"))));
        assertEquals(List.of("被子"), Robo.texts(s.findViewById(R.id.tagLayout)));
    }

    @Test
    public void photoSearchListsTheGoodsOfThatPicture() throws Exception {
        // The image permission is granted so picking a photo goes ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SearchActivity s = search().get();
        // A picture of no good finds nothing and lists nothing; the good's own picture finds it.
        for (String picture : new String[]{"banner1.png", "g100003.png"}) {
            click(s.findViewById(R.id.iv_camera));
            ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
            // Picks the first choice of the photo dialog, which starts the picker for a result.
            choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
            Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
            File photo = File.createTempFile("photo", ".png");
            // Writes the named picture's bytes from the server's files to a temp file, and its Uri
            // becomes the picked data.
            Files.write(photo.toPath(), server.files.get(picture));
            shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            if (picture.startsWith("banner")) {
                // For the banner, this waits for the img_search POST, sleeps so the answer can
                // arrive off the main thread, and then runs the main looper. After that, no
                // fragment in searchbody means nothing was listed.
                Robo.idleUntil(() -> server.log.toString().contains("POST api/goods/img_search"));
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(null, s.getSupportFragmentManager().findFragmentById(R.id.searchbody));
            }
        }
        assertEquals(List.of("真丝睡衣"), names(shown(goods(s, "共有1件商品"))));
        assertTrue(server.log.toString().contains("POST api/goods/img_search"));
    }
}
