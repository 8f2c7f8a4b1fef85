/*
 * Reads the display metrics from the context's resources. A 1080 by 2340 screen gives {1080,
 * 2340}.
 */
package com.sysavan.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {

    /**
     * [0] = width, [1] = height, in pixels.
     */
    public static int[] screenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
