// What the kotlin-android-extensions plugin generated for layout im_layout_topic_add_template: view accessors by id.
package kotlinx.android.synthetic.main.im_layout_topic_add_template

import com.jxinsurance.tcqianshou.R

/**
 * Each getter reruns findViewById on the activity's current content view at every read and keeps
 * nothing, so after another setContentView the same name finds whatever view of that layout has
 * this id.
 */
val android.app.Activity.et_text_content: android.widget.EditText get() = findViewById(R.id.et_text_content)
/**
 * iv_back and tv_title are also declared as Activity extensions in the pager_with_bottom_save_btn
 * package; the import a caller uses decides which declaration it gets, and both look up the same R
 * ids.
 */
val android.app.Activity.iv_back: android.widget.ImageView get() = findViewById(R.id.iv_back)
val android.app.Activity.iv_pic: android.widget.ImageView get() = findViewById(R.id.iv_pic)
val android.app.Activity.iv_pic_del: android.widget.ImageView get() = findViewById(R.id.iv_pic_del)
val android.app.Activity.iv_video: android.widget.ImageView get() = findViewById(R.id.iv_video)
val android.app.Activity.iv_video_del: android.widget.ImageView get() = findViewById(R.id.iv_video_del)
val android.app.Activity.iv_video_play: android.widget.ImageView get() = findViewById(R.id.iv_video_play)
val android.app.Activity.ll_record_audio: android.widget.LinearLayout get() = findViewById(R.id.ll_record_audio)
val android.app.Activity.tv_add_tips: android.widget.TextView get() = findViewById(R.id.tv_add_tips)
val android.app.Activity.tv_audio_tip: android.widget.TextView get() = findViewById(R.id.tv_audio_tip)
val android.app.Activity.tv_del: android.widget.TextView get() = findViewById(R.id.tv_del)
val android.app.Activity.tv_re_record: android.widget.TextView get() = findViewById(R.id.tv_re_record)
val android.app.Activity.tv_submit: android.widget.TextView get() = findViewById(R.id.tv_submit)
val android.app.Activity.tv_text_sum_tip: android.widget.TextView get() = findViewById(R.id.tv_text_sum_tip)
val android.app.Activity.tv_title: android.widget.TextView get() = findViewById(R.id.tv_title)
