/*
 * Tests the helper classes with fixed inputs, with Robolectric standing in for the platform. It
 * covers focus rectangle scaling and bounding boxes, coordinate scaling, 90-degree turns of points
 * and bitmaps, and turning file and document URIs into file paths.
 */
package com.syrebex.cam.document.scanner.apps.free.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URISyntaxException;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void focusAreaConvertScalesAndClamps() {
        // The expected values fit a map of the frame onto −1000..1000 on each axis. For example, x
        // 250 → 250 · 2000 / 1000 − 1000 = −500 and y 125 → 125 · 2000 / 500 − 1000 = −500.
        assertEquals(new Rect(-500, -500, 0, 0), FocusAreaSpecialist.convert(new Rect(250, 125, 500, 250), 1000, 500));
        // A rectangle reaching past the frame is clamped to the ±1000 bounds.
        assertEquals(new Rect(-1000, -1000, 1000, 1000), FocusAreaSpecialist.convert(new Rect(-100, -100, 1200, 600), 1000, 500));
    }

    @Test
    public void boundingBoxHoldsAllPoints() {
        // x values 5, 1, 9, 3 give left 1 and right 9; y values 7, 2, 4, 8 give top 2 and bottom
        // 8.
        assertEquals(new Rect(1, 2, 9, 8), FocusAreaSpecialist.getBoundingBox(new int[]{5, 1, 9, 3}, new int[]{7, 2, 4, 8}));
    }

    @Test
    public void scaleCoordsTruncates() {
        int[] x = {401, 1000}, y = {100, 50};
        // Both axes are halved, and 401 · 500 / 1000 = 200.5 becomes 200, so the fraction is cut
        // off rather than rounded.
        ExcelentRotator.scaleCoords(x, y, 1000, 200, 500, 100);
        assertArrayEquals(new int[]{200, 500}, x);
        assertArrayEquals(new int[]{50, 25}, y);
    }

    @Test
    public void rotate90TurnsPointsIntoTheFrame() {
        int[] p = {10, 20, 0, 0};
        ExcelentRotator.rotate90(p, 200, 100);
        assertArrayEquals(new int[]{158, 5, 198, 0}, p);
    }

    @Test
    public void rotateBitmapTurnsClockwise() {
        Bitmap src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        src.setPixel(0, 0, Color.RED);
        // A zero turn returns the very same bitmap object, not a copy.
        assertSame(src, ExcelentRotator.rotateBitmap(src, 0));
        // A 4 by 2 image turned clockwise becomes 2 by 4, and its red top-left pixel moves to the
        // top-right, (1, 0).
        Bitmap turned = ExcelentRotator.rotateBitmap(src, 90);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(1, 0));
        assertEquals(Color.BLUE, turned.getPixel(0, 0));
    }

    @Test
    public void getPathResolvesFilesAndExternalStorageDocuments() throws URISyntaxException {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("/sdcard/a.jpg", PathUtil.getPath(context, Uri.parse("file:///sdcard/a.jpg")));

        // A "primary:" document id resolves under the external storage directory.
        Uri document = documentUri(context, "com.android.externalstorage.documents", "primary:DCIM/a.jpg");
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", PathUtil.getPath(context, document));
    }

    @Test
    public void getPathIsNullWhenNothingResolves() throws URISyntaxException {
        Context context = RuntimeEnvironment.getApplication();
        // An authority with no registered provider gives null rather than throwing.
        assertNull(PathUtil.getPath(context, Uri.parse("content://nothing.here/1")));

        // A downloads document whose id isn't a row number, as newer platforms give.
        assertNull(PathUtil.getPath(context, documentUri(context, "com.android.providers.downloads.documents", "msf:12")));
    }

    /**
     * Registers a system documents provider under authority, as a device has it, and returns the
     * URI of one of its documents.
     */
    private static Uri documentUri(Context context, String authority, String documentId) {
        ComponentName provider = new ComponentName(authority, "DocumentsProvider");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addProviderIfNotPresent(provider).authority = authority;
        // The PROVIDER_INTERFACE filter is what marks the provider as a documents provider, so
        // DocumentsContract treats its URIs as document URIs.
        packageManager.addIntentFilterForProvider(provider, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(authority, documentId);
    }
}
