/*
 * Holds the three integer ids that BeaconReceiverService sends with its server calls. All are 0
 * until set is called, and set takes the application id first, then developer, then service.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * The developer, application and service ids given to BeaconReceiver.initialize.
 */
public class CredentialsManager {
    private int developerId;
    private int applicationId;
    private int serviceId;

    public void set(int applicationId, int developerId, int serviceId) {
        this.applicationId = applicationId;
        this.developerId = developerId;
        this.serviceId = serviceId;
    }

    public int getDeveloperId() {
        return developerId;
    }

    public int getApplicationId() {
        return applicationId;
    }

    public int getServiceId() {
        return serviceId;
    }
}
