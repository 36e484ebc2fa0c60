/*
 * Serializable data holder for one application activity log row, with fields matching that table's
 * columns: a row id, a device timestamp kept as text, device latitude and longitude, an integer
 * status and the event text.
 */
package io.tangerine.beaconreceiver.android.sdk.db;

import java.io.Serializable;

public class ApplicationActivityLogData implements Serializable {
    private static final long serialVersionUID = 3668083512991541485L;
    private long _id;
    private String tsDevice;
    private double latDevice;
    private double longDevice;
    private int status;
    private String eventData;

    public ApplicationActivityLogData() {
    }

    public String getEventData() {
        return eventData;
    }

	public double getLatDevice() {
		return latDevice;
	}

	public double getLongDevice() {
		return longDevice;
	}

	public int getStatus() {
		return status;
	}

	public String getTsDevice() {
		return tsDevice;
	}

	public long get_id() {
		return _id;
	}

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

	public void setLatDevice(double latDevice) {
		this.latDevice = latDevice;
	}

	public void setLongDevice(double longDevice) {
		this.longDevice = longDevice;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTsDevice(String tsDevice) {
		this.tsDevice = tsDevice;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	/**
	 * Leaves _id at its default of 0, so a row built here has no id until set_id is called; the
	 * no-argument constructor likewise leaves every field at its default.
	 */
	public ApplicationActivityLogData(String eventData, double latDevice, double longDevice, int status,String tsDevice) {
		
		this.eventData = eventData;
		this.latDevice = latDevice;
		this.longDevice = longDevice;
		this.status = status;
		this.tsDevice = tsDevice;
	}
}
