/*
 * Shows a list of group members to pick from, either one at a time or several at once with a
 * confirm bar, and reports the chosen members as FamilyMemberBean items together with the request
 * code. Options come from the hosting activity's intent in onCreateView. Once the views exist,
 * setupData runs right away from the users cached in CurGroupChatDataCachePool, or after the
 * repository fetch fills that cache. setupData fixes the order: member filter, selection mode,
 * code, preselection, then listeners. The member list, the selected strip and the confirm bar all
 * share the selected flags on the MentionMember objects held by the view model.
 */
package com.norvino.zenlara.chat.memberselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.norvino.zenlara.R
import com.norvino.zenlara.base.BaseFragment
import com.norvino.zenlara.bean.FamilyMemberBean
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.chat.memberselect.data.EditMode
import com.norvino.zenlara.chat.memberselect.data.MentionType
import com.norvino.zenlara.chat.memberselect.view.MemberSelectView
import com.norvino.zenlara.chat.memberselect.view.MemberSelectedListView
import com.norvino.zenlara.chat.memberselect.view.SearchView
import com.norvino.zenlara.chat.memberselect.view.SelectConfirmView
import com.norvino.zenlara.chat.repository.GroupChatRepository
import com.norvino.zenlara.util.MemberNameUtils
import com.norvino.zenlara.util.ScreenUtils
import com.norvino.zenlara.util.hide
import com.norvino.zenlara.util.show

import app.log.LogFacade
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import tv.athena.util.FP
import zenlara.mention.MentionMember

public class MemberSelectFragment : BaseFragment() {

    /**
     * Request code passed back with every result. The value "mention" also excludes the current
     * user and adds a mention-all row at the front.
     */
    private var code: String = ""
    private var containerView: ConstraintLayout? = null
    private var memberSelectView: MemberSelectView? = null
    private var selectedListView: MemberSelectedListView? = null
    private var searchView: SearchView? = null
    private var confirmView: SelectConfirmView? = null
    private var backView: ImageView? = null
    private var titleView: TextView? = null
    private var title: String = ""
    private var isMultiple: Boolean = false
    /**
     * Must be set through setSelectedFinishEvent before the user taps an item or confirms, or
     * reading this lateinit property throws.
     */
    private lateinit var selectedFinishEvent: (List<FamilyMemberBean>, String) -> Unit
    /**
     * Scratch counter used only inside updateSelectedCount, which resets it to zero after each
     * use.
     */
    private var selectedCount: Int = 0
    /**
     * User ids to mark as selected when the data is first set up; null means nothing is
     * preselected.
     */
    private var defaultUserIds: List<Long>? = null
    private var containMe: Boolean = true

    companion object {
    }

    private val selectViewModel: MemberSelectViewModel by viewModels()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each option keeps its field default unless the intent carries the key, so isMultiple
        // stays false when key_is_multiple is absent, whatever default getBooleanExtra is given.
        activity?.intent?.let {
            if (it.hasExtra("key_title")) {
                title = it.getStringExtra("key_title") ?: ""
            }

            if (it.hasExtra("key_is_multiple")) {
                isMultiple = it.getBooleanExtra("key_is_multiple", true)
            }

            if (it.hasExtra("key_code")) {
                code = it.getStringExtra("key_code") ?: ""
            }

            if (it.hasExtra("key_defaultUid")) {
                defaultUserIds = it.getSerializableExtra("key_defaultUid") as ArrayList<Long>?
            }

            if (it.hasExtra("key_contain_me")) {
                containMe = it.getBooleanExtra("key_contain_me", true)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backView = view.findViewById(R.id.ivBack)
        backView?.setOnClickListener {
            requireActivity().finish()
        }
        titleView = view.findViewById(R.id.tvTitle)
        memberSelectView = view.findViewById(R.id.memberSelectView)
        confirmView = view.findViewById(R.id.confirmView)
        searchView = view.findViewById(R.id.searchView)
        containerView = view.findViewById(R.id.container)

         //设置数据
         initView()
         if (title.isNotEmpty()) {
             titleView?.text = title
         }
        // Cached users skip the fetch. Otherwise the list is loaded and stored in the cache, and
        // setupData runs only if the fragment is still attached when the callback arrives.
        if (!FP.isEmpty(CurGroupChatDataCachePool.users)){
            setupData()
        }else{
             LogFacade.info("MemberSelectFragment", "users is empty $this")
            GroupChatRepository.getFamilyMemberList {
                if(isAdded){
                    lifecycleScope.launch {
                        Dispatchers.Main
                        LogFacade.info("MemberSelectFragment", "getFamilyMemberList result ${FP.size(it)}")
                        CurGroupChatDataCachePool.updateUsers(it)
                        //将拉取好的用户数据填进去
                        setupData()
                    }
                }
            }
        }
    }

    fun setCode(code: String) {
        this.code = code
        // Runs after setContainMe(containMe) in setupData, so the mention code excludes the
        // current user even when key_contain_me is true.
        if (code == "mention"){
            //单个@需要去除自己
            getViewModel().setContainMe(false)
        }

    }

    /**
     * Counts every selected entry of the mention list and shows that count against the number of
     * entries that are not group titles. For example, five entries with one title and two selected
     * give setData(2, 4).
     */
    private fun updateSelectedCount() {
        getViewModel().getMentionMembers()?.forEach {
            if (it.selected){
                selectedCount++
            }
        }

        confirmView?.setData(selectedCount, getViewModel().getMentionMembers()?.filter {
            it.mentionType != MentionType.TYPE_GROUP_TITLE
        }?.size?:0)
        selectedCount = 0
    }

    fun setMultipleMode(isMultiple: Boolean) {
        this.isMultiple = isMultiple
        // Only this branch creates the selected strip, so in single mode every selectedListView
        // call in this class does nothing through the safe calls.
        if (this.isMultiple) {
            memberSelectView?.setEditMode(EditMode.EDIT)
            confirmView?.visibility = View.VISIBLE
            containerView?.run {
                selectedListView = MemberSelectedListView(context)
                val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(selectedListView, params)
                // Clearing unselects everything in the list and sets the confirm count to zero
                // against the non-title total.
                selectedListView?.setClearEvent {
                    memberSelectView?.clearAllSelected()
                    confirmView?.setData(0, getViewModel().getMentionMembers()?.filter {
                        it.mentionType != MentionType.TYPE_GROUP_TITLE
                    }?.size?:0)
                }
            }
        } else {
            // With no strip above it, the list gets a fixed 10 dp top margin instead.
            memberSelectView?.setEditMode(EditMode.NONE)
            confirmView?.visibility = View.GONE
            val params = memberSelectView?.layoutParams
            if (params is ConstraintLayout.LayoutParams) {
                params.topMargin = ScreenUtils.dp2px(10f)
                memberSelectView?.layoutParams = params
            }
        }
        memberSelectView?.notifyDataSetChanged()
    }

    fun filterMembers(key: String) {
        // An empty key restores the full list, which must be non-null here. A non-empty key hides
        // the whole container in single mode, but only the select-all toggle in multiple mode.
        if (key.isEmpty()) {
            containerView?.show()
            memberSelectView?.setDatas(getViewModel().getMentionMembers()!!)
            if (isMultiple) {
                confirmView?.setSelectAllVisible(true)
            }
        } else {
            if (isMultiple) {
                containerView?.show()
                confirmView?.setSelectAllVisible(false)
            } else {
                containerView?.hide()
            }
            memberSelectView?.setDatas(getViewModel().filterMentionMembers(key))
        }
    }

    fun initData() {
        memberSelectView?.run {
            // When the list does not start with a mention-all row, a new unselected one with its
            // display name and search key is inserted at index 0 of the list returned by
            // getAllMembers. The add call resolves to that list, not to the MentionMember.
            if (code == "mention"){
                getViewModel().getMentionMembers()?.takeIf { it.isNotEmpty() }?.let { datas ->
                    if(datas[0].mentionType != MentionType.TYPE_MENTION_ALL) {
                        val members = getViewModel().getAllMembers()?.apply {
                            MentionMember().apply {
                                selected =  false
                                mentionType = MentionType.TYPE_MENTION_ALL
                                displayName = MemberNameUtils.getDisplayName(this)
                                searchKey = MemberNameUtils.getSearchKey(this)
                                add(0, this)
                            }
                        }
                    }
                }

            }
            val datas = getViewModel().getMentionMembers()
            setDatas(datas!!)
            setOnSelectedChangedEvent {
                updateSelectedItem(it)
            }

            // The edit mode was already set by setMultipleMode, so in single mode a tap finishes
            // at once with a one-member result.
            if (getEditMode() == EditMode.NONE) {
                setOnItemClickEvent {
                    val data = ArrayList<FamilyMemberBean>()
                    data.add(getViewModel().toFamilyMember(it))
                    selectedFinishEvent.invoke(data, code)
                }
            }
        }
        confirmView?.run {
            // Select-all sets the flag on every non-title entry and either copies those entries
            // into the strip or empties it. It then refreshes the list and the count.
            setOnSelectedAllChangedEvent {
                getViewModel().getMentionMembers()?.filter { it.mentionType != MentionType.TYPE_GROUP_TITLE}?.forEach { data ->
                    data.selected = it
                }
                if (it) {
                    selectedListView?.setDatas(ArrayList<MentionMember>().apply {
                        addAll(getViewModel().getMentionMembers()?.filter { it.mentionType != MentionType.TYPE_GROUP_TITLE}?: emptyList())
                    })
                } else {
                    selectedListView?.clearDatas()
                }
                memberSelectView?.notifyDataSetChanged()
                updateSelectedCount()
            }

            // The result is built from the strip's entries, not from the selected flags, with
            // group titles left out.
            setOnConfirmEvent {
                val data = ArrayList<FamilyMemberBean>()
                selectedListView?.getDatas()?.filter { it.mentionType != MentionType.TYPE_GROUP_TITLE}?.forEach {
                    data.add(getViewModel().toFamilyMember(it))
                }
                selectedFinishEvent.invoke(data, code)
            }
        }

        searchView?.setOnTextChanged {
            filterMembers(it)
        }

    }

    /**
     * setMultipleMode must run before preselectUsers, because it creates the strip that
     * preselected members are added to. It must also run before initData, because initData reads
     * the edit mode.
     */
    fun setupData() {
        getViewModel().setContainMe(containMe)
        setMultipleMode(isMultiple)
        setCode(code)
        preselectUsers(defaultUserIds)
        initData()
    }

    /**
     * A newly selected entry is added to the strip only when it is not already there; an
     * unselected one is removed.
     */
    private fun updateSelectedItem(data: MentionMember) {
        if (data.selected) {
            val datas = selectedListView?.getDatas()
            if (datas == null || !datas.contains(data)) {
                selectedListView?.addData(data)
            }
        } else {
            selectedListView?.removeData(data)
        }
        updateSelectedCount()
    }

    private fun preselectUsers(defaultUids: List<Long>?) {
        // Marks each member whose uid appears in the list and adds it to the strip, then refreshes
        // the confirm count once at the end.
        defaultUids?.let { uids ->
            getViewModel().getMentionMembers()?.forEach { user ->
                if (uids.contains(user.memberInfo?.userInfo?.uid)) {
                    user.selected = true
                    selectedListView?.addData(user)
                }
            }
            updateSelectedCount()
        }
    }

    fun getViewModel(): MemberSelectViewModel {
        return selectViewModel
    }

    fun setSelectedFinishEvent(selected: (list: List<FamilyMemberBean>, code: String)->Unit) {
        selectedFinishEvent = selected
    }

    /**
     * Returns the title text view looked up in onViewCreated, which is null before then.
     */
    override fun getTitleView(): View? {
        return titleView
    }

    override fun getLayoutId(): Int {
        return R.layout.groupchat_fragment_member_select
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
