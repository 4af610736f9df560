package tv.athena.service.api

import com.google.protobuf.nano.MessageNano
import model.DigitGroupInfo

/**
 * The service layer the app sends its requests through (registered in Axis; [Svc] implements it).
 */
interface ISvcService {
    fun config(): ISvcConfig

    fun getConnectStatus(): ConnectStatus

    fun <T : MessageNano> send(
        context: String,
        serverName: String,
        funcName: String,
        data: MessageNano,
        headers: Map<String, String>,
        callback: IMessageCallback<T>
    )

    fun subscribeBroadcast(groups: ArrayList<DigitGroupInfo>, callback: ISubscribeGroupTypeCallback)

    fun unsubscribeBroadcast(groups: ArrayList<DigitGroupInfo>, callback: ISubscribeGroupTypeCallback)
}
