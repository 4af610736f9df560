// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): its ProductInfo is the app's own turnover class.
package com.yy.mobile.framework.revenuesdk.payapi.bean

typealias ProductInfo = com.lorranex.turnover.pay.base.bean.ProductInfo
