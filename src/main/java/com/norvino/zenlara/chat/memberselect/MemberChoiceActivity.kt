package com.norvino.zenlara.chat.memberselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation.FamilyMemberInfo
import com.norvino.zenlara.R
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.base.BaseActivity
import com.norvino.zenlara.bean.FamilyMemberBean
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.detail.viewmodel.GroupDetailRpcManager
import familygroup.MemberSelectEvent
import kotlinx.coroutines.launch
import tv.athena.core.sly.Sly

/**
 * Picks members of the current group (one, or several when multiple): the cached members, else
 * the server's list; the choice is posted as a [MemberSelectEvent].
 */
class MemberChoiceActivity : BaseActivity() {

    private val selected = LinkedHashSet<Long>()
    private var members: List<FamilyMemberInfo> = emptyList()
    private val adapter = ChoiceAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.groupchat_activity_member_choice)
        findViewById<TextView>(R.id.tvChoiceTitle).text = intent.getStringExtra(KEY_TITLE) ?: ""
        intent.getLongArrayExtra(KEY_SELECTED)?.let { selected.addAll(it.toList()) }
        findViewById<RecyclerView>(R.id.rvChoiceMembers).apply {
            layoutManager = LinearLayoutManager(this@MemberChoiceActivity)
            adapter = this@MemberChoiceActivity.adapter
        }
        findViewById<TextView>(R.id.tvChoiceConfirm).setOnClickListener { confirm() }
        findViewById<TextView>(R.id.tvChoiceBack).setOnClickListener { finish() }
        if (CurGroupChatDataCachePool.getUsers().isNotEmpty()) {
            show(CurGroupChatDataCachePool.getUsers())
        } else {
            lifecycleScope.launch {
                val list = GroupDetailRpcManager.getFamilyMemberList(ZenlaRaSdk.getCurrentGroupId() ?: "")
                    ?.familyMemberInfoList ?: return@launch
                CurGroupChatDataCachePool.updateUsers(list)
                show(list)
            }
        }
    }

    private fun show(list: List<FamilyMemberInfo>) {
        val containMe = intent.getBooleanExtra(KEY_CONTAIN_ME, false)
        members = list.filter { containMe || it.userInfo.uid != ZenlaRaSdk.getUid() }
        adapter.notifyDataSetChanged()
    }

    private fun toggle(uid: Long) {
        if (!selected.remove(uid)) {
            if (!intent.getBooleanExtra(KEY_MULTIPLE, false)) selected.clear()
            selected.add(uid)
        }
        adapter.notifyDataSetChanged()
    }

    private fun confirm() {
        val picked = members.filter { it.userInfo.uid in selected }.map {
            FamilyMemberBean(it.userInfo.uid, it.userInfo.nickname, it.userInfo.logoUrl, it.groupUserInfo.roleId, it.userInfo.nickname)
        }
        Sly.post(MemberSelectEvent(picked))
        finish()
    }

    private inner class ChoiceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.groupchat_item_member_choice, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val member = members[position]
            (holder.itemView as CheckBox).apply {
                text = member.userInfo.nickname
                isChecked = member.userInfo.uid in selected
                setOnClickListener { toggle(member.userInfo.uid) }
            }
        }

        override fun getItemCount(): Int = members.size
    }

    companion object {
        const val KEY_TITLE = "key_title"
        const val KEY_CODE = "key_code"
        const val KEY_MULTIPLE = "key_multiple"
        const val KEY_SELECTED = "key_selected"
        const val KEY_CONTAIN_ME = "key_contain_me"
    }
}
