package model

import com.duowan.voice.family.protocol.svc.FamilySvcAggregation.BizUserInfo
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation.FamilyMemberInfo
import com.norvino.zenlara.role.RoleManager

/** A member as the group's detail page lists it: the user, and the role with its name (empty for a plain member). */
class MemberItem(val user: BizUserInfo, val roleInfo: RoleInfo)

class RoleInfo(var role: Int, var roleName: String)

fun toMemberItem(info: FamilyMemberInfo): MemberItem {
    val role = info.groupUserInfo.roleId
    return MemberItem(info.userInfo, RoleInfo(role, RoleManager.roleNames()[role] ?: ""))
}
