package locationupdate

import android.location.Location

import com.google.android.gms.location.LocationListener

import li.yapp.tangerine.GooglePlayServiceLocationManager
import tasks.TaskRunnable

/**
 * Keeps the newest fused location as the manager's lastLocation (tasks.TaskRunnable's location kind).
 */
class LocationUpdateListener(private val manager: GooglePlayServiceLocationManager) : LocationListener {

    override fun onLocationChanged(location: Location) {
        TaskRunnable(manager, location, 19).run()
    }
}
