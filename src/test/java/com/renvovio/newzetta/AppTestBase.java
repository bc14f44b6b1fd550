package com.renvovio.newzetta;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        Camera.reset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopClients() throws InterruptedException {
        for (DeviceInfo device : App.devices) {
            Client client = device.getClient();
            if (client != null) {
                client.deInitClient();
                client.interrupt();
                client.join(10000);
            }
        }
        App.devices.clear();
    }

    /** saves a camera as the add and import screens do */
    protected void saveCamera(String uid, String name, String password) {
        DeviceManger.saveDevice(app, new DeviceInfo(uid, name, "admin", password));
    }

    /** MainActivity with the saved cameras, once none of them is still connecting */
    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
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

    /** runs the main looper until the condition holds, at most 15 s */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met within 15 s");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
