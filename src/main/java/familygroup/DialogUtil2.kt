package familygroup

import app.log.LogFacade
import com.dorvarex.girgir.framework.util.ToastUtils

/** Tells the sender how a family gift send of gift [propsId] ([name], icon [icon]) ended. */
class DialogUtil2(private val propsId: Int, private val icon: String?, private val name: String?) {

    fun onSuccess() {
        LogFacade.info(TAG, "gift $propsId $name sent")
    }

    fun onFailed(code: Int, msg: String?) {
        LogFacade.info(TAG, "gift $propsId $name failed $code $msg")
        if (!msg.isNullOrEmpty()) ToastUtils.showShortToast(msg)
    }

    companion object {
        private const val TAG = "DialogUtil2"
    }
}
