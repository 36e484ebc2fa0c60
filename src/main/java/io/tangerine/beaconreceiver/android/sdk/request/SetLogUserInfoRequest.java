/*
 * Request body for sending the user's profile and device details, built by chaining setters and
 * serialized by Gson. Each setter stores one value and returns this. String fields that were never
 * set are left out of the JSON. developerID and applicationID are primitives, so they are always
 * written, as 0 when unset.
 */
package io.tangerine.beaconreceiver.android.sdk.request;

/**
 * Body of /2/AppSDK/SendUserProfileApp; Gson writes the field names as the JSON keys and leaves unset objects out.
 */
public class SetLogUserInfoRequest {
    /**
     * Each String field is omitted from the JSON while null, so the server only receives what a
     * caller explicitly set.
     */
    private String accessToken;
    private String handsetID;
    private String tsDevice;
    private String appUserID;
    private String osType;
    private String tangerineSDK;
    private String osVersion;
    private String phoneType;
    private String phonePlatform;
    private String adID;
    private String ip;
    private String bundleID;
    private String screenSize;
    /**
     * The five carrier fields are all plain text, so any numeric codes have to be turned into
     * strings before they are set.
     */
    private String carrierName;
    private String carrierCountryCode;
    private String carrierNetworkCode;
    private String carrierIsoCountryCode;
    /**
     * Kept as text, not a boolean, so it is sent as a JSON string.
     */
    private String carrierAllowVOIP;
    private String wifi;
    private String bt;
    private String gps;
    private String ssid;
    /**
     * Primitive int, so it is always present in the JSON and is 0 unless setDeveloperID was
     * called.
     */
    private int developerID;
    /**
     * Sent under the key applicationID; the beacon log request uses appID for its own field.
     */
    private int applicationID;

    /**
     * Stores the token and returns this so the remaining setters can be chained onto the same
     * request.
     */
    public SetLogUserInfoRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SetLogUserInfoRequest setHandsetID(String handsetID) {
        this.handsetID = handsetID;
        return this;
    }

    public SetLogUserInfoRequest setTsDevice(String tsDevice) {
        this.tsDevice = tsDevice;
        return this;
    }

    /**
     * appUserID is the only user-specific identifier here besides handsetID and adID, and it is
     * sent as given.
     */
    public SetLogUserInfoRequest setAppUserID(String appUserID) {
        this.appUserID = appUserID;
        return this;
    }

    public SetLogUserInfoRequest setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public SetLogUserInfoRequest setTangerineSDK(String tangerineSDK) {
        this.tangerineSDK = tangerineSDK;
        return this;
    }

    public SetLogUserInfoRequest setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public SetLogUserInfoRequest setPhoneType(String phoneType) {
        this.phoneType = phoneType;
        return this;
    }

    public SetLogUserInfoRequest setPhonePlatform(String phonePlatform) {
        this.phonePlatform = phonePlatform;
        return this;
    }

    public SetLogUserInfoRequest setAdID(String adID) {
        this.adID = adID;
        return this;
    }

    public SetLogUserInfoRequest setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public SetLogUserInfoRequest setBundleID(String bundleID) {
        this.bundleID = bundleID;
        return this;
    }

    public SetLogUserInfoRequest setScreenSize(String screenSize) {
        this.screenSize = screenSize;
        return this;
    }

    public SetLogUserInfoRequest setCarrierName(String carrierName) {
        this.carrierName = carrierName;
        return this;
    }

    public SetLogUserInfoRequest setCarrierCountryCode(String carrierCountryCode) {
        this.carrierCountryCode = carrierCountryCode;
        return this;
    }

    public SetLogUserInfoRequest setCarrierNetworkCode(String carrierNetworkCode) {
        this.carrierNetworkCode = carrierNetworkCode;
        return this;
    }

    public SetLogUserInfoRequest setCarrierIsoCountryCode(String carrierIsoCountryCode) {
        this.carrierIsoCountryCode = carrierIsoCountryCode;
        return this;
    }

    public SetLogUserInfoRequest setCarrierAllowVOIP(String carrierAllowVOIP) {
        this.carrierAllowVOIP = carrierAllowVOIP;
        return this;
    }

    public SetLogUserInfoRequest setWifi(String wifi) {
        this.wifi = wifi;
        return this;
    }

    public SetLogUserInfoRequest setBt(String bt) {
        this.bt = bt;
        return this;
    }

    /**
     * The value lands in the field gps, so the JSON key is lower case even though the setter name
     * is not.
     */
    public SetLogUserInfoRequest setGPS(String gps) {
        this.gps = gps;
        return this;
    }

    /**
     * Fills the field ssid, so that is the key sent; the setter's upper case name has no effect on
     * the output.
     */
    public SetLogUserInfoRequest setSSID(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public SetLogUserInfoRequest setDeveloperID(int developerID) {
        this.developerID = developerID;
        return this;
    }

    /**
     * Passing 0 produces the same JSON as leaving the field unset.
     */
    public SetLogUserInfoRequest setApplicationID(int applicationID) {
        this.applicationID = applicationID;
        return this;
    }
}
