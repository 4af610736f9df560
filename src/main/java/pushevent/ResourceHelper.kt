package pushevent

import tv.athena.core.sly.SlyMessage

/** A group's family title image changed (posted on the Sly bus). */
class ResourceHelper(val groupId: String, val imageUrl: String) : SlyMessage
