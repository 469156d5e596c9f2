package cynelia.com.occasio.utils;

import android.content.res.Resources;

import java.math.BigDecimal;

/**
 * Converts density-independent sizes to pixels, and adds decimals without binary rounding slips.
 */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** The exact decimal sum, e.g. 0.1 + 0.2 = 0.3. */
    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPixels(int dp) {
        return Math.round(dpToPx(dp));
    }

    public static int toPixels(float dp) {
        return Math.round(dpToPx(dp));
    }
}
