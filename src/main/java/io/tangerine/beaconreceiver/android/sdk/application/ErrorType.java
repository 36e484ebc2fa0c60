/*
 * Error categories passed to onError and to barcode failure callbacks.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

public enum ErrorType {
    NetworkAuth, CameraPermission, Barcode, LowStorage
}
