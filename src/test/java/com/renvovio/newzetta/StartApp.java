package com.renvovio.newzetta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.camera.Camera;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -B test -Pstart): App created from the manifest, the stand-in cameras imported,
 * MainActivity launched; prints each camera's name, UID and status as the main screen shows them
 * and writes a screenshot of it to target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        int n = 0;
        for (Camera camera : Camera.all()) {
            DeviceManger.saveDevice(App.getInstance(),
                    new DeviceInfo(camera.uid, "Camera " + (++n), "admin", camera.password));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.lv_live_device);
        for (int i = 0; i < 100 && !settled(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(3500);     // the list refreshes every 3 s
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + main.getString(R.string.app_name) + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            System.out.println(text(item, R.id.tv_name) + " | " + text(item, R.id.tv_uid) + " | " + text(item, R.id.tv_status));
        }

        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");

        for (DeviceInfo device : App.devices) {
            device.getClient().deInitClient();
        }
        controller.pause().stop().destroy();
    }

    private static boolean settled() {
        for (DeviceInfo device : App.devices) {
            if (device.getClient() == null || device.getClient().status == Client.STATUS_CONNECTING) {
                return false;
            }
        }
        return true;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
