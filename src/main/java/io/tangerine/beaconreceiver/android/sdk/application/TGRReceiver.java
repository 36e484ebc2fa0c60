/*
 * Broadcast receiver that restarts beacon scanning after a device boot or an explicit restart
 * broadcast, and turns a tapped background notification into either an in-app action or an app
 * launch. onReceive picks the path from the intent action. Scanning resumes only when both the
 * scan flag and the foreground-service setting, read from the same shared preferences file, are
 * on. Both paths get the controller through BeaconReceiver.getInstance and, when none exists yet,
 * create one with this receiver as its listener. Each path catches and logs exceptions, so a
 * failure leaves the broadcast unhandled instead of propagating.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.HashMap;

public class TGRReceiver extends BroadcastReceiver implements BeaconReceiverListener {
    /**
     * Action that onReceive routes to handleNotificationTap; the intent is expected to carry the
     * notification id as the int extra tgr_notify.
     */
    public static final String ACTION_BACKGROUND_NOTIFICATION = "io.tangerine.beaconreceiver.android.sdk.Notification";
    /**
     * Action handled like a boot broadcast: it leads to resumeScan.
     */
    public static final String ACTION_RESTART_SCAN_SERVICE = "io.tangerine.beaconreceiver.android.sdk.RestartScanService";
    private static final String ACTION_QUICKBOOT_POWERON = "android.intent.action.QUICKBOOT_POWERON";
    private static final String ACTION_QUICKBOOT_POWERON_HTC = "com.htc.intent.action.QUICKBOOT_POWERON";
    private static final String ACTION_QUICKBOOT_POWERON_MIUI ="android.intent.action.REBOOT";

    /**
     * An app-set value under TGR_FOREGROUND_STATUS_FROM_APP wins when non-empty; otherwise
     * IS_FOREGROUND_SERVICE is read with default OFF. Only the exact string ON yields true, so
     * lower-case on, any other value or a preferences error all give false.
     */
    private boolean isForeGroundServiceEnabled(Context context) {
        boolean bEnableForeground = false;
        try {
            SharedPreferences prefs = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            String foreGroundStatus = prefs.getString("TGR_FOREGROUND_STATUS_FROM_APP", "");
            if (TextUtils.isEmpty(foreGroundStatus)) {
                foreGroundStatus = prefs.getString("IS_FOREGROUND_SERVICE", "OFF");
                if ("ON".equals(foreGroundStatus)) {
                    bEnableForeground = true;
                }
            } else {
                if ("ON".equals(foreGroundStatus)) {
                    bEnableForeground = true;
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return bEnableForeground;
    }

    /**
     * True only when the boolean IS_SCAN_START is stored as true; a missing key or a read error
     * gives false.
     */
    public static boolean isScanEnabled(Context context){
        boolean bEnableScan = false;
        try {
            SharedPreferences prefs = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);

            if (prefs.getBoolean("IS_SCAN_START", false)) {
                bEnableScan = true;
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return bEnableScan;
    }

    private void resumeScan(Context context) {
        try {
            if (isScanEnabled(context) && isForeGroundServiceEnabled(context)) {
                BeaconReceiver controller = BeaconReceiver.getInstance();
                // A new controller is set up and resumed only when none exists; if one is already
                // present it is left alone and no resume call is made.
                if (controller == null) {
                    controller = BeaconReceiver.getInstance(context.getApplicationContext(),this);
                    controller.initialize(context.getApplicationContext());
                    controller.resumeScan(context.getApplicationContext());
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void handleNotificationTap(Context context, Intent intent) {
        try {
            BeaconReceiverController controller = BeaconReceiver.getInstance();
            if (controller != null) {
                controller.moveTaskToFront(context.getApplicationContext());
                // The tgr_notify extra defaults to 0 when absent and is passed on as its decimal
                // string, e.g. 12 becomes "12".
                controller.showActionFromNotification(context,intent.getIntExtra("tgr_notify", 0) +"");
            } else {
                // With no live controller, one is created, the notification id is stored on it and
                // the app is launched instead of showing the action directly.
                controller = BeaconReceiver.getInstance(context.getApplicationContext(), this);
                controller.updateNotificationId(intent.getIntExtra("tgr_notify", 0) +"");
                controller.launchApplication(context);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        String action = intent.getAction();
        // A null action matches neither branch, so the broadcast is ignored, as is any action not
        // listed here.
        if (action != null
                && (action.equals("android.intent.action.BOOT_COMPLETED")
                || ACTION_QUICKBOOT_POWERON.equals(action)
                || ACTION_QUICKBOOT_POWERON_HTC.equals(action)
                || ACTION_QUICKBOOT_POWERON_MIUI.equals(action)
                || ACTION_RESTART_SCAN_SERVICE.equals(action))) {
            resumeScan(context);
        } else if (ACTION_BACKGROUND_NOTIFICATION.equals(action)) {
            handleNotificationTap(context, intent);
        }
    } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * This receiver only serves as the listener handed to a controller it creates; all six
     * callbacks are empty.
     */
    @Override
    public void onEnterAction(HashMap<String, Object> data, int notificationCount) {
    }

    @Override
    public void onExitAction(HashMap<String, Object> data, int notificationCount) {
    }

    @Override
    public void onError(ErrorType errorType, String message) {
    }

    @Override
    public void receiveNotificationParam(BeaconAreaEvent event, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> params) {

    }

    @Override
    public void tappedNotificationWithParam(BeaconAreaEvent event, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> params) {

    }

    @Override
    public void getURLSchemeinWebview(BeaconAreaEvent event, BeaconActionDetail beaconActionDetail, BeaconAction beaconAction, HashMap<String, Object> params, String urlString) {

    }
}
