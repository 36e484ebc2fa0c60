/*
 * Defines the kinds of beacon actions, each with a numeric id and a display name that can be
 * mapped back to its constant.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import app.util.CommonUtils;

public enum ActionType {
	Event(0 , "EVENT"),
	Action(1 , "ACTION"),
	All(2, "ALL"),
	ActionParam(3,  "App – Return Action Parameters"),
	URLScheme(4,  "App – Return URL Scheme"),
	LaunchBrowser(5, "SDK to Launch Browser"),
	LaunchOtherAPP(6,  "SDK to Launch other App with URL Scheme"),
	LaunchMicroService(7,  "SDK to Launch Tangerine Action Service"),
	EddystoneURL(8, "Eddystone URL"), ActionNull(9,"Action Null");


	/**
	 * Matches against the display name (for example "Eddystone URL"), not the constant name, and
	 * throws a RuntimeException when nothing matches; a null name throws NullPointerException.
	 */
	public static ActionType getEnumByString(String name) {
		for (ActionType elm : ActionType.values()) {
			if (name.equals(elm.getName())) {
				return elm;
			}
		}
		throw new RuntimeException(CommonUtils.concatTwo("can not get Enum By String" ,name));
	}

	private String mName;
	private int mId;

	ActionType(int id , String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}
}
