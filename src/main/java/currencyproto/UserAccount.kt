package currencyproto

/** The user's currency accounts as the turnover service answers them (one entry per currency type). */
class UserAccount {
    var uid: Long = 0
    var accountList: List<Account> = emptyList()

    /** The same accounts; some readers name them items. */
    val items: List<Account> get() = accountList

    class Account {
        var currencyType: Int = 0
        var amount: Long = 0
        var freezed: Long = 0

        val type: Int get() = currencyType

        override fun toString(): String = "Account(currencyType=$currencyType, amount=$amount)"
    }

    override fun toString(): String = "UserAccount(uid=$uid, accountList=$accountList)"
}
