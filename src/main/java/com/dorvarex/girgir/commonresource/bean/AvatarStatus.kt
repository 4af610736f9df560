package com.dorvarex.girgir.commonresource.bean

/** The review state of a user's avatar picture: 1 approved, 2 not approved (yet). */
enum class AvatarStatus(val value: Int) {
    DEFAULT(1),
    FAIL(2);

    companion object {
        const val STATUS_PASS = 1
        const val STATUS_FAIL = 2

        @JvmStatic
        fun passedStatus(): Int = STATUS_PASS

        @JvmStatic
        fun getDefault(): Int = DEFAULT.value
    }
}
