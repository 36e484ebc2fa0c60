/*
 * Wraps the SDK's server API under /2/AppSDK/. Each public method builds an endpoint path, sends
 * it through a request helper inherited from CommonHttpClient, and turns the reply text into a
 * typed response with Gson via parseJson. GET calls put their arguments in the query string. The
 * log and profile calls serialize a SetLog*Request builder to JSON and POST it. Most callers get
 * an IOException for an empty or unparsable reply and a TGRException when the body's status is not
 * "200". Some methods return the parsed object unchecked instead. Only authApp touches device
 * storage: it caches the raw success reply in SharedPreferences.
 */
package io.tangerine.beaconreceiver.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogBeaconRequest;
import io.tangerine.beaconreceiver.android.sdk.request.SetLogUserInfoRequest;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionListAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionListRefreshIntervalAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetAppImageResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetCalibrationAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetUuidListAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogBeaconResponse;
import io.tangerine.beaconreceiver.android.sdk.response.SetLogUserInfoResponse;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TGRHttpClient extends CommonHttpClient {

    public TGRHttpClient() {
    }

    /**
     * Convenience overload that parses with a Gson from getGson().
     */
    private <TResponse> TResponse parseJson(
            String path, String responseText, Class<TResponse> type) throws IOException {
        return parseJson(getGson(), path, responseText, type);
    }

    /**
     * Converts the reply text into the given response class. Gson returns null for empty or null
     * text rather than throwing, which is why most callers test the result for null themselves.
     */
    private <TResponse> TResponse parseJson(
            Gson gson, String path, String responseText, Class<TResponse> type) throws IOException {

        try {
            return gson.fromJson(responseText, type);
        } catch (JsonSyntaxException e) {
            // path is the bare endpoint name, not the full query, so the message shows the
            // endpoint and the whole reply body but none of the query parameters.
            throw new IOException(
                    "The response from '" + path +"' failed to be parsed as JSON.\n" +
                    "content = " + responseText, e);
        }
    }

    /**
     * Stores the raw JSON text of a successful authentication in the private
     * "preference_beacon_receiver" file under "TGR_AUTH_RESPONSE_JSON", replacing any earlier
     * value.
     */
    private void saveAuthResponse(Context context, String json) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("TGR_AUTH_RESPONSE_JSON", json);
            // apply() schedules the write asynchronously. Any exception in this block is only
            // printed, so a storage failure never makes authentication fail.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Authenticates with three integer ids. The reply is parsed, rejected if null or not status
     * "200", and only then cached and returned.
     */
    public AuthAppResponse authApp(int developerId, int applicationId, int serviceId, Context context) throws IOException, TGRException {
        String api = "/2/AppSDK/AuthApp";
        // The values are ints, so they need no URL encoding: ids 12, 34 and 5 give
        // "/2/AppSDK/AuthApp?developerID=12&appID=34&serviceID=5".
        String responseText = requestGetString(api +
            "?" +
            "developerID=" + developerId + "&" +
            "appID" + "=" + applicationId + "&" +
            "serviceID" + "=" + serviceId);

        AuthAppResponse response = parseJson(api, responseText, AuthAppResponse.class);

        if (response == null) {
            throw new IOException("call api:/2/AppSDK/AuthApp,but response = null");
        }

        // The literal is on the left, so a missing status compares as unequal and is treated as a
        // failure instead of throwing NullPointerException.
        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        }

        // Runs only after both checks pass, so a failed authentication never overwrites the cached
        // reply.
        saveAuthResponse(context, responseText);

        return response;
    }

    /**
     * Same as the three-id overload, plus handsetID and tsDevice URL-encoded as UTF-8. For example,
     * a value containing '+' or '=' is escaped and does not break the query.
     */
    public AuthAppResponse authApp(int developerId, int applicationId, int serviceId, String deviceId, String tsDevice, Context context) throws IOException, TGRException {
        String api = "/2/AppSDK/AuthApp";
        // URLEncoder.encode throws NullPointerException for a null value, so deviceId and tsDevice
        // must be non-null here.
        String responseText = requestGetString(api +
                "?" + "developerID=" + developerId + "&" +
                "appID" + "=" + applicationId + "&" +
                "serviceID" + "=" + serviceId + "&" +
                "handsetID" + "=" + URLEncoder.encode(deviceId, "UTF-8") + "&" +
                "tsDevice" + "=" + URLEncoder.encode(tsDevice, "UTF-8"));

        AuthAppResponse response = parseJson(api, responseText, AuthAppResponse.class);

        if (response == null) {
            throw new IOException("call api:/2/AppSDK/AuthApp,but response = null");
        }

        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        }

        // Caches the reply exactly as the three-id overload does.
        saveAuthResponse(context, responseText);

        return response;
    }

    /**
     * Returns whatever parseJson gives, which is null for an empty body. There is no status check,
     * so the caller must inspect the result.
     */
    public GetActionListRefreshIntervalAppResponse getActionListRefreshIntervalApp(String accessToken) throws IOException, TGRException {
        String api = "/2/AppSDK/GetActionListRefreshIntervalApp";
        String responseText = requestGetString(api + "?accessToken=" + accessToken);
        return parseJson(api, responseText, GetActionListRefreshIntervalAppResponse.class);
    }

    /**
     * Parses into the same AuthAppResponse type as authApp and applies the same null and status
     * checks, but does not write the preference cache.
     */
    public AuthAppResponse getInitParamsApp(String accessToken) throws IOException, TGRException {

        String api = "/2/AppSDK/GetInitParamsApp";
        String responseText = requestGetString(api + "?accessToken=" + accessToken);
        AuthAppResponse response = parseJson(api, responseText, AuthAppResponse.class);

        if (response == null) {
            throw new IOException("call api:/2/AppSDK/GetInitParamsApp,but response = null");
        }

        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        }

        return response;
    }

    /**
     * Fetches the UUID list for the token. A null parse raises IOException and a non-"200" status
     * raises TGRException.
     */
    public GetUuidListAppResponse getUuidListApp(String accessToken) throws IOException, TGRException {
        String api = "/2/AppSDK/GetUuidListApp";
        String responseText = requestGetString(api + "?accessToken=" + accessToken);
        GetUuidListAppResponse response = parseJson(api, responseText, GetUuidListAppResponse.class);

        if (response == null) {
            throw new IOException("call api:/2/AppSDK/GetUuidListApp,but response = null");
        }

        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        }

        return response;
    }

    /**
     * uuid is appended as given, without encoding. Major and minor are ints, so the query stays
     * well formed for them.
     */
    public GetActionListAppResponse getAppActionListWithUUID(String accessToken, String uuid, int major, int minor) throws IOException, TGRException {
        String api = "/2/AppSDK/GetAppActionList";
        StringBuilder path = new StringBuilder()
                .append(api)
                .append("?accessToken=").append(accessToken)
                .append("&uuid=").append(uuid)
                .append("&major=").append(major)
                .append("&minor=").append(minor);

        String responseText = requestGetString(path.toString());
        GetActionListAppResponse response = parseJson(api, responseText, GetActionListAppResponse.class);

        if (response == null) {
            throw new IOException("call api:/2/AppSDK/GetAppActionList,but response = null");
        }

        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        }

        return response;
    }

    /**
     * Does not declare TGRException. The parsed reply, possibly null, is returned with no status
     * check.
     */
    public GetActionListAppResponse getActionListApp(String accessToken, int applicationId) throws IOException {

        String api = "/2/AppSDK/GetActionListApp";
        StringBuilder path = new StringBuilder()
                .append(api)
                .append("?accessToken=").append(accessToken)
                .append("&appID").append("=").append(applicationId);

        String responseText = requestGetString(path.toString());
        return parseJson(api, responseText, GetActionListAppResponse.class);
    }

    /**
     * Unlike the other calls, the image reply is read according to the HTTP status code rather
     * than a JSON status field.
     */
    public GetAppImageResponse getAppImage(String accessToken, int applicationId, int imageId) throws IOException {
        String api = "/2/AppSDK/GetAppImage";
        StringBuilder path = new StringBuilder()
                .append(api)
                .append("?appID").append("=").append(applicationId)
                .append("&accessToken=").append(accessToken)
                .append("&imageID").append("=").append(imageId);


        // requestGet returns the raw HttpResponse so that a binary body can be read as bytes
        // instead of text.
        HttpResponse response = requestGet(path.toString());

        // On HTTP 200 the body is the image itself. A response object is built by hand with status
        // "200" and message "OK", so callers can test it like the JSON replies.
        if (response.getStatusLine().getStatusCode() == 200) {
            GetAppImageResponse responseImageData = new GetAppImageResponse();
            responseImageData.setStatus("200");
            responseImageData.setStatusMessage("OK");
            // Reads the whole entity into memory, so the image is held fully in the returned
            // object.
            responseImageData.setImageData(EntityUtils.toByteArray(response.getEntity()));
            responseImageData.setContentType(response.getFirstHeader("Content-Type").getValue());
            return responseImageData;
        }

        // For any other HTTP status, the body is decoded as UTF-8 and parsed as a JSON reply. It
        // is returned without null or status checks.
        String responseText = EntityUtils.toString(response.getEntity(), "UTF8");
        return parseJson(api, responseText, GetAppImageResponse.class);
    }

    /**
     * Same query shape as getAppActionListWithUUID, sent to the store endpoint.
     */
    public GetActionListAppResponse getGetActionListForStoreApp(String accessToken, String uuid, int major, int minor) throws IOException, TGRException {
        String api = "/2/AppSDK/GetActionListForStoreApp";
        StringBuilder path = new StringBuilder()
                .append(api)
                .append("?accessToken=").append(accessToken)
                .append("&uuid=").append(uuid)
                .append("&major=").append(major)
                .append("&minor=").append(minor);

        String responseText = requestGetString(path.toString());
        GetActionListAppResponse response = parseJson(api, responseText, GetActionListAppResponse.class);

        if (response == null) {
            throw new IOException("call api:/2/AppSDK/GetActionListForStoreApp,but response = null");
        }

        if ("30002".equals(response.getStatus())) { // Status 30002 is treated as success
            response.setStatus("200");
        }

        // After the remap, a reply with status "30002" passes this check and reaches the caller
        // with status "200". Any other non-"200" status throws.
        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        }

        return response;
    }

    /**
     * The secure endpoint has no "30002" remap, so such a reply raises TGRException here.
     */
    public GetActionListAppResponse getGetActionListForStoreAppSecure(String accessToken, String uuid, int major, int minor) throws IOException, TGRException {
        String api = "/2/AppSDK/GetActionListForStoreAppSecure";
                StringBuilder path = new StringBuilder()
                .append(api)
                .append("?accessToken=").append(accessToken)
                .append("&uuid=").append(uuid)
                .append("&major=").append(major)
                .append("&minor=").append(minor);

        String responseText = requestGetString(path.toString());
        GetActionListAppResponse response = parseJson(api, responseText, GetActionListAppResponse.class);

        // As in the non-secure variant, an empty body becomes an IOException.
        if (response == null) {
            throw new IOException("call api:/2/AppSDK/GetActionListForStoreAppSecure,but response = null");
        }

        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        }

        return response;
    }

    /**
     * deviceModel is URL-encoded, so model names with spaces or symbols stay inside one parameter.
     */
    public GetCalibrationAppResponse getRSSICalibration(String accessToken, String deviceModel) throws IOException, TGRException {
        String api = "/2/AppSDK/GetRSSICalibrationApp";
        StringBuilder path = new StringBuilder()
                .append(api)
                .append("?accessToken=").append(accessToken)
                .append("&deviceModel=").append(URLEncoder.encode(deviceModel, "UTF-8"));

        String responseText = requestGetString(path.toString());
        GetCalibrationAppResponse response = parseJson(api, responseText, GetCalibrationAppResponse.class);

        if (response == null) {
            throw new IOException("call api:/2/AppSDK/GetRSSICalibrationApp,but response = null");
        }

        // A non-"200" status yields null rather than a TGRException, so callers must handle a null
        // result as well as exceptions.
        if (!"200".equals(response.getStatus())) {
            return null;
        }

        return response;
    }

    /**
     * Sends developerId as the beaconID parameter, handsetID URL-encoded and the other string values
     * as given. The response is returned without null or status checks.
     */
    public GetActionDetailsAppResponse getActionDetailsApp(String accessToken, String language, long actionId, ActionType actionType, String deviceId, int developerId, String userId, int rssi) throws IOException {

        String api = "/2/AppSDK/GetActionDetailsApp";
        StringBuilder path = new StringBuilder();
        path.append(api)
        .append("?accessToken=").append(accessToken)
        .append("&language=").append(language);

        // String.valueOf turns a null deviceId into the text "null" before encoding, so a null id
        // is sent as handsetID=null instead of throwing.
        path.append("&actionID=").append(actionId)
                .append("&handsetID=").append(URLEncoder.encode(String.valueOf(deviceId), "UTF-8"))
                .append("&beaconID=").append(developerId)
                .append("&appUserID=").append(userId)
                .append("&rssi=").append(rssi);

        String responseText = requestGetString(path.toString());
        // Logs the full reply body at debug level before parsing.
        TGRLog.d("debug", "getStrings" + responseText);
        return parseJson(api, responseText, GetActionDetailsAppResponse.class);
    }

    /**
     * Posts the caller's JSONObject as-is, with no request builder. The parsed reply is returned
     * without null or status checks.
     */
    public SetLogAppResponse setLogApp(JSONObject jsonObject) throws IOException {
        Gson gson = getGson();
        String url = "/2/AppSDK/SetLogApp";
        String responseText = requestPostString(url, jsonObject.toString());
        TGRLog.i("HTTP", "API RES : " + responseText);
        return parseJson(gson, url, responseText, SetLogAppResponse.class);
    }

    /**
     * Sends a sensor and battery report through SetLogBeacon. Parameters are copied into the
     * request as given, with a null parse raising IOException and a non-"200" status raising
     * TGRException.
     */
    public SetLogBeaconResponse sendBatteryLog(String accessToken, long beaconId, String batteryStatus, int developerId, int applicationId,
                                               String deviceId, String batteryLevel, String tsDevice, String sensorData, long txPower, long frequency,
                                               long firmwareVersion, long beaconMode, long lineBeaconFreq, String fwVersion, long isSecure,
                                               String appState, String adId, String bundleId, String ip, String phoneType, String locationStatus,
                                               String latDevice, String longDevice, String osVersion) throws IOException, TGRException {

        // logType is fixed to "IOT_SENSOR" and osType to "Android". phoneType fills both the
        // phoneType and phonePlatform fields.
        SetLogBeaconRequest request = new SetLogBeaconRequest()
                .setAccessToken(accessToken)
                .setLogType("IOT_SENSOR")
                .setOsType("Android")
                .setOsVersion(osVersion)
                .setDeveloperID(developerId)
                .setAppID(applicationId)
                .setHandsetID(deviceId)
                .setBeaconID(beaconId)
                .setBatteryStatus(batteryStatus)
                .setBatteryLevel(batteryLevel)
                .setTsDevice(tsDevice)
                .setSensorData(sensorData)
                .setTxPower(txPower)
                .setFrequncy(frequency)
                .setFirmwareVersion(firmwareVersion)
                .setBeaconMode(beaconMode)
                .setLineBeaconFrequency(lineBeaconFreq)
                .setFwVersion(fwVersion)
                .setIsSecure(isSecure)
                .setBundleID(bundleId)
                .setAdID(adId)
                .setIp(ip)
                .setLatDevice(latDevice)
                .setLongDevice(longDevice)
                .setPhoneType(phoneType)
                .setPhonePlatform(phoneType)
                .setLocStat(locationStatus)
                .setAppState(appState);

        Gson gson = getGson();
        // The same Gson instance serializes the request and later parses the reply.
        String json = gson.toJson(request);
        String api = "/2/AppSDK/SetLogBeacon";
        // Logs the log type and app state before the POST.
        TGRLog.i("TGR_LOG", "TGR_LOG logType : IOT_SENSOR  app status : " + appState);
        String responseText = requestPostString(api, json);

        SetLogBeaconResponse response = parseJson(gson, api, responseText, SetLogBeaconResponse.class);

        if (response == null) {
            throw new IOException("call api:/2/AppSDK/SetLogBeacon,but response = null");
        }

        if (!"200".equals(response.getStatus())) {
            throw new TGRException(response.getStatusMessage());
        }

        return response;
    }

    /**
     * Posts a beacon event whose log type is chosen by the caller. The raw reply is returned
     * parsed, without null or status checks.
     */
    public SetLogBeaconResponse setLogBeacon(
            String logType, String accessToken, int developerID, int applicationID, String handsetID,
            String beaconDistance, String uuid, String major, String minor, long beaconID, long actionID, BeaconActionDetail beaconAction,
            String rssi, String tsDevice, String latDevice, String longDevice,
            String osVersion, String phoneType, String adID, String ip, String bundleId,
            String screenSize, String gps, String wifi, String bt, String ssid, String tsActionExec, String appState) throws IOException {

        // The osType is fixed to "Android" and the SDK version is taken from TGRSystemInfo.
        // phoneType again fills both phoneType and phonePlatform.
        SetLogBeaconRequest request = new SetLogBeaconRequest()
                .setAccessToken(accessToken)
                .setLogType(logType)
                .setDeveloperID(developerID)
                .setAppID(applicationID)
                .setHandsetID(handsetID)
                .setTriggerDistance(beaconDistance)
                .setUuid(uuid)
                .setMajor(major)
                .setMinor(minor)
                .setBeaconID(beaconID)
                .setRssi(rssi)
                .setTsDevice(tsDevice)
                .setLatDevice(latDevice)
                .setLongDevice(longDevice)
                .setOsType("Android")
                .setTangerineSDK(TGRSystemInfo.getTangerineSDKVer())
                .setOsVersion(osVersion)
                .setPhoneType(phoneType)
                .setPhonePlatform(phoneType)
                .setAdID(adID)
                .setIp(ip)
                .setBundleID(bundleId)
                .setScreenSize(screenSize)
                .setWifi(wifi)
                .setBt(bt)
                .setGPS(gps)
                .setSSID(ssid)
                .setTsActionExec(tsActionExec)
                .setAppState(appState);

        // An actionID of 0 means no action. In that case setActionID is never called, so the
        // request keeps whatever actionID it was created with.
        if (actionID != 0) {
            request.setActionID(actionID);
        }

        Gson gson = getGson();
        String json = gson.toJson(request);
        String api = "/2/AppSDK/SetLogBeacon";
        String responseText = requestPostString(api, json);

        return parseJson(gson, api, responseText, SetLogBeaconResponse.class);
    }

    /**
     * Uploads a whole log file to the bulk endpoint via requestPostsFile, passing the token
     * alongside the file.
     */
    public SetLogBeaconResponse setLogBeaconFile(File file, String accessToken) throws IOException {

        SetLogUserInfoRequest request = new SetLogUserInfoRequest()
                .setAccessToken(accessToken);

        Gson gson = getGson();
        gson.toJson(request);
        String api = "/2/AppSDK/SetLogBeaconBulk";
        String responseText = requestPostsFile(api, file,accessToken);
        return parseJson(gson, api,responseText, SetLogBeaconResponse.class);
    }

    /**
     * Posts the device and user profile to SendUserProfileApp. osType is fixed to "Android" and
     * the SDK version comes from TGRSystemInfo.
     */
    public SetLogUserInfoResponse setUserInfoApp(String accessToken, int developerId, int applicationId, String handsetId, String tsDevice, String appUserID, String osVersion, String phoneType, String adId, String ipAddress, String bundleId, String screenSize, String carrierName, String carrierCountryCode, String carrierNetworkCode, String carrierIsoCountryCode, String carrierAllowVOIP, String wifi, String bt, String gps, String ssid) throws IOException {
        // Every argument is copied as given. phoneType is sent as both phoneType and
        // phonePlatform, like in the beacon logs.
        SetLogUserInfoRequest request = new SetLogUserInfoRequest()
                .setAccessToken(accessToken)
                .setDeveloperID(developerId)
                .setApplicationID(applicationId)
                .setHandsetID(handsetId)
                .setTsDevice(tsDevice)
                .setAppUserID(appUserID)
                .setOsType("Android")
                .setTangerineSDK(TGRSystemInfo.getTangerineSDKVer())
                .setOsVersion(osVersion)
                .setPhoneType(phoneType)
                .setPhonePlatform(phoneType)
                .setAdID(adId)
                .setIp(ipAddress)
                .setBundleID(bundleId)
                .setScreenSize(screenSize)
                .setCarrierName(carrierName)
                .setCarrierCountryCode(carrierCountryCode)
                .setCarrierNetworkCode(carrierNetworkCode)
                .setCarrierIsoCountryCode(carrierIsoCountryCode)
                .setCarrierAllowVOIP(carrierAllowVOIP)
                .setWifi(wifi)
                .setBt(bt)
                .setGPS(gps)
                .setSSID(ssid);

        Gson gson = getGson();
        String json = gson.toJson(request);
        String api = "/2/AppSDK/SendUserProfileApp";
        String responseText = requestPostString(api, json);

        // The parsed reply is returned without null or status checks, so a null result is possible
        // for an empty body.
        return parseJson(gson, api, responseText, SetLogUserInfoResponse.class);
    }
}
