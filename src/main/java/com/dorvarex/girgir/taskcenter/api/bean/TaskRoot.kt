package com.dorvarex.girgir.taskcenter.api.bean

/** The task config (AppConfigKey.TASK_CONFIG, JSON) as the female sign-up dialog reads it. */
data class TaskRoot(val femaleSignUpTask: FemaleSignUpTask = FemaleSignUpTask())

data class FemaleSignUpTask(
    val femaleSignUpGiftNumber: Int = 0,
    val femaleSignUpGift: String = "",
    val femaleSignUpTaskSwitch: Boolean = false
)
