/*
 * Shows one photographed page cropped by sheet corners passed in the launching intent, and lets
 * the user pick a crop proportion and an effect and rotate it. It then saves the page as a JPEG
 * and appends its path to a persisted list, so several pages can be gathered into one batch.
 * onResume loads the image and corners off the UI thread, then AsyncPhotoRefreshApplyChangesTask
 * rebuilds bitmapResult from originalImg; every spinner change reruns that task. Each save path
 * first rotates bitmapResult by needToRotateBy, writes it, and stores the path in TinyDB under
 * keyMultiple while bumping MainActivity.multipleCount. "Next" returns to CameraActivity, and
 * "Done" (after the interstitial, when one is loaded) opens AllScannedImagesForBook.
 */
package com.syrebex.cam.document.scanner.apps.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syrebex.cam.document.scanner.apps.free.utils.AffineTransformator;
import com.syrebex.cam.document.scanner.apps.free.utils.EffectiveMagician;
import com.syrebex.cam.document.scanner.apps.free.utils.ExcelentRotator;
import com.syrebex.cam.document.scanner.apps.free.utils.GallerySaveExpert;
import com.syrebex.cam.document.scanner.apps.free.utils.TinyDB;

import java.util.ArrayList;
import java.util.Vector;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class ScanEditMultipleAppearanceActivity extends AppCompatActivity {

    /**
     * TinyDB key for the list of saved page paths; saveAndScanNext, viewScannedImagesForBook and
     * initViews all read or write the same entry.
     */
    public static final String keyMultiple = "multipletScanned";
    /**
     * Static copy that is reloaded from TinyDB before every append, so the persisted list, not
     * this field, carries pages across activity instances.
     */
    public static ArrayList<String> ScannedImagesPath;
    String PdfFilePath;
    private String tagg = "ttt";
    private static final String TAG = "EditorScan";
    /**
     * Decoded photo in RGB order; the refresh task derives a new Mat from it each run, so repeated
     * spinner changes start from the same source.
     */
    private Mat originalImg;
    private Spinner proportionSpinner, effectSpinner;
    private PhotoView photoView;
    private ImageButton rotateButton;
    private ProgressBar progressBar;
    private Button btnScanNext, btnScanDone;
    private Bitmap bitmapResult;
    /**
     * Degrees to apply to the saved bitmap, kept to 0, 90, 180 or 270 by onRotateClicked.
     */
    private int needToRotateBy = 0;
    // corner points of the detected sheet
    private Vector<Point> sheetCoords = new Vector<>();
    // selections made in the spinners
    private int selectedSizeID = 0;
    private int selectedEffectID = 0;

    String filepath;
    private ProgressDialog dialog;
    private InterstitialAd mInterstitialAd;
    TinyDB tinydb;

    /**
     * Values match spinner positions: position 0 of the sizes array selects the ISO transform,
     * position 1 auto-straightening.
     */
    private static final int AUTO_STRAIGHTEN = 1;
    private static final int ISO_SIZE = 0;
    /**
     * EFFECT_NONE has no case in the effect switch, so position 0 leaves the transformed image
     * untouched.
     */
    private static final int EFFECT_NONE = 0, EFFECT_TEXT = 1, EFFECT_COLOR = 2;

    static {
        // Static initializer runs before onCreate, so the OpenCV native library is loaded before
        // any Mat is created.
        System.loadLibrary("opencv_java3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_edit_multiple_appearance);

        initViews();
        intlize_admob();

        // Closing the ad continues the "Done" flow, so when the ad is shown the page is saved only
        // after dismissal.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                viewScannedImagesForBook();
                super.onAdClosed();
            }
        });
    }


    public void intlize_admob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.intercitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }


    private void initViews() {
        dialog = new ProgressDialog(this);
        tinydb = new TinyDB(getApplicationContext());
        proportionSpinner = findViewById(R.id.spinner_proportions);
        effectSpinner = findViewById(R.id.spinner_effects);
        photoView = findViewById(R.id.photo_view);
        rotateButton = findViewById(R.id.buttonRotate);
        progressBar = findViewById(R.id.progressBarLoading);
        btnScanNext = findViewById(R.id.btnScanNext);
        btnScanDone = findViewById(R.id.btnScanDone);

        // The persisted list is emptied only when multipleCount is 0, the first page of a batch;
        // otherwise earlier pages stay in TinyDB.
        ScannedImagesPath = new ArrayList<>();

        Log.d("multipletScanned", "onPostExecute: Count " + MainActivity.multipleCount);
        if (MainActivity.multipleCount == 0) {
            ScannedImagesPath.clear();
            tinydb.putListString(keyMultiple, ScannedImagesPath);
        }
        initSpinners();
    }


    private void initSpinners() {
        ArrayAdapter<CharSequence> sizesAdapter = ArrayAdapter.createFromResource(ScanEditMultipleAppearanceActivity.this,
                R.array.sizes, R.layout.my_spinner_item);
        sizesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        proportionSpinner.setAdapter(sizesAdapter);

        ArrayAdapter<CharSequence> effectsAdapter = ArrayAdapter.createFromResource(ScanEditMultipleAppearanceActivity.this,
                R.array.effects, R.layout.my_spinner_item);
        effectsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        effectSpinner.setAdapter(effectsAdapter);

        proportionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection reruns the whole pipeline from originalImg with the new size
                // choice and the current effect.
                selectedSizeID = position;
                new AsyncPhotoRefreshApplyChangesTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        effectSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedEffectID = position;
                        new AsyncPhotoRefreshApplyChangesTask().execute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        btnScanNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndScanNext();

            }
        });
        btnScanDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded ad, showing it defers the save to onAdClosed; otherwise another ad
                // is requested for later and the save proceeds at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    viewScannedImagesForBook();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // sheetCoords is only appended to, so reparsing is skipped when both are already
                // loaded; a second parse on resume would add the corners twice.
                if (originalImg == null || sheetCoords.size() == 0) {
                    parseIntentPrepareImgAndCoords();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // onPostExecute runs on the UI thread after loading, so the refresh starts only
                // once originalImg and sheetCoords are set.
                new AsyncPhotoRefreshApplyChangesTask().execute();
            }
        }.execute();
    }

    private void parseIntentPrepareImgAndCoords() {
        try {
            Intent intent = getIntent();
            // imread returns BGR channel order; converting to RGB gives matToBitmap the order it
            // expects for the displayed bitmap.
            this.originalImg = Imgcodecs.imread(intent.getStringExtra("SCAN_URL_INTENT"));
            Imgproc.cvtColor(this.originalImg, this.originalImg, Imgproc.COLOR_BGR2RGB);
            int[] x_coords = intent.getIntArrayExtra("SHEET_X_COORDS");
            int[] y_coords = intent.getIntArrayExtra("SHEET_Y_COORDS");
            // X and Y arrays are paired by index and the X length drives the loop, so the Y array
            // must be at least as long.
            for (int i = 0; i < x_coords.length; i++) {
                this.sheetCoords.add(new Point(x_coords[i], y_coords[i]));
            }
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }


    public void onOkClicked(View v) {
        startLoading();
        // PhotoView rotation affects only the display, so the pixels are rotated here before
        // saving.
        bitmapResult = ExcelentRotator.rotateBitmap(bitmapResult, needToRotateBy);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                filepath = saveImg();
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                Toast.makeText(ScanEditMultipleAppearanceActivity.this, "Scan saved at: " + filepath, Toast.LENGTH_LONG).show();
            }
        }.execute();


        // Returns result code 11, then brings up CameraActivity with CLEAR_TOP, which removes
        // activities above an existing camera instance.
        setResult(11, null);
        finish();
        Intent i = new Intent(ScanEditMultipleAppearanceActivity.this, CameraActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Returns an empty string when there is no bitmap; otherwise the path GallerySaveExpert
     * reports for a JPEG under the app-name/ScannedImages folder.
     */
    private String saveImg() {
        String filepath = "";
        if (bitmapResult != null) {
            filepath = GallerySaveExpert.writePhotoFile(bitmapResult, "scan", getString(R.string.app_name) + "/" + getString(R.string.ScannedImages), Bitmap.CompressFormat.JPEG, true,
                    this);
        }
        return filepath;
    }

    public void onRotateClicked(View v) {
        // Example: four clicks give 90, 180, 270, then 360 % 360 = 0 for the saved image, while
        // the preview turns by 90 on each click.
        photoView.setRotationBy(90f);
        needToRotateBy += 90;
        // limiting the needToRotateBy angle
        needToRotateBy %= 360;
    }

    public void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Disabling the inputs while a bitmap is rebuilt or saved keeps new spinner selections from
     * starting overlapping refresh tasks.
     */
    private void startLoading() {
        proportionSpinner.setEnabled(false);
        effectSpinner.setEnabled(false);
        photoView.setEnabled(false);
        rotateButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        proportionSpinner.setEnabled(true);
        effectSpinner.setEnabled(true);
        photoView.setEnabled(true);
        rotateButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds bitmapResult from originalImg in three steps: a geometric transform using
     * sheetCoords, an optional effect applied in place, then conversion to an ARGB_8888 bitmap.
     */
    private class AsyncPhotoRefreshApplyChangesTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            startLoading();
        }

        protected Void doInBackground(Void... params) {
            Mat imgMat;
            // Position 0 uses the ISO 216 ratio transform; position 1 and any other value
            // auto-straighten.
            switch (selectedSizeID) {
                case ISO_SIZE:
                    imgMat = AffineTransformator.iso216ratioTransform(originalImg, sheetCoords);
                    break;
                case AUTO_STRAIGHTEN:
                    imgMat = AffineTransformator.autostraightenTransform(originalImg, sheetCoords);
                    break;
                default:
                    imgMat = AffineTransformator.autostraightenTransform(originalImg, sheetCoords);
                    break;
            }
            switch (selectedEffectID) {
                case EFFECT_TEXT:
                    // Effects receive the native address of imgMat and change it in place, so no
                    // result needs reassigning.
                    EffectiveMagician.realMagicBW(imgMat.getNativeObjAddr());
                    break;
                case EFFECT_COLOR:
                    EffectiveMagician.realMagic(imgMat.getNativeObjAddr());
                    break;
            }
            // When no Mat is produced, the previous bitmapResult is kept and shown again.
            if (imgMat != null) {
                bitmapResult = Bitmap.createBitmap(imgMat.cols(), imgMat.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(imgMat, bitmapResult);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (bitmapResult != null) {
                photoView.setImageBitmap(bitmapResult);
                // Passes the rotation accumulated so far, so the new preview reflects rotation
                // chosen before this refresh.
                photoView.setRotationBy(needToRotateBy);
            }
            stopLoading();
        }
    }

    private void saveAndScanNext() {
        startLoading();
        // Rotation is applied before the background save, which reads bitmapResult through
        // saveImg.
        bitmapResult = ExcelentRotator.rotateBitmap(bitmapResult, needToRotateBy);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                filepath = saveImg();
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {


                // Reloads the persisted list, appends this page's path and writes it back;
                // incrementing the count stops the next instance's initViews from clearing the
                // list.
                ScannedImagesPath = tinydb.getListString(keyMultiple);
                ScannedImagesPath.add(filepath);
                tinydb.putListString(keyMultiple, ScannedImagesPath);
                MainActivity.multipleCount++;
                Intent i = new Intent(ScanEditMultipleAppearanceActivity.this, CameraActivity.class);
                // SINGLE_TOP reuses the camera activity when it is already on top; it receives
                // "scan" set to "0".
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("scan", "0");
                startActivity(i);

                for (int i1 = 0; i1 < ScannedImagesPath.size(); i1++) {
                    Log.d("multipletScanned", "onPostExecute: array " + ScannedImagesPath.size() + "     Tiny DB " + tinydb.getListString(keyMultiple).size());
                    Log.d("multipletScanned", "onPostExecute: array " + ScannedImagesPath.get(i1) + "     Tiny DB " + tinydb.getListString(keyMultiple).get(i1));
                }

                // After saving, the spinners and rotate button stay disabled and only the photo
                // view is re-enabled.
                proportionSpinner.setEnabled(false);
                effectSpinner.setEnabled(false);
                photoView.setEnabled(true);
                rotateButton.setEnabled(false);
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Saves the current page and appends its path like saveAndScanNext, but does the list update
     * in the background, then opens the page list screen.
     */
    private void viewScannedImagesForBook() {
        startLoading();
        bitmapResult = ExcelentRotator.rotateBitmap(bitmapResult, needToRotateBy);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The non-cancelable dialog blocks input until the save and list update finish.
                dialog.setMessage(getString(R.string.pleaseWait));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                filepath = saveImg();

                ScannedImagesPath = tinydb.getListString(keyMultiple);
                ScannedImagesPath.add(filepath);
                tinydb.putListString(keyMultiple, ScannedImagesPath);
                MainActivity.multipleCount++;
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Navigation happens only when the dialog is still showing at completion.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    Intent i = new Intent(ScanEditMultipleAppearanceActivity.this, AllScannedImagesForBook.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            }
        }.execute();
    }
}
