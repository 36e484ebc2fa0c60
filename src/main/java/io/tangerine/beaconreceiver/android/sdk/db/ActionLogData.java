/*
 * Serializable record of one logged action: the action id and type, the distance and the beacon id
 * are public fields, while the creation time in epoch milliseconds is private and reached through
 * accessors that can also format it as a date string.
 */
package io.tangerine.beaconreceiver.android.sdk.db;

import app.util.CommonUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionLogData implements Serializable {
    private static final long serialVersionUID = 2550472589670423464L;
    public long actionId;
    public short actionType;
    public short distance;
    public long beaconId;
    private long created;


    public ActionLogData(long actionId, short actionType, short distance, long beaconId, long created) {
        this.actionId = actionId;
        this.actionType = actionType;
        this.distance = distance;
        this.beaconId = beaconId;
        setCreated(created);

    }

    public long getCreated() {
        return created;
    }

    /**
     * Creates a new SimpleDateFormat from the caller's pattern on each call, using the default
     * time zone; a malformed pattern makes the constructor throw IllegalArgumentException.
     */
    public String getCreatedDate(String format) {

        Date date = new Date(getCreated());
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);

    }


    public void setCreated(long created) {
        this.created = created;
    }

    @Override
    public String toString() {
        // The pattern omits the year, so the created time prints like 03/07 14:05:09:042.
        DateFormat formatter = new SimpleDateFormat("MM/dd HH:mm:ss:SSS");

        StringBuilder sb = CommonUtils.newBuilder("beaconId=")
                .append(beaconId)
                .append(" actionId=")
                .append(actionId)
                .append(" created=")
                .append(formatter.format(created));

        return sb.toString();
    }
}
