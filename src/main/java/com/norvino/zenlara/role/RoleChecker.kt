package com.norvino.zenlara.role

/** Which family roles manage the group: the owner, the sub-owner and the elders. */
object RoleChecker {
    /** True for a managing role (elder and above). */
    fun check(role: Int): Boolean = role >= RoleManager.elderRole()

    fun isOwner(role: Int): Boolean = role == RoleManager.ownerRole()

    fun isSubOwner(role: Int): Boolean = role == RoleManager.subOwnerRole()

    fun isElder(role: Int): Boolean = role == RoleManager.elderRole()
}
