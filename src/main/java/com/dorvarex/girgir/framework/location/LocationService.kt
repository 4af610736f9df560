package com.dorvarex.girgir.framework.location

import java.util.Locale

/** The device's location as the reports and the revenue config read it, from [LocationManager]. */
object LocationService {

    /** The country (ISO code) of the address found last, else of the device's locale; null when neither has one. */
    @JvmStatic
    fun getCountryCode(): String? =
        LocationManager.lastAddress()?.countryCode?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country.takeIf { it.isNotEmpty() }

    /** "latitude,longitude" of the address found last, or "" before one is found. */
    @JvmStatic
    fun currentLocation(): String =
        LocationManager.lastAddress()?.let { "${it.latitude},${it.longitude}" } ?: ""
}
