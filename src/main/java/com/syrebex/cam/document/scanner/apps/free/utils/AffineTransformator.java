package com.syrebex.cam.document.scanner.apps.free.utils;

import android.graphics.Point;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.Vector;

/**
 * Cuts the sheet out of an image along its four corners and straightens it into a new Mat.
 */
public class AffineTransformator {

    // ISO 216 paper: the longer side is sqrt(2) times the shorter one.
    private static final double ISO_216_RATIO = Math.sqrt(2);

    public static Mat iso216ratioTransform(Mat img, Vector<Point> coords) {
        return transform(img, coords, true);
    }

    public static Mat autostraightenTransform(Mat img, Vector<Point> coords) {
        return transform(img, coords, false);
    }

    /**
     * The page is as wide as the longer of the top and bottom edges and as high as the longer of
     * the left and right edges; iso216 then stretches its longer side to the ISO ratio. Returns null
     * without an image or without four corners.
     */
    private static Mat transform(Mat img, Vector<Point> coords, boolean iso216) {
        if (img == null || coords.size() != 4) {
            return null;
        }
        // Top-left has the smallest x + y, bottom-right the largest; top-right has the smallest
        // y - x, bottom-left the largest.
        Point tl = coords.get(0), tr = tl, br = tl, bl = tl;
        for (Point p : coords) {
            if (p.x + p.y < tl.x + tl.y) tl = p;
            if (p.x + p.y > br.x + br.y) br = p;
            if (p.y - p.x < tr.y - tr.x) tr = p;
            if (p.y - p.x > bl.y - bl.x) bl = p;
        }
        double width = Math.max(distance(tl, tr), distance(bl, br));
        double height = Math.max(distance(tl, bl), distance(tr, br));
        if (iso216) {
            if (width >= height) {
                width = height * ISO_216_RATIO;
            } else {
                height = width * ISO_216_RATIO;
            }
        }
        int w = (int) Math.round(width), h = (int) Math.round(height);
        MatOfPoint2f src = new MatOfPoint2f(cvPoint(tl), cvPoint(tr), cvPoint(br), cvPoint(bl));
        MatOfPoint2f dst = new MatOfPoint2f(new org.opencv.core.Point(0, 0), new org.opencv.core.Point(w, 0),
                new org.opencv.core.Point(w, h), new org.opencv.core.Point(0, h));
        Mat result = new Mat();
        Imgproc.warpPerspective(img, result, Imgproc.getPerspectiveTransform(src, dst), new Size(w, h));
        return result;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static org.opencv.core.Point cvPoint(Point p) {
        return new org.opencv.core.Point(p.x, p.y);
    }
}
