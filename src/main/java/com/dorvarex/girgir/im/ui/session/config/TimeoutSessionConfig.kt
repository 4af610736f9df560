/*
 * Holds one immutable set of session timeout and deletion settings: minute thresholds, intimacy
 * thresholds, on/off flags, tip texts and count limits, none of which this class checks or uses
 * itself.
 */
package com.dorvarex.girgir.im.ui.session.config

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * Every property is a read-only val with no default and no nullable type, so each constructor call
 * must pass every value. Equality, hashing and copy() are generated from all of the properties.
 */
@DontProguardClass
data class TimeoutSessionConfig (
    val timeoutMinute: Int,         // 超时时间
    val tipsTitle: String,          // 标题
    val tipsContent:String,         // 内容
    val deleteBelowIntimacyEnable: Boolean,        // 亲密度过低是否删除
    val deleteBelowIntimacy: Int,   // 亲密度过低阈值
    val deleteMatchMinute: Int,     // 配对后删除时间-分钟
    val deleteMatchEnable: Boolean,  // 是否配对后删除角标
    val deleteMatchIntimacy: Int,   // 配对后删除亲密度
    val deleteMaleMatchNotReceiveReplyTimeout: Int,    // 男用户配对后未收到回复超时时间
    val deleteNotReceiveReplyIntimacy: Int, // 配对后未收到回复回复删除亲密度
    val deleteLongTimeSessionEnable: Boolean, // 长时间不会话删除角标开关
    val deleteLongTimeMinute: Int,  // 长时间不会话删除时间-分钟
    val deleteLongTimeTipsMinute: Int, // 长时间不会话提示时间-分钟
    val deleteLongTimeIntimacy: Int, // 长时间不会话删除亲密度
    val deleteTimeoutTips: String,  // 删除降亲密度提示1
    val deleteTimeoutTips2: String,  // 删除降亲密度提示2
    val deleteNotReceiveReplyEnable: Boolean, // 招呼未收到回复是否删除角标功能开关
    val deleteNotReceiveReplyMinute: Int,  // 招呼删除角标时间-分钟
    val deleteNotReceiveReplyTips: String,  // 招呼删除降亲密度提示
    val deleteSessionLimit: Int,    // 删除会话数量上限
    val deleteTaskSessionLimit: Int,   // 削减任务支持删除的会话数量
    val showLoadingCount: Int // 面板展示loading条数
)
