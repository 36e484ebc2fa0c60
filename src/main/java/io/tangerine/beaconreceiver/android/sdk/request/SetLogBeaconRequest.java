/*
 * Request body for the beacon log call, built by chaining setters and then serialized by Gson.
 * Every setter only stores its argument and returns this. The JSON keys come from the field names,
 * not the setter names. String fields left null are dropped from the output. The int and long
 * fields are always written, so an unset numeric field goes out as 0.
 */
package io.tangerine.beaconreceiver.android.sdk.request;

/**
 * Body of /2/AppSDK/SetLogBeacon; Gson writes the field names as the JSON keys and leaves unset objects out.
 */
public class SetLogBeaconRequest {
    /**
     * Like every String field here, this is left out of the JSON while it is null.
     */
    private String accessToken;
    private String logType;
    private String osType;
    private String osVersion;
    private String handsetID;
    private String batteryStatus;
    private String batteryLevel;
    private String tsDevice;
    private String sensorData;
    private String fwVersion;
    private String bundleID;
    private String adID;
    private String ip;
    private String latDevice;
    private String longDevice;
    private String phoneType;
    private String phonePlatform;
    private String locStat;
    private String appState;
    private String triggerDistance;
    private String uuid;
    private String major;
    private String minor;
    /**
     * rssi, major and minor travel as JSON strings, while txPower and the other numeric fields
     * below travel as JSON numbers.
     */
    private String rssi;
    private String tangerineSDK;
    private String screenSize;
    private String wifi;
    private String bt;
    private String gps;
    private String ssid;
    private String tsActionExec;
    /**
     * From here down the fields are primitives, which Gson always writes. An unset developerID or
     * beaconID is sent as 0 instead of being left out.
     */
    private int developerID;
    private int appID;
    private long beaconID;
    private long txPower;
    /**
     * The JSON key is spelled frequncy, exactly as the field is.
     */
    private long frequncy;
    private long firmwareVersion;
    private long beaconMode;
    private long lineBeaconFrequency;
    /**
     * A long, so it is written as a JSON number, not as true or false.
     */
    private long isSecure;
    private long actionID;

    /**
     * Stores the argument and returns this, so a request reads as one chain, e.g. new
     * SetLogBeaconRequest().setAccessToken(t).setLogType(x).setBeaconID(id).
     */
    public SetLogBeaconRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SetLogBeaconRequest setLogType(String logType) {
        this.logType = logType;
        return this;
    }

    public SetLogBeaconRequest setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public SetLogBeaconRequest setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public SetLogBeaconRequest setHandsetID(String handsetID) {
        this.handsetID = handsetID;
        return this;
    }

    public SetLogBeaconRequest setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
        return this;
    }

    public SetLogBeaconRequest setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
        return this;
    }

    public SetLogBeaconRequest setTsDevice(String tsDevice) {
        this.tsDevice = tsDevice;
        return this;
    }

    public SetLogBeaconRequest setSensorData(String sensorData) {
        this.sensorData = sensorData;
        return this;
    }

    public SetLogBeaconRequest setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
        return this;
    }

    public SetLogBeaconRequest setBundleID(String bundleID) {
        this.bundleID = bundleID;
        return this;
    }

    public SetLogBeaconRequest setAdID(String adID) {
        this.adID = adID;
        return this;
    }

    public SetLogBeaconRequest setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public SetLogBeaconRequest setLatDevice(String latDevice) {
        this.latDevice = latDevice;
        return this;
    }

    public SetLogBeaconRequest setLongDevice(String longDevice) {
        this.longDevice = longDevice;
        return this;
    }

    public SetLogBeaconRequest setPhoneType(String phoneType) {
        this.phoneType = phoneType;
        return this;
    }

    public SetLogBeaconRequest setPhonePlatform(String phonePlatform) {
        this.phonePlatform = phonePlatform;
        return this;
    }

    public SetLogBeaconRequest setLocStat(String locStat) {
        this.locStat = locStat;
        return this;
    }

    public SetLogBeaconRequest setAppState(String appState) {
        this.appState = appState;
        return this;
    }

    public SetLogBeaconRequest setTriggerDistance(String triggerDistance) {
        this.triggerDistance = triggerDistance;
        return this;
    }

    public SetLogBeaconRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public SetLogBeaconRequest setMajor(String major) {
        this.major = major;
        return this;
    }

    public SetLogBeaconRequest setMinor(String minor) {
        this.minor = minor;
        return this;
    }

    public SetLogBeaconRequest setRssi(String rssi) {
        this.rssi = rssi;
        return this;
    }

    public SetLogBeaconRequest setTangerineSDK(String tangerineSDK) {
        this.tangerineSDK = tangerineSDK;
        return this;
    }

    public SetLogBeaconRequest setScreenSize(String screenSize) {
        this.screenSize = screenSize;
        return this;
    }

    public SetLogBeaconRequest setWifi(String wifi) {
        this.wifi = wifi;
        return this;
    }

    public SetLogBeaconRequest setBt(String bt) {
        this.bt = bt;
        return this;
    }

    /**
     * The setter is named in upper case but fills the field gps, so the key sent is gps; setSSID
     * and ssid work the same way.
     */
    public SetLogBeaconRequest setGPS(String gps) {
        this.gps = gps;
        return this;
    }

    public SetLogBeaconRequest setSSID(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public SetLogBeaconRequest setTsActionExec(String tsActionExec) {
        this.tsActionExec = tsActionExec;
        return this;
    }

    /**
     * On the wire, passing 0 here cannot be told apart from never calling this setter.
     */
    public SetLogBeaconRequest setDeveloperID(int developerID) {
        this.developerID = developerID;
        return this;
    }

    public SetLogBeaconRequest setAppID(int appID) {
        this.appID = appID;
        return this;
    }

    /**
     * The long id is written as a JSON number with no rounding or conversion here.
     */
    public SetLogBeaconRequest setBeaconID(long beaconID) {
        this.beaconID = beaconID;
        return this;
    }

    public SetLogBeaconRequest setTxPower(long txPower) {
        this.txPower = txPower;
        return this;
    }

    public SetLogBeaconRequest setFrequncy(long frequncy) {
        this.frequncy = frequncy;
        return this;
    }

    public SetLogBeaconRequest setFirmwareVersion(long firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return this;
    }

    public SetLogBeaconRequest setBeaconMode(long beaconMode) {
        this.beaconMode = beaconMode;
        return this;
    }

    public SetLogBeaconRequest setLineBeaconFrequency(long lineBeaconFrequency) {
        this.lineBeaconFrequency = lineBeaconFrequency;
        return this;
    }

    /**
     * Any long is accepted and written as given; this class does not limit it to particular
     * values.
     */
    public SetLogBeaconRequest setIsSecure(long isSecure) {
        this.isSecure = isSecure;
        return this;
    }

    /**
     * Left unset, actionID is sent as 0, like every other numeric field.
     */
    public SetLogBeaconRequest setActionID(long actionID) {
        this.actionID = actionID;
        return this;
    }
}
