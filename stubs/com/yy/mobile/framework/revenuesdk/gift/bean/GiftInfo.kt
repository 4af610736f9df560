// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): its GiftInfo is the app's own turnover class.
package com.yy.mobile.framework.revenuesdk.gift.bean

typealias GiftInfo = com.lorranex.turnover.gift.bean.GiftInfo
