/*
 * Checked SDK error built from a message or a wrapped cause.
 */
package io.tangerine.beaconreceiver.android.sdk;

public class TGRException extends Exception {

    public TGRException(String message) {
        super(message);
    }

    public TGRException(Throwable cause) {
        super(cause);
    }
}
