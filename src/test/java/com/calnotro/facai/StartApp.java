package com.calnotro.facai;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.StubServer;

/**
 * The app's start (README: mvn -B test -Dtest=StartApp): starts the stand-in server, points the app's
 * host setting at it, starts the manifest's launcher activity and goes the first-start way a user does
 * (agreement dialog, "同意", guide, main screen), printing each screen's texts and writing
 * target/start-N-name.png of each. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    @Test
    public void start() throws Exception {
        StubServer server = Robo.startServer();
        Robo.launch();
        Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("agreement", agreement.getWindow().getDecorView());
        Robo.withText(agreement.getWindow().getDecorView(), "同意").performClick();
        Activity guide = Robo.next();
        show("guide", guide.getWindow().getDecorView());
        guide.findViewById(R.id.tv_jump).performClick();
        Activity main = Robo.next();
        ListView home = main.findViewById(R.id.lv_home);
        Robo.idleUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 3);
        show("main", main.getWindow().getDecorView());
        server.stop();
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== " + name + ": " + Robo.texts(root));
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/start-" + (++shot) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + f.getAbsolutePath());
    }
}
