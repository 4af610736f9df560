// What the kotlin-android-extensions plugin generated for layout layout_profile_revenue: view accessors by id.
package kotlinx.android.synthetic.main.layout_profile_revenue.view

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> android.view.View.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.view.View.fl_vip: android.widget.FrameLayout get() = find(R.id.fl_vip)
val android.view.View.view_vip_frame: android.view.View get() = find(R.id.view_vip_frame)
val android.view.View.tv_vip_tips: android.widget.TextView get() = find(R.id.tv_vip_tips)
val android.view.View.btn_vip: android.widget.TextView get() = find(R.id.btn_vip)
val android.view.View.ll_revenue_detail: android.widget.LinearLayout get() = find(R.id.ll_revenue_detail)
val android.view.View.ll_charge: android.widget.LinearLayout get() = find(R.id.ll_charge)
val android.view.View.tv_revenue_charge: android.widget.TextView get() = find(R.id.tv_revenue_charge)
val android.view.View.tv_charge: android.widget.TextView get() = find(R.id.tv_charge)
val android.view.View.ll_income: android.widget.RelativeLayout get() = find(R.id.ll_income)
val android.view.View.tv_revenue_income: android.widget.TextView get() = find(R.id.tv_revenue_income)
val android.view.View.tv_income_tips: android.widget.TextView get() = find(R.id.tv_income_tips)
