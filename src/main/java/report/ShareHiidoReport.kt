package report

import app.axis.AxisServices
import com.dorvarex.girgir.hiido.api.IHiido

/** Reports which share button was tapped (from: 1 WeChat, 2 moments, 3 QQ, 5 copy) and where. */
object ShareHiidoReport {
    fun shareClickFrom(from: Int, position: Int) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("40100", "0002", from.toString(), position.toString())
    }
}
