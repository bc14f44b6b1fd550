/*
 * Robolectric tests of the camera list screen and the screens it opens: the list with each
 * camera's status, adding a camera found by the LAN search, importing by UID, help, sharing the
 * UID and deleting a camera. Each test seeds cameras with saveCamera, starts MainActivity, clicks
 * a button, and takes the screen that click launched with started. It then checks the toast, the
 * rows saved through DeviceManger and App.devices. waitUntil covers work that ends later, such as
 * the search results, a row's status or a Client stopping.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.camera.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Builds a new row view from the adapter for position i instead of reading the ListView's
     * children, so it works whether or not the list has been laid out.
     */
    private static String status(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list), R.id.tv_status);
    }

    /**
     * idle runs the main-looper work the click posted, such as a started activity, a toast or a
     * dialog, so it is done before the next assert.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Joins uid, name and password into one string per saved device, so a single List.of
     * comparison checks all three fields and the count; LAN_UID saved as Porch with 888888 gives
     * LAN_UID + "/Porch/888888".
     */
    private List<String> savedUids() {
        List<String> uids = new ArrayList<>();
        for (DeviceInfo d : DeviceManger.getDevicesInfo(app)) {
            uids.add(d.getUid() + "/" + d.getName() + "/" + d.getPassword());
        }
        return uids;
    }

    private ConnectionSettingActivity openAddScreen(Activity main) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The shadow ConnectivityManager reports a Wi-Fi network that is available and connected
        // (subtype 0) before the add button is clicked, so the add flow runs as on a phone joined
        // to Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        click(main, R.id.btn_add_new_cam);
        return started(ConnectionSettingActivity.class);
    }

    // the saved cameras are listed with the status each one's Client reaches
    @Test
    public void startListsSavedCamerasWithTheirStatus() {
        // Three cases in save order: a reachable camera with its right password, one with a wrong
        // password, and a UID no camera answers; the rows at 0, 1 and 2 are expected online,
        // password error and offline.
        saveCamera(LAN_UID, "Door", "888888");
        saveCamera(P2P_UID, "Yard", "wrong");
        saveCamera(UNKNOWN_UID, "Gone", "888888");

        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.lv_live_device);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.tv_status_online), status(list, 0));
        assertEquals(main.getString(R.string.tv_status_pwd_error), status(list, 1));
        assertEquals(main.getString(R.string.tv_status_offline), status(list, 2));
    }

    /** the add screen with the LAN camera picked from its search */
    private ConnectionSettingActivity pickFoundCamera(Activity main) {
        ConnectionSettingActivity add = openAddScreen(main);
        ListView found = add.findViewById(R.id.lv_uid);
        // The search ends later, so the test waits for exactly one result and checks that it is
        // the LAN camera before picking it.
        waitUntil(() -> found.getAdapter().getCount() == 1);
        View item = found.getAdapter().getView(0, null, found);
        assertEquals(LAN_UID, ((TextView) item.findViewById(R.id.tv_uid)).getText().toString());
        found.performItemClick(item, 0, 0);
        return add;
    }

    // the LAN search lists the LAN camera; picked, named (an empty name is refused) and saved,
    // it is in the database and, back on the main screen, listed online; added again, it is renamed
    @Test
    public void addNewCameraFoundOnLan() {
        // Built through a controller rather than startMain so the test can pause and resume it
        // later to make the list show the newly saved camera.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectionSettingActivity add = pickFoundCamera(mc.get());
        // An empty name gets the input-name tip and nothing is saved.
        type(add, R.id.et_name, "");
        click(add, R.id.btn_confirm);
        assertEquals(add.getString(R.string.tv_tip_input_user_name), toast());
        assertTrue(savedUids().isEmpty());

        type(add, R.id.et_name, "Porch");
        click(add, R.id.btn_confirm);
        assertEquals(add.getString(R.string.tv_tip_add_new_success), toast());
        assertTrue(add.isFinishing());
        // The password is 888888 though the test never types one, so the add screen supplies it.
        assertEquals(List.of(LAN_UID + "/Porch/888888"), savedUids());

        mc.pause().resume();
        ListView list = mc.get().findViewById(R.id.lv_live_device);
        // The row's status comes from the Client after the resume, so it is awaited rather than
        // asserted at once.
        waitUntil(() -> status(list, 0).equals(app.getString(R.string.tv_status_online)));

        // Adding the same UID again replaces the entry: one saved row, renamed Gate, and the
        // in-memory device renamed too.
        ConnectionSettingActivity again = pickFoundCamera(mc.get());
        type(again, R.id.et_name, "Gate");
        click(again, R.id.btn_confirm);
        assertTrue(again.isFinishing());
        assertEquals(List.of(LAN_UID + "/Gate/888888"), savedUids());
        assertEquals("Gate", App.devices.get(0).getName());
    }

    // a search that finds no camera shows the "no device" dialog, whose OK closes the screen
    @Test
    public void addNewCameraNoneFoundShowsNoDeviceDialog() {
        // With lan off, the simulated camera is not found by the search.
        Camera.get(LAN_UID).lan = false;
        ConnectionSettingActivity add = openAddScreen(startMain());
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog noDevice = ShadowDialog.getLatestDialog();
        assertTrue(noDevice.isShowing());

        noDevice.findViewById(R.id.btn_confirm).performClick();
        assertFalse(noDevice.isShowing());
        assertTrue(add.isFinishing());
        assertTrue(savedUids().isEmpty());
    }

    // import by UID: an empty UID is refused, a new UID is saved, the same UID again is refused
    @Test
    public void importCameraByUid() {
        MainActivity main = startMain();
        // The first confirm is made with the UID left empty.
        click(main, R.id.btn_import_cam);
        ImportCamActivity imp = started(ImportCamActivity.class);
        type(imp, R.id.et_name, "Yard");
        type(imp, R.id.et_pwd, "123456");
        click(imp, R.id.btn_confirm);
        assertEquals(imp.getString(R.string.tv_tip_input_id), toast());

        type(imp, R.id.et_uid, P2P_UID);
        click(imp, R.id.btn_confirm);
        assertEquals(imp.getString(R.string.tv_tip_import_success), toast());
        assertTrue(imp.isFinishing());

        click(main, R.id.btn_import_cam);
        ImportCamActivity again = started(ImportCamActivity.class);
        type(again, R.id.et_uid, P2P_UID);
        type(again, R.id.et_name, "Other");
        type(again, R.id.et_pwd, "888888");
        click(again, R.id.btn_confirm);
        // A duplicate UID is refused with this literal message, the screen stays open, and the
        // saved entry keeps its first name and password.
        assertEquals("ID \"" + P2P_UID + "\" already exists", toast());
        assertFalse(again.isFinishing());
        assertEquals(List.of(P2P_UID + "/Yard/123456"), savedUids());
    }

    // Help opens the help page; its back button closes it
    @Test
    public void helpOpensAndGoesBack() {
        MainActivity main = startMain();
        click(main, R.id.btn_help);
        HelpActivity help = started(HelpActivity.class);
        assertTrue(help.findViewById(R.id.btn_back).isShown());
        click(help, R.id.btn_back);
        assertTrue(help.isFinishing());
    }

    // Settings -> share: a chooser over ACTION_SEND whose text is the camera's UID
    @Test
    public void shareCameraIdSendsUid() {
        saveCamera(LAN_UID, "Door", "888888");
        // Index 0 is the only saved camera.
        SettingActivity settings = openSettings(startMain(), 0);
        clickItem(settings, R.string.tv_share_id);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LAN_UID, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Settings -> delete -> confirm: gone from the list and the database, its Client ends
    @Test
    public void deleteCameraStopsItsClient() {
        saveCamera(LAN_UID, "Door", "888888");
        MainActivity main = startMain();
        // Kept before deleting, because App.devices is empty afterwards and this Client's end is
        // checked last.
        Client client = App.devices.get(0).getClient();
        SettingActivity settings = openSettings(main, 0);
        clickItem(settings, R.string.tv_delete_cam);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();

        assertEquals(settings.getString(R.string.tv_tip_delete_success), toast());
        assertTrue(settings.isFinishing());
        assertTrue(App.devices.isEmpty());
        assertTrue(savedUids().isEmpty());
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_live_device)).getAdapter().getCount());
        // The Client thread ends and the camera sees no sessions only some time after the delete,
        // so both are awaited.
        waitUntil(() -> !client.isAlive() && Camera.get(LAN_UID).sessionCount() == 0);
    }
}
