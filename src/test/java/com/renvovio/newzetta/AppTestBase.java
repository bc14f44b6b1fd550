package com.renvovio.newzetta;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.camera.Camera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test of the app shares: the stand-in cameras reset before, every Client stopped and
 * App.devices emptied after, and waiting for the app's background threads while the main looper runs.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    /** on the LAN, password 888888 */
    protected static final String LAN_UID = "NZTCAM7X4K2P9R5A111A";
    /** P2P only, password 123456 */
    protected static final String P2P_UID = "NZTCAM3H8D6L1W4B111A";
    /** no camera has it */
    protected static final String UNKNOWN_UID = "NZTCAM0000000000000Z";

    protected App app;

    @Before
    public void resetCameras() {
        // Cameras are looked up by UID and keep their state between calls, so each test starts
        // from a reset; otherwise settings, files and sessions from an earlier test would carry
        // over.
        Camera.reset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopClients() throws InterruptedException {
        // App.devices is static and outlives the test. Every Client is stopped here so no thread
        // from one test keeps talking to a camera during the next.
        for (DeviceInfo device : App.devices) {
            Client client = device.getClient();
            if (client != null) {
                client.deInitClient();
                client.interrupt();
                // Waits at most 10 s for each Client. A Client still alive after that is left
                // running without a report.
                client.join(10000);
            }
        }
        // Emptied only after the Clients are stopped, so the next test starts with no devices.
        App.devices.clear();
    }

    /** saves a camera as the add and import screens do */
    protected void saveCamera(String uid, String name, String password) {
        DeviceManger.saveDevice(app, new DeviceInfo(uid, name, "admin", password));
    }

    /** MainActivity with the saved cameras, once none of them is still connecting */
    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Also satisfied by an OFFLINE Client, such as one for UNKNOWN_UID. With no saved camera
        // the loop is empty and the wait ends at once.
        waitUntil(() -> {
            for (DeviceInfo device : App.devices) {
                if (device.getClient() == null || device.getClient().status == Client.STATUS_CONNECTING) {
                    return false;
                }
            }
            return true;
        });
        return controller.get();
    }

    /** the activity of this class the app starts next (from any thread), built from the app's intent */
    protected <T extends Activity> T started(Class<T> cls) {
        // The one-element array lets the lambda hand the found intent out, since a lambda can only
        // capture effectively final locals.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other classes seen
        // while waiting are dropped.
        waitUntil(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null
                && i[0].getComponent() != null && i[0].getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, i[0]).setup().get();
    }

    /** the camera's Settings, from the Settings button of its item in MainActivity's list */
    protected SettingActivity openSettings(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.lv_live_device);
        // A null convertView builds a fresh row whose click listener is the adapter's own.
        list.getAdapter().getView(position, null, list).findViewById(R.id.lt_setting).performClick();
        return started(SettingActivity.class);
    }

    /** a camera saved and online, and its Settings */
    protected SettingActivity openSettings(String uid, String pwd) {
        saveCamera(uid, "Door", pwd);
        return openSettings(startMain(), 0);
    }

    /** clicks the settings item showing this text */
    protected static void clickItem(SettingActivity s, int text) {
        ListView list = s.findViewById(R.id.lv_setting);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (text(item, R.id.tv_name).equals(s.getString(text))) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + s.getString(text));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** runs the main looper until the condition holds, at most 15 s */
    protected static void waitUntil(BooleanSupplier condition) {
        // The app's threads run in real time, so the deadline uses the wall clock. The main looper
        // is idled on every round so their posted results get delivered.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not met within 15 s");
    }

    protected static void idle() {
        // Runs only the main-looper tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
