package familygroup

import com.norvino.zenlara.bean.FamilyMemberBean
import tv.athena.core.sly.SlyMessage

/** The family members picked as gift receivers. */
class MemberSelectEvent(val members: List<FamilyMemberBean>) : SlyMessage
