/*
 * Drives the multi-page editor through Robolectric, with a picture written to the cache and the
 * four sheet corners passed in the intent. The tests check the straightened page at both
 * proportion choices, the pixels each effect gives, and rotation and saving on OK. They also check
 * how Scan next and Done rebuild or extend the batch list in TinyDB and the page counter in
 * MainActivity. The AsyncTask executor runs inline and the ad stub closes its ad at once, so each
 * click has finished by the time the test reads the results.
 */
package com.syrebex.cam.document.scanner.apps.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import com.syrebex.cam.document.scanner.apps.free.utils.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanEditMultipleAppearanceActivityTest {
    /**
     * The background is left at colour 0, so a page pixel that took in any background fails the
     * exact comparison with this green.
     */
    private static final int SHEET = Color.rgb(0, 200, 0);
    // A skewed sheet in a 400x300 image, corners out of order: its edges are 281 and 321 wide and
    // 201 high.
    private static final int[] X = {340, 40, 60, 360}, Y = {60, 240, 40, 260};
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        // Runs each task's background part at once, so that a test sees every step in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        // The counter is static, so it is reset here; otherwise counts left by an earlier test
        // would carry into the next.
        MainActivity.multipleCount = 0;
    }

    @Test
    public void opensTheSheetStraightenedAtBothProportions() throws IOException {
        ScanEditMultipleAppearanceActivity editor = startEditor(sheetImage(), X, Y);
        // The default ISO page keeps the 201 height of the side edges and sets the width to 201 ×
        // √2 ≈ 284, instead of the 321 of the longer bottom edge.
        Bitmap iso = shownPage(editor);
        assertEquals(Math.sqrt(2), (double) iso.getWidth() / iso.getHeight(), 0.01);
        assertEquals(201, iso.getHeight());
        // Sheet colour at the centre and near all four corners shows the corners were mapped onto
        // the page corners.
        assertFilledWithSheet(iso);

        // Position 1 gives the straightened page, which keeps the longer top or bottom edge, 321,
        // and the longer side edge, 201.
        select(editor, R.id.spinner_proportions, 1);
        Bitmap straightened = shownPage(editor);
        assertEquals(321, straightened.getWidth());
        assertEquals(201, straightened.getHeight());
        assertFilledWithSheet(straightened);
    }

    @Test
    public void effectsMakeTextBlackAndWhiteAndColourPagesBrighter() throws IOException {
        // A 425x301 page lit from grey 110 on the left to 200 on the right, with a line of dark
        // writing at y 100 and a red mark at (300, 200).
        Bitmap page = Bitmap.createBitmap(425, 301, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 425, 0, Color.rgb(110, 110, 110), Color.rgb(200, 200, 200), Shader.TileMode.CLAMP));
        canvas.drawPaint(paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(30, 30, 30));
        canvas.drawRect(40, 98, 380, 103, paint);
        paint.setColor(Color.rgb(220, 30, 30));
        canvas.drawRect(290, 190, 310, 210, paint);
        // With the corners at the image's own corners, the edges are 424 and 300. Since 300 × √2 ≈
        // 424 as well, even the default ISO page keeps the drawing's coordinates.
        ScanEditMultipleAppearanceActivity editor = startEditor(write(page), new int[]{0, 424, 424, 0}, new int[]{0, 0, 300, 300});
        // Untouched paper at (60, 40) has a red channel of about 110 + 90 · 60 / 425 ≈ 123.
        int plainPaper = Color.red(shownPage(editor).getPixel(60, 40));

        // The first effect must make every pixel pure black or white, with the dark writing black
        // and the paper white even on the dim left side.
        select(editor, R.id.spinner_effects, 1);
        Bitmap text = shownPage(editor);
        for (int y = 0; y < text.getHeight(); y++) {
            for (int x = 0; x < text.getWidth(); x++) {
                int pixel = text.getPixel(x, y);
                assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
            }
        }
        assertEquals(Color.BLACK, text.getPixel(60, 100));
        assertEquals(Color.WHITE, text.getPixel(60, 40));

        // The second effect keeps colour. Paper must gain more than 60 over plainPaper, writing
        // must stay under 60 red, and the red mark must stay clearly red.
        select(editor, R.id.spinner_effects, 2);
        Bitmap colour = shownPage(editor);
        assertTrue(Color.red(colour.getPixel(60, 40)) > plainPaper + 60);
        assertTrue(Color.red(colour.getPixel(60, 100)) < 60);
        int mark = colour.getPixel(300, 200);
        assertTrue(Color.red(mark) > 200 && Color.green(mark) < 100 && Color.blue(mark) < 100);
    }

    @Test
    public void okSavesTheTurnedPageAndReturnsToTheCamera() throws IOException {
        ScanEditMultipleAppearanceActivity editor = startEditor(sheetImage(), X, Y);
        editor.findViewById(R.id.buttonRotate).performClick();
        // The click only turns the view; the saved file's size below shows that the pixels were
        // turned too.
        assertEquals(90f, editor.findViewById(R.id.photo_view).getRotation(), 0f);

        editor.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved path is read back from the toast, so this relies on its exact "Scan saved at:
        // " wording.
        String path = ShadowToast.getTextOfLatestToast().replace("Scan saved at: ", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, which is enough for the type and the size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        // The ISO page is 284 wide and 201 high; after the quarter turn it is saved at 201 by 284.
        assertEquals(201, options.outWidth);
        assertEquals(284, options.outHeight);
        // Result code 11 is set, the editor finishes, and the camera screen is started with
        // FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        assertEquals(11, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, camera.getFlags());
    }

    @Test
    public void scanNextStartsANewBatchWithThePage() throws IOException {
        // A leftover entry lets the test see that Scan next with a count of 0 replaces the list
        // instead of appending to it.
        tinyDB.putListString(ScanEditMultipleAppearanceActivity.keyMultiple, new ArrayList<>(Arrays.asList("an older batch")));
        ScanEditMultipleAppearanceActivity editor = startEditor(sheetImage(), X, Y);
        editor.findViewById(R.id.btnScanNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<String> batch = tinyDB.getListString(ScanEditMultipleAppearanceActivity.keyMultiple);
        assertEquals(1, batch.size());
        assertTrue(new File(batch.get(0)).isFile());
        assertEquals(1, MainActivity.multipleCount);
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("0", camera.getStringExtra("scan"));
    }

    @Test
    public void doneAddsThePageToTheBatchWithAndWithoutAnAd() throws IOException {
        // A count of 1 with one stored page stands for a batch already under way, so Done must
        // append rather than start over.
        MainActivity.multipleCount = 1;
        tinyDB.putListString(ScanEditMultipleAppearanceActivity.keyMultiple, new ArrayList<>(Arrays.asList("first page")));
        ScanEditMultipleAppearanceActivity editor = startEditor(sheetImage(), X, Y);
        // The ad that onCreate loaded is shown and closed first; the second press finds none.
        for (int pages = 2; pages <= 3; pages++) {
            editor.findViewById(R.id.btnScanDone).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<String> batch = tinyDB.getListString(ScanEditMultipleAppearanceActivity.keyMultiple);
            assertEquals(pages, batch.size());
            assertEquals("first page", batch.get(0));
            // The newest page is added at the end and exists as a real file.
            assertTrue(new File(batch.get(pages - 1)).isFile());
            assertEquals(AllScannedImagesForBook.class.getName(),
                    shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        }
        // Each press raised the counter by one: 1 + 2 = 3.
        assertEquals(3, MainActivity.multipleCount);
    }

    @Test
    public void backLeavesTheEditor() throws IOException {
        ScanEditMultipleAppearanceActivity editor = startEditor(sheetImage(), X, Y);
        // Checked straight after the click with no looper idle, so finish must be called inside
        // the click handler itself.
        editor.findViewById(R.id.buttonBack).performClick();
        assertTrue(editor.isFinishing());
    }

    /**
     * Passes the picture path and the corners as parallel x and y int arrays. The idle runs work
     * posted to the main thread before the test looks at the page.
     */
    private ScanEditMultipleAppearanceActivity startEditor(String path, int[] x, int[] y) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanEditMultipleAppearanceActivity.class)
                .putExtra("SCAN_URL_INTENT", path)
                .putExtra("SHEET_X_COORDS", x)
                .putExtra("SHEET_Y_COORDS", y);
        ScanEditMultipleAppearanceActivity editor = Robolectric.buildActivity(ScanEditMultipleAppearanceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * The idle lets the spinner's selection callback, and whatever it starts, run before the test
     * reads the page.
     */
    private static void select(ScanEditMultipleAppearanceActivity editor, int spinnerId, int position) {
        ((Spinner) editor.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shownPage(ScanEditMultipleAppearanceActivity editor) {
        // Assumes the view holds a BitmapDrawable; any other drawable type would throw
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    private static void assertFilledWithSheet(Bitmap page) {
        int w = page.getWidth(), h = page.getHeight();
        // Samples the centre and a point 3 pixels in from each corner.
        assertArrayEquals(new int[]{SHEET, SHEET, SHEET, SHEET, SHEET}, new int[]{page.getPixel(w / 2, h / 2),
                page.getPixel(3, 3), page.getPixel(w - 4, 3), page.getPixel(w - 4, h - 4), page.getPixel(3, h - 4)});
    }

    /**
     * Draws the green sheet with the same four corners as X and Y, in the order top-left,
     * top-right, bottom-right, bottom-left, on a 400 by 300 image.
     */
    private String sheetImage() throws IOException {
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Path sheet = new Path();
        sheet.moveTo(60, 40);
        sheet.lineTo(340, 60);
        sheet.lineTo(360, 260);
        sheet.lineTo(40, 240);
        sheet.close();
        Paint paint = new Paint();
        paint.setColor(SHEET);
        new Canvas(image).drawPath(sheet, paint);
        return write(image);
    }

    private static String write(Bitmap image) throws IOException {
        // PNG is lossless, so the editor reads back exactly the pixels drawn.
        File file = File.createTempFile("scan", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
