/*
 * Pairs a business key string with a numeric code and description; the companion holds the known
 * key strings, and equality and hashing look only at the name.
 */
package app.biz

class BizPack(val bizName: String, val code: Int, val description: String) {
    companion object Keys {
        /** The callers' name for these keys. */
        val keys: Keys get() = this

        val caldeTor = "CaldeTor"

        val sendMsg = "SendMsg"

        val join1v1Room = "1v1JoinRoom"

        val start1v1Live = "1v1StartLive"

        val invite1v1 = "1v1SendInvite"

        //接受邀请
        val accept1v1Invite = "1v1AcceptInvite"

        val charge = "Charge"

        val login = "Login"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BizPack

        // Only bizName decides equality, so two packs with the same name but different code or
        // description are equal, which matches hashCode.
        if (bizName != other.bizName) return false

        return true
    }

    override fun hashCode(): Int {
        return bizName.hashCode()
    }

    override fun toString(): String {
        return "biz $bizName, code=$code, description='$description'"
    }
}
