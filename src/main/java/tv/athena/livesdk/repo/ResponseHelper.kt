/*
 * Helpers that decode RPC reply bodies into nano messages and map outcomes to Ko results.
 * parseMessage fills the receiver in place from the body and returns it. The failure helpers build
 * Ko.Failure from a transport Code or a BaseResp, and wrapResult picks between them and a
 * caller-supplied success builder.
 */
package tv.athena.livesdk.repo

import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import com.irpcservice.Code
import com.irpcservice.Message
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientBase
import tv.athena.livesdk.Ko

/**
 * 消息解包: 没有返回体数据时按空数据解析
 */
@Suppress("UNCHECKED_CAST")
@Throws(InvalidProtocolBufferNanoException::class)
fun <T : MessageNano> T.parseMessage(message: Message): T {
    val data = message.body.data
    // A null body is parsed as zero bytes, which leaves every field of the message at its default.
    val ba = data ?: ByteArray(0)
    return MessageNano.mergeFrom(this, ba, 0, ba.size) as T
}

fun <T> failureFromCode(code: Code?): Ko<T> {
    // A null code gives -9999 with an empty desc.
    return Ko.Failure(code?.value ?: -9999, code?.desc ?: "", null, null)
}

fun <T> failureFromBase(b: Lpfm2ClientBase.BaseResp?): Ko<T> {
    return Ko.Failure(b?.code ?: -9999, b?.message ?: "", null, b?.showMessage)
}

fun <T> wrapResult(
        rspOk: Any?,
        base: Lpfm2ClientBase.BaseResp?,
        code: Code?,
        result: () -> Ko<T>
): Ko<T> {
    // A null rspOk means the call failed, so only code matters. Otherwise base.code 0 runs result,
    // and any other code becomes failureFromBase; a null base fails the check and gives -9999. For
    // example base code 3 gives Ko.Failure with 3.
    return if (rspOk == null) {
        failureFromCode(code)
    } else {
        if (base?.code == 0) {
            result()
        } else {
            failureFromBase(base)
        }
    }
}
