/*
 * Binds the app to the beacon service and to the Android platform. Settings live in private shared
 * preferences, which the public setters write and the scan, notification and service code read
 * back, so most setters take effect at the next read. Every call into the service goes through one
 * single-thread executor, so authentication, scan records, area-out checks and uploads run one at
 * a time in submission order. Listener calls and the scan cycle run on the main looper's handler.
 * The scan alternates scanCycle and scanPause posts for as long as the scanning flag stays set.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.barcode.BarcodeScanView;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's engine behind BeaconReceiver: keeps the settings in the "preference_beacon_receiver"
 * preferences, scans with Android's BLE scanner in periods, hands the scan records to
 * BeaconReceiverService on a worker thread, and turns its results into notifications and
 * listener calls on the main thread.
 */
public class BeaconReceiverController implements BeaconReceiverServiceListener {

    /**
     * Every setting below is read from and written to this file.
     */
    private static final String PREFERENCES = "preference_beacon_receiver";
    private static final String CHANNEL_ID = "tangerine";
    /**
     * Id of the ongoing scan notification; action notifications count up from it, so their ids are
     * always above it.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    /**
     * Replaced by start, so intents and system services use the latest context; the preferences
     * stay bound to the constructor's context.
     */
    private Context context;
    /**
     * Null after release; each posted delivery checks it when it runs, so work queued before
     * release is dropped.
     */
    private BeaconReceiverListener listener;
    private final SharedPreferences preferences;
    private final BeaconReceiverService service;
    /**
     * One thread for all service work, so records and requests are processed in the order they
     * were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Runs the scan cycle and the posted listener deliveries on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    /**
     * Set by startScanning and kept after stop; scanPause and stopScanning use this same instance.
     */
    private BluetoothLeScanner scanner;
    /**
     * True between startScanning and stopScanning; scanCycle checks it, so a cycle that fires
     * after stop starts no scan.
     */
    private boolean scanning;
    /**
     * Counts actions delivered since construction; only the main-thread delivery in
     * onActionTriggered increments it.
     */
    private int notificationCount;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Results without a scan record have no bytes to hand over and are skipped.
            if (result.getScanRecord() == null) {
                return;
            }
            final byte[] record = result.getScanRecord().getBytes();
            // Hands the record to the worker, so the service handles records one at a time in
            // arrival order, away from the scanner callback.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    service.onScanRecord(record, result.getRssi());
                }
            });
        }
    };

    private final Runnable scanCycle = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            // Starts a scan spell. The pause is scheduled SCAN_PERIOD later (default 5000 ms); the
            // period is read on every cycle, so a new value applies from the next spell.
            scanner.startScan(scanCallback);
            mainHandler.postDelayed(scanPause, preferences.getLong("SCAN_PERIOD", 5000L));
        }
    };

    private final Runnable scanPause = new Runnable() {
        @Override
        public void run() {
            // Ends the spell, then runs the service's checkAreaOut on the worker, after every
            // record queued before it.
            scanner.stopScan(scanCallback);
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    service.checkAreaOut();
                }
            });
            // Schedules the next spell. With the defaults, 5000 ms of scanning plus 1000 ms of
            // pause gives one spell every 6 seconds.
            mainHandler.postDelayed(scanCycle, preferences.getLong("BETWEEN_SCAN_PERIOD", 1000L));
        }
    };

    /**
     * Builds the service with this controller as its listener, so the service's results come back
     * through the callbacks below.
     */
    protected BeaconReceiverController(Context context, BeaconReceiverListener listener) {
        this.context = context;
        this.listener = listener;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.service = new BeaconReceiverService(context, this);
    }

    /**
     * Takes the context and listener of a later getInstance call; a notification tapped while no
     * controller lived is shown now.
     */
    public void start(Context context, BeaconReceiverListener listener) {
        this.context = context;
        this.listener = listener;
        String pending = preferences.getString("TGR_PENDING_NOTIFY_ID", null);
        if (pending != null) {
            // Removed before showing, so the same tap is shown once even if start is called again.
            preferences.edit().remove("TGR_PENDING_NOTIFY_ID").apply();
            showActionFromNotification(context, pending);
        }
    }

    /**
     * Saves the ids and flags, then authenticates and loads the action list in the background.
     * Returns false for ids below zero.
     */
    public boolean initialize(int applicationId, int developerId, int serviceId, boolean ads, boolean notify) {
        // Zero is accepted; only negative ids are rejected, and nothing is stored when one is.
        if (applicationId < 0 || developerId < 0 || serviceId < 0) {
            return false;
        }
        // enable_notify decides in onActionTriggered whether each action becomes a notification.
        preferences.edit().putInt("APPLICATION_ID", applicationId).putInt("DEVELOPER_ID", developerId)
                .putInt("SERVICE_ID", serviceId).putBoolean("enable_adid", ads)
                .putBoolean("enable_notify", notify).apply();
        // The credentials are set synchronously, before the authentication task is queued.
        service.getCredentialsManager().set(applicationId, developerId, serviceId);
        // Computed on the calling thread with the mode set at this moment; a later
        // setHandsetIdMode does not change this request.
        final String handsetId = HandsetId.getEncodeGuid(getHandsetIdMode(), context.getApplicationContext());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // initialize returns true without waiting for this to run.
                service.authenticate(handsetId);
            }
        });
        return true;
    }

    public String getAppUserId() {
        return preferences.getString("APP_USER_ID", null);
    }

    /**
     * Stores the id and sends the user profile with it.
     */
    public void setAppUserID(final String appUserId) {
        // Stored before queueing, so getAppUserId and showAppWebView see the new id even before
        // the upload runs.
        preferences.edit().putString("APP_USER_ID", appUserId).apply();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                service.sendUserInfo(appUserId);
            }
        });
    }

    /**
     * "siteID" holds the site with the best average RSSI in the in-store cache, or "0".
     */
    public Map<String, String> getCurrentSiteValuesForApp() {
        Map<String, String> values = new HashMap<>();
        values.put("siteID", String.valueOf(InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache()));
        return values;
    }

    /**
     * The app's own choice wins over the server's IS_FOREGROUND_SERVICE.
     */
    public boolean getForeGroundService() {
        String fromApp = preferences.getString("TGR_FOREGROUND_STATUS_FROM_APP", "");
        // Only the exact text ON counts as enabled. Example: an empty app value with server ON
        // gives true; app OFF with server ON gives false.
        return "ON".equals(TextUtils.isEmpty(fromApp) ? preferences.getString("IS_FOREGROUND_SERVICE", "OFF") : fromApp);
    }

    public boolean setForeGroundService(boolean enable) {
        // Stored as ON or OFF text, which takes precedence over the server value in
        // getForeGroundService.
        preferences.edit().putString("TGR_FOREGROUND_STATUS_FROM_APP", enable ? "ON" : "OFF").apply();
        // Applies at once: the ongoing notification is shown or cancelled according to whether
        // scanning is running.
        updateForegroundNotification();
        return enable;
    }

    public HandsetId.Type getHandsetIdMode() {
        // The stored value is the enum ordinal, so HandsetId.Type's declaration order must stay
        // fixed for saved modes to keep their meaning.
        return HandsetId.Type.values()[preferences.getInt("HAND_SET_ID_MODE", HandsetId.Type.AndroidID.ordinal())];
    }

    public void setHandsetIdMode(HandsetId.Type type) {
        preferences.edit().putInt("HAND_SET_ID_MODE", type.ordinal()).apply();
    }

    public boolean isDebugEnable() {
        return preferences.getBoolean("DEBUG_ENABLE", false);
    }

    public void setDebugEnable(boolean enable) {
        preferences.edit().putBoolean("DEBUG_ENABLE", enable).apply();
        // Besides persisting it, the flag is pushed to the logger and the service at once.
        TGRLog.setDebugMode(enable);
        service.setDebug(enable);
    }

    public int getNotifyIcon() {
        // Small icon of every notification built here; defaults to the platform info icon.
        return preferences.getInt("NOTIFY_ICON", android.R.drawable.ic_dialog_info);
    }

    public void setNotifyIcon(int iconInt) {
        preferences.edit().putInt("NOTIFY_ICON", iconInt).apply();
    }

    public int getIconImage() {
        // Resource id for the action notifications' large icon; 0 means none.
        return preferences.getInt("ICON_IMAGE", 0);
    }

    public void setIconInt(int iconInt) {
        preferences.edit().putInt("ICON_IMAGE", iconInt).apply();
    }

    public void setNotifyText(String notifyText) {
        preferences.edit().putString("NOTIFY_TEXT_STR", notifyText).apply();
    }

    public void setNotifyTitle(String notifyTitle) {
        preferences.edit().putString("NOTIFY_TITLE_STR", notifyTitle).apply();
    }

    public void setScanPeriod(long period) {
        // Read at the start of each spell, so a change applies from the next cycle.
        preferences.edit().putLong("SCAN_PERIOD", period).apply();
    }

    public void setBetweenScanPeriod(long period) {
        preferences.edit().putLong("BETWEEN_SCAN_PERIOD", period).apply();
    }

    public void setReceiveBeaconDataPeriod(long period) {
        preferences.edit().putLong("RECEIVED_BEACON_DATA_PERIOD", period).apply();
        // The service always receives both values: the new period with the stored count (default
        // 3).
        service.setCollectSettings(period, preferences.getLong("NEED_COLLECT_DATA_COUNT", 3L));
    }

    public void setNeedCollectBeaconDataCount(long count) {
        preferences.edit().putLong("NEED_COLLECT_DATA_COUNT", count).apply();
        // Mirrors the period setter: the stored period (default 2000 ms) goes with the new count.
        service.setCollectSettings(preferences.getLong("RECEIVED_BEACON_DATA_PERIOD", 2000L), count);
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
        // Also passed to the service; startScanning and stopScanning call its request and remove
        // methods.
        service.setLocationManager(locationManager);
    }

    /**
     * Without a Bluetooth adapter that is on, the listener hears onError(NetworkAuth, "Bluetooth
     * is not available.") and false is returned. Otherwise scanning runs in SCAN_PERIOD spells
     * with BETWEEN_SCAN_PERIOD pauses until stopScanning, and IS_SCAN_START lets TGRReceiver
     * resume it after a reboot.
     */
    public boolean startScanning() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        // A missing service, a missing adapter, Bluetooth switched off and a null LE scanner all
        // end in the same error.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            deliverError(ErrorType.NetworkAuth, "Bluetooth is not available.");
            return false;
        }
        // Saved even when already scanning, so the flag follows the latest request.
        preferences.edit().putBoolean("IS_SCAN_START", true).apply();
        // A second call must not post another scanCycle, or two cycles would interleave their
        // starts and stops.
        if (scanning) {
            return true;
        }
        scanner = adapter.getBluetoothLeScanner();
        scanning = true;
        if (locationManager != null) {
            locationManager.requestLocationUpdates();
        }
        updateForegroundNotification();
        // Posted rather than run directly, so the first spell starts on the main thread.
        mainHandler.post(scanCycle);
        return true;
    }

    public void stopScanning() {
        // Cleared even when scanning was not running.
        preferences.edit().putBoolean("IS_SCAN_START", false).apply();
        if (!scanning) {
            return;
        }
        scanning = false;
        // Both pending posts are removed, so neither the pause nor the next spell fires after
        // stop.
        mainHandler.removeCallbacks(scanCycle);
        mainHandler.removeCallbacks(scanPause);
        // Stops a spell that is in progress.
        scanner.stopScan(scanCallback);
        if (locationManager != null) {
            locationManager.removeLocationUpdates();
        }
        updateForegroundNotification();
    }

    /**
     * Opens the barcode dialog over the activity this controller was given; with onUiThread the
     * dialog is posted to the main thread.
     */
    public boolean scanBarcode(boolean repeat, boolean onUiThread, BarcodeReceiverListener barcodeListener) {
        // Built with the context last given to start or to the constructor.
        final BarcodeScanView view = new BarcodeScanView(context);
        view.setListener(barcodeListener);
        view.setRepeatMode(repeat);
        if (onUiThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.show();
                }
            });
        } else {
            // Without onUiThread, show runs on the calling thread.
            view.show();
        }
        // The result is true in every case; scan results and failures reach barcodeListener.
        return true;
    }

    public void saveApplicationLog(final String json) {
        // Queued behind earlier service work on the worker.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                service.saveApplicationLog(json);
            }
        });
    }

    /**
     * Opens the url with the params (and the app user id when asked) as query parameters. Without
     * shouldBack the page is kept out of the back stack.
     */
    public void showAppWebView(String url, boolean shouldBack, boolean shouldSendAppUserId, JSONObject params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key becomes one query parameter; optString turns non-string values into
                // text.
                builder.appendQueryParameter(key, params.optString(key));
            }
        }
        if (shouldSendAppUserId && getAppUserId() != null) {
            // Added only when asked for and when an id has been stored.
            builder.appendQueryParameter("appUserID", getAppUserId());
        }
        // NEW_TASK lets the start work from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!shouldBack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        context.startActivity(intent);
    }

    public void moveTaskToFront(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
        // Only the first app task is raised; with no task, nothing happens.
        if (!tasks.isEmpty()) {
            tasks.get(0).moveToFront();
        }
    }

    /**
     * Gives the tapped action to the listener, then does what its type asks: open the url in a
     * browser, open the Android URL scheme, open the content in the web view, or pass the url
     * scheme to getURLSchemeinWebview.
     */
    public void showActionFromNotification(Context context, String notifyId) {
        // A null detail (nothing saved under this id) or a released controller ends the call with
        // no effect.
        BeaconActionDetail detail = service.loadNotifiedAction(notifyId);
        if (detail == null || listener == null) {
            return;
        }
        // toParams gets no action here, so the map holds only the detail's fields.
        HashMap<String, Object> params = toParams(detail, null);
        // Runs on the calling thread, unlike the posted deliveries.
        listener.tappedNotificationWithParam(null, detail, null, params);
        ActionType type = detail.getActionType();
        // For the chosen type, an empty URL skips the launch, though the listener has already been
        // told.
        if (type == ActionType.LaunchBrowser && !TextUtils.isEmpty(detail.getUrl())) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(detail.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (type == ActionType.LaunchOtherAPP && !TextUtils.isEmpty(detail.getUrlSchemeAndroid())) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(detail.getUrlSchemeAndroid())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (type == ActionType.LaunchMicroService && !TextUtils.isEmpty(detail.getContentUrl())) {
            // The back-button value must be the exact text true to keep the page in history; the
            // app user id is appended when one is stored.
            showAppWebView(detail.getContentUrl(), "true".equals(detail.getBackButton()), true, null);
        } else if (type == ActionType.URLScheme) {
            // No emptiness check here: the Android scheme is passed as it is.
            listener.getURLSchemeinWebview(null, detail, null, params, detail.getUrlSchemeAndroid());
        }
    }

    /**
     * Keeps the tapped notification's id until the app's next getInstance call shows it.
     */
    public void updateNotificationId(String notifyId) {
        preferences.edit().putString("TGR_PENDING_NOTIFY_ID", notifyId).apply();
    }

    public void launchApplication(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Stops scanning and stops delivering to the listener until the next getInstance call.
     */
    public void release() {
        // stopScanning also cancels the ongoing notification and clears IS_SCAN_START.
        stopScanning();
        listener = null;
    }

    @Override
    public void onException(ErrorType errorType, TGRException exception) {
        // Only the message reaches the listener; the exception itself is not passed on.
        deliverError(errorType, exception.getMessage());
    }

    @Override
    public void onInitParamRefreshed() {
        TGRLog.i("BeaconReceiverController", "init params refreshed");
    }

    /**
     * The server's title and text become the foreground notification's.
     */
    @Override
    public void onForegroundServiceChange(String previous, String current, String title, String text) {
        // An empty value keeps the previous title or text.
        if (!TextUtils.isEmpty(title)) {
            setNotifyTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            setNotifyText(text);
        }
        // The refresh is posted to the main thread, where the scan cycle also runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateForegroundNotification();
            }
        });
    }

    @Override
    public void onAccessTokenRefreshed(String accessToken, long expirationDate) {
        TGRLog.i("BeaconReceiverController", "access token valid until " + expirationDate);
    }

    /**
     * Notifies the action (when notifications are enabled) with a tap that reaches TGRReceiver,
     * then passes it to the listener.
     */
    @Override
    public void onActionTriggered(final BeaconAreaEvent event, final BeaconActionDetail detail, final BeaconAction action, Bitmap image) {
        // Ids grow by one per action and start above the foreground id. Example: the default
        // stored value 1 gives 2, then 3, so the ongoing notification is never replaced.
        final int notifyId = preferences.getInt("TGR_LAST_NOTIFY_ID", FOREGROUND_NOTIFICATION_ID) + 1;
        preferences.edit().putInt("TGR_LAST_NOTIFY_ID", notifyId).apply();
        // Saved whether or not notifications are enabled, under the same id the tap intent
        // carries, so showActionFromNotification can load it.
        service.saveNotifiedAction(String.valueOf(notifyId), detail);
        if (preferences.getBoolean("enable_notify", false)) {
            // setPackage keeps the broadcast inside this app.
            Intent tap = new Intent(TGRReceiver.ACTION_BACKGROUND_NOTIFICATION)
                    .setPackage(context.getPackageName()).putExtra("tgr_notify", notifyId);
            // Using the notify id as request code keeps each notification's PendingIntent
            // separate; recent Android versions require a mutability flag such as FLAG_IMMUTABLE.
            NotificationCompat.Builder builder = newNotification(detail.getDisplayTitle(), detail.getDisplayText())
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, notifyId, tap,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // A passed image wins; without one, ICON_IMAGE is decoded unless it is 0. Example: a
            // null image with ICON_IMAGE 0 leaves no large icon.
            Bitmap largeIcon = image != null || getIconImage() == 0 ? image : BitmapFactory.decodeResource(context.getResources(), getIconImage());
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            notificationManager().notify(notifyId, builder.build());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    HashMap<String, Object> params = toParams(detail, action);
                    listener.receiveNotificationParam(event, detail, action, params);
                    // The count grows before the call, so the first delivered action reports 1.
                    listener.onEnterAction(params, ++notificationCount);
                }
            }
        });
    }

    @Override
    public void onAreaExit(BeaconAreaEvent event, final BeaconAction area) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Only the beacon keys are sent, and the count is not increased on exit.
                    listener.onExitAction(toParams(null, area), notificationCount);
                }
            }
        });
    }

    /**
     * Shows the in-store menu (with its ripple) when a store is entered.
     */
    @Override
    public void onInStoreEnter() {
        // Sent through the application context, with both the menu flag and the ripple flag on.
        context.getApplicationContext().sendBroadcast(new Intent("io.tangerine.beaconreceiver.android.sdk.InStoreMenu")
                .putExtra("store_menu_visibility", true).putExtra("store_menu_ripple_visibility", true));
    }

    private void deliverError(final ErrorType errorType, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errorType, message);
                }
            }
        });
    }

    /**
     * While scanning in foreground mode, an ongoing notification with NOTIFY_TITLE_STR and
     * NOTIFY_TEXT_STR shows that the app watches for beacons.
     */
    private void updateForegroundNotification() {
        // Needs both a running scan and foreground mode; otherwise any shown ongoing notification
        // is cancelled.
        if (scanning && getForeGroundService()) {
            // Reusing the fixed id replaces the previous ongoing notification instead of adding
            // another.
            notificationManager().notify(FOREGROUND_NOTIFICATION_ID, newNotification(
                    preferences.getString("NOTIFY_TITLE_STR", ""), preferences.getString("NOTIFY_TEXT_STR", ""))
                    .setOngoing(true).build());
        } else {
            notificationManager().cancel(FOREGROUND_NOTIFICATION_ID);
        }
    }

    private NotificationCompat.Builder newNotification(String title, String text) {
        // Android 8.0 and later need the channel; creating it again with the same id keeps the
        // existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getNotifyIcon()).setContentTitle(title).setContentText(text);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Either argument may be null. An action adds beaconID, siteID and floorID as numbers; a
     * detail adds its id, texts, url and the four parameters.
     */
    private static HashMap<String, Object> toParams(BeaconActionDetail detail, BeaconAction action) {
        HashMap<String, Object> params = new HashMap<>();
        if (action != null) {
            params.put("beaconID", action.getBeacon().getBeaconId());
            params.put("siteID", action.getBeacon().getSiteId());
            params.put("floorID", action.getBeacon().getFloorId());
        }
        if (detail != null) {
            params.put("actionID", detail.getActionId());
            params.put("title", detail.getDisplayTitle());
            params.put("text", detail.getDisplayText());
            params.put("url", detail.getUrl());
            params.put("parameter", detail.getParameter());
            params.put("parameter2", detail.getParameter2());
            params.put("parameter3", detail.getParameter3());
            params.put("parameter4", detail.getParameter4());
        }
        return params;
    }
}
