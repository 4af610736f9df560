package prepare

import com.dorvarex.girgir.hiido.api.IHiido
import service.ServiceHub

/** Statistics of the start-live page's bind-phone prompt: shown, confirmed (1) or cancelled (2). */
class PrepareStatUtil {
    fun reportClick(option: Int) {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20702", "0005", option.toString())
    }

    fun report() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20702", "0004")
    }
}
