/*
 * Base for the response holders: it stores a status and a status message as plain strings with
 * getters and setters. Its toString produces the two lines that each subclass's toString puts
 * first.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class Response {

    private String status;
    private String statusMessage;

    public String getStatus() {
        return this.status;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        // An unset status prints as status=null, because StringBuilder.append writes a null
        // reference as that text.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("status=").append(this.status).append("\n");
        stringBuilder.append("statusMessage=").append(this.statusMessage).append("\n");
        return stringBuilder.toString();
    }
}
