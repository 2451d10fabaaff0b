package com.syrebex.cam.document.scanner.apps.free.utils;

import android.graphics.Rect;

public class FocusAreaSpecialist {

    //Full size of focus area used for picking out manual area on SurfaceView
    //Also focus area used for focusing the Camera
    private static final float FOCUS_AREA_FULL_SIZE = 2000.0f;

    //Convert given Rect to focus area zone matrix (-1000, 1000)
    public static Rect convert(Rect rect, int width, int height) {
        Rect area = new Rect();
        // Example: a view width of 1000 gives widthR 0.5, so left 250 maps to 500 - 1000 = -500.
        float widthR = width / FOCUS_AREA_FULL_SIZE;
        float heightR = height / FOCUS_AREA_FULL_SIZE;

        area.top = normalize(rect.top / heightR - FOCUS_AREA_FULL_SIZE / 2);
        area.left = normalize(rect.left / widthR - FOCUS_AREA_FULL_SIZE / 2);
        area.right = normalize(rect.right / widthR - FOCUS_AREA_FULL_SIZE / 2);
        area.bottom = normalize(rect.bottom / heightR - FOCUS_AREA_FULL_SIZE / 2);

        return area;
    }

    //Normalize value by min/max (-1000, 1000) edge
    private static int normalize(float value) {
        // Clamps to ±1000 so that edges outside the view still give a legal focus area.
        if (value > FOCUS_AREA_FULL_SIZE / 2) {
            return (int) (FOCUS_AREA_FULL_SIZE / 2);
        }
        if (value < -FOCUS_AREA_FULL_SIZE / 2) {
            return -(int) (FOCUS_AREA_FULL_SIZE / 2);
        }
        return Math.round(value);
    }

    //Get bounding box around list of coordinates
    public static Rect getBoundingBox(int[] x, int[] y) {
        // Needs at least one point in both arrays. An empty array throws here.
        int x_min = x[0], x_max = x[0], y_min = y[0], y_max = y[0];
        for (int xn : x) {
            x_min = Math.min(x_min, xn);
            x_max = Math.max(x_max, xn);
        }
        for (int yn : y) {
            y_min = Math.min(y_min, yn);
            y_max = Math.max(y_max, yn);
        }
        return new Rect(x_min, y_min, x_max, y_max);
    }
}
