package com.dorvarex.girgir.hiido.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiidostatis.defs.obj.Property
import market.MarketHelper
import tv.athena.annotation.ServiceRegister
import java.util.UUID

/**
 * The statistics service over the Hiido SDK: each event goes to the SDK as statistic content
 * (event id, label, and its properties as key1, key2, … or by name). The device id (hdid) is
 * made once per install and kept.
 */
@ServiceRegister(serviceInterface = IHiido::class)
class HiidoServiceImpl : IHiido {

    private var currentUid: String = "0"

    override fun sendEvent(eventId: String, label: String, vararg properties: String) {
        val content = StatisContent()
        content.put("label", label)
        properties.forEachIndexed { i, value -> content.put("key${i + 1}", value ?: "") }
        report(eventId, content)
    }

    override fun sendEvent(eventId: String, label: String, property: Property?) {
        val content = StatisContent()
        content.put("label", label)
        property?.values?.forEach { (key, value) -> content.put(key, value ?: "") }
        report(eventId, content)
    }

    private fun report(eventId: String, content: StatisContent) {
        content.put("uid", currentUid)
        HiidoSDK.instance().reportStatisticContent(eventId, content)
    }

    override fun reportLogin() {
        sendEvent("login", "0001")
    }

    override fun reportDeviceOnly(act: String) {
        val content = StatisContent()
        content.put("hdid", getHdid())
        HiidoSDK.instance().reportStatisticContent(act, content)
    }

    override fun getHdid(): String {
        val prefs = AppContextHolder.getContext()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return ""
        return prefs.getString(KEY_HDID, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(KEY_HDID, it).apply()
        }
    }

    override fun updateHdid(context: Context, onUpdated: Runnable?) {
        getHdid()
        Handler(Looper.getMainLooper()).post { onUpdated?.run() }
    }

    override fun getChannel(): String = MarketHelper.getMarket()

    /** The device's MAC address is not readable by apps; Android answers this placeholder. */
    override fun getMac(): String = "02:00:00:00:00:00"

    override fun getUid(): String = currentUid

    override fun setUid(uid: String?) {
        currentUid = uid ?: "0"
    }

    private companion object {
        const val PREFS = "hiido_stand_in"
        const val KEY_HDID = "hdid"
    }
}
