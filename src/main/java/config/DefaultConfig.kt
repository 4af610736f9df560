package config

/** The family role ids (a higher id is a higher role). */
object DefaultConfig {
    const val DEFAULT_ROLE = 0
    const val ROLE_ELDERS = 1
    const val ROLE_SUB_OWNER = 2
    const val ROLE_OWNER = 3

    const val defaultRoleId = DEFAULT_ROLE
}
