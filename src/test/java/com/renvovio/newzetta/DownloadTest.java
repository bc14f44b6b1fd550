/*
 * Tests the download screens. The Download tab of MainActivity shows each saved camera's SD card;
 * tapping a camera starts DownloadActivity, whose CustomListView pages the camera's file names.
 * Its buttons download or delete the checked rows, and a pull from the top refreshes the list.
 * openFiles must run first, because it sets the main, dl and list fields that the row helpers
 * read. Results are checked against the camera's SD directory and the album folder on external
 * storage, after waitUntil lets the background transfers finish.
 */
package com.renvovio.newzetta;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.camera.Camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    private MainActivity main;
    private DownloadActivity dl;
    private CustomListView list;

    /** the Download tab of MainActivity with the saved cameras */
    private ListView downloadTab() {
        // startMain returns only when no client is still connecting, so the tab reads cameras that
        // are already online.
        main = startMain();
        main.findViewById(R.id.rb_download).performClick();
        idle();
        return main.findViewById(R.id.lv_download);
    }

    /** taps the first camera in the Download tab and waits for the first page of its files */
    private void openFiles() {
        saveCamera(LAN_UID, "Door", "888888");
        ListView cams = downloadTab();
        // Robolectric records the started intent without launching it, so the intent is replayed
        // by building DownloadActivity from it.
        cams.performItemClick(cams, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        dl = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        list = dl.findViewById(R.id.lv_file);
        waitUntil(() -> rows() > 0);
    }

    /**
     * The adapter count includes header and footer views. Subtracting them leaves only file rows.
     */
    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private View row(int i) {
        // Offsets the index past the headers, so row(0) is the first file.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(); i++) {
            names.add(text(row(i), R.id.tv_file_name));
        }
        return names;
    }

    private boolean checked(int i) {
        return ((CheckBox) row(i).findViewById(R.id.cb_selected)).isChecked();
    }

    private String mb(long mb) {
        // Converts MB to bytes with 1024 × 1024, the way the app's sizes are formatted, e.g. 7580
        // MB.
        return Formatter.formatFileSize(main, mb * 1024 * 1024);
    }

    private static File album() {
        return new File(Environment.getExternalStorageDirectory(), "NewZetta/Album/" + LAN_UID);
    }

    private void touch(int action, float y) {
        // Down and event times are equal, and x is fixed at 10. Only y changes, so moves from 0 to
        // 400 make a downward drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    // each camera's SD total/free size and file count, as that camera holds them
    @Test
    public void downloadTabShowsEachCamerasSdCard() {
        Camera yard = Camera.get(P2P_UID);
        // Yard's total becomes 15200 MB. Deleting its first file leaves 3 files against Door's 4.
        yard.sdTotalMB = 15200;
        new File(yard.sdDir, yard.sdFiles().get(0)).delete();
        saveCamera(LAN_UID, "Door", "888888");
        saveCamera(P2P_UID, "Yard", "123456");

        ListView cams = downloadTab();
        // Both counts are awaited before the sizes are read, because each row fills in only once
        // its camera answers.
        waitUntil(() -> text(cams.getAdapter().getView(0, null, cams), R.id.tv_count).equals("4")
                && text(cams.getAdapter().getView(1, null, cams), R.id.tv_count).equals("3"));

        View door = cams.getAdapter().getView(0, null, cams);
        View yardRow = cams.getAdapter().getView(1, null, cams);
        assertEquals("Door", text(door, R.id.tv_name));
        assertEquals(mb(7580), text(door, R.id.tv_total_size));
        assertEquals(mb(7579), text(door, R.id.tv_free_size));   // its files take 1 MB
        assertEquals("Yard", text(yardRow, R.id.tv_name));
        assertEquals(mb(15200), text(yardRow, R.id.tv_total_size));
        assertEquals(mb(15199), text(yardRow, R.id.tv_free_size));
    }

    // first page, next page by the last name, pull to refresh, select all / cancel
    @Test
    public void fileListPagesRefreshesAndSelectsAll() throws Exception {
        Camera cam = Camera.get(LAN_UID);
        for (int i = 10; i < 40; i++) {
            // Adds 30 one-byte .mp4 files to the card's 4, making 34.
            Files.write(new File(cam.sdDir, "20261203_0800" + i + ".mp4").toPath(), new byte[]{1});
        }
        openFiles();
        // The first page is exactly 28 names, in the order of sdFiles, which is the same cap the
        // native list unpacking keeps.
        assertEquals(cam.sdFiles().subList(0, 28), names());

        // Scrolling to the last adapter item loads the next page, which brings the list to all 34
        // rows.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> rows() == 34);
        assertEquals(cam.sdFiles(), names());

        String gone = cam.sdFiles().get(0);
        // The first file is deleted on the camera before the pull, so its absence proves the list
        // was fetched again.
        new File(cam.sdDir, gone).delete();
        list.setSelection(0);
        idle();
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 10);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        waitUntil(() -> rows() > 0 && !names().contains(gone));
        // After the refresh the rows match the start of the camera's current file list.
        assertEquals(cam.sdFiles().subList(0, rows()), names());

        TextView selectAll = dl.findViewById(R.id.tv_confirm);
        // tv_confirm toggles: the first click checks every row and changes its label to cancel;
        // the second clears them and restores the select-all label.
        selectAll.performClick();
        assertTrue(checked(0) && checked(rows() - 1));
        assertEquals(dl.getString(R.string.tv_cancel), selectAll.getText().toString());
        selectAll.performClick();
        assertFalse(checked(0) || checked(rows() - 1));
        assertEquals(dl.getString(R.string.tv_select_all), selectAll.getText().toString());

        for (String name : cam.sdFiles()) {                 // a refresh that finds the card empty
            new File(cam.sdDir, name).delete();
        }
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 10);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals(list.getAdapter().getCount(), list.getCount());    // the list let go of the old rows
        idle();
        // After the looper runs, the empty refresh leaves no rows.
        assertEquals(0, rows());
    }

    // a selected file arrives in Album/<UID>/ with progress; tapping it opens it through the FileProvider
    @Test
    public void downloadsSelectedFileAndOpensIt() throws Exception {
        openFiles();
        dl.findViewById(R.id.btn_download).performClick();
        // With nothing checked, download only shows the select-file tip.
        assertEquals(dl.getString(R.string.tv_tip_select_file), ShadowToast.getTextOfLatestToast());

        String name = names().get(1);
        // The expected bytes are read from the camera's file before the download starts.
        byte[] bytes = Files.readAllBytes(new File(Camera.get(LAN_UID).sdDir, name).toPath());
        row(1).findViewById(R.id.cb_selected).performClick();
        dl.findViewById(R.id.btn_download).performClick();
        // The completion toast marks the end of the transfer on the app's thread.
        waitUntil(() -> dl.getString(R.string.tv_tip_download_completed).equals(ShadowToast.getTextOfLatestToast()));

        File file = new File(album(), name);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100%", text(dialog.getWindow().getDecorView(), R.id.tv_download_scale));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_download)).getProgress());
        // A finished download unchecks its row.
        assertFalse(checked(1));

        row(1).performClick();
        Intent view = shadowOf(dl).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.renvovio.newzetta.provider", view.getData().getAuthority());
        assertEquals("video/*", view.getType());
        // left open: closing needs --add-opens java.base/java.io under Robolectric
        assertArrayEquals(bytes, dl.getContentResolver().openInputStream(view.getData()).readAllBytes());
    }

    // the selected files are deleted on the camera, with progress, and leave the list
    @Test
    public void deletesSelectedFilesOnCamera() {
        openFiles();
        List<String> before = names();
        // Rows 0 and 2 are checked, so deleting two non-adjacent files also checks the order of
        // the list that remains.
        row(0).findViewById(R.id.cb_selected).performClick();
        row(2).findViewById(R.id.cb_selected).performClick();
        dl.findViewById(R.id.btn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits until the dialog's count reaches 2, meaning both deletes are done.
        waitUntil(() -> text(dialog.getWindow().getDecorView(), R.id.tv_delete_num).equals("2"));

        List<String> left = new ArrayList<>(before);
        // Index 2 is removed before index 0, because removing 0 first would shift the other file
        // to index 1.
        left.remove(2);
        left.remove(0);
        assertEquals(left, Camera.get(LAN_UID).sdFiles());
        assertEquals(left, names());
        assertEquals(2, ((ProgressBar) dialog.findViewById(R.id.pb_delete)).getProgress());
        // When the deletes finish, the dialog's cancel button reads complete.
        assertEquals(dl.getString(R.string.tv_complete), text(dialog.getWindow().getDecorView(), R.id.btn_cancel));
    }

    // rule: a download resumes from the .cache's length; the camera is asked only for the rest
    @Test
    public void downloadResumesFromPartialCache() throws Exception {
        openFiles();
        String name = names().get(0);
        File onSd = new File(Camera.get(LAN_UID).sdDir, name);
        byte[] whole = Files.readAllBytes(onSd.toPath());
        File cache = new File(album(), name + ".cache");
        cache.getParentFile().mkdirs();
        // The .cache holds the first 1000 bytes of the original file.
        Files.write(cache.toPath(), Arrays.copyOf(whole, 1000));
        // the camera's first 1000 bytes now differ: only a request from offset 1000 gives the whole file
        byte[] changed = whole.clone();
        Arrays.fill(changed, 0, 1000, (byte) 0x55);
        Files.write(onSd.toPath(), changed);

        row(0).findViewById(R.id.cb_selected).performClick();
        dl.findViewById(R.id.btn_download).performClick();
        waitUntil(() -> dl.getString(R.string.tv_tip_download_completed).equals(ShadowToast.getTextOfLatestToast()));

        // Bytes 0 to 999 must come from the .cache and the rest from the camera. A request from
        // offset 0 would bring in the 0x55 bytes and fail this check.
        assertArrayEquals(whole, Files.readAllBytes(new File(album(), name).toPath()));
        // The .cache is gone once the download completes.
        assertFalse(cache.exists());
    }
}
