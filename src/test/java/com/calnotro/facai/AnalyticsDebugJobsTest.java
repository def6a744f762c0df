/*
 * Checks the debug screen and the recording of goods views for analytics, against a StubServer
 * started before each test with nobody logged in. goodViewIsRecordedAndSent shows a view recorded
 * before any BI session is held back, then posted to bi_browse once a MainActivity has been set
 * up. debugScreenLogsInAndUsesTheCart walks TestActivity's fields and buttons in order: bad input,
 * login by SysNo, add to cart, fetch the cart, start the service.
 */
package com.calnotro.facai;

import static com.calnotro.facai.Robo.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.TestActivity;
import com.calnotro.facai.activity.TestService;
import com.calnotro.facai.db.BiClient;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

/** The debug screen and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDebugJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
    }

    /**
     * 101: a good's detail view is recorded; it waits in the queue until the main screen has opened a BI
     * session, then reaches the BI host with the session's ids.
     */
    @Test
    public void goodViewIsRecordedAndSent() {
        Robo.login(server, "13800000001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("sysno", 100002);
        ActivityController<GoodDetailActivity> detail = Robolectric.buildActivity(GoodDetailActivity.class, i).setup();
        String name = server.find("goods", "SysNo", 100002).get("Name").getAsString();
        Robo.idleUntil(() -> Robo.withText(detail.get().getWindow().getDecorView(), name) != null);
        // Pausing and stopping the detail page ends the view. The following idle pass lets pending
        // work run before the check that nothing has been posted yet.
        detail.pause().stop();
        Robo.idleUntil(() -> true);
        assertEquals(0, server.list("bi_browse").size());

        Robolectric.buildActivity(MainActivity.class).setup();
        Robo.idleUntil(() -> server.list("bi_browse").size() == 1);
        JsonObject view = server.list("bi_browse").get(0).getAsJsonObject();
        assertEquals(100002, view.get("goods_id").getAsInt());
        assertEquals(1001, view.get("cid").getAsInt());
        // The posted csid must equal the id of BiClient's device start session.
        assertEquals(BiClient.getDeviceStart().csid, view.get("csid").getAsString());
    }

    /** 100: the debug screen logs in by SysNo, adds to the cart and lists it, and starts the overlay service. */
    @Test
    public void debugScreenLogsInAndUsesTheCart() throws Exception {
        // Empties the stub's carts so the later wait can count exactly one added entry.
        server.list("carts").asList().clear();
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_qt)).setText("x");
        click(a, R.id.bt_addcart);
        assertEquals("检查输入是否正确", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_user)).setText("1001");
        // Logging in with SysNo 1001 sets the App user and starts MainActivity.
        click(a, R.id.bt_login);
        assertEquals(1001, App.getUserInfo().SysNo);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ((EditText) a.findViewById(R.id.et_fid)).setText("100001");
        ((EditText) a.findViewById(R.id.et_id)).setText("100001001");
        ((EditText) a.findViewById(R.id.et_qt)).setText("3");
        click(a, R.id.bt_addcart);
        Robo.idleUntil(() -> server.list("carts").size() == 1);
        click(a, R.id.bt_getcart);
        TextView down = a.findViewById(R.id.tv_down);
        // Waits for either key to appear in the response text, then checks the SKU added above is
        // listed.
        Robo.idleUntil(() -> down.getText().toString().contains("cart") || down.getText().toString().contains("Datas"));
        assertTrue(down.getText().toString().contains("100001001"));

        click(a, R.id.bt_testservice);
        // The last button starts TestService, seen as the next started service.
        assertEquals(TestService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
