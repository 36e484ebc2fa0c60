package io.tangerine.beaconreceiver.android.sdk.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The transparent layer drawn over the camera preview in barcode_scan_tgr.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
