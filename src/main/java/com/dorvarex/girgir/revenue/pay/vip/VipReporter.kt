package com.dorvarex.girgir.revenue.pay.vip

import app.axis.ServiceHub
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.defs.obj.Property

/** Statistics of the charge and VIP dialogs. */
object VipReporter {
    /** A charge dialog of this pay source was closed without a payment. */
    fun reportUnPay(paySource: Int) {
        val property = Property()
        property.putString("key1", paySource.toString())
        ServiceHub.getService(IHiido::class.java)?.sendEvent("52005", "0010", property)
    }
}
