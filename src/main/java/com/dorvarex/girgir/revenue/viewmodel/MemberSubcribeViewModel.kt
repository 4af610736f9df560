/*
 * Holds the VIP type and forwards membership purchases and product-list requests to the
 * IPayUIService looked up through ServiceHub. The product list is published through
 * productListLiveData. Both calls pass vipType, so it must be set before either runs. If the
 * service lookup returns null, the call does nothing and the LiveData is not touched.
 */
package com.dorvarex.girgir.revenue.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import axis.ServiceHub
import klog.KLog
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.ITurnOverResult
import com.dorvarex.girgir.revenue.api.charge.PayType
import com.dorvarex.girgir.revenue.api.charge.ProductListResult
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.ProductInfo

class MemberSubcribeViewModel : ViewModel() {

    /**
     * vip类型 VIP
     */
    var vipType: Int = 0

    val productListLiveData = SafeLiveData<ProductListResult?>()

    companion object {
        private const val TAG = "MemberSubcribeViewModel"
    }

    fun subscribeMember(activity: Activity, payType: PayType, info: ProductInfo, chargeSource: ChargeSource, callback: IPayCallback<String>) {
        KLog.info(TAG, "subscribeMember $payType $vipType $chargeSource $info")
        ServiceHub.AxisServices.getService(IPayUIService::class.java)?.payAndVipSubscript(activity, payType, info, chargeSource, vipType, callback)
    }

    fun fetchVipItems() {
       ServiceHub.AxisServices.getService(IPayUIService::class.java)?.getVipItemList(vipType, object : ITurnOverResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult) {
                KLog.info(TAG, "getProductList success,result:$result vipType:$vipType")
                productListLiveData.value = result
            }

            override fun onFail(code: Int, failReason: String?) {
                KLog.info(TAG, "getProductList fail,code:$code,failReason:$failReason vipType:$vipType")
                // Failure publishes null, so observers only learn that no list is available. The
                // code and reason reach only the log.
                productListLiveData.value = null
            }
        })
    }
}
