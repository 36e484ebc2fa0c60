package io.tangerine.beaconreceiver.android.sdk.data;

import app.util.CommonUtils;

/**
 * Holds one image's id, file name and order. Values are stored as given, with no null or range
 * checks.
 */
public class Image {
	private String filename;
	private int imageID;
	private int order;
	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}
	/**
	 * @return the imageID
	 */
	public int getImageID() {
		return imageID;
	}
	/**
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}
	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}
	/**
	 * @param imageID the imageID to set
	 */
	public void setImageID(int imageID) {
		this.imageID = imageID;
	}
	/**
	 * @param order the order to set
	 */
	public void setOrder(int order) {
		this.order = order;
	}

    /**
     * Produces three lines, in the order imageID, filename, order, and each line ends with a
     * newline.
     */
    @Override
    public String toString() {
        StringBuilder sb = CommonUtils.newBuilder("imageID=")
                .append(imageID)
                .append("\n")
                .append("filename=");
        CommonUtils.appendThree(sb, filename, "\n", "order=");

        return CommonUtils.appendIntAndString(sb, order, "\n");
    }

}
