/*
 * Robolectric tests of one camera's settings: name and password, the Wi-Fi the camera joins, the
 * recording schedule, the password change, live view quality and push alerts. Each test opens
 * SettingActivity with openSettings and picks an item with clickItem. It then works on the
 * activity that item starts or on the latest dialog, and checks both what the app saves and the
 * fields of the simulated Camera. Camera replies come later, so most checks wait with waitUntil.
 * The push dialog is drawn after each change because CustomSwitchView settles its state only when
 * drawn.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.camera.Camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    /** the latest dialog, once it shows the view with this id */
    private static View dialogWith(int id) {
        // All three conditions are needed: an earlier dialog can still be the latest one, or be
        // closed, before the wanted dialog appears. It returns the content view so callers can
        // find its children by id.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    // the name and password edited in Connection setting are saved to App.devices and the database
    @Test
    public void connectionSettingSavesNameAndPassword() {
        // The name asserted below is Door, so this overload saves the camera under that name.
        SettingActivity s = openSettings(LAN_UID, "888888");
        clickItem(s, R.string.tv_con_setting);
        Activity con = started(ConnectionSettingActivity.class);
        View root = con.findViewById(android.R.id.content);
        assertEquals("Door", text(root, R.id.et_name));
        type(root, R.id.et_name, "Garage");
        type(root, R.id.et_pwd, "999999");
        // After confirm, the in-memory device and the database row are both checked.
        click(root, R.id.btn_confirm);

        assertTrue(con.isFinishing());
        assertEquals("Garage", App.devices.get(0).getName());
        assertEquals("999999", App.devices.get(0).getPassword());
        DeviceInfo saved = DeviceManger.getDevicesInfo(app).get(0);
        assertEquals("Garage", saved.getName());
        assertEquals("999999", saved.getPassword());
    }

    // the Wi-Fi chosen from the list the camera scans is sent to it with the typed password
    @Test
    public void connectionSettingSendsWifiChosenFromCameraList() {
        SettingActivity s = openSettings(LAN_UID, "888888");
        clickItem(s, R.string.tv_con_setting);
        Activity con = started(ConnectionSettingActivity.class);
        // The Wi-Fi section is shown for this camera before the test uses it.
        assertEquals(View.VISIBLE, con.findViewById(R.id.lt_wifi_setting).getVisibility());
        click(con.findViewById(android.R.id.content), R.id.btn_ssid);

        // Robolectric does not run the picked screen by itself: the test builds SelectWiFiActivity
        // from the captured intent and later hands its result back with receiveResult.
        Intent pick = shadowOf(con).getNextStartedActivityForResult().intent;
        Activity select = Robolectric.buildActivity(SelectWiFiActivity.class, pick).setup().get();
        ListView wifi = select.findViewById(R.id.lv_wifi);
        // The camera's scan lists three networks.
        waitUntil(() -> wifi.getAdapter().getCount() == 3);
        click(select.findViewById(android.R.id.content), R.id.btn_refresh);
        assertEquals(0, wifi.getCount());                   // the old list goes while the camera scans again
        waitUntil(() -> wifi.getCount() == 3);
        View first = wifi.getAdapter().getView(0, null, wifi);
        // trim drops padding around the SSID text.
        assertEquals("HomeNet", text(first, R.id.tv_ssid).trim());
        wifi.performItemClick(first, 0, 0);
        assertTrue(select.isFinishing());
        shadowOf(con).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        View root = con.findViewById(android.R.id.content);
        assertEquals("HomeNet", text(root, R.id.btn_ssid).trim());
        click(root, R.id.btn_confirm);                       // HomeNet is WPA2: a password is needed
        assertEquals(con.getString(R.string.tv_tip_input_wifi_pwd), toast());
        assertFalse(con.isFinishing());
        type(root, R.id.et_wifi_pwd, "homepass1");
        click(root, R.id.btn_confirm);
        // Sending the Wi-Fi to the camera ends later, and the screen finishes only then.
        waitUntil(() -> con.isFinishing());
        assertEquals(con.getString(R.string.tv_set_success), toast());
        assertEquals("HomeNet", Camera.get(LAN_UID).joinedSsid);
        assertEquals("homepass1", Camera.get(LAN_UID).joinedPassword);
    }

    /** RecordingSettingActivity opened from Settings with the camera's slots */
    private Activity openRecording(int... slots) {
        // Copies exactly 12 ints, four slots of three values, into the camera; fewer than 12
        // arguments would throw an ArrayIndexOutOfBoundsException.
        System.arraycopy(slots, 0, Camera.get(LAN_UID).timings, 0, 12);
        SettingActivity s = openSettings(LAN_UID, "888888");
        clickItem(s, R.string.tv_rec_setting);
        return started(RecordingSettingActivity.class);
    }

    /**
     * A new row view each call, so a read after an edit shows what the adapter now holds.
     */
    private static View row(Activity rec, int i) {
        ListView list = rec.findViewById(R.id.lv_time_picker);
        return list.getAdapter().getView(i, null, list);
    }

    /** picks a time in the dialog of slot i's start or end button */
    private static void pickTime(Activity rec, int i, int button, int hour, int minute) {
        click(row(rec, i), button);
        View d = dialogWith(R.id.time_picker);
        TimePicker picker = d.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        click(d, R.id.btn_confirm);
    }

    // the camera's slots are shown; a slot switched on, edited and sent is what the camera holds
    @Test
    public void recordingScheduleShowsEditsAndSendsSlots() {
        // The values are minutes: slot 1 is 480 to 720, shown as 08:00 to 12:00 with motion
        // checked; slot 2 has flags 0 and is off.
        Activity rec = openRecording(9, 0, 360, 33, 480, 720, 0, 780, 1080, 0, 1140, 1440);
        ListView list = rec.findViewById(R.id.lv_time_picker);
        // One row for each three-int slot.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("08:00", text(row(rec, 1), R.id.btn_time_start));
        assertEquals("12:00", text(row(rec, 1), R.id.btn_time_end));
        assertTrue(((CheckBox) row(rec, 1).findViewById(R.id.cb_motion)).isChecked());
        assertFalse(((CheckBox) row(rec, 2).findViewById(R.id.cb_rec_switch)).isChecked());

        click(row(rec, 2), R.id.cb_rec_switch);
        pickTime(rec, 2, R.id.btn_time_end, 18, 30);
        click(row(rec, 2), R.id.cb_voice);
        assertEquals("18:30", text(row(rec, 2), R.id.btn_time_end));
        click(rec.findViewById(android.R.id.content), R.id.btn_confirm);

        // Only slot 2 changes: its flags go from 0 to 129 after its switch and voice boxes are
        // clicked, and its end goes from 1080 to 1110, that is 18 × 60 + 30 for 18:30.
        int[] want = {9, 0, 360, 33, 480, 720, 129, 780, 1110, 0, 1140, 1440};
        // Sending to the camera ends later, so the test waits for the camera's array to equal the
        // expected one.
        waitUntil(() -> Arrays.equals(want, Camera.get(LAN_UID).timings));
        assertTrue(rec.isFinishing());
    }

    // overlapping slots and a reversed slot are refused with the tip and nothing is sent
    @Test
    public void recordingScheduleRejectsOverlappingAndReversedSlots() {
        // Slot 0 runs from 00:00 to 06:00 and slot 1 from 08:00 to 12:00, so a slot 1 start moved
        // to 05:00 overlaps slot 0.
        int[] slots = {9, 0, 360, 9, 480, 720, 0, 780, 1080, 0, 1140, 1440};
        Activity rec = openRecording(slots);
        View root = rec.findViewById(android.R.id.content);
        String tip = rec.getString(R.string.tv_timing_set_incorrect);

        pickTime(rec, 1, R.id.btn_time_start, 5, 0);        // 05:00-12:00 overlaps 00:00-06:00
        click(root, R.id.btn_confirm);
        assertEquals(tip, toast());
        // Both refusals show the same tip, so without the reset the second check would pass on the
        // first toast.
        ShadowToast.reset();

        pickTime(rec, 1, R.id.btn_time_start, 13, 0);       // 13:00-12:00
        click(root, R.id.btn_confirm);
        assertEquals(tip, toast());

        assertFalse(rec.isFinishing());
        // Any queued send would have run after idle; the camera still holds the first slots, so
        // nothing was sent.
        idle();
        assertArrayEquals(slots, Camera.get(LAN_UID).timings);
    }

    private void changePwd(SettingActivity s, String oldPwd, String newPwd) {
        clickItem(s, R.string.tv_change_pwd);
        View d = dialogWith(R.id.et_old_pwd);
        type(d, R.id.et_old_pwd, oldPwd);
        type(d, R.id.et_new_pwd, newPwd);
        click(d, R.id.btn_confirm);
    }

    // only over the LAN; a wrong old password is refused and changes nothing; the right one
    // changes the camera's password and the app's saved one
    @Test
    public void changePasswordOverLanChecksOldPassword() {
        saveCamera(LAN_UID, "Door", "888888");
        saveCamera(P2P_UID, "Yard", "123456");
        MainActivity main = startMain();
        // Index 1 is the P2P camera, saved second; the password change is refused for it with the
        // LAN-only tip.
        SettingActivity p2p = openSettings(main, 1);
        clickItem(p2p, R.string.tv_change_pwd);
        idle();
        assertEquals(p2p.getString(R.string.tv_tip_change_in_lan), toast());

        SettingActivity s = openSettings(main, 0);
        changePwd(s, "000000", "654321");
        // The camera's answer comes later; a wrong old password leaves both the camera's password
        // and the app's unchanged.
        waitUntil(() -> s.getString(R.string.tv_old_pwd_err).equals(toast()));
        assertEquals("888888", Camera.get(LAN_UID).password);
        assertEquals("888888", App.devices.get(0).getPassword());

        changePwd(s, "888888", "654321");
        waitUntil(() -> s.getString(R.string.tv_modify_success).equals(toast()));
        assertEquals("654321", Camera.get(LAN_UID).password);
        // The database row is checked, not only App.devices.
        assertEquals("654321", DeviceManger.getDevicesInfo(app).get(0).getPassword());
    }

    // 60 Hz and a resolution chosen in the live view settings are what the camera then uses
    @Test
    public void liveSettingSetsFrequencyAndResolution() {
        SettingActivity s = openSettings(LAN_UID, "888888");
        clickItem(s, R.string.tv_live_setting);
        // The dialog first shows 50 Hz and ultra clear, as the asserts below check.
        View d = dialogWith(R.id.rb_60hz);
        assertTrue(((RadioButton) d.findViewById(R.id.rb_50hz)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.rb_ultra_clear)).isChecked());
        click(d, R.id.rb_60hz);
        click(d, R.id.rb_smooth);
        click(d, R.id.btn_confirm);

        Camera c = Camera.get(LAN_UID);
        // 60 Hz makes environment 1, and smooth makes the camera stream at 320x240.
        waitUntil(() -> c.environment == 1 && c.width == 320);
        assertEquals(240, c.height);
        waitUntil(() -> s.getString(R.string.tv_modify_success).equals(toast()));
    }

    /** draws the latest dialog as the screen does (CustomSwitchView settles its state when drawn) */
    private static void draw() {
        idle();
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Draws onto a bitmap the size of the decor view; Bitmap.createBitmap throws if that width
        // or height is 0, so the dialog must be laid out first, which the idle helps ensure.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** a tap on a CustomSwitchView */
    private static void flip(View d, int id) {
        View sw = d.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at one point and one time, with no move in between, make a tap.
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        draw();
    }

    /** the push settings dialog, drawn */
    private static View pushDialog(SettingActivity s) {
        clickItem(s, R.string.tv_push_title);
        View d = dialogWith(R.id.sv_voice);
        draw();
        return d;
    }

    // voice and motion sensitivity go to the camera, the notifications switch is kept for it
    @Test
    public void pushSettingsSetSensitivitiesAndNotifications() {
        SettingActivity s = openSettings(LAN_UID, "888888");
        View d = pushDialog(s);
        assertTrue(((CustomSwitchView) d.findViewById(R.id.sv_notify_enable)).isChecked());
        assertEquals(View.GONE, d.findViewById(R.id.rg_voice).getVisibility());     // camera: voice off
        assertTrue(((RadioButton) d.findViewById(R.id.rb_motion_med)).isChecked());  // camera: motion 3

        // Turning voice on shows the voice level group.
        flip(d, R.id.sv_voice);
        assertEquals(View.VISIBLE, d.findViewById(R.id.rg_voice).getVisibility());
        click(d, R.id.rb_voice_high);
        click(d, R.id.rb_motion_low);
        // Turns notifications off.
        flip(d, R.id.sv_notify_enable);
        click(d, R.id.btn_confirm);

        Camera c = Camera.get(LAN_UID);
        waitUntil(() -> s.getString(R.string.tv_modify_success).equals(toast()));
        // High voice is sent to the camera as 2 and low motion as 5.
        assertEquals(2, c.voiceSensitivity);
        assertEquals(5, c.motionSensitivity);
        // The notifications switch is stored by the app for this UID rather than on the camera.
        assertFalse(DeviceManger.getNotifyEnable(app, LAN_UID));
    }

    // a switch dragged all the way to the other end stays there once released
    @Test
    public void pushSwitchDraggedAcrossStaysSwitched() {
        SettingActivity s = openSettings(LAN_UID, "888888");
        View d = pushDialog(s);
        CustomSwitchView sw = d.findViewById(R.id.sv_voice);
        long t = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves to x equal to the view's width, the far end; drawing before the UP checks that the
        // switch is already on during the drag.
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, sw.getWidth(), 1, 0));
        draw();
        assertTrue(sw.isChecked());
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, sw.getWidth(), 1, 0));
        draw();

        assertTrue(sw.isChecked());
        assertEquals(View.VISIBLE, d.findViewById(R.id.rg_voice).getVisibility());
        click(d, R.id.btn_confirm);
        waitUntil(() -> s.getString(R.string.tv_modify_success).equals(toast()));
        // With voice turned on and no level picked, 3 is sent.
        assertEquals(3, Camera.get(LAN_UID).voiceSensitivity);
    }
}
