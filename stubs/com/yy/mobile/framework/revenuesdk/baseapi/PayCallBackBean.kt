// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): its PayCallBackBean is the app's own turnover class.
package com.yy.mobile.framework.revenuesdk.baseapi

typealias PayCallBackBean = com.lorranex.turnover.pay.base.bean.PayCallBackBean
