package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.P2PEnterActivity;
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

/** Jobs 86-99: the loan module (纺贷宝), from the home tile through application, loans, contracts and prepayment. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user's main screen with a loan tile (home option 15) among the home icons; taps it. */
    private void tapLoanTile(String phone) {
        JsonObject tile = new JsonObject();
        tile.addProperty("optiontype", 15);
        tile.addProperty("link_name", "纺贷宝");
        tile.addProperty("link_image", "http://images.example/icon.png");
        server.db.getAsJsonObject("home").getAsJsonObject("content_32").getAsJsonArray("item").add(tile);
        Robo.login(server, phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = main.findViewById(R.id.lv_home);
        Robo.idleUntil(() -> find(home, GridView.class) != null);
        GridView icons = find(home, GridView.class);
        icons.getAdapter().getView(icons.getAdapter().getCount() - 1, null, icons).performClick();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T v = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Waits for the app to start a screen and starts it. */
    private static <T extends Activity> T next() {
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robo.next();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(Robo.texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    // ---- 86 the loan home ----

    @Test
    public void loanTileOpensTheLoanHomeWithEachChannelsState() {
        tapLoanTile("13918000002");
        P2PEnterActivity enter = next();
        View root = enter.getWindow().getDecorView();
        Robo.idleUntil(() -> Robo.texts(root).contains("点融贷"));
        List<String> t = Robo.texts(root);
        assertTrue(t.toString(), t.contains("习木贷") && t.contains("0.05%/天") && t.contains("按日计息 | 随借随还"));
        assertEquals(2, java.util.Collections.frequency(t, "立即申请"));
        assertEquals(P2PEnterActivity.NONE, enter.getState());
        // Repayment plan and product list stay closed while no channel is open.
        enter.findViewById(R.id.rb_p2p_tab4).performClick();
        assertEquals("未开通纺贷宝", ShadowToast.getTextOfLatestToast());
        enter.findViewById(R.id.rb_p2p_tab2).performClick();
        Robo.idleUntil(() -> enter.findViewById(R.id.fl_p2pintr) != null);
    }

    @Test
    public void loanTileForAUserWithBothChannelsOpensTheProductList() {
        tapLoanTile("13918000001");
        P2PEnterActivity enter = next();
        ListView list = enter.findViewById(R.id.lv_p2plist);
        Robo.idleUntil(() -> list != null && list.getAdapter().getCount() == 4);
        List<String> r = rows(list);
        assertTrue(r.toString(), r.contains("授信额度:¥80000.00元") && r.contains("已用额度:¥4200.00元"));
        assertTrue(r.toString(), r.contains(" 单号：XM18001") && r.contains("待还款") && r.contains("提前还款"));
        assertTrue(r.toString(), r.contains(" 单号：DR18002") && r.contains("签署合同"));
    }

    @Test
    public void loanTileForAUserNotAdmittedShowsWhomToCall() {
        tapLoanTile("13918000003");
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("该产品暂未对你开放"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }
}
