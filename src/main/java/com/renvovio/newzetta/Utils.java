/*
 * Static helpers for density conversion, image and video thumbnails, and window brightness.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.WindowManager;

public class Utils {

    public static float dp2px(Context context, float dp) {
        // Multiplies by the display density, so 10 dp on a 2.0-density screen gives 20 px,
        // unrounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 图片缩略图，宽高未知(0)时按原图大小
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        if (width > 0 && height > 0) {
            // Takes the smaller ratio so both sides stay at least the target size; 4000x3000 for
            // 400x400 gives min(10,7)=7, which the decoder rounds down to 4.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Centre-crops to exactly width by height and recycles the intermediate bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 录像缩略图
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * @param brightness 0~255
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0..255 to 0..1 for this window only, so 128 gives about 0.5.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
