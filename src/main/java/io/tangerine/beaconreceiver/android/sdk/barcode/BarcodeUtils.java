/*
 * Converts dp to pixels with the system display density, rounding to nearest.
 */
package io.tangerine.beaconreceiver.android.sdk.barcode;

import android.content.res.Resources;

class BarcodeUtils {

    static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
