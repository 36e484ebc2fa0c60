/*
 * Static helpers that report device, app and time details as strings. Timestamps are formatted in
 * the Asia/Tokyo zone regardless of the device zone; the three now-methods share static
 * formatters, while changeLongTimestampToString builds its own. Package lookups fall back to 0 or
 * an empty string when the package cannot be found.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TGRSystemInfo
{
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final DateFormat TIMESTAMP_FORMAT_WITH_MILLISECOND = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private static final DateFormat ZIP_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * A fresh formatter per call shares no state, so no lock is needed; Tokyo is UTC+9 without
	 * daylight saving, so the output always reads nine hours ahead of UTC for the same millisecond
	 * timestamp.
	 */
	public static String changeLongTimestampToString(long timestamp)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return dateFormat.format(new Date(timestamp));
	}

	public static String getAndroidVersion()
	{
		String androidVersionRelease = Build.VERSION.RELEASE;
		int androidVersionSdk = Build.VERSION.SDK_INT;
		// Combines API level and release string, e.g. SDK 30 with release 11 gives "30 (11)".
		return (androidVersionSdk + " (" + androidVersionRelease + ")");
	}

	public static String getApplicationName(Context context)
	{
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;

		// labelRes is 0 when the label is not a string resource, in which case the literal
		// nonLocalizedLabel is used.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

	}

	public static String getBundleId(Context context)
	{
		// A null context, or a failure reading the package name, yields the empty string.
		String str = "";
		if (context != null)
		{
			try
			{
				str = context.getPackageName();
			}
			catch (Exception e)
			{
				TGRLog.printStackTrace(e);
			}
		}
		return str;
	}

	public static String getModelName()
	{
		return Build.MODEL;
	}

	/**
	 * The shared formatter's zone is reassigned to Asia/Tokyo on every call before formatting the
	 * current instant; these methods are synchronized, as the formatters are not thread-safe.
	 */
	public static synchronized String getNowTimestampWithMillisecondTokyo()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		TIMESTAMP_FORMAT_WITH_MILLISECOND.setTimeZone(cal.getTimeZone());
		return TIMESTAMP_FORMAT_WITH_MILLISECOND.format(cal.getTime());
	}

	public static synchronized String getNowTimestampTokyo()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		TIMESTAMP_FORMAT.setTimeZone(cal.getTimeZone());
		return TIMESTAMP_FORMAT.format(cal.getTime());
	}

	/**
	 * Same instant as getNowTimestampTokyo but as 14 digits without separators, usable inside a
	 * file name.
	 */
	public static synchronized String getNowZipNamestamp()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		ZIP_TIMESTAMP_FORMAT.setTimeZone(cal.getTimeZone());
		return ZIP_TIMESTAMP_FORMAT.format(cal.getTime());
	}

	public static int getVersionCode(Context context)
	{
		PackageManager manager = context.getPackageManager();
		int versionCode = 0;

		try
		{
			// Flags 0 requests the basic package info; if the own package is not found the default
			// 0 is returned.
			versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context context)
	{
		PackageManager manager = context.getPackageManager();
		String versionName = "";
		try
		{
			versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getAppState(boolean foreground){
		// Maps false to BACKGROUND and true to FOREGROUND.
		String appState = "BACKGROUND";
		if(foreground){
			appState = "FOREGROUND";
		}
		return appState;
	}

	public static String getTangerineSDKVer(){
		return "2.3.3";
	}

	public static String getURL(){
		return "https://api-stg2.cloud.example/BeaconCloud";
	}
}
