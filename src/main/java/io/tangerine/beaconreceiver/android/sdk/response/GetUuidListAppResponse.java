/*
 * Marker subtype of Response for the uuid list call, with no fields of its own.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class GetUuidListAppResponse extends Response {
}
