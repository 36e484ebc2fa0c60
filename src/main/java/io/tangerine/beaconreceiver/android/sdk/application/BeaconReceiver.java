/*
 * Wraps BeaconReceiverController as a process-wide single instance whose public methods mostly
 * pass straight through to the controller. The two methods that take a Context first read saved
 * settings from the "preference_beacon_receiver" SharedPreferences. initialize(Context) restores
 * ids, flags and the handset id mode before calling the controller's initialize.
 * resumeScan(Context) restores notification and scan timing settings and then starts scanning.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Map;

import org.json.JSONObject;

public class BeaconReceiver extends BeaconReceiverController {
    /**
     * Assigned only by the two-argument getInstance.
     */
    private static BeaconReceiver instance;

    private BeaconReceiver(Context context, BeaconReceiverListener beaconReceiverListener) {
        super(context, beaconReceiverListener);
    }

    /**
     * Returns null until the two-argument getInstance has run at least once.
     */
    public static BeaconReceiver getInstance() {
        return instance;
    }

    /**
     * The first call builds the instance. Later calls keep the same object and call start with the
     * new context and listener instead of building another.
     */
    public static BeaconReceiver getInstance(Context context, BeaconReceiverListener beaconReceiverListener) {
        if (instance == null) {
            instance = new BeaconReceiver(context, beaconReceiverListener);
        } else {
            instance.start(context, beaconReceiverListener);
        }
        return instance;
    }

    @Override
    public String getAppUserId() {
        return super.getAppUserId();
    }

    public Map<String, String> getCurrentSite() {
        return super.getCurrentSiteValuesForApp();
    }

    @Override
    public boolean getForeGroundService() {
        return super.getForeGroundService();
    }

    /**
     * Missing keys fall back to -1 for the ids and false for the flags. Any exception is logged
     * and swallowed, and in that case the controller's initialize is not reached.
     */
    public void initialize(Context context) {
        try {
            SharedPreferences preference = context.getSharedPreferences("preference_beacon_receiver",
                    Context.MODE_PRIVATE);
            int APPLICATION_ID = preference.getInt("APPLICATION_ID", -1);
            int DEVELOPER_ID = preference.getInt("DEVELOPER_ID", -1);
            int SERVICE_ID = preference.getInt("SERVICE_ID", -1);
            boolean enable_adid = preference.getBoolean("enable_adid", false);
            boolean enable_notify = preference.getBoolean("enable_notify", false);


            // The stored value is an ordinal of HandsetId.Type, and the default is AndroidID
            // (ordinal 2). An out-of-range stored value, such as 5, throws inside the try, so
            // neither the mode nor initialize is applied.
            int HAND_SET_ID_MODE = preference.getInt("HAND_SET_ID_MODE", HandsetId.Type.AndroidID.ordinal());
            setHandsetIdMode(HandsetId.Type.values()[HAND_SET_ID_MODE]);

            initialize(APPLICATION_ID, DEVELOPER_ID, SERVICE_ID, enable_adid, enable_notify);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    @Override
    public boolean initialize(int APPLICATION_ID,
                              int DEVELOPER_ID, int SERVICE_ID,
                              boolean ads, boolean notify) {
        return super.initialize(APPLICATION_ID, DEVELOPER_ID, SERVICE_ID, ads, notify);
    }

    /**
     * Restores saved notification and scan settings, then starts scanning. startScanning sits
     * outside the try, so scanning still starts if reading preferences fails part way; any
     * settings before the failure stay applied.
     */
    public void resumeScan(Context context) {
        try {
            SharedPreferences preference = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            String NOTIFY_TEXT_STR = preference.getString("NOTIFY_TEXT_STR", "");
            // An empty or missing text leaves the controller's current notification text
            // unchanged; the title below follows the same rule.
            if (!TextUtils.isEmpty(NOTIFY_TEXT_STR)) {
                setNotifyText(NOTIFY_TEXT_STR);
            }
            String NOTIFY_TITLE_STR = preference.getString("NOTIFY_TITLE_STR", "");
            if (!TextUtils.isEmpty(NOTIFY_TITLE_STR)) {
                setNotifyTitle(NOTIFY_TITLE_STR);
            }

            int NOTIFY_ICON = preference.getInt("NOTIFY_ICON", -1);
            // The default -1 and any non-positive id count as unset.
            if (NOTIFY_ICON > 0) {
                setNotifyIcon(NOTIFY_ICON);
            }

            // Unlike the notification settings, the timing values are always pushed, using the
            // defaults 5000, 1000 and 2000 and a count of 3 when nothing was saved.
            long SCAN_PERIOD = preference.getLong("SCAN_PERIOD", 5000L);
            setScanPeriod(SCAN_PERIOD);

            long BETWEEN_SCAN_PERIOD = preference.getLong("BETWEEN_SCAN_PERIOD", 1000L);
            setBetweenScanPeriod(BETWEEN_SCAN_PERIOD);

            long RECEIVED_DATA_PERIOD = preference.getLong("RECEIVED_BEACON_DATA_PERIOD", 2000l);
            setReceiveBeaconDataPeriod(RECEIVED_DATA_PERIOD);

            long NEED_COLLECT_DATA_COUNT = preference.getLong("NEED_COLLECT_DATA_COUNT", 3l);
            setNeedCollectBeaconDataCount(NEED_COLLECT_DATA_COUNT);

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        startScanning();
    }

    /**
     * A null listener returns false without calling the controller. Otherwise the controller is
     * called with the fixed flags false and true.
     */
    public boolean scanBarcode(BarcodeReceiverListener barcodeReceiverListener) {
        if (barcodeReceiverListener == null) {
            return false;
        }
        return super.scanBarcode(false, true, barcodeReceiverListener);
    }

    /**
     * Null data is ignored. Otherwise the JSON is saved to the application log as its string form.
     */
    public void sendAppData(JSONObject data) {
        if (data == null) {
            return;
        }
        saveApplicationLog(data.toString());
    }

    public void setAppUserId(String appUserId) {
        super.setAppUserID(appUserId);
    }

    @Override
    public void setDebugEnable(boolean enable) {
        super.setDebugEnable(enable);
    }

    @Override
    public boolean setForeGroundService(boolean enable) {
        return super.setForeGroundService(enable);
    }

    @Override
    public void setHandsetIdMode(HandsetId.Type type) {
        super.setHandsetIdMode(type);
    }

    /**
     * Returns the argument unchanged after handing it to the controller.
     */
    public int setIconImage(int iconInt) {
        super.setIconInt(iconInt);
        return iconInt;
    }

    @Override
    public void setNeedCollectBeaconDataCount(long count) {
        super.setNeedCollectBeaconDataCount(count);
    }

    @Override
    public void setNotifyIcon(int iconInt) {
        super.setNotifyIcon(iconInt);
    }

    @Override
    public void setNotifyText(String notifyText) {
        super.setNotifyText(notifyText);
    }

    @Override
    public void setNotifyTitle(String notifyTitle) {
        super.setNotifyTitle(notifyTitle);
    }

    @Override
    public void showAppWebView(String url, boolean shouldBack, boolean shouldSendAppUserId,
                               JSONObject params) {
        super.showAppWebView(url, shouldBack, shouldSendAppUserId, params);
    }

    @Override
    public boolean startScanning() {
        return super.startScanning();
    }

    @Override
    public void stopScanning() {
        super.stopScanning();
    }

}
