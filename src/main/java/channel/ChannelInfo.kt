package channel

import com.dorvarex.girgir.hiido.api.IHiido
import app.axis.AxisServices

/** The market channel this build was published through. */
object ChannelInfo {
    @JvmStatic
    fun getChannel(): String = AxisServices.getService(IHiido::class.java)?.getChannel() ?: ""
}
