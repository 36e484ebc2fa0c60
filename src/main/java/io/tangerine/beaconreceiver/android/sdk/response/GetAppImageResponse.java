/*
 * A Response that carries an image's raw bytes and content type. getImageData returns the very
 * array that was set, not a copy.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class GetAppImageResponse extends Response {
    private byte[] imageData;
    private String contentType;

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
