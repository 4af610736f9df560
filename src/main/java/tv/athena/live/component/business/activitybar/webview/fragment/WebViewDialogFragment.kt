/*
 * Setters fill sid, owner uid, owner name and config before the dialog is shown.
 * onSaveInstanceState keeps the first three across recreation, while config lives only in memory.
 * onViewCreated makes an empty FrameLayout container and then either reuses the child page
 * restored under its tag or builds one from the arguments. It attaches a JS adapter that reads
 * this fragment's fields and commits a transaction only for a newly built page.
 */
package tv.athena.live.component.business.activitybar.webview.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import tv.athena.live.api.activitybar.bean.ActivityBarConfig
import tv.athena.live.component.business.activitybar.webview.jsapi.JsSupportWebApiAdapter

/**
 * The activity bar's pop-up page: a dialog holding a WebViewFragment for the URL, whose JS modules
 * get the room's sid and owner from it and may close it. The page's UI config (configUIJson) is kept
 * in the arguments; nothing reads it.
 */
class WebViewDialogFragment : DialogFragment() {

    private var config: ActivityBarConfig? = null
    private var ownerName: String? = null
    private var sid = 0L
    private var ownerUid = 0L

    fun setActivityBarConfig(config: ActivityBarConfig?) {
        this.config = config
    }

    fun setOwnerName(ownerName: String?) {
        this.ownerName = ownerName
    }

    fun setSid(sid: Long) {
        this.sid = sid
    }

    fun setOwnerUid(ownerUid: Long) {
        this.ownerUid = ownerUid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Only the values written by onSaveInstanceState come back; config is not saved, so
            // after recreation it stays null.
            sid = savedInstanceState.getLong(SID, sid)
            ownerUid = savedInstanceState.getLong(OWNER_UID, ownerUid)
            ownerName = savedInstanceState.getString(OWNER_NAME, ownerName)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(SID, sid)
        outState.putLong(OWNER_UID, ownerUid)
        outState.putString(OWNER_NAME, ownerName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the child fragment manager brings the page back under its tag, so no
        // second page is built.
        val restored = childFragmentManager.findFragmentByTag(PAGE) as? WebViewFragment
        val args = requireArguments()
        val page = restored ?: WebViewFragment.newInstance(view.context, args.getString(URL), args.getInt(FEATURE))
        // A restored page is not given the config; only a newly built one is.
        if (restored == null) page.setActivityBarConfig(config)
        // Set on new and restored pages alike. Its getters read this fragment's fields at call
        // time, so values from later setters or from restoration are seen.
        page.setIJsSupportWebApi(object : JsSupportWebApiAdapter() {
            override fun getActivity(): Activity? = this@WebViewDialogFragment.activity

            override fun closePopupWebView() {
                // Posting moves the dismiss onto the view's thread; dismissAllowingStateLoss does
                // not throw if it runs after the state was saved.
                view.post { dismissAllowingStateLoss() }
            }

            override fun getSid(): Long = sid

            override fun getOwnerName(): String? = ownerName

            override fun getOwnerUid(): Long = ownerUid
        })
        if (restored == null) childFragmentManager.beginTransaction().replace(view.id, page, PAGE).commitAllowingStateLoss()
    }

    companion object {
        private const val URL = "url"
        private const val FEATURE = "web_view_feature"
        private const val CONFIG_UI = "config_ui"
        private const val PAGE = "page"
        private const val SID = "sid"
        private const val OWNER_UID = "owner_uid"
        private const val OWNER_NAME = "owner_name"

        @JvmStatic
        fun newInstance(url: String?, webViewFeature: Int, configUIJson: String?): WebViewDialogFragment =
            WebViewDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(URL, url)
                    putInt(FEATURE, webViewFeature)
                    putString(CONFIG_UI, configUIJson)
                }
            }
    }
}
