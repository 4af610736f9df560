/*
 * Turns a fail category and a raw code into one `resultCode`. The result is `baseCode` (the
 * normalized raw code) plus `typeOffset`, which is 100000 times the category's `type`. The
 * companion maps the numeric ids of other layers onto `FailType`.
 */
package com.dorvarex.girgir.framework.auth

import tv.athena.thirdparty.api.ThirdPartyFailResult

class AuthFailResult(val failType: FailType, private val code: Int, val description: String, private val stoken: String) {

    private val codeRange: Int = 100_000
    private val negativeBase: Int = 10_000

    val rawCode: Int = code
    val rawDescription: String = description
    val rawStoken: String = stoken
    /**
     * Worked examples: code -5 gives 10000+5=10005, code 1 gives 0, code 0 gives 0, and code
     * 123456 gives 23456.
     */
    val baseCode: Int
        get() = when (code) {
            in Int.MIN_VALUE..-1-> negativeBase - code     // -1 到 -负无穷
            1                   -> 0
            else                -> code % codeRange        // 0 到 正无穷
        }

    /**
     * `AUTH_SERVER` (4) gives 400000, so raw code 1234 yields `resultCode` 401234. `UNKNOWN` (-1)
     * gives -100000, so raw code 5 yields -99995.
     */
    val typeOffset: Int
        get() = codeRange * failType.type

    val resultCode: Int
        get() = (baseCode + typeOffset)

    override fun toString(): String {
        return "AuthFailResult(failType=$failType, code=$code, description='$description', stoken='$stoken' resultCode=$resultCode, nagative=$negativeBase)"
    }

    companion object {
        @JvmStatic
        fun fromCode(rawBaseCode: Int): FailType {
            return when (rawBaseCode) {
                0 -> FailType.SERVICE_SDK
                1 -> FailType.SERVICE_SERVER
                3 -> FailType.AUTH_SDK
                4 -> FailType.AUTH_SERVER
                5 -> FailType.AUTH_SRV_REGISTER
                6 -> FailType.HTTP_SDK
                7 -> FailType.HTTP_SERVER
                else -> FailType.UNKNOWN
            }
        }

        @JvmStatic
        fun fromThirdPartyType(type: ThirdPartyFailResult.FailType): FailType {
            return when(type.type) {
                0 -> FailType.SUCCESS
                1 -> FailType.THIRDPARTY_SDK
                2 -> FailType.THIRDPARTY_ARCH
                else -> FailType.UNKNOWN
            }
        }
    }

    enum class FailType(val type: Int) {
        UNKNOWN(-1),
        SUCCESS(0),
        SERVICE_SDK(1),
        SERVICE_SERVER(2),
        AUTH_SDK(3),
        AUTH_SERVER(4),
        AUTH_SRV_REGISTER(5),       // 登录服务register时长连服务返回错误
        AUTH_ARCH(9),      // 登录SDK架构错误
        AUTH_LOCAL(10),
        THIRDPARTY_SDK(11),
        THIRDPARTY_ARCH(12),
        BUSINESS(13),
        BIND_SDK(18),
        BIND_ARCH(19),
        HTTP_SDK(20),
        HTTP_SERVER(21),
    }

    object Defaults {

    }
}
