/*
 * Callbacks through which BeaconReceiverService reports to the host app; onActionTriggered,
 * onAreaExit and onInStoreEnter come from its detection and exit paths, and onException carries
 * errors.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.graphics.Bitmap;

import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;

public interface BeaconReceiverServiceListener {
    void onException(ErrorType errorType, TGRException exception);

    void onInitParamRefreshed();

    void onForegroundServiceChange(String previous, String current, String title, String text);

    void onAccessTokenRefreshed(String accessToken, long expirationDate);

    void onActionTriggered(BeaconAreaEvent event, BeaconActionDetail detail, BeaconAction action, Bitmap image);

    void onAreaExit(BeaconAreaEvent event, BeaconAction area);

    void onInStoreEnter();
}
