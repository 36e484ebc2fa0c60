/*
 * Serializable holder for one store event tied to a beacon, a site and a floor, with a short type
 * code, a name, and created and modified times; isLeft derives a flag from the type code, and
 * toString renders the ids, the type and the modified time.
 */
package io.tangerine.beaconreceiver.android.sdk.db;

import app.util.CommonUtils;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class StoreEventData implements Serializable {
	private static final long serialVersionUID = -5717859791171349062L;
 private long beaconId;
 private short type;
 private String name;
 private long modified;
 private long siteId;
 private long floorId;
 private long created;
 
 public long getBeaconId() {
	return beaconId;
}
public long getCreated() {
	return created;
}
public long getFloorId() {
	return floorId;
}
public long getModified() {
	return modified;
}
public String getName() {
	return name;
}
public long getSiteId() {
	return siteId;
}
public short getType() {
	return type;
}
/**
 * True only when the type code equals 3; any other code, including the default 0, gives false.
 */
public boolean isLeft(){
	return type == 3;
}
public void setBeaconId(long beaconId) {
	this.beaconId = beaconId;
}
public void setCreated(long created) {
	this.created = created;
}
public void setFloorId(long floorId) {
	this.floorId = floorId;
}
public void setModified(long modified) {
	this.modified = modified;
}
public void setName(String name) {
	this.name = name;
}
public void setSiteId(long siteId) {
	this.siteId = siteId;
}
public void setType(short type) {
	this.type = type;
}
@SuppressLint("SimpleDateFormat")
@Override
public  String toString() {
	// The pattern prints the month, day and time to the millisecond with no year, for example
	// 03/07 14:05:09:042; the name and created time are not part of the output.
	DateFormat formatter = new SimpleDateFormat("MM/dd HH:mm:ss:SSS");
	
	StringBuilder sb = CommonUtils.newBuilder("beaconId=")
									.append(getBeaconId())
									.append(" siteId=")
									.append(getSiteId())
									.append(" floorId=")
									.append(getFloorId())
									.append(" type=")
									.append(getType())
									.append(" modified=")
									.append(formatter.format(getModified()));
	return sb.toString();
}
}
