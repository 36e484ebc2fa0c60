/*
 * Marker subtype of Response for the app log call; it adds no fields.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class SetLogAppResponse extends Response {
}
