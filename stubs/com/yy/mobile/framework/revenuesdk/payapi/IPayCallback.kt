// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): its IPayCallback is the app's own turnover callback.
package com.yy.mobile.framework.revenuesdk.payapi

typealias IPayCallback<T> = com.lorranex.turnover.pay.base.IPayCallback<T>
