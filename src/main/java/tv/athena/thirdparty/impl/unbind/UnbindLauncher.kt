/*
 * Holds one set of unbind parameters and opens UnbindAuthActivity with them, passing product.key
 * as the channel and oauthUrl as the base URL. Its callback inflates a title bar. The back image
 * forwards to the activity's back listener, and the right-hand text triggers its clear listener.
 * Cancellation is reported as listener.onCancel(product).
 */
package tv.athena.thirdparty.impl.unbind

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.impl.web.R

class UnbindLauncher(
    val product: ThirdPartyProduct,
    private val appId: String,
    private val deviceId: String,
    private val otpTicket: String,
    private val region: String,
    private val clientSys: String,
    private val oauthUrl: String) {

    companion object {
    }

    /**
     * Read only when cancel fires, not in start, so it may be assigned after start; when it is
     * null, cancellation goes unreported.
     */
    var listener: IThirdPartyListener? = null

    fun start(activity: Activity) {

        UnbindAuthActivity.launch(activity,
            appId,
            deviceId,
            otpTicket,
            region,
            clientSys,
            product.key,
            oauthUrl, object : UnbindAuthActivity.AuthToolbarCallback {
                @SuppressLint("SetTextI18n")
                override fun onSetupToolbar(parentView: ViewGroup, backClickListener: View.OnClickListener, clearAuthClickListener: View.OnClickListener): View {
                    val toolbarTitle = "UnBind"
                    // attachToRoot is false because the activity itself inserts the returned view
                    // at index 0.
                    val toolbar: View = LayoutInflater.from(parentView.context)
                        .inflate(R.layout.third_layout_title, parentView, false)
                    toolbar.run {
                        toolbar.findViewById<ImageView>(R.id.third_img_back).apply {
                            setOnClickListener { backClickListener.onClick(it) }
                        }
                       toolbar.findViewById<TextView>(R.id.third_txt_title).apply {
                            text = toolbarTitle
                        }
                        toolbar.findViewById<TextView>(R.id.third_txt_right).apply {
                            setOnClickListener(clearAuthClickListener)
                        }

                    }
                    return toolbar
                }

                // Reached both from a back press and from the toolbar's back image.
                override fun cancel() {
                    listener?.onCancel(product)
                }
            })
    }
}
