package com.duowan.appupdatelib.bean

import com.duowan.appupdatelib.listener.INetWorkService

/** A new version the update server offers: where to get it, how to check it, and how to offer it. */
class UpdateEntity {
    var ver: String? = null
    var ruleId: Int = 0
    var des: String? = null
    var url: String? = null
    var md5: String = ""
    @get:JvmName("getIsForce")
    var isForce: Boolean = false
    var isSilentDownload: Boolean = false
    var targetApkFileName: String = ""
    var sourceApkFileName: String = ""
    var sourceVerMd5: String = ""
    var diffPatchUrl: String? = null
    var diffPatchFileName: String = ""
    var diffPatchMd5: String? = null
    /** 0: the whole package, 1: a patch over the installed one. */
    var upgradetype: Int = 0
    @Transient
    var networkService: INetWorkService? = null

    override fun toString(): String = "UpdateEntity(ver=$ver, ruleId=$ruleId, isForce=$isForce, " +
        "isSilentDownload=$isSilentDownload, url=$url, targetApkFileName=$targetApkFileName)"
}
