/*
 * Shows the current batch's pages in a two-column grid. It reads the stored path list from TinyDB
 * under the editor's batch key, turns each path into a File and hands the list to the adapter that
 * draws the pages.
 */
package com.syrebex.cam.document.scanner.apps.free;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrebex.cam.document.scanner.apps.free.adapter.ImagesToBookAdapter;
import com.syrebex.cam.document.scanner.apps.free.utils.TinyDB;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the pages of the current batch, stored under "multipletScanned", as a book.
 */
public class AllScannedImagesForBook extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_scanned_images_for_book);

        ArrayList<File> imageFileList = new ArrayList<>();
        // An unset key yields an empty list, so a batch that was never stored gives an empty grid
        // rather than an error.
        for (String path : new TinyDB(getApplicationContext()).getListString(ScanEditMultipleAppearanceActivity.keyMultiple)) {
            imageFileList.add(new File(path));
        }
        RecyclerView rvScannedImages = findViewById(R.id.rvScannedImages);
        rvScannedImages.setLayoutManager(new GridLayoutManager(this, 2));
        rvScannedImages.setAdapter(new ImagesToBookAdapter(this, imageFileList));
    }
}
