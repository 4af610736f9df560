// What the kotlin-android-extensions plugin generated for layout layout_gift_bar: view accessors by id.
package kotlinx.android.synthetic.main.layout_gift_bar

import com.jxinsurance.tcqianshou.R

// Like the plugin, a view that is not there gives null, which the callers' safe calls handle.
@Suppress("UNCHECKED_CAST")
private fun <T> androidx.fragment.app.Fragment.find(id: Int): T = view?.findViewById<android.view.View>(id) as T

/**
 * find reads the fragment's root view on every call, so before that view exists or after it is
 * destroyed every getter in this file returns null, though each is typed non-null.
 */
val androidx.fragment.app.Fragment.desc_float_view: com.dorvarex.girgir.revenue.gift.giftbar.widget.GiftDescFloatView get() = find(R.id.desc_float_view)
val androidx.fragment.app.Fragment.tv_gift_description: android.widget.TextView get() = find(R.id.tv_gift_description)
val androidx.fragment.app.Fragment.ll_gift_bar: android.widget.LinearLayout get() = find(R.id.ll_gift_bar)
val androidx.fragment.app.Fragment.rl_top: android.widget.RelativeLayout get() = find(R.id.rl_top)
/**
 * The lookup covers only the fragment's own view subtree; a view with this id elsewhere in the
 * activity, such as in another fragment, is not found.
 */
val androidx.fragment.app.Fragment.rv_mic_users: androidx.recyclerview.widget.RecyclerView get() = find(R.id.rv_mic_users)
val androidx.fragment.app.Fragment.view_mic_mask: android.view.View get() = find(R.id.view_mic_mask)
val androidx.fragment.app.Fragment.tv_receiver_name: android.widget.TextView get() = find(R.id.tv_receiver_name)
val androidx.fragment.app.Fragment.tv_select_user: android.widget.TextView get() = find(R.id.tv_select_user)
val androidx.fragment.app.Fragment.ll_select_user: android.widget.LinearLayout get() = find(R.id.ll_select_user)
val androidx.fragment.app.Fragment.tv_follow: android.widget.TextView get() = find(R.id.tv_follow)
val androidx.fragment.app.Fragment.tv_profile_card: android.widget.TextView get() = find(R.id.tv_profile_card)
val androidx.fragment.app.Fragment.tv_love_card: android.widget.TextView get() = find(R.id.tv_love_card)
val androidx.fragment.app.Fragment.rl_send_all_mic: android.widget.RelativeLayout get() = find(R.id.rl_send_all_mic)
val androidx.fragment.app.Fragment.tv_send_all_mic: android.widget.TextView get() = find(R.id.tv_send_all_mic)
/**
 * tv_gift, tv_baggage, tv_guard and tv_gift_record are separate ids, each with its own lookup, so
 * reading several in a row walks the view tree once per read.
 */
val androidx.fragment.app.Fragment.tv_gift: android.widget.TextView get() = find(R.id.tv_gift)
val androidx.fragment.app.Fragment.tv_baggage: android.widget.TextView get() = find(R.id.tv_baggage)
val androidx.fragment.app.Fragment.line_view2: android.view.View get() = find(R.id.line_view2)
val androidx.fragment.app.Fragment.tv_guard: android.widget.TextView get() = find(R.id.tv_guard)
val androidx.fragment.app.Fragment.tv_gift_record: android.widget.TextView get() = find(R.id.tv_gift_record)
val androidx.fragment.app.Fragment.tv_send_all_package: android.widget.TextView get() = find(R.id.tv_send_all_package)
/**
 * The cast in find is checked only when the getter returns its declared type, so a view under this
 * id of another class throws ClassCastException on read rather than giving null.
 */
val androidx.fragment.app.Fragment.vp_gift_pop: androidx.viewpager.widget.ViewPager get() = find(R.id.vp_gift_pop)
val androidx.fragment.app.Fragment.tv_gift_intimate: android.widget.TextView get() = find(R.id.tv_gift_intimate)
val androidx.fragment.app.Fragment.rl_diamond: android.widget.RelativeLayout get() = find(R.id.rl_diamond)
val androidx.fragment.app.Fragment.tv_diamond_count: android.widget.TextView get() = find(R.id.tv_diamond_count)
val androidx.fragment.app.Fragment.iv_diamond_detail: android.widget.ImageView get() = find(R.id.iv_diamond_detail)
val androidx.fragment.app.Fragment.tv_gift_invite: android.widget.TextView get() = find(R.id.tv_gift_invite)
/**
 * ll_send_count, tv_send_count and iv_count_arrow are looked up independently, so one may be found
 * while another gives null if the layout lacks it.
 */
val androidx.fragment.app.Fragment.ll_send_count: android.widget.LinearLayout get() = find(R.id.ll_send_count)
val androidx.fragment.app.Fragment.tv_send_count: android.widget.TextView get() = find(R.id.tv_send_count)
val androidx.fragment.app.Fragment.iv_count_arrow: android.widget.ImageView get() = find(R.id.iv_count_arrow)
/**
 * findViewById stops at the first match in its traversal, so if this id appears twice in the
 * layout, only one of those views is reachable through tv_send.
 */
val androidx.fragment.app.Fragment.tv_send: android.widget.TextView get() = find(R.id.tv_send)
