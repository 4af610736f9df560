package tv.athena.thirdparty.api

/** Why a provider sign-in failed. */
class ThirdPartyFailResult(val failType: FailType, val errorCode: Int, val description: String = "") {

    enum class FailType(val type: Int) {
        SUCCESS(0),
        SDK(1),
        ARCH(2)
    }

    override fun toString(): String = "ThirdPartyFailResult(failType=$failType, errorCode=$errorCode, description=$description)"
}
