package com.dorvarex.girgir.im.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dorvarex.girgir.commonresource.util.UploadUtil
import com.norvino.zenlara.callback.IUploadResult
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerUtil
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import com.dorvarex.girgir.dynamic.api.IDynamicService
import com.dorvarex.girgir.hiido.api.IHiido
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.api.IFamilyCall
import event.DynamicRefreshEvent
import model.DynamicEventType
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder

/** The app's side of the group chat: the family gift list, statistics, and the dynamic feed it opens. */
class FamilyCallImpl : IFamilyCall {

    override fun initFamilyPropsList() {
        Turnover.getGiftService().loadAllGift(AppContextHolder.getAppContext(),
            LoadAllGiftReq(uid = ZenlaRaSdk.getUid(), usedChannel = FAMILY_GIFT_CHANNEL, isUseCache = false), null)
    }

    override fun reportEvent(eventId: String, params: List<String>) {
        val parts = eventId.split("-")
        ServiceHub.getService(IHiido::class.java)?.sendEvent(parts[0], parts.getOrElse(1) { "" }, *params.toTypedArray())
    }

    override fun toPublishDynamic(activity: Activity) {
        ServiceHub.getService(IDynamicService::class.java)?.openPublish(activity)
    }

    /** The app's dynamic feed is not kept per group, so a group has no panel. */
    override fun getDynamicPanel(groupId: String): Fragment? = null

    /** With no group panel there is nothing to load: the refresh is over at once. */
    override fun refreshDynamic(fragment: Fragment) {
        Sly.post(DynamicRefreshEvent(DynamicEventType.REFRESH_FINISH))
    }

    override fun scrollTopDynamic(fragment: Fragment) {
        firstList(fragment.view)?.scrollToPosition(0)
    }

    /** The app's picture picker; the first picture picked goes back to fragment as a result. */
    override fun pickImage(fragment: Fragment, requestCode: Int) {
        val activity = fragment.activity ?: return
        ImagePickerUtil.pickPhoto(activity, arrayListOf(), object : CallBackRepository.IImagePickerCallback {
            override fun callback(imageList: ArrayList<ImageItem>?) {
                val path = imageList?.firstOrNull()?.path ?: return
                @Suppress("DEPRECATION")
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, Intent().putExtra("IMG_PATH", path))
            }
        })
    }

    /** The app has no page that cuts a picture: the picture goes back to fragment as it is. */
    override fun cutImageActivityForResult(fragment: Fragment, path: String, requestCode: Int) {
        @Suppress("DEPRECATION")
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, Intent().putExtra("path", path))
    }

    override fun uploadImg(context: Context, path: String, callback: IUploadResult) {
        UploadUtil.getInstance().upload(path, object : UploadUtil.UploadCallBack {
            override fun onSuccess(url: String?) {
                if (url.isNullOrEmpty()) callback.fail(null) else callback.success(url)
            }

            override fun onFail() {
                callback.fail(null)
            }
        })
    }

    private fun firstList(view: View?): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstList(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    companion object {
        /** The gift channel of the family gift panel (IGiftUIService.getFamilyGiftFragment). */
        private const val FAMILY_GIFT_CHANNEL = 2069
    }
}
