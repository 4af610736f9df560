// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the answer of a balance query.
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult

import com.yy.mobile.framework.revenuesdk.payapi.bean.MyBalanceInfo

class MyBalanceResult(val myBalanceInfo: MyBalanceInfo) {
    fun getMyBalance(currencyType: Int): MyBalanceInfo.Account? =
        myBalanceInfo.accountList.firstOrNull { it.currencyType == currencyType }
}
