/*
 * Shows a bottom-sheet dialog that lists a channel's managers and its other members, and lets the
 * user grant or revoke manager rights through the live SDK. After the view exists, setAudienceApi
 * stores the channel id and watches two LiveData sources. Each change re-reads the current manager
 * infos and fetches the member list, and updateList merges them into typed rows pushed into
 * itemsFlow. A collector on itemsFlow hands each list to the adapter as diff data and shows a
 * one-time toast when the first list has no manager with ability 150 or 200. The adapter's two
 * handlers suspend on editChannelManager callbacks and report the outcome, while showError turns
 * response codes into toasts.
 */
package com.duowan.voice.room.more.settings

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusViewModel
import com.duowan.voice.zeus.repo.ZeusUsersRepository
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.clickWithTrigger
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel.ChannelRoleInfo
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel.EditManagerResp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import log.LogUtil
import auth.IdGenerator
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

class RoomManagersDialog : BaseDialog() {

    /**
     * Set on the first list the collector receives, so the no-manager toast appears at most once
     * per dialog instance.
     */
    private var dataLoaded = false

    /**
     * Stays 0 until setAudienceApi runs; the edit handlers and fetchCurrentMembers read it at the
     * moment they run.
     */
    private var channelId: Long = 0L

    /**
     * Scoped to the host activity, so channelList is the same ViewModel instance the activity's
     * other fragments observe.
     */
    private val viewModel: ZeusViewModel by activityViewModels()

    fun getTag2(): String = tag

    private var tag = "RoomManagersDialog"

    private val adapter = RoomManagersAdapter()
    /**
     * Holds the latest merged rows; as a StateFlow it keeps only the newest value and skips a
     * value equal to the current one, so an unchanged merge never reaches the adapter.
     */
    private val itemsFlow = MutableStateFlow<List<ManagersItem>>(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A transparent window background lets the inflated layout draw its own shape.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        dialog!!.apply {
            setCanceledOnTouchOutside(true)
            if (window != null) {
                window!!.attributes.windowAnimations = R.style.DialogAnimation
            }
        }
        // Inflated with no parent, so root layout params are ignored and the size and position
        // come from onStart instead.
        return inflater.inflate(R.layout.dialog_managers_setting, null)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null && dialog.window != null) {
            val window = dialog.window
            // Full width and half of the physical screen height, pinned to the bottom; a 2400 px
            // tall screen gives a 1200 px dialog.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().displayMetrics.heightPixels / 2)
            window.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.room_rv_managers).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.room_rv_managers).adapter = adapter
        requireView().findViewById<TextView>(R.id.room_tv_explains).clickWithTrigger {
            // Any tips fragment already present is removed synchronously first, so repeated taps
            // leave a single instance under that tag.
            childFragmentManager.findFragmentByTag("ManagerTipsFragment")?.let {
                childFragmentManager.beginTransaction()
                    .remove(it)
                    .commitNowAllowingStateLoss()
            }
            val newFragment = RoomManagerExplainFragment()
            childFragmentManager.beginTransaction()
                .add(R.id.room_manager_dialog, newFragment, "ManagerTipsFragment")
                .addToBackStack("ManagerTipsFragment")
                .commit()
        }
        // Suspends the adapter's caller until the SDK answers the revoke request (flag false),
        // then resumes with a Boolean; onDataNotAvailable resumes with false. The null second
        // argument registers no cancellation handler.
        adapter.removeMgrHandler = { uid ->
            suspendCancellableCoroutine { cu ->
                LiveSdk.channelService().editChannelManager(channelId, uid, false, object : ILiveCallback<EditManagerResp> {
                    override fun onDataLoaded(data: EditManagerResp) {
                        showError(data)
                        // Resolves true only when the response code reports success. showError
                        // has already shown any toast.
                        val ok = data.baseResp.code == 0
                        cu.resume(ok, null)
                        LogUtil.info(tag, "to user " + uid + " " + ok)
                    }

                    override fun onDataNotAvailable(p0: Int, desc: String) {
                        cu.resume(false, null)
                        LogUtil.info(tag, "to user " + uid + " false")
                    }

                })

            }
        }
        // Sends the same request with the flag true, but resumes with the raw code and message so
        // the adapter can inspect them; on onDataNotAvailable the pair holds the SDK's error code
        // and description instead.
        adapter.setMgrHandler = { uid ->
            suspendCancellableCoroutine { cu ->
                LiveSdk.channelService().editChannelManager(channelId, uid, true, object : ILiveCallback<EditManagerResp> {
                    override fun onDataLoaded(data: EditManagerResp) {
                        showError(data)
                        cu.resume(Pair(data.baseResp.code, data.baseResp.message), null)
                        LogUtil.info(tag, "editChannelManager $uid false")
                    }

                    override fun onDataNotAvailable(p0: Int, desc: String) {
                        cu.resume(Pair(p0, desc), null)
                        LogUtil.info(tag, "editChannelManager $uid false")
                    }
                })

            }
        }

    }

    fun setAudienceApi(uid: Long) {
        channelId = uid
        // viewLifecycleOwner must exist, so this method may only be called between onCreateView
        // and onDestroyView; otherwise it throws IllegalStateException.
        viewModel.channelList.observe(viewLifecycleOwner) {
            lifecycleScope.launch {
                // Each channel-list change takes the current manager infos as the old list and a
                // fresh member fetch as the new one.
                val oldList = ZeusRoom.managerInfosLiveData.value?.toMutableList()
                val newList = fetchCurrentMembers()
                updateList(oldList, newList)
            }

        }
        // distinctUntilChanged drops re-posts of an equal manager list; a real change triggers the
        // same rebuild.
        ZeusRoom.managerInfosLiveData.distinctUntilChanged().observe(viewLifecycleOwner) {
            lifecycleScope.launch {
                val oldList = ZeusRoom.managerInfosLiveData.value?.toMutableList()
                val newList = fetchCurrentMembers()
                updateList(oldList, newList)
            }
        }

        lifecycleScope.launch {
            // skip the initial empty list of the state flow
            itemsFlow.drop(1).collect {
                // Looks for at least one row whose info is a ManagerInfo holding ability 150 or
                // 200; the header row carries an Int and fails the cast.
                var hasMgr = false
                it.forEach { item ->
                    val managerInfo = (item.info as? ManagerInfo)
                    managerInfo?.apply {
                        if(abilities.contains(150) || abilities.contains(200)) {
                            hasMgr = true
                        }
                    }
                }
                if (!dataLoaded) {
                    dataLoaded = true
                    if(!hasMgr) ToastUtils.showToastRes(R.string.room_manager_no_mgrs)
                }
                LogUtil.debug(tag, "setup data :" + it.size)
                // Both diff checks use equals, so an item whose fields changed is treated as a
                // removal plus an insertion rather than an update.
                adapter.setNewDiffData(object : BaseQuickDiffCallback<ManagersItem>(it) {
                    override fun areItemsTheSame(oldItem: ManagersItem, newItem: ManagersItem): Boolean {
                        return oldItem == newItem
                    }

                    override fun areContentsTheSame(oldItem: ManagersItem, newItem: ManagersItem): Boolean {
                        return oldItem == newItem
                    }

                })
            }
        }
    }

    /**
     * Calls the repository with the channel id, 1 and 100, and returns the second component of its
     * result.
     */
    private suspend fun fetchCurrentMembers(): List<ChannelRoleInfo>? {
        val repos = ZeusUsersRepository()
        return repos.fetchUsers(channelId, 1, 100).second
    }

    /**
     * Builds rows in this order: the current user's manager entry, the other managers sorted by
     * weight as type 0, one type 1 header whose info is the count of remaining members, then those
     * members as type 2. Example: managers [me, A w5, B w9] and members [me, B, C, D] give me, B,
     * A, header(2), C, D.
     */
    private fun updateList(oldList: List<ChannelRoleInfo>?, newList: List<ChannelRoleInfo>?) {
        val resultList = mutableListOf<ManagersItem>()
        val excludeUserIds = mutableListOf<Long>()

        val currentUid = IdGenerator.currentUid()
        // The current user goes first only when present in the manager list; the sorted pass below
        // skips them, so they appear once.
        oldList?.forEach {
            if(it.user.uid == currentUid)
                resultList.add(ManagersItem(it.toManagerInfo(), 0))
        }

        // highest weight first
        oldList?.sortedWith { o2, o1->
            val a1 = o1.weight
            val a2 = o2.weight

            // The lambda parameters are swapped relative to their names, so compare(x, y) equals
            // compareValues(y.weight, x.weight); weights 3 and 7 end up ordered 7 then 3.
            compareValues(a1, a2)
        }?.onEach {
            if(it.user.uid == currentUid) return@onEach
            resultList.add(ManagersItem(it.toManagerInfo(), 0))
            // Recorded so that members already listed as managers are not repeated in the lower
            // section.
            excludeUserIds.add(it.user.uid)
        }
        val newListNotAuthorized = mutableListOf<ManagersItem>()
        newList?.forEach {
            // Members with the current uid are left out of the lower section entirely.
            if(it.user.uid == currentUid) return@forEach
            val item = ManagersItem(it.toManagerInfo(), 2)
            if (!excludeUserIds.contains(it.user.uid))
                newListNotAuthorized.add(item)
        }
        // The header is added even when the count is 0.
        resultList.add(ManagersItem(info = newListNotAuthorized.size, type = 1))
        resultList.addAll(newListNotAuthorized)
        // Emits from its own coroutine on lifecycleScope, since emit suspends and this method is
        // not a suspend function.
        lifecycleScope.launch {
            itemsFlow.emit(resultList)
        }
    }

    /**
     * Maps two specific response codes to fixed toast texts. For any other code, including
     * success, the server message is shown only when non-empty, so a success with an empty message
     * shows nothing.
     */
    private fun showError(result : EditManagerResp){
        when(result.baseResp.code){
            15025 -> ToastUtils.showShortToast("\u6ca1\u6709\u64cd\u4f5c\u6743\u9650")
            15048 -> ToastUtils.showShortToast("\u89d2\u8272\u4eba\u6570\u5df2\u8fbe\u4e0a\u9650")
            else -> {
                if(TextUtils.isEmpty(result.baseResp.message).not()){
                    ToastUtils.showShortToast(result.baseResp.message)
                    return
                }
            }

        }
    }

    /**
     * Only defers to super. The LiveData observers end with the view lifecycle, while coroutines
     * on lifecycleScope last until the fragment itself is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
