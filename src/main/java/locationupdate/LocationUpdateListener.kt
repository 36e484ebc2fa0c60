package locationupdate

import android.location.Location

import com.google.android.gms.location.LocationListener

import li.yapp.tangerine.GooglePlayServiceLocationManager

/**
 * Keeps the newest fused location as the manager's lastLocation.
 */
class LocationUpdateListener(private val manager: GooglePlayServiceLocationManager) : LocationListener {

    override fun onLocationChanged(location: Location) {
        manager.lastLocation = location
    }
}
