/*
 * Feeds the beacon library's LocationManager interface from the fused location provider through a
 * GoogleApiClient that the constructor builds and starts connecting. The connection callback
 * builds the high-accuracy LocationRequest that requestLocationUpdates later hands over together
 * with the listener. A failed or suspended connection drops the client, after which both update
 * calls do nothing. requestLocationUpdates reads the lateinit locationRequest, so it depends on
 * onConnected having run first. The latitude and longitude getters read lastLocation, which
 * nothing in this class assigns.
 */
package li.yapp.tangerine

import android.content.Context
import android.location.Location
import android.os.Bundle

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderApi
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import io.tangerine.beaconreceiver.android.sdk.application.LocationManager

import locationupdate.LocationUpdateListener

class GooglePlayServiceLocationManager(context: Context)
     : LocationManager,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    private lateinit var locationRequest: LocationRequest

    private var googleApiClient: GoogleApiClient? = null

    private val fusedLocationApi: FusedLocationProviderApi = LocationServices.FusedLocationApi

    /**
     * Public so code outside this class can store the latest fix; while it is null both getters
     * report 0.0.
     */
    var lastLocation: Location? = null

    private val locationListener: LocationListener

    override fun getLatitude(): Double {
        return if (lastLocation == null) {
            0.0
        } else {
            lastLocation!!.latitude
        }
    }

    override fun getLongitude(): Double {
        return if (lastLocation == null) {
            0.0
        } else {
            lastLocation!!.longitude
        }
    }

    override fun onConnected(bundle: Bundle?) {
        // priority 100 with a 750 ms interval; the fastest interval follows at a sixth of it unless set explicitly
        val locationRequest: LocationRequest = LocationRequest()
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.setInterval(750L)

        this.locationRequest = locationRequest
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        this.googleApiClient = null
    }

    override fun onConnectionSuspended(cause: Int) {
        this.googleApiClient = null
    }

    override fun removeLocationUpdates() {
        googleApiClient?.let {
            if (it.isConnected()) {
                // Does nothing when there is no client or it is not connected.
                fusedLocationApi.removeLocationUpdates(googleApiClient,locationListener)
            }
        }
    }

    override fun requestLocationUpdates() {
        googleApiClient?.let {
            if (it.isConnected()) {
                try {
                    // Without location permission the provider throws SecurityException, which is
                    // swallowed here, so no updates are requested and no error is reported.
                    fusedLocationApi.requestLocationUpdates(this.googleApiClient,this.locationRequest,this.locationListener)
                } catch (e: SecurityException) {
                }
            }
        }
    }

    fun disconnect() {
        googleApiClient?.disconnect()
    }

    init {
        googleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()
        // connect the new client
        googleApiClient?.connect()
        // The listener is built around this manager and must be assigned here because the val has
        // no initializer.
        this.locationListener = LocationUpdateListener(this)
    }

}
