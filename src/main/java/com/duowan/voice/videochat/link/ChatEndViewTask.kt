/*
 * Waits two seconds, then compares the intimacy value the link data source reports now with its
 * original value. If the value has not dropped, it runs IntimacyUpgrade on the main thread for the
 * gain. It stops early if the activity is finishing or destroyed, or if either value is -1.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.valueOrDefault
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.log.LogFacade

/**
 * [LinkComponent] 挂断任务
 */
internal class ChatEndViewTask(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) {
    suspend fun run() {
        val delayTime = 2000L
        delay(delayTime)

        // activity已经销毁，不再处理
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val nowIntimacyValue =
            component.viewModel.linkDataSource?.getIntimacy()
                .valueOrDefault()
        val originIntimacyValue =
            component.viewModel.linkDataSource?.originIntimacyValue
                .valueOrDefault()
        LogFacade.info(
            component.TAG,
            "1v1trace showChatEndView nowIntimacyValue $nowIntimacyValue originIntimacyValue $originIntimacyValue"
        )
        if (originIntimacyValue == -1L || nowIntimacyValue == -1L) {
            // 没有获取到值, 直接返回
            return
        }

        LogFacade.info(
            component.TAG,
            "1v1trace originIntimacyValue: $originIntimacyValue, nowIntimacyValue:$nowIntimacyValue "
        )
        // Equal values still run the upgrade, with an upgradeValue of 0. For example, an original
        // value of 120 and a current value of 150 give 30.
        if (nowIntimacyValue >= originIntimacyValue) {
            // IntimacyUpgrade runs on the main dispatcher, and execution resumes in the caller's
            // context when it returns.
            withContext(Dispatchers.Main) {
                IntimacyUpgrade(
                    component = component,
                    upgradeValue = nowIntimacyValue - originIntimacyValue,
                    nowIntimacyValue = nowIntimacyValue
                ).run()
            }
        }
    }
}
