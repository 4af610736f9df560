/*
 * Shows a bottom sheet that lists the steps a chat rule requires: VIP, face identification and
 * real-name identification, each as a tappable entry. A caller builds it with newInstance, which
 * stores the rule string in the fragment arguments, and attaches a VipTipsListener through
 * setListener. When the view is created, the rule is parsed as JSON and only the entries whose
 * flag is 1 are shown. Tapping an entry dismisses the sheet first and then forwards the tap to the
 * listener, which is dropped when the view is destroyed.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.dorvarex.girgir.framework.widget.onClick
import com.jxinsurance.tcqianshou.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.log.LogFacade

class ChatFemaleVipTipsDialog : BaseBottomSheetDialog() {
    override var TAG: String = "ChatFemaleVipTipsDialog"

    private var listener: Factory.VipTipsListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(2131427420, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            dismiss()
        }
        lifecycleScope.launch {
            val showRule = arguments?.getString(BUNDLE_KEY_SHOW_RULE)
            var result: JSONObject? = null
            if (showRule != null) {
                // A rule that is not valid JSON leaves every entry hidden
                result = runCatching { JSONObject(showRule) }.getOrElse { null }
            }
            // Logs the raw rule and whether parsing produced an object, so a hidden entry can be
            // traced to a null or malformed rule.
            LogFacade.info(TAG, "toJSONObject $showRule ,result is null: ${result == null}")
            // For example, the rule {"needVip":1,"needRealName":0} shows only fl_vip; a key that
            // is absent leaves its entry GONE as well.
            view.findViewById<FrameLayout>(R.id.fl_vip).visibility =
                if (isFlagEnabled(result, "needVip")) View.VISIBLE else View.GONE
            view.findViewById<FrameLayout>(R.id.fl_face_identify).visibility =
                if (isFlagEnabled(result, "needRealIdentify")) View.VISIBLE else View.GONE
            view.findViewById<FrameLayout>(R.id.fl_identification).visibility =
                if (isFlagEnabled(result, "needRealName")) View.VISIBLE else View.GONE
        }
        view.findViewById<FrameLayout>(R.id.fl_identification).onClick {
            dismiss()
            listener?.onClickIdentify()
        }
        view.findViewById<FrameLayout>(R.id.fl_face_identify).onClick {
            dismiss()
            listener?.onClickCaldeTor()
        }
        view.findViewById<FrameLayout>(R.id.fl_vip).onClick {
            dismiss()
            listener?.onClickVip()
        }
    }

    // A rule flag is on only when its value is 1
    fun isFlagEnabled(json: JSONObject?, key: String): Boolean {
        // optInt falls back to 0 for a missing key, so a missing key reads as off, and so does any
        // number other than 1, such as 2.
        return json != null && 1 == json.optInt(key, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is cleared with the view, so it does not outlive the view; if the view is
        // created again, setListener must be called again.
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object Factory {
        private const val BUNDLE_KEY_SHOW_RULE = "BUNDLE_KEY_SHOW_RULE"

        /**
         * The rule goes into arguments so that it survives fragment re-creation, unlike the
         * listener, which lives only in a field.
         */
        fun newInstance(showRule: String): ChatFemaleVipTipsDialog {
            val bundle = Bundle()
            bundle.putString(Factory.BUNDLE_KEY_SHOW_RULE, showRule)
            return ChatFemaleVipTipsDialog().apply { arguments = bundle }
        }

        abstract class VipTipsListener {
            abstract fun onClickVip()
            abstract fun onClickIdentify()
            abstract fun onClickCaldeTor()
        }
    }

    /**
     * Returns this so that the call can be chained after newInstance; the nullable return type
     * never carries null here.
     */
    fun setListener(listener: Factory.VipTipsListener?): ChatFemaleVipTipsDialog? {
        this.listener = listener
        return this
    }
}
