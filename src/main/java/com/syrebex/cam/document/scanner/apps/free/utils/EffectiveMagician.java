/*
 * Binds two native routines that take a matrix address; the native library loads during class
 * initialisation.
 */
package com.syrebex.cam.document.scanner.apps.free.utils;

public class EffectiveMagician {
    public static native void realMagic(long matAddr);
    public static native void realMagicBW(long matAddr);
    //Libraries

    static {
        System.loadLibrary("magic-lib");
    }

}
