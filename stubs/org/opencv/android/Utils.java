package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

/**
 * Stand-in for the Android part of OpenCV's SDK, which no JVM can load: matToBitmap alone.
 */
public class Utils {

    /**
     * Copies an 8-bit Mat of 1 (grey), 3 (RGB) or 4 (RGBA) channels, of the bitmap's size, into the
     * bitmap's pixels.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight(), channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * channels] & 0xff;
            int g = channels < 3 ? r : data[i * channels + 1] & 0xff;
            int b = channels < 3 ? r : data[i * channels + 2] & 0xff;
            int a = channels == 4 ? data[i * channels + 3] & 0xff : 0xff;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
