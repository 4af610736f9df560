/*
 * Holds one authentication failure and folds its type and raw code into a single resultCode.
 * resultCode is failType.type times 100000 plus a code offset. Negative codes become 10000 minus
 * the code, code 1 becomes 0, and any other code keeps its remainder modulo 100000.
 */
package tv.athena.auth.api

class AuthFailResult(private val failType: FailType,
                     private val code: Int,
                     val description : String,
                     private val stoken : String) {
    val cachedDescription: String
    val errorCode: Int = code

    private val cachedStoken: String

    /**
     * Written as 1_000_00, this equals 100000.
     */
    private val typeMultiplier = 1_000_00
    private val negativeBase = 1_0000
    @Suppress("EnumEntryName")
    enum class FailType(val type: Int) {
        UNKNOWN (-1),
        SUCCESS(0),
        SERVICE_SDK(1),
        SERVICE_SERVER(2),
        AUTH_SDK(3),
        AUTH_SERVER(4),
        AUTH_SRV_REGISTER(5),
        AUTH_ARCH(9),
        AUTH_LOCAL(10),
        THIRDPARTY_SDK(11),
        THIRDPARTY_ARCH(12),
        BUSINESS(13),
        BIND_SDK(18),
        BIND_ARCH(19);
    }

    companion object {
        @JvmStatic
        fun fromCode(code: Int): FailType {
            // Codes 0 and 1 map to the types whose values are 1 and 2, while 3, 4 and 5 map to
            // types with matching values; 2 and every other code give UNKNOWN.
            return when (code) {
                0 -> FailType.SERVICE_SDK
                1 -> FailType.SERVICE_SERVER
                3 -> FailType.AUTH_SDK
                4 -> FailType.AUTH_SERVER
                5 -> FailType.AUTH_SRV_REGISTER
                else -> FailType.UNKNOWN
            }
        }
    }

    private val typeOffset: Int
        get() = typeMultiplier * failType.type

    private val codeOffset: Int
        get() {
            return when {
                // Example: AUTH_SERVER (4) with code -3 gives 10000 + 3 = 10003, so resultCode is
                // 400000 + 10003 = 410003. Because UNKNOWN is -1, its resultCode is negative, for
                // example -100000 + 5 = -99995.
                code < 0 -> negativeBase - code
            code == 1 -> 0
            else -> code % typeMultiplier
        }
    }

    init {
        cachedDescription = description
        cachedStoken = stoken
    }

    /**
     * The auth result code
     */
    val resultCode: Int
        get() = codeOffset + typeOffset

    override fun toString(): String {
        return "AuthFailResult(failType=$failType, code=$code, description='$description', stoken='$stoken' resultCode=$resultCode, nagative=$negativeBase)"
    }

    object AuthFailResultDefault
}
