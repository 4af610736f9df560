// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): its PurchaseStatus is the app's own turnover class.
package com.yy.mobile.framework.revenuesdk.baseapi

typealias PurchaseStatus = com.lorranex.turnover.pay.base.bean.PurchaseStatus
