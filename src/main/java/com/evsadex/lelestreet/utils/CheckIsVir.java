/*
 * Reports whether the app seems to run in an emulator by matching build fields against values that
 * stock emulator and Genymotion images use. Any device whose build fields carry such values also
 * counts as an emulator.
 */
package com.evsadex.lelestreet.utils;

import android.content.Context;
import android.os.Build;

/**
 * Emulator check from the build properties that emulator images carry.
 */
public class CheckIsVir {

    public static boolean checkIsVir(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || Build.MANUFACTURER.contains("Genymotion");
    }
}
