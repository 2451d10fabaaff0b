package com.syrebex.cam.document.scanner.apps.free;

public class MainActivity {

    // Pages saved in the current multi-page batch. The editor starts a new batch when it is 0.
    public static int multipleCount = 0;
}
