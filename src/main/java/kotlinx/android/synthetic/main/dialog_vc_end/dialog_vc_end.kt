// What the kotlin-android-extensions plugin generated for layout dialog_vc_end: view accessors by id.
package kotlinx.android.synthetic.main.dialog_vc_end

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.tv_duration: android.widget.TextView? get() = find(R.id.tv_duration)
val androidx.fragment.app.Fragment.tv_income: android.widget.TextView? get() = find(R.id.tv_income)
val androidx.fragment.app.Fragment.tv_income_tips: android.widget.TextView? get() = find(R.id.tv_income_tips)
val androidx.fragment.app.Fragment.tv_sure: android.widget.TextView? get() = find(R.id.tv_sure)
val androidx.fragment.app.Fragment.iv_money_type: android.widget.ImageView? get() = find(R.id.iv_money_type)
