/*
 * Holds settings for the hiido statistics SDK: the issued app key, user, channel, session and
 * device identifiers, and two listener hooks. All of them are nullable and unset by default.
 */
package statis.config

import com.yy.hiidostatis.api.OnStatisListener
import com.yy.hiidostatis.defs.listener.ActAdditionListener

class StatisConfig {
    /**
     * 数据平台签发的appKey
     */
    var appKey: String? = null

    /**
     * 用户id
     */
    var userId: String? = null

    /**
     * 频道号
     */
    var channel: String? = null

    /**
     * 动态监听def发生改变
     */
    var additionListener: ActAdditionListener? = null

    /**
     * 状态监听
     */
    var statisListener: OnStatisListener? = null

    /**
     * 用户轨迹记录
     */
    var sessionId: String? = null

    /**
     * 上传数据的设备标识
     */
    var deviceId: String? = null

    /**
     * Starts true, and its setter is private, so code outside this class can read it but never
     * change it.
     */
    var enabled = true
        private set

}
