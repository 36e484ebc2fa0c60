/*
 * Marker subtype of Response for the user profile call, with no fields of its own.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class SetLogUserInfoResponse extends Response {
}
