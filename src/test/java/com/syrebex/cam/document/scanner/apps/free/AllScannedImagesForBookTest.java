/*
 * Checks the book screen under Robolectric. setUp stores three page paths under the batch key and
 * starts the screen. One test taps a page and checks the view intent it starts. The other presses
 * delete on the second page and checks that only a confirmed delete shrinks both the adapter and
 * the stored list.
 */
package com.syrebex.cam.document.scanner.apps.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syrebex.cam.document.scanner.apps.free.utils.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AllScannedImagesForBookTest {
    private String folder;
    private TinyDB tinyDB;
    private AllScannedImagesForBook book;
    private RecyclerView pages;

    @Before
    public void setUp() {
        // As on a device, the public Pictures folder is under the external storage directory.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // No image files are written here; the tests look only at paths, intents and counts.
        folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/book/";
        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        tinyDB.putListString(ScanEditMultipleAppearanceActivity.keyMultiple,
                new ArrayList<>(Arrays.asList(folder + "1.jpg", folder + "2.jpg", folder + "3.jpg")));
        // setup() takes the activity through create, start and resume, so the grid is built from
        // the paths stored just before.
        book = Robolectric.buildActivity(AllScannedImagesForBook.class).setup().get();
        pages = book.findViewById(R.id.rvScannedImages);
        // Runs work posted to the main thread, so the grid has laid out its three child views
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheStoredPagesAndOpensATappedOne() {
        assertEquals(3, pages.getChildCount());
        // Child 1 is the second stored path, 2.jpg, since the grid keeps the stored order.
        pages.getChildAt(1).findViewById(R.id.ivIcon).performClick();
        Intent view = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The page must be shared as a content URI under the app's package authority. The exact
        // flag value means read permission is the only flag set.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.syrebex.cam.document.scanner.apps.free", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/book/2.jpg"));
        assertEquals("image/*", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void deleteRemovesThePageOnlyWhenConfirmed() {
        // Cancelling first must leave three pages both in the adapter and in TinyDB. Confirming
        // then removes 2.jpg and keeps 1.jpg and 3.jpg in order.
        deleteSecondPage(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(3, tinyDB.getListString(ScanEditMultipleAppearanceActivity.keyMultiple).size());

        deleteSecondPage(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, pages.getAdapter().getItemCount());
        assertEquals(Arrays.asList(folder + "1.jpg", folder + "3.jpg"),
                tinyDB.getListString(ScanEditMultipleAppearanceActivity.keyMultiple));
    }

    private void deleteSecondPage(int answer) {
        pages.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
