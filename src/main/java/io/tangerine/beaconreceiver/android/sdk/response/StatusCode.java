package io.tangerine.beaconreceiver.android.sdk.response;

/**
 * The JSON "status" values the SDK tells apart; any other code maps to UNKNOWN.
 */
public enum StatusCode {
    OK("200"),
    INVALID_ACCESS_TOKEN("401"),
    UNKNOWN("");

    private final String code;

    StatusCode(String code) {
        this.code = code;
    }

    public static StatusCode getByCode(String status) {
        for (StatusCode statusCode : values()) {
            if (statusCode.code.equals(status)) {
                return statusCode;
            }
        }
        return UNKNOWN;
    }
}
