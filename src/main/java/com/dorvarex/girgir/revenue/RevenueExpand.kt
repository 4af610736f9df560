/*
 * Builds one shared map of revenue extras holding the IHiido channel under "channelPackageName",
 * then exposes it read-only.
 */
package com.dorvarex.girgir.revenue

import com.dorvarex.girgir.hiido.api.IHiido

import tv.athena.core.axis.Axis

private val revenueExpandMap = mutableMapOf<String, Any>().also { extras ->
    Axis.getService(IHiido::class.java)!!.apply {
        extras["channelPackageName"] = getChannel()
    }
}
fun getRevenueExpandMap(): Map<String, Any> = revenueExpandMap
