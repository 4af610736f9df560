// What the kotlin-android-extensions plugin generated for layout voice_card_activity: view accessors by id.
package kotlinx.android.synthetic.main.voice_card_activity

import com.jxinsurance.tcqianshou.R

/**
 * The cast to T is unchecked, so when findViewById finds nothing the null passes through to the
 * getters below despite their non-null types, and each read searches the activity's content view
 * again.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> android.app.Activity.find(id: Int): T = findViewById<android.view.View>(id) as T

val android.app.Activity.tv_back: android.widget.TextView get() = find(R.id.tv_back)
val android.app.Activity.tv_pass_content: android.widget.TextView get() = find(R.id.tv_pass_content)
val android.app.Activity.tv_fail_content: android.widget.TextView get() = find(R.id.tv_fail_content)
val android.app.Activity.voice_card_record_view: com.dorvarex.girgir.commonresource.widget.voicecard.VoiceCardRecordView get() = find(R.id.voice_card_record_view)
