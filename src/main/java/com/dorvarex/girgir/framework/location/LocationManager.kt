/*
 * Tracks the device's location for the nearby list. It checks the coarse-location permission and
 * whether the network or GPS provider is on, asks the system for one fix, turns the fix into an
 * address through the Geocoder and publishes it in a LiveData that lastAddress and observers read.
 * No address appears until startLocating has been called. That call also records that permission
 * was asked, which shouldShowRationale relies on.
 */
package com.dorvarex.girgir.framework.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.framework.util.AppContextHolder
import log.LogUtil

/** The device's location for the nearby list: permission, whether it is on, and the address found. */
object LocationManager {

    private const val TAG = "LocationManager"
    /**
     * Holds the last address and stays null until a first fix arrives; postValue lets the listener
     * publish from any thread.
     */
    private val address = MutableLiveData<Address?>()

    private val context: Context get() = AppContextHolder.getAppContext()

    private val system: android.location.LocationManager?
        get() = context.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager

    /** The address found last, or null before one is found. */
    fun lastAddress(): Address? = address.value

    fun observeAddress(owner: LifecycleOwner, observer: Observer<Address?>) {
        address.observe(owner, observer)
    }

    fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun isLocationEnabled(): Boolean = system?.let {
        it.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) ||
            it.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
    } ?: false

    /** The permission was refused before, so the app explains before asking again. */
    fun shouldShowRationale(): Boolean = !hasLocationPermission() && asked

    /**
     * Set by startLocating even when permission is missing, so after a refused request
     * shouldShowRationale turns true.
     */
    private var asked = false

    /** Finds the device once and publishes its address. */
    @SuppressLint("MissingPermission")
    fun startLocating() {
        asked = true
        if (!hasLocationPermission()) return
        val manager = system ?: return
        // Prefers the network provider when it is on and otherwise falls back to GPS.
        val provider = if (manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER))
            android.location.LocationManager.NETWORK_PROVIDER else android.location.LocationManager.GPS_PROVIDER
        manager.requestSingleUpdate(provider, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                val found = try {
                    Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
                } catch (e: Exception) {
                    LogUtil.info(TAG, "geocoder failed ${e.message}")
                    null
                }
                // When geocoding throws or finds nothing, an address with only the fix's
                // coordinates and the default locale is published, so LocationService still gets a
                // latitude and longitude.
                address.postValue(found ?: Address(java.util.Locale.getDefault()).also {
                    it.latitude = location.latitude
                    it.longitude = location.longitude
                })
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }, Looper.getMainLooper())
    }
}
