/*
 * Drives the camera settings screens end to end against the Camera objects returned by Camera.get.
 * Each test saves a camera, starts MainActivity, reaches SettingActivity through the camera's list
 * item, and clicks one settings entry to start the screen under test. Values are set on a Camera
 * before its screen loads. Afterwards the test compares the views with the Camera's fields, or the
 * Camera's fields with what was entered. Each comparison happens only after waitUntil has let the
 * app's threads and the main looper catch up.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.camera.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CamSettingTest extends AppTestBase {

    /**
     * Returns the camera settings screen of the LAN camera, which has password 888888. It is
     * returned only once lt_loading is GONE, because until then its fields have not been filled
     * from the camera.
     */
    private CamSettingActivity camSetting() {
        SettingActivity s = openSettings(LAN_UID, "888888");
        clickItem(s, R.string.tv_cam_setting);
        CamSettingActivity cs = started(CamSettingActivity.class);
        waitUntil(() -> cs.findViewById(R.id.lt_loading).getVisibility() == View.GONE);
        return cs;
    }

    /**
     * Searches under the activity's content root, so the inherited text(View, int) helper can be
     * reused on a whole activity.
     */
    private static String text(Activity a, int id) {
        return text(a.findViewById(android.R.id.content), id);
    }

    /**
     * The id must name a CompoundButton, such as the radio buttons here. Any other view type makes
     * the cast throw ClassCastException.
     */
    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * Clicks the views in the given order without idling in between, so any work the clicks post
     * still needs idle or waitUntil before it is checked.
     */
    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /**
     * Reads from whichever dialog was shown last, so it must come right after the step that shows
     * the wanted dialog.
     */
    private static View latestDialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    // the screen shows what the camera holds; an empty SSID is refused with its tip
    @Test
    public void camSettingsShowTheCameraAndRefuseAnEmptySsid() {
        // These fields are set before camSetting because the screen reads the camera only while it
        // loads.
        Camera cam = Camera.get(LAN_UID);
        cam.led = 0;
        cam.irLed = 2;
        cam.mic = 0;
        cam.loopRecording = 0;
        cam.watermark = "Porch";
        cam.apChannel = 3;
        cam.apBroadcast = 1;

        CamSettingActivity cs = camSetting();
        // Traces the mapping of values to views: led 0 is rb_led_off, irLed 2 is rb_ir_always_on,
        // mic 0 and loopRecording 0 are the off buttons, and apBroadcast 1 is rb_bc_no.
        assertTrue(checked(cs, R.id.rb_led_off) && checked(cs, R.id.rb_ir_always_on)
                && checked(cs, R.id.rb_mic_off) && checked(cs, R.id.rb_loop_off) && checked(cs, R.id.rb_bc_no));
        assertEquals("Porch", text(cs, R.id.et_water_mark));
        assertEquals(cam.apSsid, text(cs, R.id.et_cam_ssid));
        // apChannel 3 shows as spinner position 3. The save test sets position 11 and reads back
        // channel 11, so positions equal channel numbers.
        assertEquals(3, ((Spinner) cs.findViewById(R.id.sp_channel)).getSelectedItemPosition());

        ((TextView) cs.findViewById(R.id.et_cam_ssid)).setText("");
        // With the SSID emptied, confirm only shows the tip, and the activity does not finish.
        click(cs, R.id.btn_confirm);
        assertEquals(cs.getString(R.string.tv_tip_input_cam_ssid), ShadowToast.getTextOfLatestToast());
        assertFalse(cs.isFinishing());
    }

    // a watermark over 30 bytes is refused with its tip, also when the camera's access point is off
    @Test
    public void camSettingsRefuseALongWatermarkWithTheAccessPointOff() {
        // apStatus 0 turns the camera's access point off. The watermark length check must still
        // run in that state.
        Camera cam = Camera.get(LAN_UID);
        cam.apStatus = 0;
        CamSettingActivity cs = camSetting();
        ((TextView) cs.findViewById(R.id.et_water_mark)).setText("Front door of the garden house 1");
        // The watermark "Front door of the garden house 1" is 32 ASCII bytes, over the 30-byte
        // limit, so confirm shows the watermark tip.
        click(cs, R.id.btn_confirm);
        assertEquals(cs.getString(R.string.tv_tip_watermark_long), ShadowToast.getTextOfLatestToast());
        // Running the looper lets any queued work finish before the camera is read. The watermark
        // must still hold its starting value.
        idle();
        assertEquals("ZETTA", cam.watermark);
    }

    // changes saved on the camera; the new access point shows the reboot tip, REBOOTAP, the app reconnects
    @Test
    public void camSettingsSavedAndTheNewAccessPointRebootsTheCamera() {
        Camera cam = Camera.get(LAN_UID);
        CamSettingActivity cs = camSetting();
        // These are the same choices the first test maps from led 0, irLed 2, mic 0, loopRecording
        // 0 and apBroadcast 1, and they are asserted against the camera below.
        click(cs, R.id.rb_led_off, R.id.rb_ir_always_on, R.id.rb_mic_off, R.id.rb_loop_off, R.id.rb_bc_no);
        ((TextView) cs.findViewById(R.id.et_water_mark)).setText("Gate");
        ((TextView) cs.findViewById(R.id.et_cam_ssid)).setText("FCAM_Gate");
        ((Spinner) cs.findViewById(R.id.sp_channel)).setSelection(11);
        // Runs the main looper so the spinner's posted selection is delivered before confirm reads
        // it.
        idle();
        click(cs, R.id.btn_confirm);

        // Because the SSID changed, confirm first shows a reboot tip that names the new SSID. The
        // camera is written only after that tip is confirmed.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.tv_tip_dev_reboot)).getText().toString().contains("FCAM_Gate"));
        tip.findViewById(R.id.btn_confirm).performClick();
        // A newer dialog replacing the tip means the save has gone through. Only then are the
        // camera's fields read.
        waitUntil(() -> ShadowDialog.getLatestDialog() != tip);

        assertEquals(0, cam.led);
        assertEquals(2, cam.irLed);
        assertEquals(0, cam.mic);
        assertEquals(0, cam.loopRecording);
        assertEquals("Gate", cam.watermark);
        assertEquals("FCAM_Gate", cam.apSsid);
        assertEquals(11, cam.apChannel);
        // apBroadcast stays 1 after rb_bc_no was clicked, which matches the first test, where 1
        // showed as rb_bc_no.
        assertEquals(1, cam.apBroadcast);

        // Confirming this last dialog finishes the screen, and the camera then restarts its access
        // point.
        latestDialogView(R.id.btn_confirm).performClick();
        assertTrue(cs.isFinishing());
        // The Client is taken once, so both waits watch the same object. Their order proves that
        // OFFLINE comes before the reconnect, which must end with exactly one session on the
        // camera.
        Client client = App.devices.get(0).getClient();
        waitUntil(() -> client.status == Client.STATUS_OFFLINE);
        waitUntil(() -> client.status == Client.STATUS_ONLINE && cam.sessionCount() == 1);
    }

    // formatting empties the camera's SD card and the success tip shows
    @Test
    public void formatSdEmptiesTheCard() {
        SettingActivity s = openSettings(LAN_UID, "888888");
        clickItem(s, R.string.tv_format_sd);
        latestDialogView(R.id.btn_confirm).performClick();
        // The tip string is read once, so the lambda compares against a fixed value while the
        // format runs on the app's threads.
        String done = s.getString(R.string.tv_tip_format_success);
        waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Camera.get(LAN_UID).sdFiles().isEmpty());
    }

    // the firmware upgrade page opens with its title, back closes it
    @Test
    public void firmwareUpgradePageOpensAndBackCloses() {
        SettingActivity s = openSettings(LAN_UID, "888888");
        clickItem(s, R.string.tv_fw_upgrade);
        FirmwareUpgradeActivity fw = started(FirmwareUpgradeActivity.class);
        assertEquals(s.getString(R.string.tv_fw_upgrade), text(fw, R.id.tv_title));
        click(fw, R.id.btn_back);
        assertTrue(fw.isFinishing());
    }

    // app version, camera mode (AP, then STA once it joined a network), firmware, maker, SD sizes
    @Test
    public void aboutShowsAppAndCameraInfo() throws Exception {
        Camera cam = Camera.get(LAN_UID);
        // With 1 MB of files, a 2 MB card gives a total of 2L << 20 = 2097152 bytes and a free
        // space of 1L << 20 = 1048576 bytes, formatted as Formatter does.
        cam.sdTotalMB = 2;          // the SD files take 1 MB
        SettingActivity s = openSettings(LAN_UID, "888888");
        clickItem(s, R.string.tv_about);
        AboutActivity about = started(AboutActivity.class);
        // tv_mode stays empty until the camera's info arrives, so this waits for that response.
        waitUntil(() -> !text(about, R.id.tv_mode).isEmpty());

        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The expected text is the label string followed directly by the package's versionName,
        // with no separator.
        assertEquals(app.getString(R.string.tv_app_ver_name) + version, text(about, R.id.tv_app_ver));
        assertEquals(app.getString(R.string.tv_ap_mode), text(about, R.id.tv_mode));
        assertEquals("v1.2.3.4", text(about, R.id.tv_fw_ver));
        // The text is trimmed because the manufacturer field may be shown with padding.
        assertEquals("ZETTA", text(about, R.id.tv_manufacturer).trim());
        assertEquals(Formatter.formatFileSize(app, 2L << 20), text(about, R.id.tv_total_size));
        assertEquals(Formatter.formatFileSize(app, 1L << 20), text(about, R.id.tv_free_size));

        // After joinedSsid is set, the camera reports STA mode. A fresh AboutActivity, started
        // from the same Settings screen, reads it again.
        cam.joinedSsid = "HomeNet";
        clickItem(s, R.string.tv_about);
        AboutActivity sta = started(AboutActivity.class);
        waitUntil(() -> app.getString(R.string.tv_sta_mode).equals(text(sta, R.id.tv_mode)));
    }

    // an alarm notifies only for a camera with notifications on; tapping one leads to its camera's live view
    @Test
    public void alarmNotifiesWhenEnabledAndOpensLiveView() {
        saveCamera(LAN_UID, "Door", "888888");
        saveCamera(P2P_UID, "Yard", "123456");
        // Door's notifications are turned off before startMain, so its first alarm must not
        // produce a notification.
        DeviceManger.setNotifyEnable(app, LAN_UID, false);
        startMain();
        int[] delivered = {0};      // registered after App's receiver, so it hears each alarm after App
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                delivered[0]++;
            }
        }, new IntentFilter(Client.INTENT_PUSH_MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED);

        Camera.get(LAN_UID).raiseAlarm("Motion at the door");
        Camera.get(P2P_UID).raiseAlarm("Sound in the yard");
        // Each raiseAlarm reaches the app as one INTENT_PUSH_MESSAGE_ACTION broadcast, so a count
        // of 2 means App has handled both alarms.
        waitUntil(() -> delivered[0] == 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Only Yard's alarm notified, because Door's notifications were off.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Yard", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Re-enabling Door and raising its alarm again adds a second notification, so the count
        // goes from 1 to 2.
        DeviceManger.setNotifyEnable(app, LAN_UID, true);
        Camera.get(LAN_UID).raiseAlarm("Motion at the door");
        waitUntil(() -> delivered[0] == 3);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());   // the later alarm leaves Yard's as it was

        // Building MainActivity from the notification's saved intent replays a tap on Yard's
        // alarm. The activity answers with a dialog that shows the alarm text and an Enter button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Sound in the yard", ((TextView) latestDialogView(R.id.tv_content)).getText().toString().trim());
        latestDialogView(R.id.btn_enter).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // Position 1 is Yard, the second camera saved, so Enter opens live view for the camera
        // that raised the alarm.
        assertEquals(1, live.getIntExtra(MainActivity.EXTRA_DEVICE_POSITION, -1));
    }
}
