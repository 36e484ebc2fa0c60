/*
 * Receives a decoded barcode, or a scan failure's type and message.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

public interface BarcodeReceiverListener {
    void onBarcodeDetected(String barcode);

    void onBarcodeScanFailed(ErrorType errorType, String message);
}
