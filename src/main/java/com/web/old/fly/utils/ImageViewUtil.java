/*
 * Computes where a bitmap lands when fitted "center inside" a view. It is scaled down only if
 * larger than the view, keeps its aspect ratio, and is centered. Both public overloads pass plain
 * widths and heights to one helper.
 */
package com.web.old.fly.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View bounding) {
        return getBitmapRectCenterInsideHelper(bitmap.getWidth(), bitmap.getHeight(), bounding.getWidth(), bounding.getHeight());
    }

    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        return getBitmapRectCenterInsideHelper(bitmapWidth, bitmapHeight, viewWidth, viewHeight);
    }

    /**
     * Example: a 200x100 bitmap in a 100x100 view gives widthScale 0.5 and heightScale infinity.
     * Width becomes 100, height 50, and offsetY 25, so the result is Rect(0, 25, 100, 75).
     */
    private static Rect getBitmapRectCenterInsideHelper(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        double widthScale;
        if (viewWidth < bitmapWidth) {
            widthScale = (double) viewWidth / (double) bitmapWidth;
        } else {
            // Infinity marks an axis that already fits, so whichever axis has a finite, smaller
            // scale wins the comparison below.
            widthScale = Double.POSITIVE_INFINITY;
        }

        double heightScale;
        if (viewHeight < bitmapHeight) {
            heightScale = (double) viewHeight / (double) bitmapHeight;
        } else {
            heightScale = Double.POSITIVE_INFINITY;
        }

        // Size of the bitmap once scaled down to fit inside the view
        double resultWidth;
        double resultHeight;
        if (widthScale != Double.POSITIVE_INFINITY || heightScale != Double.POSITIVE_INFINITY) {
            if (widthScale <= heightScale) {
                resultWidth = (double) viewWidth;
                resultHeight = (double) bitmapHeight * resultWidth / (double) bitmapWidth;
            } else {
                resultHeight = (double) viewHeight;
                resultWidth = (double) bitmapWidth * resultHeight / (double) bitmapHeight;
            }
        } else {
            // Both axes fit, so the natural size is kept. Example: 50x40 in 100x100 gives Rect(25,
            // 30, 75, 70).
            resultHeight = (double) bitmapHeight;
            resultWidth = (double) bitmapWidth;
        }

        int offsetX;
        int offsetY;
        // Exact equality holds here because the scaled branch assigns viewWidth or viewHeight
        // unchanged.
        if (resultWidth == (double) viewWidth) {
            offsetX = 0;
            offsetY = (int) Math.round(((double) viewHeight - resultHeight) / 2.0D);
        } else if (resultHeight == (double) viewHeight) {
            offsetX = (int) Math.round(((double) viewWidth - resultWidth) / 2.0D);
            offsetY = 0;
        } else {
            offsetX = (int) Math.round(((double) viewWidth - resultWidth) / 2.0D);
            offsetY = (int) Math.round(((double) viewHeight - resultHeight) / 2.0D);
        }

        // Width and height are rounded up, so the right and bottom edges can extend one pixel past
        // the scaled size.
        return new Rect(offsetX, offsetY, (int) Math.ceil(resultWidth) + offsetX, (int) Math.ceil(resultHeight) + offsetY);
    }
}
