package tv.athena.live.biz

import com.yy.liveplatform.proto.nano.LpfExtbzPayphoneOperation
import tv.athena.live.api.IDataCallback

/** The live platform's extra business operations: a report on a 1v1 call (lpfExtbzPayphoneOperation). */
interface IExtBzOperation {
    fun reportPayphone(
        connectId: Long,
        option: String,
        callback: IDataCallback<LpfExtbzPayphoneOperation.ReportPayphoneResp>?
    )
}
