/*
 * Describes one file listed from a device's SD card: name, size and owning uid are fixed at
 * construction, while the checked flag, local path and thumbnail are set later by callers.
 */
package com.renvovio.newzetta;

import android.graphics.Bitmap;

/**
 * 设备SD卡上的文件
 */
public class FileInfo {
    private String fileName;
    private long fileSize;
    private String uid;
    private boolean checked = false;
    private String path;
    private Bitmap thlBmp;

    public FileInfo(String fileName, long fileSize, String uid) {
        this.fileName = fileName.trim();     //去掉32字节名字后面的0
        this.fileSize = fileSize;
        this.uid = uid;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * 0 图片, 1 录像
     */
    public int getFileType() {
        String name = fileName.toLowerCase();
        // Type is judged only by extension, ignoring case: "A.JPG" and "b.png" give 0, while
        // "clip.avi" or a name without an extension gives 1.
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") ? 0 : 1;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getThlBmp() {
        return thlBmp;
    }

    public void setThlBmp(Bitmap thlBmp) {
        this.thlBmp = thlBmp;
    }
}
