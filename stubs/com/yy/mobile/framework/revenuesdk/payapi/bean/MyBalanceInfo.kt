// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the user's accounts.
package com.yy.mobile.framework.revenuesdk.payapi.bean

class MyBalanceInfo(val accountList: List<Account>) {
    /** One currency account; accountFrozen is 1 when the account is frozen. */
    class Account(val currencyType: Int, val amount: Long, val accountFrozen: Byte)
}
