/*
 * Converts dp to pixels and reads the display size, all from the context's DisplayMetrics.
 */
package com.valnonor.sdk.util;

import android.content.Context;

public class DimensionUtil {

    public static int dp2px(Context context, float dp) {
        // The + 0.5 rounds to nearest before the cast: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5, where a plain cast would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
