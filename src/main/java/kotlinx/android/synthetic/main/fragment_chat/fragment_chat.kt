// What the kotlin-android-extensions plugin generated for layout fragment_chat: view accessors by id.
package kotlinx.android.synthetic.main.fragment_chat

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

/**
 * civ_target is typed as ImageView, so the cast accepts any subclass the layout uses, but callers
 * see only ImageView members unless they cast further.
 */
val androidx.fragment.app.Fragment.civ_target: android.widget.ImageView get() = find(R.id.civ_target)
/**
 * Every getter repeats the search under the fragment's root view on each read. Code that reads
 * rv_chat or keyboard often can keep the result in a local instead.
 */
val androidx.fragment.app.Fragment.cbv_background: com.dorvarex.girgir.im.ui.widget.ChatBackgroundView get() = find(R.id.cbv_background)
val androidx.fragment.app.Fragment.imKeyBoardOutFunctionView: com.dorvarex.girgir.im.ui.chat.keyboard.KeyBoardOutFunctionView get() = find(R.id.imKeyBoardOutFunctionView)
val androidx.fragment.app.Fragment.im_confession_gift_bar: com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar get() = find(R.id.im_confession_gift_bar)
val androidx.fragment.app.Fragment.iv_chat_menu: android.widget.ImageView get() = find(R.id.iv_chat_menu)
val androidx.fragment.app.Fragment.iv_user_hide_online_status: android.widget.ImageView get() = find(R.id.iv_user_hide_online_status)
val androidx.fragment.app.Fragment.keyboard: com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard get() = find(R.id.keyboard)
val androidx.fragment.app.Fragment.ll_anti_and_progress: android.widget.LinearLayout get() = find(R.id.ll_anti_and_progress)
val androidx.fragment.app.Fragment.ll_model: androidx.constraintlayout.widget.ConstraintLayout get() = find(R.id.ll_model)
/**
 * The casts to the im widget classes are checked as each getter returns. A layout that puts
 * another class under one of these ids throws ClassCastException on the read, while a missing id
 * still gives null.
 */
val androidx.fragment.app.Fragment.rv_chat: com.dorvarex.girgir.im.ui.chat.ChatRecyclerView get() = find(R.id.rv_chat)
val androidx.fragment.app.Fragment.svga_intimate: com.opensource.svgaplayer.SVGAImageView get() = find(R.id.svga_intimate)
val androidx.fragment.app.Fragment.tv_anti_fraud_tips: com.dorvarex.girgir.framework.widget.MarqueeTextView get() = find(R.id.tv_anti_fraud_tips)
val androidx.fragment.app.Fragment.tv_intimacy_value: android.widget.TextView get() = find(R.id.tv_intimacy_value)
val androidx.fragment.app.Fragment.tv_intimate_chat: android.widget.TextView get() = find(R.id.tv_intimate_chat)
val androidx.fragment.app.Fragment.tv_msg_num: android.widget.TextView get() = find(R.id.tv_msg_num)
/**
 * The declared types are non-null, so the compiler never asks for a safe call. A plain member
 * access on a read made while Fragment.view is null throws NullPointerException.
 */
val androidx.fragment.app.Fragment.tv_title: android.widget.TextView get() = find(R.id.tv_title)
val androidx.fragment.app.Fragment.view_free_video_tips: com.dorvarex.girgir.im.ui.widget.ChatFreeVideoTipsView get() = find(R.id.view_free_video_tips)
