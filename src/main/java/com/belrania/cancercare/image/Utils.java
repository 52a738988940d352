package com.belrania.cancercare.image;

import android.os.Build;

/**
 * Platform version checks for the image code.
 */
public class Utils {

    private Utils() {
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
