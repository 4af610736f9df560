// What the kotlin-android-extensions plugin generated for layout dialog_share_app_inner: view accessors by id on a View.
package kotlinx.android.synthetic.main.dialog_share_app_inner.view

import android.view.View
import com.dorvarex.girgir.framework.widget.viewpager.RtlViewPager
import com.dorvarex.girgir.framework.widget.viewpager.TransformerTabLayout
import com.jxinsurance.tcqianshou.R

val View.vp_share: RtlViewPager get() = findViewById(R.id.vp_share)
val View.tl_share: TransformerTabLayout get() = findViewById(R.id.tl_share)
