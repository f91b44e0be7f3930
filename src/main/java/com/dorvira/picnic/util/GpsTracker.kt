/*
 * Tracks the device location for the camera through LocationManager, which sends fixes from both
 * the GPS and network providers to this listener. updateState runs from the constructor and from
 * refresh. It checks the permission and the camera setting again, then registers or removes
 * updates. The first fix stores the coordinates and stops the updates, so the caller must call
 * refresh to get a new fix. isGpsAvailable gates use of the stored coordinates. The DMS and ref
 * getters format them as rational degree/minute/second strings and N/S/E/W letters.
 */
package com.dorvira.picnic.util

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.dorvira.camera_common.util.Logger
import com.dorvira.picnic.App
import com.dorvira.picnic.permission.Permission

class GpsTracker(private val context: Context) : LocationListener {
    /**
     * Every use goes through ?., so when the service is missing no updates are registered and
     * isGpsAvailable returns false.
     */
    private val locationManager : LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    /**
     * Prevents a second registration while updates are active. stopUpdates clears it so that a
     * later refresh can register again.
     */
    private var updatesRequested = false

    /**
     * Set by the first fix and never cleared, so the last coordinates stay usable after updates
     * stop.
     */
    private var hasFix = false
    private var hasPermission = false

    /**
     * Stays at 0.0 until a fix arrives. isGpsAvailable is false until then.
     */
    private var latitude = 0.0

    private var longitude = 0.0

    init {
        updateState()
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun getLongitude(): Double {
        return longitude
    }

    override fun onLocationChanged(location: Location) {
        if (location != null) {
            latitude = location.latitude
            longitude = location.longitude
            hasFix = true
            Logger.d(TAG, "onLocationChanged: $latitude x $longitude")
        }

        // Runs after every callback, so each registration yields one fix, from whichever provider
        // reports first.
        this.stopUpdates()
    }

    fun refresh() {
        updateState()
    }

    fun stopUpdates() {
        removeUpdates()

        updatesRequested = false
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    fun isGpsAvailable() : Boolean {
        val hasGpsInfo =
            locationManager?.let { it.isProviderEnabled(LocationManager.GPS_PROVIDER) || it.isProviderEnabled(LocationManager.NETWORK_PROVIDER) } == true

        Logger.d(TAG, "isGpsInfoAvailable: $hasFix, $hasGpsInfo, ${App.getCameraSettings().isLocationEnabled}")
        Logger.d(TAG, "isGpsInfoAvailable: Location Permission -  $hasPermission")
        // All four conditions must hold. A fix taken earlier counts even if updates have since
        // stopped.
        return hasPermission && hasFix && hasGpsInfo &&
                App.getCameraSettings().isLocationEnabled
    }

    /**
     * Zero counts as north. The same rule applies to longitude, where zero counts as east.
     */
    fun getLatitudeRef(): String {
        return if (latitude < 0) "S" else "N"
    }

    fun getLongitudeRef(): String {
        return if (longitude < 0) "W" else "E"
    }

    fun getLatitudeDms(): String {
        return toDms(latitude)
    }

    fun getLongitudeDms(): String {
        return toDms(longitude)
    }


    /**
     * Reads the permission again on each call. When the camera location setting is off, any active
     * updates are removed, even if permission is granted.
     */
    private fun updateState() {
        hasPermission = Permission.LOCATION.isGranted(context)

        val locationEnabled = App.getCameraSettings().isLocationEnabled

        if (this.hasPermission && !updatesRequested && locationEnabled) {
            // Holds the result of startUpdates, so a SecurityException or a missing manager leaves
            // it false and the next refresh tries again.
            updatesRequested = this.startUpdates()
        } else if (!locationEnabled) {
            this.stopUpdates()
        }
    }

    private fun startUpdates(): Boolean {
        try {
            locationManager?.let {
                // Sets a minimum interval of 5000 ms and a minimum distance of 5 m for both
                // providers. This same listener receives fixes from either one.
                it.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5f, this)
                it.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5f, this)
                return true
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return false
    }

    private fun removeUpdates() {
        locationManager?.removeUpdates(this)
    }

    @Synchronized
    private fun toDms(value: Double): String {
        // Drops the sign, because the ref getters carry the hemisphere.
        var num = Math.abs(value)
        val degree = num.toInt()
        // Example for 37.5665: degree is 37, minutes come to 33.99 so minute is 33, and seconds
        // come to about 59.4, which is stored as about 59400 thousandths. Floating-point rounding
        // can lower that by one. The result is "37/1,33/1,59400/1000,".
        num = num * 60 - degree * 60.0
        val minute = num.toInt() // 분
        num = num * 60 - minute * 60.0 // 초
        val second = (num * 1000).toInt()

        val sb = StringBuilder(20)
        sb.setLength(0)

        return sb.append(degree).append("/1,")
            .append(minute).append("/1,")
            .append(second).append("/1000,").toString()
    }

    companion object {
        private val TAG = "GpsTracker"
    }
}
