/*
 * Callbacks from the controller. Area entries, exits and errors arrive on the main thread. The tap
 * callbacks arrive on whichever thread calls showActionFromNotification. Maps carry beaconID,
 * siteID and floorID when a beacon is known, plus the action's id, texts, url and parameters.
 * onEnterAction gets the count after incrementing; onExitAction gets the current count.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;

import java.util.HashMap;

public interface BeaconReceiverListener {
    void onEnterAction(HashMap<String, Object> data, int notificationCount);

    void onExitAction(HashMap<String, Object> data, int notificationCount);

    void onError(ErrorType errorType, String message);

    void receiveNotificationParam(BeaconAreaEvent event, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> params);

    void tappedNotificationWithParam(BeaconAreaEvent event, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> params);

    void getURLSchemeinWebview(BeaconAreaEvent event, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> params, String urlString);
}
