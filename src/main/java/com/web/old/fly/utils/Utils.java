/*
 * Static helpers for camera focus areas, screen metrics, input validation and bitmap rotation.
 * calculateTapArea maps a touch on the preview into the -1000..1000 area space and relies on clamp
 * to keep each edge in range.
 */
package com.web.old.fly.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {


    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to
     * 1000:1000.
     */
    public static Rect calculateTapArea(int focusWidth, int focusHeight, float areaMultiple, float x, float y, int previewleft, int previewRight,
            int previewTop, int previewBottom) {
        // Example: focusWidth 100 and multiple 1.5 give areaWidth 150. For a preview 0..1000 wide,
        // centerX is 500 and unitx is 0.5. With x=500, left=(425-500)/0.5=-150 and
        // right=-150+150/0.5=150.
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int centerX = (previewleft + previewRight) / 2;
        int centerY = (previewTop + previewBottom) / 2;
        double unitx = ((double) previewRight - (double) previewleft) / 2000;
        double unity = ((double) previewBottom - (double) previewTop) / 2000;
        int left = clamp((int) (((x - (areaWidth / 2)) - centerX) / unitx), -1000, 1000);
        int top = clamp((int) (((y - (areaHeight / 2)) - centerY) / unity), -1000, 1000);
        // Right and bottom are built from the already clamped left and top, then clamped again, so
        // near an edge the area shrinks rather than shifts, e.g. left -1000 gives right -700.
        int right = clamp((int) (left + (areaWidth) / unitx), -1000, 1000);
        int bottom = clamp((int) (top + (areaHeight) / unity), -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    /**
     * A null context gives false instead of throwing.
     */
    public static boolean checkCameraHardware(Context context) {
        if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    public static final int getHeightInPx(Context context) {
        final int height = context.getResources()
                                  .getDisplayMetrics().heightPixels;
        return height;
    }

    /**
     * 获取屏幕尺寸信息
     */
    public static android.util.DisplayMetrics getScreenWH(Context context) {

        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();

        return dm;
    }

    public static final int getWidthInPx(Context context) {
        final int width = context.getResources()
                                 .getDisplayMetrics().widthPixels;
        return width;
    }

    /*
     * 手机号码的验证
     */
    public static boolean isMobileNO(String mobiles) {

        /**
         * 匹配以1开头,11位纯数字
         */
        Pattern p = Pattern.compile("^1\\d{10}$");

        // matches() requires the whole string to be "1" plus exactly ten digits: "13800000000"
        // passes, "+8613800000000" fails, and null throws.
        Matcher m = p.matcher(mobiles);

        return m.matches();
    }


    /**
     * True only when there is at least one ASCII letter and at least one digit; other characters
     * are allowed, e.g. "a1!" is true and "abc" is false.
     */
    public static boolean isWordsAndNumbers(String text) {
        if (!text.matches(".*[a-zA-Z]+.*")) {    //先找字母
            return false;
        }
        if (!text.matches(".*\\d+.*")) {    //再找数字
            return false;
        }
        return true;
    }

    /**
     * Rotates about the centre with filtering. The input bitmap is recycled only when a new bitmap
     * is produced, so callers must use the returned one. On OutOfMemoryError the unrotated
     * original is returned intact.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0 || null == bitmap) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        try {
            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (bitmap != b2) {
                bitmap.recycle();
                bitmap = b2;
            }
        } catch (OutOfMemoryError ex) {
            // 内存不足时返回原始的bitmap对象
        }
        return bitmap;
    }

    /**
     * With min greater than max, the x > max test runs first, so any x above max returns max.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
