// What the kotlin-android-extensions plugin generated for layout personal_fragment_me: view accessors by id.
package kotlinx.android.synthetic.main.personal_fragment_me

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

val androidx.fragment.app.Fragment.cl_personal: androidx.constraintlayout.widget.ConstraintLayout get() = find(R.id.cl_personal)
val androidx.fragment.app.Fragment.vw_top_bg: android.view.View get() = find(R.id.vw_top_bg)
val androidx.fragment.app.Fragment.toolbar: android.widget.FrameLayout get() = find(R.id.toolbar)
val androidx.fragment.app.Fragment.sv_personal: android.widget.ScrollView get() = find(R.id.sv_personal)
val androidx.fragment.app.Fragment.ll_personal_content: android.widget.LinearLayout get() = find(R.id.ll_personal_content)
val androidx.fragment.app.Fragment.pv_infoview: com.dorvarex.girgir.personal.userInfoCard.PersonalUserInfoView get() = find(R.id.pv_infoview)
val androidx.fragment.app.Fragment.pv_revenueview: com.dorvarex.girgir.personal.revenueview.PersonalRevenueView get() = find(R.id.pv_revenueview)
val androidx.fragment.app.Fragment.pv_functionview: com.dorvarex.girgir.personal.functionsview.PersonalFunctionsView get() = find(R.id.pv_functionview)
val androidx.fragment.app.Fragment.tv_customerService: android.widget.TextView get() = find(R.id.tv_customerService)
