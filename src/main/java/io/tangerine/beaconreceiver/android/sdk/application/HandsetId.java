/*
 * Produces a device identifier from one of three sources chosen by Type: the telephony device id,
 * a random UUID kept in the app-private file "handsetId", or the system ANDROID_ID. getEncodeGuid
 * returns the same identifier encrypted with AES256Cipher using the class's key field.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class HandsetId {

    private static final String TAG = "HandsetId";
    private static String key = "abcdefghijklmnopqrstuvwxyz123456";
    private static final String HandsetIdFile = "handsetId";

    public static String getEncodeGuid(Type type, Context ctx) {
        return AES256Cipher.encrypt(getGuid(type, ctx), HandsetId.key);
    }

    /**
     * The checks are separate ifs, and each Type value matches exactly one of them. The result is
     * null only when the chosen source yields null.
     */
    public static String getGuid(Type type, Context ctx) {
        String guid = null;
        if (type == Type.Imei) {
            guid = getHandsetId(ctx);
        }
        if (type == Type.Guid) {
            guid = getGuid(ctx);
            TGRLog.d("debug", "Guid:" + guid);
        }
        if (type == Type.AndroidID) {
            guid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            TGRLog.d("debug", "AndroidID:" + guid);
        }
        return guid;
    }

    private static String getHandsetId(Context ctx) {
        TelephonyManager tel = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tel.getDeviceId();
    }

    /**
     * Looks for the "handsetId" file in the app's file list. If it exists, the first line is
     * returned. If not, a new UUID is generated and written so that later calls return the same
     * value. I/O errors are printed: null is returned if opening fails, and if only the write
     * fails, the new UUID is still returned but not saved.
     */
    private static String getGuid(Context ctx) {
        String[] strings = ctx.fileList();
        boolean has = false;
        for (String fileName : strings) {
            if (fileName.equals(HandsetId.HandsetIdFile)) {
                has = true;
            }
        }

        String retVal = null;
        try {
            if (has) {
                FileInputStream fis = ctx.openFileInput(HandsetId.HandsetIdFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                retVal = br.readLine();
                br.close();
            } else {
                OutputStream fos = ctx.openFileOutput(HandsetId.HandsetIdFile, Context.MODE_PRIVATE);
                retVal = UUID.randomUUID().toString();
                // getBytes uses the default charset while reading uses UTF-8. A UUID string is
                // plain ASCII, so both produce the same text.
                fos.write(retVal.getBytes());
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * BeaconReceiver stores the ordinal of these constants in preferences, so reordering them
     * changes which type a saved value selects.
     */
    public enum Type {Imei, Guid, AndroidID}
}
