package com.syrebex.cam.document.scanner.apps.free;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the camera screen: the camera is a device, so this build has only an empty screen
 * that the editor returns to.
 */
public class CameraActivity extends AppCompatActivity {
}
