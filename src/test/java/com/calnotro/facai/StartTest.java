/*
 * Robolectric tests of the app's start paths, each run against a new stub server that setUp starts
 * through Robo.startServer (which also clears preferences, user and bus handlers) and tearDown
 * stops. A test presets preferences or a login, launches the launcher activity, drives the main
 * looper with Robo.idleUntil, and opens whatever activity the app asked for with Robo.next.
 * Assertions look at the screen's texts or at the queue of started activities.
 */
package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calnotro.facai.activity.GuideNewActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.SplashActivity;
import com.calnotro.facai.utils.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** The start from the launcher (agreement, guide, main screen with the home tab). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;
    /**
     * Set by agreement() or a launch; the decline test reads it after the app has tried to exit.
     */
    private Activity splash;

    @Before
    public void setUp() throws Exception {
        server = Robo.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until any dialog has been shown; ShadowDialog keeps only the latest, so the one
     * returned is whichever opened last.
     */
    private Dialog agreement() {
        splash = Robo.launch();
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartAgreesGoesThroughGuideToHome() {
        Dialog dialog = agreement();
        Robo.withText(dialog.getWindow().getDecorView(), "同意").performClick();
        Activity guide = Robo.next();
        assertEquals(GuideNewActivity.class, guide.getClass());
        guide.findViewById(R.id.tv_jump).performClick();
        MainActivity main = Robo.next();
        ListView home = main.findViewById(R.id.lv_home);
        // The headline row and the flash-sale block come from the server's home data.
        Robo.idleUntil(() -> Robo.texts(home).contains("新品上市，全场包邮"));
        // The rows below come from the server's goods and flash sale.
        List<String> rows = new ArrayList<>();
        // Builds each row through the adapter, so rows that the ListView has not laid out as
        // children are still read.
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            rows.addAll(Robo.texts(home.getAdapter().getView(i, null, home)));
        }
        assertTrue(rows.toString(), rows.contains("更多秒杀") && rows.contains("纯棉四件套"));
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // A logged-in user plus both stored flags make the splash skip the agreement and the
        // guide.
        Robo.login(server, "13800000001");
        SharedPrefs.putValue("protocol_agree", true);
        SharedPrefs.putValue(SplashActivity.FIRST_KEY, 792);
        Robo.launch();
        // peekNextStartedActivity leaves the intent queued, so Robo.next can still take it.
        Robo.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = Robo.next();
        // The server knows the logged-in user: the login button goes.
        Robo.idleUntil(() -> Robo.withText(main.getWindow().getDecorView(), "立即登录") == null);
    }

    @Test
    public void leavingTheSplashBeforeTheConfigAnswersOpensNothing() {
        SharedPrefs.putValue("protocol_agree", true);
        SharedPrefs.putValue(SplashActivity.FIRST_KEY, 792);
        // Cleared in finally because system properties outlive this test in the same JVM.
        System.setProperty("facai.remote.config", "true");
        try {
            splash = Robo.launch();
            // The config request goes out 500 ms after the start; the user leaves while it is open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            splash.finish();
            // idleUntil stops either at 3 s of real time or when an activity is started; the
            // assertion below tells the two apart.
            long end = System.currentTimeMillis() + 3000;
            Robo.idleUntil(() -> System.currentTimeMillis() > end
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } finally {
            System.clearProperty("facai.remote.config");
        }
        // getNextStartedActivity takes the intent off the queue; null means nothing was started
        // after the finish.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("removal")
    public void decliningTheAgreementEndsTheApp() {
        View decline = Robo.withText(agreement().getWindow().getDecorView(), "暂不使用");
        // The app ends through System.exit: catch it here instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            decline.performClick();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even on failure, or later tests would run under this manager.
            System.setSecurityManager(null);
        }
        // The splash must have been finished before the exit.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
