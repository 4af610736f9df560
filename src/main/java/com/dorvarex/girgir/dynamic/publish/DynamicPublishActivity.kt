/*
 * Screen for writing a post of text plus images or a video, then submitting it through
 * DynamicPublishViewModel. The text field is capped by an InputFilter at a limit set by the admin
 * flag, and a counter label follows its length as the user types. The photo wall view calls back
 * through PhotoWallCallback, so the publish button is enabled only while the wall holds media.
 * Publishing runs the view model's permission check first, and only a granted reply builds the
 * request, shows a toast and finishes. Leaving with text or media on the screen goes through a
 * confirmation dialog.
 */
package com.dorvarex.girgir.dynamic.publish

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.dynamic.repository.DynamicAdminRepository
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.onSingleClick
import statics.DynamicStatics
import tv.athena.util.infix.clicks
import java.util.LinkedList
import java.util.Queue

class DynamicPublishActivity : BaseActivity(), EditPhotoWallView.PhotoWallCallback {
    companion object {
        /**
         * Starts the editor with no extras, so the screen always opens empty.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, DynamicPublishActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Resolved lazily, and first touched in setupListeners during onCreate; the provider keeps the
     * same instance across configuration changes.
     */
    private val viewModel: DynamicPublishViewModel by lazy {
        ViewModelProvider(this).get(DynamicPublishViewModel::class.java)
    }
    private val pendingQueue: Queue<String> = LinkedList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dynamic_activity_publish)
        // Both calls look up views by id, so they must follow setContentView; initView sets the
        // length filter and the initial 0/max counter before setupListeners attaches the watcher
        // that updates the counter.
        initView()
        setupListeners()
    }

    /**
     * Leaves directly only when the trimmed text is empty and the wall has no media, so text made
     * only of spaces counts as empty; unlike the toolbar back button, this direct exit sends no
     * reportPostCancel.
     */
    override fun onBackPressed() {
        if (findViewById<EditText>(R.id.et_content).text.toString().trim().isEmpty()
            && !findViewById<EditPhotoWallView>(R.id.photo_wall_view).hasPic()) {
            super.onBackPressed()
        } else {
            showQuitDialog()
        }
    }

    override fun onDestroy() {
        // Clearing the callback stops the photo wall from calling finishAct or upDataPublishStatus
        // on a destroyed activity.
        findViewById<EditPhotoWallView>(R.id.photo_wall_view).mCallback = null
        pendingQueue.clear()
        super.onDestroy()
    }

    private fun setupListeners() {
        // verifyPermission sets this true before the permission request and false once the reply
        // is posted back, so the loading indicator covers the whole check.
        viewModel.loadingState.observe(this) { isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }
        findViewById<EditText>(R.id.et_content)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edit: Editable?) {
                // The LengthFilter keeps the text at or below maxLength, so reaching the limit
                // means equality; for example a non-admin sees 12/140 in the normal color and
                // 140/140 in the highlight color.
                val maxLength = getMaxContentLength()
                findViewById<TextView>(R.id.tv_length)?.let {
                    it.text = String.format("%d/%d", edit?.length, maxLength)
                }
                findViewById<TextView>(R.id.tv_length)?.setTextColor(Color.parseColor(if (edit?.length == maxLength) "#FF6959" else "#999999"))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun initView() {
        // Mirrors onBackPressed, but also reports the cancel statistic when it leaves directly.
        findViewById<ImageView>(R.id.dynamic_notify_top_back)?.clicks {
            if (findViewById<EditText>(R.id.et_content).text.toString().trim().isEmpty()
                && !findViewById<EditPhotoWallView>(R.id.photo_wall_view).hasPic()) {
                finish()
                DynamicStatics.reportPostCancel(1)
            } else {
                showQuitDialog()
            }
        }

        findViewById<ImageView>(R.id.iv_publish).onSingleClick {
            // The length is checked again at publish time, on the untrimmed text.
            val content = findViewById<EditText>(R.id.et_content)?.text.toString()
            if (isWithinLengthLimit(content)) {
                // The block runs only after the server grants permission; on a denial or failure
                // the view model shows the message and the screen stays open.
                viewModel.verifyPermission(this) {
                    val photoWallView = findViewById<EditPhotoWallView>(R.id.photo_wall_view)
                    // In image mode nothing is sent and the screen stays open if getImageBeam is
                    // empty; any other type is treated as video and needs a non-null videoBean,
                    // which is sent as a one-element list with type 2.
                    if (photoWallView.type == EditPhotoWallView.TYPE_IMAGE) {
                        val mImageItemList = photoWallView.getImageBeam()
                        if (mImageItemList.isNotEmpty()) {
                            viewModel.publishDynamic(1, content, mImageItemList)
                            // publishDynamic returns nothing to this screen, so the toast and
                            // finish follow as soon as the request is handed off.
                            ToastUtils.showShortToast("发布成功已提交审核")
                            finish()
                        }
                    } else {
                        val localVideoBean = photoWallView.videoBean
                        localVideoBean?.let {
                            viewModel.publishDynamic(2, findViewById<EditText>(R.id.et_content)?.text.toString(), arrayListOf(it))
                            ToastUtils.showShortToast("发布成功已提交审核")
                            finish()
                        }
                    }
                }
            } else {
                // Shown when the text is over the current limit.
                ToastUtils.showToastRes(R.string.dynamic_publish_fail_content_too_long)
            }
        }
        // setupLengthLimit resets the counter to 0/max; after the callback is registered, later
        // media changes run the same enable check through upDataPublishStatus.
        setupLengthLimit()
        findViewById<EditPhotoWallView>(R.id.photo_wall_view).mCallback = this
        updatePublishButton()
    }

    private fun getMaxContentLength(): Int {
        // Admins get 1000 characters and everyone else 140; the flag is read again on every call
        // rather than cached.
        return if (DynamicAdminRepository.instance.isAdmin.get()) {
            1000
        } else {
            140
        }
    }

    // 检查发布内容长度是否在限制范围内
    private fun isWithinLengthLimit(content: String): Boolean {
        // String.length counts UTF-16 chars, the same unit that LengthFilter counts.
        return content.length <= getMaxContentLength()
    }

    // 设置发布内容的长度限制
    private fun setupLengthLimit() {
        val maxLength = getMaxContentLength()
        // Assigning the array replaces any filters already set on the field with this one
        // LengthFilter.
        findViewById<EditText>(R.id.et_content)?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        findViewById<TextView>(R.id.tv_length)?.text = String.format("%d/%d", 0, maxLength)
    }

    // 显示退出发布编辑的确认对话框
    private fun showQuitDialog() {
        val resourceHelper = AppContextHolder
        val commonDialog = CommonDialog.Builder()
            .content(resourceHelper.getString(R.string.dynamic_publish_quit_content))
            .confirmText(resourceHelper.getString(R.string.ok))
            .cancel(resourceHelper.getString(R.string.cancel))
            .gravity(Gravity.CENTER)
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                // Confirming leaves and reports the same cancel statistic as the toolbar back
                // path.
                override fun onConfirm() {
                    finish()
                    DynamicStatics.reportPostCancel(1)
                }
            })
            .build()
        commonDialog.show(this)
    }

    override fun finishAct() {
        finish()
    }

    override fun upDataPublishStatus() {
        updatePublishButton()
    }

    private fun updatePublishButton() {
        // The button follows media only, so text without images or a video cannot be submitted.
        findViewById<ImageView>(R.id.iv_publish).isEnabled = findViewById<EditPhotoWallView>(R.id.photo_wall_view).hasPic()
    }
}
