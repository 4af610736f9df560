package tv.athena.share.api

/** Why a share failed: in the share module itself (SHARE_ARCH) or in the platform's SDK (NATIVE_SDK). */
class ShareFailResult(val type: FailType, val code: Int, val message: String) {
    enum class FailType { SHARE_ARCH, NATIVE_SDK }

    override fun toString(): String = "ShareFailResult(type=$type, code=$code, message=$message)"
}
