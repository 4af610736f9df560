/*
 * Reports a payphone operation to the service. reportPayphone fills a ReportPayphoneReq with the
 * connect id and option, then sends it through ChannelRepositiy.reportPayphone. The service
 * callback is then turned into the caller's IDataCallback. @ServiceRegister marks the class as the
 * IExtBzOperation implementation.
 */
package tv.athena.live.biz

import com.yy.liveplatform.proto.nano.LpfExtbzPayphoneOperation

import tv.athena.annotation.ServiceRegister
import tv.athena.live.api.IDataCallback
import tv.athena.live.channel.ChannelRepositiy
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceResult

@ServiceRegister(serviceInterface = IExtBzOperation::class)
class ExtOperationImpl : IExtBzOperation{

    private val TAG = "IExtBzOperation"

    override fun reportPayphone(
        connectId: Long,
        option: String,
        callback: IDataCallback<LpfExtbzPayphoneOperation.ReportPayphoneResp>?
    ) {
        val req = LpfExtbzPayphoneOperation.ReportPayphoneReq().apply {
            this.connectId = connectId
            this.option = option

        }

        ALog.i(TAG,"reportPayphone $req")

        // The request is sent even with a null callback; results are then only logged.
        ChannelRepositiy.reportPayphone(req,object : ServiceUtils.SvcResultCusRetryCallBack<LpfExtbzPayphoneOperation.ReportPayphoneResp>(){
            // Supplies a fresh empty response object to the callback base class.
            override fun get(): LpfExtbzPayphoneOperation.ReportPayphoneResp {
                return LpfExtbzPayphoneOperation.ReportPayphoneResp()
            }

            // A failure passes the ServiceFailResult code and message to onDataNotAvailable;
            // success passes response.data to onDataLoaded.
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG,"reportPayphone onMessageFail:$errorCode,$ex")
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }

            override fun onMessageSuccess(response: ServiceResult<LpfExtbzPayphoneOperation.ReportPayphoneResp>) {
                ALog.i(TAG,"reportPayphone onMessageSuccess")
                callback?.onDataLoaded(response.data)
            }

        })
    }
}
