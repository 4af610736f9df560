/*
 * Typed getters for the dialog_task_pop views of a Dialog. Each read runs the dialog's
 * findViewById again, so the views are found only once its content view is set.
 */
package kotlinx.android.synthetic.main.dialog_task_pop

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jxinsurance.tcqianshou.R

val Dialog.root_task_prize: View get() = findViewById(R.id.root_task_prize)
val Dialog.tv_task_des: TextView get() = findViewById(R.id.tv_task_des)
val Dialog.iv_prize_icon: ImageView get() = findViewById(R.id.iv_prize_icon)
val Dialog.tv_prize_number: TextView get() = findViewById(R.id.tv_prize_number)
val Dialog.tv_jump: TextView get() = findViewById(R.id.tv_jump)
