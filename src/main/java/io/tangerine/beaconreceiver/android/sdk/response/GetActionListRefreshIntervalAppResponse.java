/*
 * Marker subtype of Response for the refresh interval call; it declares no fields.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class GetActionListRefreshIntervalAppResponse extends Response {
}
