/*
 * Edits a group's name, intro and logo, and submits only the fields that changed. `initData` loads
 * the group through `GroupEditViewModel` and fills the fields from `groupInfo`. A pending (under
 * review) value is preferred over the current one, and its field is covered by a mask that only
 * shows a hint. Text watchers cap each field's length, redraw the counters and recompute the
 * confirm button, which `updateConfirmButton` also recomputes after every `groupInfo` emission and
 * every logo upload. A new logo goes through pick, crop and upload in `onActivityResult`; the
 * resulting URL is held in `uploadedLogoUrl` until a successful submit clears it.
 */
package com.norvino.zenlara.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.norvino.zenlara.R
import com.norvino.zenlara.api.IFamilyCall
import com.norvino.zenlara.base.BaseFragment
import com.norvino.zenlara.bean.VResult
import com.norvino.zenlara.callback.IUploadResult
import com.norvino.zenlara.detail.viewmodel.GroupEditViewModel
import com.norvino.zenlara.util.AvatarLoader
import com.norvino.zenlara.util.click
import com.norvino.zenlara.util.hide
import com.norvino.zenlara.util.show
import com.yy.spf.groupchat.client.ClientChat
import axis.ServiceHub
import app.log.LogFacade
import tv.athena.core.sly.Sly
import tv.athena.util.toast.ToastUtil
import event.GroupEditEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GroupEditFragment : BaseFragment() {

    private lateinit var ivBack: ImageView
    private var tvTitle: TextView? = null
    private lateinit var ivLogo: ImageView
    private lateinit var tvNameCount: TextView
    private lateinit var tvContentCount: TextView
    private lateinit var etName: EditText
    private lateinit var etContent: EditText
    private lateinit var tvConfirm: TextView

    private lateinit var ivMask: ImageView

    private lateinit var tvLogoReview: TextView
    private lateinit var tvNameReview: TextView
    private lateinit var tvContentReview: TextView
    private lateinit var nameMask: View
    private lateinit var contentMask: View

    private val viewModel by lazy { GroupEditViewModel() }

    /**
     * The name and intro last loaded into the fields, pending value first; the confirm handler
     * compares the current text against these to decide what changed.
     */
    private var name: String = ""
    private var intro: String = ""
    private var logoUrl: String = ""
    private var groupId: String = ""
    /**
     * Empty means no new logo has been uploaded since the last successful submit; it is set only
     * by the upload success callback.
     */
    private var uploadedLogoUrl: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the argument, `groupId` stays empty, and that empty id is what `loadGroup` and
        // `GroupEditEvent` receive.
        arguments?.getString(KEY_GROUP_ID)?.let {
            groupId = it
        }

        tvTitle = view.findViewById(R.id.tvTitle)

        ivBack = view.findViewById(R.id.ivBack)
        ivBack.setOnClickListener {
            onBackClick()
        }

        ivLogo = view.findViewById(R.id.ivLogo)
        ivLogo.setOnClickListener {
            onLogoClick()
        }

        tvNameCount = view.findViewById(R.id.tvNameCount)
        tvContentCount = view.findViewById(R.id.tvContentCount)

        etName = view.findViewById(R.id.etName)
        etContent = view.findViewById(R.id.etContent)

        tvConfirm = view.findViewById(R.id.tvConfirm)
        tvConfirm.click {
            // Nothing is submitted until `groupInfo` has a value.
            viewModel.groupInfo.value?.let {
                // empty values mean the field is unchanged
                val name = if (name == etName.text.toString()) "" else etName.text.toString()
                // Same rule as the name: if the loaded intro was "abc" and the text is still
                // "abc", "" is sent.
                val intro = if (intro == etContent.text.toString()) "" else etContent.text.toString()
                // The logo is sent only when an upload succeeded; otherwise "" marks it unchanged.
                val logoUrl = if (uploadedLogoUrl.isNotEmpty()) uploadedLogoUrl else ""
                lifecycleScope.launch {
                    val result =
                        viewModel.submit(name, logoUrl, intro)
                    if (result is VResult.Success) {
                        // Clearing the URL means a second press will not resend the same logo, and
                        // the logo term in `updateConfirmButton` goes false.
                        uploadedLogoUrl = ""
                        delay(100L)
                        viewModel.setLoading(true)
                        // Notifies `Sly` subscribers of `GroupEditEvent` that this group was
                        // edited.
                        Sly.post(GroupEditEvent(groupId))
                    } else if (result is VResult.Failure) {
                        // Only a `Failure` shows a toast; any other result type is ignored.
                        ToastUtil.showToast(result.errorMessage)
                    }
                }
            }
        }

        ivMask = view.findViewById(R.id.ivMask)

        tvLogoReview = view.findViewById(R.id.tvLogoReview)
        tvNameReview = view.findViewById(R.id.tvNameReview)
        tvContentReview = view.findViewById(R.id.tvContentReview)
        nameMask = view.findViewById(R.id.nameMask)
        contentMask = view.findViewById(R.id.contentMask)

        etName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing "abc" shows "(3/8)". The span covers index 1 to 2, the single count
                // digit, because the cap below keeps the count at one digit.
                val sb = "(${s?.length ?: 0}/8)"
                val ss = SpannableStringBuilder(sb)
                val colorSpan1 =
                    ForegroundColorSpan(context!!.resources.getColor(R.color.groupchat_333333))
                ss.setSpan(colorSpan1, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                tvNameCount.text = ss

                val limit = 8
                // `setText` re-enters `afterTextChanged` with exactly 8 characters, so the counter
                // redraws as "(8/8)". `setSelection` then moves the cursor to the end of the
                // shortened text.
                if (s != null && s.length > limit) {
                    etName.setText(s.subSequence(0, limit))
                    Selection.setSelection(etName.text, limit)
                }
                updateConfirmButton()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val sb = "(${s?.length ?: 0}/60)"
                val ss = SpannableStringBuilder(sb)
                ss.setSpan(
                    ForegroundColorSpan(context!!.resources.getColor(R.color.groupchat_333333)),
                    1,
                    if (s != null) (if (s.length < 10) 2 else 3) else 2,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                tvContentCount.text = ss

                val limit = 60
                // Same truncation as the name field, but capped at 60 characters.
                if (s != null && s.length > limit) {
                    etContent.setText(s.subSequence(0, limit))
                    Selection.setSelection(etContent.text, limit)
                }
                updateConfirmButton()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // `ivMask` is visible only while a logo is under review.
        ivMask.click {
            ToastUtil.showToast(R.string.groupchat_reviewing_hint)
        }

        initView()
        initData()
    }

    private fun initData() {
        // The observer below runs on every `groupInfo` emission. Each run overwrites both edit
        // texts, which fires the watchers again, so unsaved typing is replaced by the loaded
        // values.
        viewModel.loadGroup(groupId)
        viewModel.groupInfo.observe(viewLifecycleOwner) { groupInfo ->
            // logo
            if (groupInfo.pendingLogoUrl.isNullOrEmpty()) {
                logoUrl = groupInfo.logoUrl
                AvatarLoader.loadLogo(groupInfo.logoUrl, ivLogo, 10, 80, 80)
                ivMask.hide()
                tvLogoReview.hide()
            } else {
                logoUrl = groupInfo.pendingLogoUrl
                AvatarLoader.loadLogo(groupInfo.pendingLogoUrl, ivLogo, 10, 80, 80)
                ivMask.show()
                tvLogoReview.show()
            }
            // name
            if (groupInfo.pendingName.isNullOrEmpty()) {
                name = groupInfo.name
                etName.setText(groupInfo.name)
                tvNameReview.hide()
                nameMask.hide()
            } else {
                name = groupInfo.pendingName
                etName.setText(groupInfo.pendingName)
                tvNameReview.show()
                nameMask.show()
                // While a name is pending, `nameMask` covers the field, and tapping it shows the
                // review hint.
                nameMask.click {
                    ToastUtil.showToast(R.string.groupchat_reviewing_hint)
                }
            }
            // intro
            if (groupInfo.pendingIntro.isNullOrEmpty()) {
                intro = groupInfo.intro
                etContent.setText(groupInfo.intro)
                tvContentReview.hide()
                contentMask.hide()
            } else {
                intro = groupInfo.pendingIntro
                etContent.setText(groupInfo.pendingIntro)
                tvContentReview.show()
                contentMask.show()
                contentMask.click {
                    ToastUtil.showToast(R.string.groupchat_reviewing_hint)
                }
            }
            updateConfirmButton()
        }
        viewModel.setLoading(true)
    }

    /**
     * Enables confirm when the name, intro or logo differs from the loaded group. For example,
     * with a stored name "Tea": text "Tea" gives false, "" gives false, and "Teas" gives true. A
     * stored name that is empty enables on any different text. A field with a pending value never
     * counts. If `groupInfo` has no value, the button is left as it is.
     */
    private fun updateConfirmButton() {
        var enable2 = false
        viewModel.groupInfo.value?.let {
            var enable = false
            if (it.pendingName.isNullOrEmpty()) {
                val name = it.name
                if (name.isNotEmpty()) {
                    enable = name != etName.text.toString() && etName.text.isNotEmpty()
                } else {
                    enable = name != etName.text.toString()
                }
            }
            if (it.pendingIntro.isNullOrEmpty()) {
                val intro = it.intro
                if (intro.isNotEmpty()) {
                    enable2 = intro != etContent.text.toString() && etContent.text.isNotEmpty()
                } else {
                    enable2 = intro != etContent.text.toString()
                }
            }
            // is modify logo
            if (it.pendingLogoUrl.isNullOrEmpty()) {
                // The logo counts only when there is no pending logo and the uploaded URL differs
                // from the current `logoUrl`.
                enable2 = enable2 || uploadedLogoUrl.isNotEmpty() && (it.logoUrl != uploadedLogoUrl)
            }

            if (enable || enable2) {
                tvConfirm.background = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.groupchat_shape_corner_30_ff9245,
                    null
                )
                // Besides swapping the drawable, clickability is toggled so a press is ignored
                // while nothing changed.
                tvConfirm.isClickable = true
            } else {
                tvConfirm.background = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.groupchat_shape_corner_30_66ff833a,
                    null
                )
                tvConfirm.isClickable = false
            }
        }
    }

    private fun onLogoClick() {
        // If `ServiceHub` returns null, nothing opens. Otherwise the picked image comes back to
        // `onActivityResult` under `requestCodeGallery`.
        ServiceHub.get(IFamilyCall::class.java)
            ?.pickImage(this, requestCodeGallery)
    }

    private fun onBackClick() {
        requireActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stays null until `onViewCreated` looks it up.
     */
    override fun getTitleView(): View? {
        return tvTitle
    }

    override fun getLayoutId(): Int {
        return R.layout.groupchat_fragment_group_edit
    }

    /**
     * The gallery result's "IMG_PATH" starts cropping under `requestCodeCut`, and the crop
     * result's "path" is uploaded. Results that are not `RESULT_OK`, or that have no path, are
     * dropped silently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            requestCodeGallery -> {
                if (resultCode == Activity.RESULT_OK) {
                    intent?.getStringExtra("IMG_PATH")?.let { path ->
                        context?.let {
                            ServiceHub.get(IFamilyCall::class.java)
                                ?.cutImageActivityForResult(
                                    this,
                                    path,
                                    requestCodeCut
                                )
                        }
                    }
                }
            }

            requestCodeCut -> {
                if (resultCode == Activity.RESULT_OK) {
                    intent?.getStringExtra("path")?.let { path ->
                        if (context != null) {
                            ServiceHub.get(IFamilyCall::class.java)
                                ?.uploadImg(requireContext(), path, object : IUploadResult {
                                    override fun success(url: String) {
                                        ivLogo.apply {
                                            // Shows the uploaded image right away, even though the
                                            // group is not saved until confirm.
                                            AvatarLoader.loadLogo(url, ivLogo, 10, 80, 80, false)
                                        }
                                        uploadedLogoUrl = url
                                        updateConfirmButton()
                                    }

                                    override fun fail(message: String?) {
                                        LogFacade.errorMessage(TAG, "uploadImg $message")
                                        // If the failure message is null, a fixed fallback text is
                                        // shown instead.
                                        ToastUtil.showToast(message ?: "上传图片失败")
                                    }

                                })
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "GroupEditFragment"
        /**
         * These two codes let `onActivityResult` tell the gallery pick apart from the crop.
         */
        private const val requestCodeGallery = 1
        private const val requestCodeCut = 2
        /**
         * Callers put the group id into the fragment arguments under this key.
         */
        const val KEY_GROUP_ID = "key_group_id"
    }
}
