/*
 * Marker subtype of Response for the beacon log call; it adds no fields.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class SetLogBeaconResponse extends Response {
}
