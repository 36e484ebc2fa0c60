/*
 * Turns raw BLE scan records into beacon detections and server-driven actions for the host app.
 * onScanRecord batches RSSI readings per beacon and passes their average to onBeaconDetected. That
 * method matches the beacon against the action list loaded by authenticate, records store presence
 * and sends each listed action to runAction, which filters and reports it. checkAreaOut later
 * retires beacons that went quiet and runs their exit actions. The samples, present and lastSeen
 * maps are shared by these paths as plain HashMaps with no locking, so their calls must not
 * overlap. Until authenticate has stored an action list, detections produce nothing.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.tangerine.beaconreceiver.android.sdk.TGRHttpClient;
import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.application.Beacon;
import io.tangerine.beaconreceiver.android.sdk.application.InStoreBeaconCacheManager;
import io.tangerine.beaconreceiver.android.sdk.application.LocationManager;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.data.Image;
import io.tangerine.beaconreceiver.android.sdk.db.ApplicationActivityLogDao;
import io.tangerine.beaconreceiver.android.sdk.db.ApplicationActivityLogData;
import io.tangerine.beaconreceiver.android.sdk.db.StoreEventData;
import io.tangerine.beaconreceiver.android.sdk.db.TGRDatabaseHelper;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionListAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetAppImageResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetCalibrationAppResponse;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's working part: server API and access token, action list and calibration, decoding of
 * scan records, store presence, action cooldown and the activity-log queue. Every method here
 * blocks on the network or the database, so callers run it on a worker thread.
 */
public class BeaconReceiverService extends ContextWrapper {

    /**
     * The server base URL; the system property "tangerine.host" replaces the built-in one.
     */
    public static final String HOST_PROPERTY = "tangerine.host";
    /**
     * A beacon not seen for this long has been left.
     */
    static final long AREA_OUT_TIMEOUT = InStoreBeaconCacheManager.DEFAULT_IN_STORE_OUT_TIMEOUT * 1000L;
    /**
     * Lower and upper bounds passed to BeaconDistance.fromRssi whenever no calibration has been
     * fetched; with a calibration, its own min and max replace both.
     */
    private static final int DEFAULT_MIN_RSSI = -80;
    private static final int DEFAULT_MAX_RSSI = -60;

    /**
     * Receives every callback this class raises: triggered actions, area exits, in-store entry and
     * the errors reported elsewhere.
     */
    private final BeaconReceiverServiceListener listener;
    private final TGRHttpClient serverApi = new TGRHttpClient();
    /**
     * Built with this wrapper; the constructor also gives it the application context, so token
     * storage does not hold an activity.
     */
    private final AccessTokenManager accessTokenManager = new AccessTokenManager(this);
    private final CredentialsManager credentialsManager = new CredentialsManager();
    /**
     * A null parse result means the record holds no TGR block, and onScanRecord then drops it.
     */
    private final TGRPacketParser packetParser = new TGRPacketParser();
    private final TGRDatabaseHelper database;
    /**
     * Used for both saving and loading notified actions, so the stored JSON is always read back
     * with the same adapter.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(BeaconActionDetail.class, new ActionDetailAdapter()).create();

    /**
     * Replaced only by a fetch that answers status "200"; a failed fetch keeps the earlier list.
     * Readers copy it into a local first, so a replacement during a loop does not switch lists
     * halfway.
     */
    private GetActionListAppResponse actionList;
    /**
     * Null until the first successful fetch, or when that fetch returns null; then raw RSSI is
     * used with the default bounds.
     */
    private GetCalibrationAppResponse calibration;
    /**
     * When unset, latitude and longitude are reported as 0.
     */
    private LocationManager locationManager;
    private boolean debug;
    /**
     * Length in milliseconds of a collection window, measured from the first reading in the batch.
     */
    private long receivedDataPeriod = 2000;
    /**
     * Readings needed within one window before they are averaged; the defaults ask for 3 readings
     * inside 2000 ms.
     */
    private long needCollectCount = 3;
    /**
     * Beacon id to its pending readings, each stored as {rssi, timestamp in ms}.
     */
    private final Map<Long, List<long[]>> samples = new HashMap<>();
    /**
     * Beacon id to its presence marker (action id 0) for every beacon currently inside; its keys
     * always match lastSeen's.
     */
    private final Map<Long, BeaconAction> present = new HashMap<>();
    /**
     * Beacon id to the time in ms of its last detection; checkAreaOut scans this map.
     */
    private final Map<Long, Long> lastSeen = new HashMap<>();

    public BeaconReceiverService(Context context, BeaconReceiverServiceListener listener) {
        super(context.getApplicationContext());
        this.listener = listener;
        // A set system property takes priority over the URL from TGRSystemInfo.
        serverApi.setHost(System.getProperty(HOST_PROPERTY, TGRSystemInfo.getURL()));
        accessTokenManager.setContext(getBaseContext());
        database = new TGRDatabaseHelper(getBaseContext());
    }

    public BeaconReceiverServiceListener getBeaconReceiverServiceListener() {
        return listener;
    }

    public TGRHttpClient getServerApi() {
        return serverApi;
    }

    AccessTokenManager getAccessTokenManager() {
        return accessTokenManager;
    }

    public CredentialsManager getCredentialsManager() {
        return credentialsManager;
    }

    /**
     * The tag is ignored: WARN and above always log, and debug mode lets every level through.
     */
    public boolean isLoggable(String tag, int level) {
        return debug || level >= Log.WARN;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * New values apply the next time a window is checked; batches already collecting are kept.
     */
    public void setCollectSettings(long receivedDataPeriod, long needCollectCount) {
        this.receivedDataPeriod = receivedDataPeriod;
        this.needCollectCount = needCollectCount;
    }

    /**
     * Fetches a token unless a valid one is held (in memory or in preferences), then the action
     * list and RSSI calibration. Failures reach the listener through onException.
     */
    public boolean authenticate(String handsetId) {
        accessTokenManager.setHandsetId(handsetId);
        // Without a usable token nothing is fetched and the result is false.
        if (!accessTokenManager.refreshIfNecessary()) {
            return false;
        }
        loadActionList();
        // True whenever some list is held, which may be an earlier one when this fetch failed.
        return actionList != null;
    }

    private void loadActionList() {
        try {
            String token = accessTokenManager.getAccessToken();
            GetActionListAppResponse list = serverApi.getActionListApp(token, credentialsManager.getApplicationId());
            // A null or non-"200" answer leaves the earlier list, cache settings and calibration
            // untouched.
            if (list == null || !"200".equals(list.getStatus())) {
                return;
            }
            actionList = list;
            // The first site's inStore value (1 always, 2 in store) decides when the in-store menu shows.
            String inStore = list.getSites() == null || list.getSites().isEmpty() ? null : list.getSites().get(0).getInStore();
            // A missing or non-numeric inStore becomes 0 through parseLong before getInStoreMode
            // picks the mode.
            InStoreBeaconCacheManager.getInstance().initializeCache(getBaseContext(), 0, 0,
                    InStoreBeaconCacheManager.InStoreRangeLevel.SITE,
                    InStoreBeaconCacheManager.InStoreMode.getInStoreMode((int) parseLong(inStore)));
            // The list names the newest init parameters; older ones held here are fetched again.
            accessTokenManager.refreshInitParams(list.getInitParamsUpdateTime());
            // Fetched only after the list succeeded and keyed by device model; a null answer
            // clears any earlier calibration.
            calibration = serverApi.getRSSICalibration(token, TGRSystemInfo.getModelName());
        } catch (Exception e) {
            // Any step may throw after actionList was already replaced, leaving a new list with
            // the old calibration.
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Does nothing when no token can be obtained; the server's answer is ignored.
     */
    public void sendUserInfo(String appUserId) {
        try {
            if (!accessTokenManager.refreshIfNecessary()) {
                return;
            }
            serverApi.setUserInfoApp(accessTokenManager.getAccessToken(), credentialsManager.getDeveloperId(),
                    credentialsManager.getApplicationId(), accessTokenManager.getHandsetId(),
                    TGRSystemInfo.getNowTimestampTokyo(), appUserId, TGRSystemInfo.getAndroidVersion(),
                    TGRSystemInfo.getModelName(), null, null, TGRSystemInfo.getBundleId(this), screenSize(),
                    null, null, null, null, null, null, null, null, null);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Queues one app event with the current location; once DATA_SEND_MINIMUM_COUNT events wait,
     * they go to SetLogApp together and are deleted when the server accepts them.
     */
    public void saveApplicationLog(String eventData) {
        // Stored first with status 0, so the event survives even when sending is skipped or fails.
        database.insertApplicationLog(eventData, latitude(), longitude(), 0, TGRSystemInfo.getNowTimestampTokyo());
        // Below the threshold, or without a token, the event just waits in the queue for later
        // calls.
        if (database.getApplicationActivityLogCount() < ApplicationActivityLogDao.DATA_SEND_MINIMUM_COUNT
                || !accessTokenManager.refreshIfNecessary()) {
            return;
        }
        try {
            ArrayList<ApplicationActivityLogData> logs = database.getApplicationActivityLog();
            JSONArray events = new JSONArray();
            StringBuilder ids = new StringBuilder();
            for (ApplicationActivityLogData log : logs) {
                events.put(new JSONObject()
                        .put("eventData", log.getEventData())
                        .put("latDevice", log.getLatDevice())
                        .put("longDevice", log.getLongDevice())
                        .put("status", log.getStatus())
                        .put("tsDevice", log.getTsDevice()));
                // Builds a comma-separated id list such as "4,5,6", which deleteAppActivityLog
                // uses to remove exactly the rows sent.
                ids.append(ids.length() == 0 ? "" : ",").append(log.get_id());
            }
            JSONObject body = new JSONObject()
                    .put("accessToken", accessTokenManager.getAccessToken())
                    .put("appID", credentialsManager.getApplicationId())
                    .put("handsetID", accessTokenManager.getHandsetId())
                    .put("logs", events);
            // Only a "200" answer deletes the rows; otherwise they stay queued and are sent again
            // with later events.
            if ("200".equals(serverApi.setLogApp(body).getStatus())) {
                database.deleteAppActivityLog(ids.toString());
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Collects readings of each TGR beacon; once needCollectCount readings fall within
     * receivedDataPeriod, their average RSSI is handled as one detection.
     */
    public void onScanRecord(byte[] scanRecord, int rssi) {
        // Records without a matching TGR block are ignored before any state changes.
        TGRPacket packet = packetParser.parse(scanRecord);
        if (packet == null) {
            return;
        }
        long now = System.currentTimeMillis();
        List<long[]> readings = samples.get(packet.getBeaconId());
        // A batch older than the window is discarded: with readings at 0 ms and 1500 ms, a reading
        // at 2100 ms gives 2100 > 2000 and starts a new batch with only itself.
        if (readings == null || now - readings.get(0)[1] > receivedDataPeriod) {
            readings = new ArrayList<>();
            samples.put(packet.getBeaconId(), readings);
        }
        readings.add(new long[]{rssi, now});
        // Example with 3 needed: readings -70, -73 and -75 sum to -218, and integer division gives
        // -72 because it truncates toward zero.
        if (readings.size() < needCollectCount) {
            return;
        }
        // Removed before averaging so the next reading of this beacon opens a fresh batch.
        samples.remove(packet.getBeaconId());
        long sum = 0;
        for (long[] reading : readings) {
            sum += reading[0];
        }
        onBeaconDetected(packet, (int) (sum / readings.size()));
    }

    private void onBeaconDetected(TGRPacket packet, int rssi) {
        // Detections arriving before authenticate has stored a list are dropped.
        GetActionListAppResponse list = actionList;
        if (list == null || list.getBeacons() == null) {
            return;
        }
        for (GetActionListAppResponse.Beacon listed : list.getBeacons()) {
            // A beacon id listed more than once runs the whole body once for each entry.
            if (listed.getBeaconID() != packet.getBeaconId()) {
                continue;
            }
            // The site comes from the floor list and is 0 when the floor is not listed.
            Beacon beacon = new Beacon(packet.getBeaconId(), listed.getFloorID(), siteOf(list, listed.getFloorID()));
            // The server's per-model offset is added to the averaged RSSI; the sum also decides
            // the distance class.
            int calibrated = calibration == null ? rssi : rssi + calibration.getOffset();
            BeaconAreaEvent event = new BeaconAreaEvent(packet.getBeaconId(), calibrated, BeaconDistance.fromRssi(calibrated,
                    calibration == null ? DEFAULT_MIN_RSSI : calibration.getMinRSSI(),
                    calibration == null ? DEFAULT_MAX_RSSI : calibration.getMaxRSSI()));
            // Action id 0 marks presence in the area, not a real action; this object is what
            // onAreaExit later receives.
            BeaconAction area = new BeaconAction(beacon, 0);
            // Checked before the put below, so it is true only on the first detection since the
            // beacon was last retired.
            boolean entered = !present.containsKey(beacon.getBeaconId());
            present.put(beacon.getBeaconId(), area);
            // Refreshed on every detection; checkAreaOut measures the timeout from this value.
            lastSeen.put(beacon.getBeaconId(), System.currentTimeMillis());
            saveStoreEvent(event, beacon);
            // The listener hears onInStoreEnter whenever the cache push returns anything other
            // than -1.
            if (InStoreBeaconCacheManager.getInstance().pushInStoreBeaconToCache(area, event) != -1) {
                listener.onInStoreEnter();
            }
            // The battery log goes out once per entry, not on every detection.
            if (entered) {
                sendBatteryLog(packet);
            }
            for (GetActionListAppResponse.Beacon.Action listedAction : listed.getActions()) {
                runAction(event, new BeaconAction(beacon, listedAction.getActionID()), TriggerTiming.ENTER);
            }
        }
    }

    /**
     * Three cases keyed by site and floor: no record yet creates one, a record marked left is
     * re-entered, and any other is updated as a stay.
     */
    private void saveStoreEvent(BeaconAreaEvent event, Beacon beacon) {
        StoreEventData storeEvent = database.getStoreEvent(beacon.getSiteId(), beacon.getFloorId());
        if (storeEvent == null) {
            database.saveStoreEventDataForFirstTimeEnter(event, beacon.getSiteId(), beacon.getFloorId());
        } else if (storeEvent.isLeft()) {
            database.updateStoreEventDataForEnter(storeEvent, event);
        } else {
            database.updateStoreEventDataForStay(storeEvent, event);
        }
    }

    /**
     * Beacons not seen for AREA_OUT_TIMEOUT are left: their store is marked left, their exit
     * actions run, and the listener hears onAreaExit.
     */
    public void checkAreaOut() {
        // One timestamp serves the whole scan, so every beacon is measured against the same
        // moment.
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, Long>> iterator = lastSeen.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> entry = iterator.next();
            // A beacon seen exactly AREA_OUT_TIMEOUT ms ago still counts as present; only a
            // strictly longer gap retires it.
            if (now - entry.getValue() <= AREA_OUT_TIMEOUT) {
                continue;
            }
            // Removing through the iterator lets the loop go on over lastSeen without a
            // ConcurrentModificationException.
            iterator.remove();
            BeaconAction area = present.remove(entry.getKey());
            Beacon beacon = area.getBeacon();
            database.updateStoreEventDataForLeave(beacon.getSiteId(), beacon.getFloorId());
            // An exit event carries RSSI 0 and FAR, since no reading exists at this point.
            BeaconAreaEvent event = new BeaconAreaEvent(beacon.getBeaconId(), 0, BeaconDistance.FAR);
            GetActionListAppResponse list = actionList;
            if (list != null && list.getBeacons() != null) {
                for (GetActionListAppResponse.Beacon listed : list.getBeacons()) {
                    if (listed.getBeaconID() == beacon.getBeaconId()) {
                        for (GetActionListAppResponse.Beacon.Action listedAction : listed.getActions()) {
                            // runAction skips its distance check for EXIT, so only timing and
                            // cooldown filter these.
                            runAction(event, new BeaconAction(beacon, listedAction.getActionID()), TriggerTiming.EXIT);
                        }
                    }
                }
            }
            // Called after the exit actions have run, with the presence marker taken from present.
            listener.onAreaExit(event, area);
        }
    }

    /**
     * Fetches the action's details and runs it when its timing matches, the beacon is within its
     * trigger distance and its cooldown (frequencyAETX seconds) has passed since it last ran for
     * this beacon.
     */
    private void runAction(BeaconAreaEvent event, BeaconAction action, TriggerTiming timing) {
        try {
            // Each action checks the token itself, because detection and exit paths call this
            // directly.
            if (!accessTokenManager.refreshIfNecessary()) {
                return;
            }
            String token = accessTokenManager.getAccessToken();
            // Details are fetched each time with the device language and the calibrated RSSI, so
            // content can vary per call.
            GetActionDetailsAppResponse details = serverApi.getActionDetailsApp(token, Locale.getDefault().getLanguage(),
                    action.getActionId(), null, accessTokenManager.getHandsetId(), credentialsManager.getDeveloperId(),
                    null, event.getRssi());
            if (details == null || !"200".equals(details.getStatus())) {
                return;
            }
            BeaconActionDetail detail = toDetail(details);
            // A detail with no timing matches both ENTER and EXIT.
            if (detail.getTriggerTiming() != null && detail.getTriggerTiming() != timing) {
                return;
            }
            // For ENTER, an event whose distance has a higher ordinal than the trigger distance is
            // skipped; a null trigger distance allows any distance.
            if (timing == TriggerTiming.ENTER && detail.getTriggerDistance() != null
                    && event.getTo().ordinal() > detail.getTriggerDistance().ordinal()) {
                return;
            }
            // parseLong turns a missing or non-numeric frequency into 0.
            if (!database.isOverEnoughTimeToDoAction(event, detail, parseLong(detail.getFrequencyAETX()))) {
                return;
            }
            // Recorded before the image fetch, so a failure there still counts as a run while the
            // listener is never called.
            database.processLocalActionLog(event, detail);
            Bitmap image = null;
            // Only the first image is fetched; any others are ignored.
            if (details.getImages() != null && !details.getImages().isEmpty()) {
                Image first = details.getImages().get(0);
                GetAppImageResponse imageResponse = serverApi.getAppImage(token, credentialsManager.getApplicationId(), first.getImageID());
                if (imageResponse.getImageData() != null) {
                    // decodeByteArray returns null for undecodable bytes, so the listener may
                    // receive a null image even when data arrived.
                    image = BitmapFactory.decodeByteArray(imageResponse.getImageData(), 0, imageResponse.getImageData().length);
                }
            }
            listener.onActionTriggered(event, detail, action, image);
            Beacon beacon = action.getBeacon();
            // The action is logged to the server only after the listener has been told; an
            // exception in the listener skips the log.
            serverApi.setLogBeacon("ACTION", token, credentialsManager.getDeveloperId(), credentialsManager.getApplicationId(),
                    accessTokenManager.getHandsetId(), event.getTo().name(), null, null, null, beacon.getBeaconId(),
                    action.getActionId(), detail, String.valueOf(event.getRssi()), TGRSystemInfo.getNowTimestampTokyo(),
                    String.valueOf(latitude()), String.valueOf(longitude()), TGRSystemInfo.getAndroidVersion(),
                    TGRSystemInfo.getModelName(), null, null, TGRSystemInfo.getBundleId(this), screenSize(),
                    null, null, null, null, TGRSystemInfo.getNowTimestampWithMillisecondTokyo(), TGRSystemInfo.getAppState(true));
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void sendBatteryLog(TGRPacket packet) {
        try {
            if (!accessTokenManager.refreshIfNecessary()) {
                return;
            }
            // Charging overrides the status name, and nRF52 chips report their numeric battery
            // value where others send the battery enum's name.
            serverApi.sendBatteryLog(accessTokenManager.getAccessToken(), packet.getBeaconId(),
                    packet.isCharging() ? "CHARGING" : packet.getBeaconStatus().name(), credentialsManager.getDeveloperId(),
                    credentialsManager.getApplicationId(), accessTokenManager.getHandsetId(),
                    "nRF52".equals(packet.getChip()) ? String.valueOf(packet.getNewBatteryValue()) : packet.getBeaconBattery().name(),
                    TGRSystemInfo.getNowTimestampTokyo(), packet.getBeaconDataHex(), packet.getTxPower().getDbm(),
                    packet.getBeaconFrequency().getInterval(), packet.getFirmwareVersion(), packet.getBeaconMode(),
                    packet.getLineBeaconFrequency().getInterval(), packet.getChip(), packet.isSecure() ? 1 : 0,
                    TGRSystemInfo.getAppState(true), null, TGRSystemInfo.getBundleId(this), null,
                    TGRSystemInfo.getModelName(), null, String.valueOf(latitude()), String.valueOf(longitude()),
                    TGRSystemInfo.getAndroidVersion());
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Copies the server answer field by field into the type the listener and the saved
     * notifications use.
     */
    private static BeaconActionDetail toDetail(GetActionDetailsAppResponse details) {
        BeaconActionDetail detail = new BeaconActionDetail();
        detail.setActionId(details.getActionID());
        detail.setLjActionID(details.getLjActionID());
        detail.setName(details.getName());
        detail.setDisplayTitle(details.getDisplayTitle());
        detail.setDisplayText(details.getDisplayText());
        detail.setActive(details.getActive());
        detail.setActionType(ActionType.getEnumByString(details.getActionType()));
        detail.setEventId(details.getEventID());
        detail.setTriggerTiming(details.getTriggerTiming());
        detail.setTriggerDistance(details.getTriggerDistance());
        detail.setParameter(details.getParameter());
        detail.setParameter2(details.getParameter2());
        detail.setParameter3(details.getParameter3());
        detail.setParameter4(details.getParameter4());
        detail.setUrl(details.getUrl());
        detail.setContentType(details.getContentType());
        detail.setContentUrl(details.getContentUrl());
        detail.setNotificationWindowType(details.getNotificationWindowType());
        detail.setBackButton(String.valueOf(details.getBackButton()));
        detail.setCloseButton(String.valueOf(details.getCloseButton()));
        detail.setDetailButtonCaption(details.getDetailButtonCaption());
        detail.setCloseButtonCaption(details.getCloseButtonCaption());
        detail.setSound(details.getSound());
        detail.setUrlSchemeAndroid(details.getUrlSchemeAndroid());
        detail.setAdID(details.getAdID());
        // The server's action frequency becomes frequencyAETX, which runAction reads as the
        // cooldown.
        detail.setFrequencyAETX(details.getActionFrequency());
        detail.setWvWindow(details.getWvWindow());
        detail.setWvHeader(details.getWvHeader());
        return detail;
    }

    /**
     * Keeps a notified action under its notification id, so a tap can show it even after the
     * process was restarted.
     */
    public void saveNotifiedAction(String notifyId, BeaconActionDetail detail) {
        // Set before serializing, so a loaded detail carries its own notification id.
        detail.setNotifyId(notifyId);
        // One entry per notification id; saving the same id again overwrites the earlier detail.
        getSharedPreferences("preference_beacon_receiver", MODE_PRIVATE).edit()
                .putString("TGR_NOTIFY_" + notifyId, gson.toJson(detail, BeaconActionDetail.class)).apply();
    }

    public BeaconActionDetail loadNotifiedAction(String notifyId) {
        SharedPreferences preferences = getSharedPreferences("preference_beacon_receiver", MODE_PRIVATE);
        String json = preferences.getString("TGR_NOTIFY_" + notifyId, null);
        // Null when nothing was saved under this id.
        return json == null ? null : gson.fromJson(json, BeaconActionDetail.class);
    }

    /**
     * Returns the site of the first floor with this id, or 0 when floors are missing or none
     * match.
     */
    private static long siteOf(GetActionListAppResponse list, long floorId) {
        if (list.getFloors() != null) {
            for (GetActionListAppResponse.Floor floor : list.getFloors()) {
                if (floor.getFloorID() == floorId) {
                    return floor.getSiteID();
                }
            }
        }
        return 0;
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as non-numeric text, so both
     * yield 0.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Both coordinates fall back to 0 when no location manager was set.
     */
    private double latitude() {
        return locationManager == null ? 0 : locationManager.getLatitude();
    }

    private double longitude() {
        return locationManager == null ? 0 : locationManager.getLongitude();
    }

    /**
     * Width then height in pixels, such as "1080x1920", as sent with user and action logs.
     */
    private String screenSize() {
        return getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels;
    }
}
