package com.renvovio.newzetta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.camera.Camera;

/**
 * The start (mvn -B test -Pstart): App created from the manifest, the stand-in cameras imported,
 * MainActivity launched; prints each camera's name, UID and status as the main screen shows them
 * and writes a screenshot of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        int n = 0;
        for (Camera camera : Camera.all()) {
            // Cameras are named Camera 1, Camera 2 and so on, in the order Camera.all() returns
            // them.
            saveCamera(camera.uid, "Camera " + (++n), camera.password);
        }
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.lv_live_device);
        Thread.sleep(3500);     // the list refreshes every 3 s
        idle();

        System.out.println("== " + main.getString(R.string.app_name) + " ==");
        // A ListView has children only for the rows on screen, so rows scrolled out of view are
        // not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            System.out.println(text(item, R.id.tv_name) + " | " + text(item, R.id.tv_uid) + " | " + text(item, R.id.tv_status));
        }

        View root = main.getWindow().getDecorView();
        // The window is measured and laid out at exactly the bitmap's size, so all of it is drawn
        // into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
