package com.renvovio.newzetta;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import standin.camera.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live view and the quad view on the LAN camera, whose clip is 320x240. */
public class LiveViewTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    /** taps the online camera in MainActivity's list and starts the live view the app asks for, in front */
    private ActivityController<LiveActivity> openLive() {
        saveCamera(LAN_UID, "Door", "888888");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The list item only opens live view for an online camera, so this waits for the Client to
        // connect first.
        waitUntil(() -> App.devices.get(0).getClient().status == Client.STATUS_ONLINE);
        ((ListView) main.get().findViewById(R.id.lv_live_device)).getChildAt(0).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pauses the list as it would be under a new activity; the thumbnail test resumes it later
        // so the list reloads.
        main.pause();
        return Robolectric.buildActivity(LiveActivity.class, intent).setup();
    }

    /** live view once the camera's state (GET_DEVICESTATE) has come: its battery line shows */
    private ActivityController<LiveActivity> openLiveWithState() {
        ActivityController<LiveActivity> live = openLive();
        waitForText(live.get().findViewById(R.id.tv_charge), "Battery: 80%");
        return live;
    }

    private static void waitForText(TextView view, String text) {
        // Each try first lets posted UI updates run; without the tick the text would never change
        // under a paused looper.
        waitUntil(() -> tick() && text.equals(view.getText().toString()));
    }

    /** lets the main looper's delayed messages come due */
    private static boolean tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /**
     * The GL thread never draws under Robolectric (no surface is ever created): does its work on the
     * renderer the GLSurfaceView holds until a frame with a size has been drawn.
     */
    private static GLFrameRenderer draw(View glView) {
        GLFrameRenderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
        // The renderer gets its surface setup once, before any frame; the GL arguments are null
        // because none exist here.
        renderer.onSurfaceCreated(null, null);
        waitUntil(() -> {
            tick();
            renderer.onDrawFrame(null);
            // The width stays 0 until a decoded frame has reached the renderer, so this loops
            // until one has.
            return renderer.getVideoWidth() > 0;
        });
        idle();
        return renderer;
    }

    private static void click(ActivityController<LiveActivity> live, int id) {
        live.get().findViewById(id).performClick();
    }

    private static void close(ActivityController<LiveActivity> live) {
        // Runs the full teardown in lifecycle order, then idles so posted stop work runs before
        // the next test.
        live.pause().stop().destroy();
        idle();
    }

    // frames decoded at the clip's size reach the renderer and the loading bar goes; the sound
    // reaches the AudioTrack; the camera's time zone and clock are set to the phone's
    @Test
    public void liveViewPlaysVideoAndSoundAndSyncsTheClock() {
        Camera cam = Camera.get(LAN_UID);
        TimeZone tz = TimeZone.getDefault();
        // One hour ahead of the phone's raw offset in minutes (an offset of 60 gives 120), with a
        // zone ID that cannot match, so the test can see both values being corrected.
        cam.gmtDiff = tz.getRawOffset() / 60000 + 60;
        cam.timeZone = "Elsewhere";
        AtomicInteger sound = new AtomicInteger();
        // Counts the bytes written to any AudioTrack; more than zero means sound reached playback.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.addAndGet(data.length));
        ActivityController<LiveActivity> live = openLive();
        View loading = live.get().findViewById(R.id.pb_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        GLFrameRenderer renderer = draw(live.get().findViewById(R.id.gl_live));
        assertEquals(320, renderer.getVideoWidth());
        assertEquals(240, renderer.getVideoHeight());
        assertEquals(View.GONE, loading.getVisibility());
        // Sound, the zone and the clock each arrive on their own, so the test waits for all three
        // together.
        waitUntil(() -> sound.get() > 0 && tz.getID().equals(cam.timeZone) && cam.clockSet);
        assertEquals(tz.getRawOffset() / 60000, cam.gmtDiff);
        // The camera's clock only has to land within 5 s of the phone's, which allows for the time
        // the exchange takes.
        assertTrue(Math.abs(cam.clockOffsetMs) < 5000);
        close(live);
    }

    // the camera drops while watched: the offline tip and dialog, whose button leaves live view
    @Test
    public void droppedCameraShowsTheOfflineDialog() {
        ActivityController<LiveActivity> live = openLiveWithState();
        // Rebooting drops the camera's session, which is the loss the live view must notice.
        Camera.get(LAN_UID).reboot();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Camera is offline", ShadowToast.getTextOfLatestToast());
        // The dialog's button, not the back key, is what has to finish the activity.
        dialog.findViewById(R.id.btn_exist).performClick();
        assertTrue(live.get().isFinishing());
        close(live);
    }

    // without an SD card btn_rec only tips; card back in, leaving and coming back, it records
    @Test
    public void recordButtonRecordsOnTheSdCard() {
        Camera cam = Camera.get(LAN_UID);
        cam.sdStatus = Camera.SD_NONE;
        ActivityController<LiveActivity> live = openLiveWithState();
        click(live, R.id.btn_rec);
        assertEquals("No SD card", ShadowToast.getTextOfLatestToast());

        cam.sdStatus = Camera.SD_READY;
        cam.battery = 50;
        // Makes LiveActivity fetch the state again. Waiting for "Battery: 50%" proves the state
        // with the SD card ready has arrived before the second tap; otherwise the tap could still
        // see no card.
        live.pause().resume();
        waitForText(live.get().findViewById(R.id.tv_charge), "Battery: 50%");
        click(live, R.id.btn_rec);
        waitUntil(() -> cam.recording);
        assertEquals(3, cam.recordType);
        close(live);
    }

    // btn_take_photo -> a new picture on the camera's SD card
    @Test
    public void snapshotAddsAPictureOnTheSdCard() {
        ActivityController<LiveActivity> live = openLiveWithState();
        Camera cam = Camera.get(LAN_UID);
        // The names from before the snapshot; removing them from a later listing leaves only the
        // new file.
        List<String> before = cam.sdFiles();
        click(live, R.id.btn_take_photo);
        waitUntil(() -> cam.sdFiles().size() == before.size() + 1);
        List<String> added = cam.sdFiles();
        added.removeAll(before);
        assertTrue(added.get(0).endsWith(".jpg"));
        close(live);
    }

    // btn_turn flips the camera's picture (flip + mirror), again turns it back
    @Test
    public void flipButtonTurnsThePicture() {
        ActivityController<LiveActivity> live = openLiveWithState();
        Camera cam = Camera.get(LAN_UID);
        click(live, R.id.btn_turn);
        waitUntil(() -> cam.videoMode == 3);
        click(live, R.id.btn_turn);
        waitUntil(() -> cam.videoMode == 0);
        close(live);
    }

    /**
     * Samples every 5th pixel in both directions: 320x240 gives 64 x 48 = 3072 samples. More than
     * 10 colours tells a real frame from a flat placeholder.
     */
    private static int colors(Bitmap picture) {
        Set<Integer> colors = new HashSet<>();
        for (int x = 0; x < picture.getWidth(); x += 5) {
            for (int y = 0; y < picture.getHeight(); y += 5) {
                colors.add(picture.getPixel(x, y));
            }
        }
        return colors.size();
    }

    // leaving live view saves the last frame as NewZetta/Thumbnail/<UID>.png; the list shows it
    // (Robolectric's default LEGACY graphics decode the BMP and write the PNG with real pixels)
    @Test
    public void leavingLiveViewSavesTheThumbnailTheListShows() {
        ActivityController<LiveActivity> live = openLive();
        draw(live.get().findViewById(R.id.gl_live));
        click(live, R.id.btn_back);
        assertTrue(live.get().isFinishing());
        close(live);
        String png = new File(Environment.getExternalStorageDirectory(), "NewZetta/Thumbnail/" + LAN_UID + ".png").getPath();
        waitUntil(() -> {   // until the saving thread has written the whole picture
            try {
                // decodeFile returns null for a missing or unreadable file, so getWidth throws
                // until the PNG can be decoded. A width of 320 means the whole picture was
                // written.
                return BitmapFactory.decodeFile(png).getWidth() == 320;
            } catch (RuntimeException notYet) {   // none or a part of it
                return false;
            }
        });
        Bitmap picture = BitmapFactory.decodeFile(png);
        assertEquals(240, picture.getHeight());
        assertTrue(colors(picture) > 10);

        // Resuming only after the file is complete keeps the list from loading a partial PNG.
        main.resume();   // back to the list once it is saved, so that ImageLoader reads the whole PNG
        ImageView thumbnail = ((ListView) main.get().findViewById(R.id.lv_live_device)).getChildAt(0)
                .findViewById(R.id.iv_thl);   // the grey placeholder until then
        // The thumbnail is set as the background, not the image; each tick lets the loader's
        // posted result arrive.
        waitUntil(() -> tick() && colors(((BitmapDrawable) thumbnail.getBackground()).getBitmap()) > 10);
    }

    private static void swipe(View view, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // A down, a move and an up 60 ms apart make one vertical drag at a fixed x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
    }

    // swipe up on the right half = louder music, down on the left half = dimmer window,
    // volume key down = one step quieter; landscape hides the title bar
    @Test
    public void swipesKeysAndLandscapeInLiveView() {
        ActivityController<LiveActivity> live = openLive();
        LiveActivity activity = live.get();
        View video = activity.findViewById(R.id.gl_live);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int w = video.getWidth(), h = video.getHeight();
        // Right half, from 80% to 50% of the height: an upward drag.
        swipe(video, w * 0.75f, h * 0.8f, h * 0.5f);
        int louder = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(louder > volume);
        // Left half, from 20% to 60% of the height: a downward drag.
        swipe(video, w * 0.25f, h * 0.2f, h * 0.6f);
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 1f);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Exactly one step below the level the swipe reached.
        assertEquals(louder - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lt_title).getVisibility());
        // The same activity object is read afterwards, so LiveActivity must take the orientation
        // change itself rather than be recreated.
        RuntimeEnvironment.setQualifiers("+land");
        live.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.GONE, activity.findViewById(R.id.lt_title).getVisibility());
        close(live);
    }

    // Quad tab -> slot 3's add -> pick the camera -> the slot shows it and plays its stream on
    // the slot's decoder; "more" -> remove empties the slot and keeps the camera, out of the quad
    @Test
    public void quadSlotPlaysThePickedCameraUntilRemoved() {
        saveCamera(LAN_UID, "Door", "888888");
        MainActivity main = startMain();
        main.findViewById(R.id.rb_quad).performClick();
        idle();
        GridView grid = main.findViewById(R.id.gv_quad_view);
        // Position 2 is the third slot; its view is kept and checked after the pick.
        View slot = grid.getAdapter().getView(2, null, grid);
        slot.findViewById(R.id.btn_add).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ListForQuadActivity> list = Robolectric.buildActivity(ListForQuadActivity.class, pick).setup();
        ((ListView) list.get().findViewById(R.id.lv_live_device)).getChildAt(0).performClick();
        assertTrue(list.get().isFinishing());
        // Passes the picker's result back to MainActivity as onActivityResult.
        shadowOf(main).receiveResult(pick, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
        idle();

        assertEquals("Door", ((TextView) slot.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Online", ((TextView) slot.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(320, draw(slot.findViewById(R.id.gl_live)).getVideoWidth());
        assertEquals(View.GONE, slot.findViewById(R.id.pb_loading).getVisibility());

        slot.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_more_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        List<DeviceInfo> saved = DeviceManger.getDevicesInfo(app);
        assertEquals(1, saved.size());
        // -1 means the camera is saved but has no quad slot.
        assertEquals(-1, saved.get(0).getQuadPosition());
        assertEquals(View.VISIBLE, slot.findViewById(R.id.btn_add).getVisibility());
        list.pause().stop().destroy();

        // a slot emptied while its stream start is still queued stops asking; an empty slot empties again
        Client client = App.devices.get(0).getClient();
        // The stop from the removal must be over first, so that the setDevice below queues its
        // start at once.
        waitUntil(client::isStopVideoOver);
        QuadInfo quad = new QuadInfo(0, main);
        quad.setDevice(null);
        quad.setDevice(App.devices.get(0));     // queues the start at once: the last stop is over
        quad.setDevice(null);
        Handler handler = ReflectionHelpers.getField(quad, "mHandler");
        // Runs queued tasks one at a time, at most 50, so a looper that never goes idle cannot
        // hang the test.
        for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // No message 2 may remain: emptying the slot must cancel the start that was queued for it.
        assertFalse(handler.hasMessages(2));
    }
}
