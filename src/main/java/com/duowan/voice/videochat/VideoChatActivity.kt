package com.duowan.voice.videochat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.base.IDataSource
import com.duowan.voice.videochat.facemask.FaceMaskComponent
import com.duowan.voice.videochat.facemask.FaceMaskDataSource
import com.duowan.voice.videochat.facemask.IFaceMaskDS
import com.duowan.voice.videochat.facemonitor.FaceMonitorComponent
import com.duowan.voice.videochat.facemonitor.FaceMonitorDataSource
import com.duowan.voice.videochat.facemonitor.IFaceMonitorDS
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.link.LinkComponent
import com.duowan.voice.videochat.link.LinkDataSource
import com.duowan.voice.videochat.minimize.IMinimizeDS
import com.duowan.voice.videochat.minimize.MinimizeDataSource
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.duowan.voice.videochat.revenue.RevenueComponent
import com.duowan.voice.videochat.revenue.RevenueSource
import com.duowan.voice.videochat.userinfo.IUserInfoDS
import com.duowan.voice.videochat.userinfo.UserInfoComponent
import com.duowan.voice.videochat.userinfo.UserInfoDataSource
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppManager
import com.duowan.voice.zeus.thunder.LiveSdkManager
import log.LogUtil
import tv.athena.util.RuntimeInfo

/**
 * The 1v1 call page. It takes the call's ChatParams, registers the call's data sources with
 * DataSourceManager (unless it comes back from the minimized window, whose sources still run) and
 * hosts the call's components, each a fragment over those sources.
 */
class VideoChatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_chat)
        val params = intent.getSerializableExtra(KEY_CHAT_PARAMS) as? ChatParams ?: DataSourceManager.chatParams
        if (params == null) {
            LogUtil.info(TAG, "no chat params, finish")
            finish()
            return
        }
        alive = true
        val fromMinimize = intent.getBooleanExtra(KEY_FROM_MINIMIZE, false)
        LogUtil.info(TAG, "onCreate $params fromMinimize:$fromMinimize")
        // The call goes over the live SDK (invite, mic, media), as the room's page does.
        LiveSdkManager.instance.initialize()
        if ((!fromMinimize && savedInstanceState == null) || DataSourceManager.chatParams == null) {
            DataSourceManager.destroy()
            DataSourceManager.chatParams = params
            registerDataSources()
            DataSourceManager.loadAllDataSources()
        }
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            components().forEach { transaction.add(R.id.fl_video_chat_components, it) }
            transaction.commitNow()
        }
    }

    private fun registerDataSources() {
        register(IUserInfoDS::class.java, UserInfoDataSource())
        register(ILinkDS::class.java, LinkDataSource())
        register(IRevenueDS::class.java, RevenueSource())
        register(IMinimizeDS::class.java, MinimizeDataSource())
        register(IFaceMaskDS::class.java, FaceMaskDataSource())
        // The face monitor watches the faces of a video call (the show-your-face tip, the end page's report).
        if (isVideo) register(IFaceMonitorDS::class.java, FaceMonitorDataSource())
    }

    private val isVideo get() = DataSourceManager.chatParams?.businessType?.isVideo == true

    private fun register(clazz: Class<out IDataSource>, dataSource: IDataSource) =
        DataSourceManager.registerDataSource(clazz, dataSource)

    private fun components(): List<Fragment> = listOf(LinkComponent(), UserInfoComponent(), RevenueComponent(), FaceMaskComponent()) +
        listOfNotNull(FaceMonitorComponent().takeIf { isVideo })

    /** The back key goes through the link's back-press state: LinkComponent runs ShowBackPressTipsDialog. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        DataSourceManager.getDataSource(ILinkDS::class.java)?.pressBackLive()?.setValue(true) ?: super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        alive = false
    }

    companion object {
        private const val TAG = "VideoChatActivity"
        const val KEY_CHAT_PARAMS = "KEY_CHAT_PARAMS"
        const val KEY_FROM_MINIMIZE = "KEY_FROM_MINIMIZE"

        /** True while a call page exists. */
        @JvmStatic
        var alive = false
            private set

        fun start(context: Context, chatParams: ChatParams, fromMinimize: Boolean) {
            val intent = Intent(context, VideoChatActivity::class.java)
                .putExtra(KEY_CHAT_PARAMS, chatParams)
                .putExtra(KEY_FROM_MINIMIZE, fromMinimize)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Reopens the call page from wherever the app is (the minimized window). */
        fun start(chatParams: ChatParams, fromMinimize: Boolean) =
            start(AppManager.getTopActivity() ?: RuntimeInfo.getAppContext(), chatParams, fromMinimize)
    }
}
