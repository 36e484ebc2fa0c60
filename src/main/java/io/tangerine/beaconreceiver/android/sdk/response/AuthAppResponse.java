/*
 * Holds the token, the uuid list and the start-up settings returned by the server. Several fields
 * have getters only, so they are read back but not changed through this class.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

import java.util.List;

/**
 * Answer of /2/AppSDK/AuthApp and /2/AppSDK/GetInitParamsApp. accessTokenttl is in milliseconds,
 * apiTimeout in seconds as decimal text, foreGroundService "ON" or "OFF".
 */
public class AuthAppResponse extends Response {
    private String accessToken;
    /**
     * An int of milliseconds, e.g. 3600000 is one hour; the largest int, 2147483647, is about 24.8
     * days.
     */
    private int accessTokenttl;
    private List<String> uuids;
    /**
     * Text, not a number, so a caller has to parse it; "30" would mean 30 seconds.
     */
    private String apiTimeout;
    private long initParamsUpdateTime;
    private String foreGroundService;
    private String foregroundServiceTitle;
    private String foregroundServiceText;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getAccessTokenttl() {
        return accessTokenttl;
    }

    public void setAccessTokenttl(int accessTokenttl) {
        this.accessTokenttl = accessTokenttl;
    }

    /**
     * Returns the list object held by this response, not a copy.
     */
    public List<String> getUuids() {
        return uuids;
    }

    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }

    public String getApiTimeout() {
        return apiTimeout;
    }

    public long getInitParamsUpdateTime() {
        return initParamsUpdateTime;
    }

    /**
     * Compare the value against "ON" or "OFF"; it is a raw string, not a boolean.
     */
    public String getForeGroundService() {
        return foreGroundService;
    }

    public String getForegroundServiceTitle() {
        return foregroundServiceTitle;
    }

    public String getForegroundServiceText() {
        return foregroundServiceText;
    }
}
