package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.event.ShowGiftBarEvent
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.im.ui.guard.record.snaphelper.CardPrivilegeAdapter
import com.dorvarex.girgir.im.ui.guard.record.snaphelper.GalleryScaleHelper
import kotlinx.coroutines.launch
import tv.athena.core.sly.Sly

/**
 * Invites to guard (new style), shown over the chat: the guard levels toward the chat's user
 * (findYouRelation queryGuardPanel) as a gallery of cards, an unlocked one with its remaining time,
 * a locked one with its price and the way to guard, which opens the chat's gift panel on its guard tab.
 */
class NewInviteGuardDialog : BaseDialog() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.theme_popupdialog_style)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(ScreenUtils.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.im_dialog_new_guard_invite, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cards = CardPrivilegeAdapter()
        cards.onGotoGuardClick = {
            Sly.post(ShowGiftBarEvent("6", autoNavigateToGuardTab = true))
            dismiss()
        }
        val levels = view.findViewById<RecyclerView>(R.id.rv_guard_level)
        levels.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        levels.adapter = cards
        GalleryScaleHelper().attachRecyclerView(levels)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }

        val targetUid = ViewModelProvider(requireActivity()).get(ChatBusinessViewModel::class.java).targetUid
        viewLifecycleOwner.lifecycleScope.launch {
            cards.items = ChatRepository.queryGuardPanel(targetUid).getOrNull()?.levelInfos?.toList() ?: return@launch
            cards.notifyDataSetChanged()
        }
    }
}
