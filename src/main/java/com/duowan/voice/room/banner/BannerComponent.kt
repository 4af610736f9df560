/*
 * Shows an activity banner inside the fragment's root view only while the room link status is
 * LIVING, and removes it on any other status. Each switch to LIVING builds a new BannerView and
 * calls setupBanner, which connects the banner's web page to the activity-scoped BannerDataSource.
 * Through that bridge the page reads activity info, subscribes to notices, closes the banner and
 * opens a detail dialog. Notice and user-info observers are added once per view lifetime, guarded
 * by observersAdded, which onDestroyView clears.
 */
package com.duowan.voice.room.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.createViewModelLazy
import app.crash.TryCatchUtils
import app.log.LogUtil
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.banner.view.ActivityBannerDialog
import com.duowan.voice.room.banner.view.BannerView
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter
import com.dorvarex.girgir.jsmodule.ResultData
import org.json.JSONObject

class BannerComponent: LiveBaseFragment() {

    private val logTag: String = "BannerComponent"
    var bannerView:BannerView? = null
        private set
    /**
     * Scoped to the activity's ViewModelStore, so the data source is shared with the activity and
     * outlives this fragment's view.
     */
    private val viewModelLazy = createViewModelLazy(
        BannerDataSource::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory }
    )

    private val viewModel: BannerDataSource by viewModelLazy

    // True once the data observers are registered for the current view lifetime
    private var observersAdded = false
    override fun onDestroyView() {
        super.onDestroyView()
        // The old observers went away with the old viewLifecycleOwner, so the next view must
        // register them again.
        observersAdded = false
    }

    override fun initView() {

    }

    override fun initData() {
        ZeusRoom.linkStatus.observe(this.viewLifecycleOwner) {
            LogUtil.info(logTag, "linkStatus: $it")
            if (it == LinkStatus.LIVING){
                // The banner joins rootView only when that view is a ViewGroup, but bannerView is
                // assigned either way.
                bannerView = BannerView(requireContext()).also {banner ->
                    rootView.let {parent->
                        (parent as? ViewGroup)?.addView(banner)
                    }
                }
                setupBanner()
            }else{
                // Clearing bannerView afterwards turns the bridge's bannerView?-based calls into
                // no-ops.
                bannerView?.let {
                    rootView.let {parent->
                        (parent as? ViewGroup)?.removeView(it)
                    }
                }
                bannerView = null
            }

        }
    }

    // Callback registered by the web page to receive activity window notices
    private var jsCallback: IJsApiModule.IJSCallback? = null


    private fun setupBanner(){
        activity?.let {
            initActivityBanner(it)
        }
        // Every user-info change queries the banner status again.
        if (!observersAdded) zeusViewModel.userInfo.observe(this.viewLifecycleOwner){
            LogUtil.info(logTag, "onOwUserInfoChange , user = ${it?.uid}")
            viewModel.queryActivityBannerStatus()
        }
        // This is set only after initActivityBanner has checked the same flag, so both guarded
        // observers are registered in the same pass.
        observersAdded = true
    }

    private fun initActivityBanner(activity: FragmentActivity) {
        LogUtil.info(logTag, "initActivityBanner")
        if (!observersAdded) viewModel.noticeLiveData.observe(this.viewLifecycleOwner) { notice ->
            val jsData = ResultData<Any>(0).also { it.data = notice }
            // The notice is wrapped in ResultData with code 0 and sent as JSON in single quotes.
            // It is dropped if no page has subscribed.
            jsCallback?.invokeCallback("'${JsonUtils.toJson(jsData)}'")
        }
        bannerView?.getABBannerView()?.jsSupportWebApiAdapter = object : JsSupportWebApiAdapter(){
            override fun fetchActEntryData(p0: String?, callback: IJsApiModule.IJSCallback?): String {
                val resultData = ResultData<Any>(0).also {
                    // An empty string is sent while the activity info is still null.
                    it.data = viewModel.activityInfoLiveData.value ?: ""
                }
                LogUtil.info(logTag, "getActivityInfos ${viewModel.activityInfoLiveData.value}")
                callback?.invokeCallback("'${JsonUtils.toJson(resultData)}'")
                return ""
            }

            override fun closeActWebView(p0: String?): String {
                // The bridge call may come from a non-UI thread, so the view changes are posted to
                // the UI thread.
                activity.runOnUiThread {
                    bannerView?.getABBannerView()?.visibility = View.GONE
                    bannerView?.getABBannerView()?.hasCloseAndNeverShow = true
                }
                return ""
            }

            override fun getActivity(): Activity = activity

            override fun getUrl(): String = bannerView?.getABBannerView()?.activityBannerUrl ?: ""

            override fun openActDetail(p0: String?): String {
                TryCatchUtils.tryCatch({
                    // JSONObject throws on null or malformed input, or a missing activityId. This
                    // runs inside TryCatchUtils.tryCatch.
                    val id = JSONObject(p0).getInt("activityId")
                    val dialog = ActivityBannerDialog.newInstance(id)
                    dialog.show(activity)
                })
                return ""
            }

            override fun subscribeActEntryData(p0: String?, callback: IJsApiModule.IJSCallback?): String {
                // Only the latest callback is kept, and each subscribe replaces it.
                jsCallback = callback
                return ""
            }

        }
        // Each new entrance URL is passed straight to the current banner.
        viewModel.entranceUrlLiveData.observe(this.viewLifecycleOwner) {
            bannerView?.getABBannerView()?.showActivityBanner(it)
        }
    }


}
