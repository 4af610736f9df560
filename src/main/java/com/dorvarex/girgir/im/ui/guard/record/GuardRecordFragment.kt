/*
 * Shows one of two guard rankings for the current user, chosen by rank before the view is created:
 * the people the user guards (ME_GUARD) or the people guarding the user (GUARD_ME). onViewCreated
 * builds a GuardRecordViewModel for that rank, sets up the matching header, refresh layout and
 * LiveData observers, then asks for the first page. Each list emission is split in two: its first
 * entry fills the top slot beside the user's own avatar, and the rest go into the RecyclerView. In
 * the GUARD_ME new style, the whole list goes into the RecyclerView instead. An empty-state
 * message shows when too few entries remain, and tapping an entry opens a chat with that user and
 * closes the hosting activity.
 */
package com.dorvarex.girgir.im.ui.guard.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.commonresource.dialog.CommonSingleDialog
import com.dorvarex.girgir.commonresource.widget.AnimationRefreshHeader
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.GuardRuleData
import com.dorvarex.girgir.framework.glide.GlideHelper
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.hideView
import com.dorvarex.girgir.framework.util.invisibleView
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.showView
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.guard.record.adapter.GuardMeListAdapter
import com.dorvarex.girgir.profile.api.IUserService
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import tv.athena.util.taskexecutor.async

class GuardRecordFragment : Fragment() {
    /**
     * Created in onViewCreated, so the null-safe calls on it do nothing if they run before the
     * view exists.
     */
    private var viewModel: GuardRecordViewModel? = null
    /**
     * Read only in onViewCreated, so it must be assigned before the fragment's view is created.
     * Changing it later switches neither the layout nor the view model's rank.
     */
    var rank: IIMChatService.GuardRank = IIMChatService.GuardRank.GUARDME
    /**
     * Built only in ME_GUARD mode by initViewMeGuard. In GUARD_ME mode it stays null and every
     * call on it is skipped.
     */
    private var guardRecordAdapter: GuardRecordAdapter? = null
    /**
     * Used only in GUARD_ME mode and created lazily by the first disposeGuardMeList call, so its
     * style follows the view model's enableNew flag at that moment.
     */
    private var meGuardAdapter: GuardMeListAdapter? = null

    /**
     * Shorthands for the two IIMChatService.GuardRank values that rank is compared against.
     */
    companion object {
        val GUARD_ME: IIMChatService.GuardRank = IIMChatService.GuardRank.GUARDME
        val ME_GUARD: IIMChatService.GuardRank = IIMChatService.GuardRank.MEGUARD
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.im_fragment_guard_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model gets rank here and is not rebuilt, so the data it loads matches the
        // layout chosen below.
        viewModel = GuardRecordViewModel(rank)
        // initViewMeGuard must run before initListenMeGuard, because the latter attaches its click
        // listener to guardRecordAdapter, which only initViewMeGuard creates. If the two were
        // swapped, the listener would be set on null and list taps would do nothing.
        if (rank == ME_GUARD) {
            initViewMeGuard()
            initListenMeGuard()
            observeMeGuardData()
        } else {
            initViewGuardMe()
            initRefreshLayout()
            observeGuardMeData()
        }
        // Requests the first page as a refresh. The result arrives through the listData and state
        // observers registered just above.
        viewModel?.getGuardData(true)
    }

    private fun initListenMeGuard() {
        // Pull-down reloads from the start and pull-up asks the view model for the next page. The
        // spinners stop only when refreshState or loadMoreState emits true.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                viewModel?.getGuardData(isRefresh = false)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                viewModel?.getGuardData(isRefresh = true)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(AnimationRefreshHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshFooter(LoadMoreFooter(requireContext()))

        guardRecordAdapter?.onItemClickListener = {
            startChat(it.uid)
        }

        // 如何成为守护
        requireView().findViewById<FrameLayout>(R.id.fl_how_to_guard).setOnClick {
            // The rule data is read each time the entry is tapped, not when the view is built.
            val data = AppConfigV2.getValue(AppConfigKey.GUARD_RULE, GuardRuleData::class.java)
            //弹窗提示
            CommonSingleDialog().apply {
                setTitleText("如何成为守护？")
                // When the view model's enableNew flag is set, the text comes from a string
                // resource. Otherwise it is built from the configured gift count and guard days.
                setContentText(if(viewModel?.enableNew.isTrue())AppContextHolder.getString(R.string.im_guard_privilege_more)  else "赠送${data?.guard_gird_num}个守护礼物，可以守护对方${data?.guard_day}天，送越多守护越久！")
                setButtonText("我知道了")
                setOnButtonClick({dismiss()})
            }.show(this@GuardRecordFragment)
        }
    }

    /**
     * Same pull-to-refresh wiring as initListenMeGuard, but without the list click handler and
     * rules dialog. GUARD_ME sets its item clicks in disposeGuardMeList and hides the rules entry.
     */
    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                viewModel?.getGuardData(isRefresh = false)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                viewModel?.getGuardData(isRefresh = true)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(AnimationRefreshHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshFooter(LoadMoreFooter(requireContext()))
    }

    private fun initViewGuardMe() {
        requireView().findViewById<FrameLayout>(R.id.fl_how_to_guard).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_arrow).setImageResource(R.drawable.im_ic_guard_record_arrow_1)
        // The heart animation is parsed from assets on a background task, and onComplete hops back
        // to the view's thread with post. Each access goes through view?, so nothing is touched
        // once the fragment's view is gone.
        val parser = SVGAParser(context)
        async {
            parser.decodeFromAssets("im_guardme_heart.svga", object: SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    view?.findViewById<SVGAImageView>(R.id.iv_heart)?.post{
                        if (view?.findViewById<SVGAImageView>(R.id.iv_heart)?.isAttachedToWindow == false) {return@post} // 没有附着到窗口，不再加载资源
                        view?.findViewById<SVGAImageView>(R.id.iv_heart)?.setVideoItem(videoItem)
                        view?.findViewById<SVGAImageView>(R.id.iv_heart)?.startAnimation()
                    }
                }

                override fun onError() {
                }
            })
        }.start()
        requireView().findViewById<CircleImageView>(R.id.civ_avatar_right)
            .let {
                // In GUARD_ME mode the right slot is always the current user. If the user service
                // or its user info is missing, a null URL is passed to the loader.
                GlideHelper.with(this).load(ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl).into(it)
            }
        requireView().findViewById<TextView>(R.id.tv_name_right).text = "我本人"
    }

    /**
     * Fills the right slot with the top person the user guards. A null item, which comes from an
     * empty list, restores the placeholder image, placeholder name and a zero-day count, and
     * removes the tap handler so a stale entry cannot be reopened.
     */
    private fun upDataFirstMeGuard(item: Guard.GuardRankListItem?) {
        if (item == null) {
            requireView().findViewById<CircleImageView>(R.id.civ_avatar_right).setImageResource(R.drawable.im_ic_guard_record_me_guard_empty)
            requireView().findViewById<TextView>(R.id.tv_name_right).text = "虚位以待"
            requireView().findViewById<TextView>(R.id.tv_guard_day).text = "0天"
            requireView().findViewById<CircleImageView>(R.id.civ_avatar_right).setOnClickListener(null)
            return
        }
        requireView().findViewById<CircleImageView>(R.id.civ_avatar_right)
            .let {
                // tv_guard_day is shared with upDataFirstGuardMe. Only one of the two runs per
                // fragment, depending on rank.
                GlideHelper.with(this).load(item.avatar).into(it)
                requireView().findViewById<TextView>(R.id.tv_name_right).text = item.nickname
                requireView().findViewById<TextView>(R.id.tv_guard_day).text = "${item.leftDay}天"
                it.setOnClick {
                    startChat(item.uid)
                }
            }
    }

    /**
     * Fills the left slot with the top guardian: the frame switches from its empty image to the
     * regular frame, the avatar loads from the item, and tapping it opens a chat. A null item
     * resets the frame, name and day count and clears the avatar's tap handler.
     */
    private fun upDataFirstGuardMe(item: Guard.GuardRankListItem?) {
        if (item == null) {
            requireView().findViewById<ImageView>(R.id.iv_frame_left).setImageResource(R.drawable.im_ic_guard_record_guard_me_empty)
            requireView().findViewById<TextView>(R.id.tv_name_left).text = "虚位以待"
            requireView().findViewById<TextView>(R.id.tv_guard_day).text = "0天"
            requireView().findViewById<CircleImageView>(R.id.civ_avatar_left).setOnClickListener(null)
            return
        }
        requireView().findViewById<ImageView>(R.id.iv_frame_left).setImageResource(R.drawable.im_ic_guard_record_frame)
        requireView().findViewById<CircleImageView>(R.id.civ_avatar_left)
            .let {
                GlideHelper.with(this).load(item.avatar).into(it)
                requireView().findViewById<TextView>(R.id.tv_name_left).text = item.nickname
                requireView().findViewById<TextView>(R.id.tv_guard_day).text = "${item.leftDay}天"
                it.setOnClick {
                    startChat(item.uid)
                }
            }
    }

    /**
     * In the ME_GUARD layout the rules entry is shown, the user sits in the left slot, the top
     * guarded person goes on the right, and the list adapter is built with rank.
     */
    private fun initViewMeGuard() {
        requireView().findViewById<FrameLayout>(R.id.fl_how_to_guard).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_arrow).setImageResource(R.drawable.im_ic_guard_record_arrow_2)
        val parser = SVGAParser(context)
        async {
            parser.decodeFromAssets("im_meguard_heart.svga", object: SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    view?.findViewById<SVGAImageView>(R.id.iv_heart)?.post{
                        if (view?.findViewById<SVGAImageView>(R.id.iv_heart)?.isAttachedToWindow == false) {return@post} // 没有附着到窗口，不再加载资源
                        view?.findViewById<SVGAImageView>(R.id.iv_heart)?.setVideoItem(videoItem)
                        view?.findViewById<SVGAImageView>(R.id.iv_heart)?.startAnimation()
                    }
                }

                override fun onError() {
                }
            })
        }.start()

        requireView().findViewById<ImageView>(R.id.iv_frame_left).setImageResource(R.drawable.im_ic_guard_record_frame)
        requireView().findViewById<CircleImageView>(R.id.civ_avatar_left)
            .let {
                GlideHelper.with(this).load(ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl).into(it)
            }
        requireView().findViewById<TextView>(R.id.tv_name_left).text = "我本人"

        requireView().findViewById<RecyclerView>(R.id.rv_list).run {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = RecyclerView.VERTICAL
            }
            // Must exist before initListenMeGuard runs, since that method attaches
            // onItemClickListener to this instance.
            guardRecordAdapter = GuardRecordAdapter(rank)

            adapter = guardRecordAdapter
        }
    }

    /**
     * Opens the chat with uid, finishes the hosting activity, then reports an event through IHiido
     * with two fixed codes and the uid as text.
     */
    private fun startChat(uid: Long) {
        ServiceHub.getService(IIMChatService::class.java)?.toChat(requireActivity(), uid, ChatFrom.HOME)
        requireActivity().finish()
        ServiceHub.getService(IHiido::class.java)?.sendEvent("53001", "0006", uid.toString())
    }

    /**
     * Lays out the GUARD_ME list. In new style, any non-empty list is shown whole, so the top
     * guardian appears both in the left slot and in the list. In the old style the first entry is
     * dropped because the slot already shows it. Example for the old style: 3 entries show entries
     * 2 and 3, 1 entry shows the empty view with a count of 1, and 0 entries show the no-guardian
     * text.
     */
    private fun disposeGuardMeList(list: ArrayList<Guard.GuardRankListItem>) {
        // The adapter is created on the first emission only and reused afterwards, so a later
        // change of enableNew changes neither the style nor the header.
        if (meGuardAdapter == null) {
            requireView().findViewById<RecyclerView>(R.id.rv_list).run {
                layoutManager = LinearLayoutManager(requireContext()).apply {
                    orientation = RecyclerView.VERTICAL
                }
                val enableNew = viewModel?.enableNew.isTrue()
                meGuardAdapter = GuardMeListAdapter().apply {
                    newStyle = enableNew
                }
                meGuardAdapter?.clickListener = {
                    startChat(it.uid)
                }
                if (enableNew) {
                    // The header view is added only in new style.
                    meGuardAdapter?.addHeaderView(LayoutInflater.from(requireContext()).inflate(R.layout.im_guard_me_list_header, null))
                }
                adapter = meGuardAdapter
            }
        }
        // In new style, a single entry still takes this branch and shows a one-row list. An empty
        // list falls through to the empty view in either style.
        if (meGuardAdapter?.newStyle.isTrue() && list.size > 0) {
            meGuardAdapter?.setNewData(list.toMutableList())
            requireView().findViewById<RecyclerView>(R.id.rv_list).showView()
            requireView().findViewById<LinearLayout>(R.id.ll_empty).hideView()
        } else if (list.size > 1) {
            // subList is copied with toMutableList, so the adapter gets its own list rather than a
            // view into the emitted one.
            meGuardAdapter?.setNewData(list.subList(1, list.size).toMutableList() as ArrayList<Guard.GuardRankListItem>)
            requireView().findViewById<RecyclerView>(R.id.rv_list).showView()
            requireView().findViewById<LinearLayout>(R.id.ll_empty).hideView()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_list).invisibleView()
            requireView().findViewById<LinearLayout>(R.id.ll_empty).showView()
            // Here list.size is 0, or 1 in the old style, so the count message can only report one
            // guardian.
            if(list.size == 0) {
                requireView().findViewById<TextView>(R.id.tv_empty_text).text = "目前没有人守护你哦"
            } else {
                requireView().findViewById<TextView>(R.id.tv_empty_text).text = "目前只有${list.size}个人守护你哦"
            }
        }
    }

    /**
     * Each list emission updates the left slot first, then the list. The refresh and load-more
     * states act only on true, stopping the matching spinner.
     */
    private fun observeGuardMeData() {
        viewModel?.listData?.observe(viewLifecycleOwner, Observer{ list ->
            upDataFirstGuardMe(list.firstOrNull())
            disposeGuardMeList(list)
        })
        viewModel?.refreshState?.observe(viewLifecycleOwner, Observer{ finished ->
            if (finished) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
        })
        viewModel?.loadMoreState?.observe(viewLifecycleOwner, Observer{ finished ->
            if (finished) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })
        // The flag is inverted: true disables further pull-up loading, and false turns it back on.
        viewModel?.emptyState?.observe(viewLifecycleOwner, Observer{ finished ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(!finished)
        })

    }

    /**
     * Unlike GUARD_ME there is no style switch here: the first entry always goes only to the right
     * slot, and the list shows the rest.
     */
    private fun observeMeGuardData() {
        viewModel?.listData?.observe(viewLifecycleOwner, Observer{ list ->
            upDataFirstMeGuard(list.firstOrNull())
            if (list.size > 1) {
                // Example: with 4 entries, the first goes to the right slot and entries 2 to 4 go
                // into the list.
                guardRecordAdapter?.setItems(list.subList(1, list.size).toMutableList() as ArrayList<Guard.GuardRankListItem>)
                requireView().findViewById<RecyclerView>(R.id.rv_list).showView()
                requireView().findViewById<LinearLayout>(R.id.ll_empty)?.hideView()
            } else {
                // The adapter is emptied rather than left holding the previous rows, so a reload
                // that shrinks to one entry or none clears stale rows.
                guardRecordAdapter?.setItems(ArrayList())
                requireView().findViewById<RecyclerView>(R.id.rv_list).invisibleView()
                requireView().findViewById<LinearLayout>(R.id.ll_empty)?.showView()
                // With 0 entries the no-guards text shows. With exactly 1 entry the text reports
                // that single guarded person.
                if(list.size == 0) {
                    requireView().findViewById<TextView>(R.id.tv_empty_text).text = "目前你没有守护哦"
                } else{
                    requireView().findViewById<TextView>(R.id.tv_empty_text).text = "目前只有守护${list.size}个人哦"
                }
            }
        })
        viewModel?.refreshState?.observe(viewLifecycleOwner, Observer{ finished ->
            if (finished) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
        })
        viewModel?.loadMoreState?.observe(viewLifecycleOwner, Observer{ finished ->
            if (finished) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })
        viewModel?.emptyState?.observe(viewLifecycleOwner, Observer{ finished ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(!finished)
        })
    }
}
