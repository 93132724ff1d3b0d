/*
 * Chooses black or white text for a colour by its weighted brightness.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** Color.WHITE or Color.BLACK, whichever reads better on the given background. */
    public static int getTextColor(int backgroundColor) {
        // Rec. 601 weights give a value from 0 to 1. For example, #FFEB3B gives about 0.87, so the
        // result is black.
        double luminance = (0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor)
                + 0.114 * Color.blue(backgroundColor)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
