/*
 * Holds calibration values for an id (maximum RSSI, minimum RSSI and an offset, all ints) plus
 * Response's status fields. It has getters but no setters, so nothing in the class writes these
 * fields, and they read 0 unless assigned from outside its methods.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class GetCalibrationAppResponse extends Response {

    private int id;
    private int maxRSSI;
    private int minRSSI;
    /**
     * No check ties minRSSI to maxRSSI; both are returned exactly as stored.
     */
    private int offset;

    public int getId() {
        return this.id;
    }

    public int getMaxRSSI() {
        return this.maxRSSI;
    }

    public int getMinRSSI() {
        return this.minRSSI;
    }

    public int getOffset() {
        return this.offset;
    }

    @Override
    public String toString() {
        // Begins with Response's two lines, then id, maxRSSI, minRSSI and offset; with nothing
        // assigned, each of these four shows 0.
        StringBuilder stringBuilder = new StringBuilder(super.toString());
        stringBuilder.append("id=").append(this.id).append("\n");
        stringBuilder.append("maxRSSI=").append(this.maxRSSI).append("\n");
        stringBuilder.append("minRSSI=").append(this.minRSSI).append("\n");
        stringBuilder.append("offset=").append(this.offset).append("\n");
        return stringBuilder.toString();
    }
}
