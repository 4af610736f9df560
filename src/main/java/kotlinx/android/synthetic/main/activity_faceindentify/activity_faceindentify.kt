// What the kotlin-android-extensions plugin generated for layout activity_faceindentify: view accessors by id.
package kotlinx.android.synthetic.main.activity_faceindentify

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jxinsurance.tcqianshou.R

val Activity.ll_back: LinearLayout get() = findViewById(R.id.ll_back)
val Activity.caldetor_jump: TextView get() = findViewById(R.id.caldetor_jump)
val Activity.fl_container: FrameLayout get() = findViewById(R.id.fl_container)
