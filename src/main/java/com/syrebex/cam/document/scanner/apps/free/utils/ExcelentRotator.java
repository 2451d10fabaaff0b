/*
 * Static helpers that rescale point coordinates between two frame sizes, turn packed point pairs a
 * quarter turn, and rotate a bitmap.
 */
package com.syrebex.cam.document.scanner.apps.free.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ExcelentRotator {


    /**
     * Scales the arrays in place and truncates the results. For example, going from 1000x500 to
     * 500x250 gives ratios of 0.5, so the point (300,200) becomes (150,100).
     */
    public static void scaleCoords(int[] x, int[] y, int s_width, int s_height, int d_width, int d_height) {
        float WR = (float)d_width / s_width;
        float HR = (float)d_height / s_height;
        for (int i = 0; i < x.length; i++) {
            x[i] = (int)(WR * x[i]);
            y[i] = (int)(HR * y[i]);
        }
    }


    /**
     * p holds x,y pairs. Each pair turns a quarter turn and is then rescaled back into the same
     * w-by-h frame. With w=400 and h=200, wR is 2 and hR is 0.5, so (100,50) becomes ((199-50)*2,
     * 100*0.5) = (298,50).
     */
    public static void rotate90(int[] p, int w, int h) {
        float wR = (float)w / h;
        float hR = (float)h / w;
        for (int i = 0; i < p.length / 2; i ++) {
            int temp = p[2 * i];
            p[2 * i] = (int)((h - 1 - p[2 * i + 1])*wR);
            p[2 * i + 1] = (int)(temp*hR);
        }
    }


    /**
     * For degree 0 the same bitmap is returned. Otherwise a filtered copy is returned, whose width
     * and height swap for quarter turns.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth() ,src.getHeight(), matrix, true);
        }
        return src;
    }
}
