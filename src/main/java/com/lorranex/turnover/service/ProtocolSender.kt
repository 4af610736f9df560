/*
 * Adapts an IRPCService to the IProtocolSender contract. Outgoing calls send serialized protobuf
 * requests, parse the replies back into the caller's message, and report each reply as an
 * ApiResponse or a ProtocolFailed. Subscription calls convert group and error types between the
 * two APIs. Incoming pushes reach a ProtocolMessageListener as a raw ProtocolEvent, or a
 * ProtocolPbListener as typed notifications chosen by service and function name. All work goes
 * through the one nullable rpcService, and when it is null every method returns without calling
 * any callback or listener. Response code, message and tips are always read from the x-ResCode,
 * x-ResMsg and x-ResTips headers.
 */
package com.lorranex.turnover.service

import com.google.protobuf.nano.MessageNano
import com.irpcservice.Code
import com.irpcservice.DigitGroup
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.RPCParam
import com.irpcservice.ServiceId
import com.lorranex.turnover.protocol.IProtocolSender
import com.lorranex.turnover.protocol.service.IProtocolCallback
import com.lorranex.turnover.protocol.service.ISubFailed
import com.lorranex.turnover.protocol.service.ISubSuccess
import com.lorranex.turnover.protocol.service.ProtocolMessageListener
import com.lorranex.turnover.protocol.service.ProtocolPbListener
import Logging.Logger
import PbMessages.ConsumeConfirmNotify
import PbMessages.CurrencyChargeNotify
import PbMessages.CurrencyOrPropsUpdateNotify
import PbMessages.GiftBagAddNotify
import PbMessages.GiftBroadcastEvent
import PbMessages.MultiGiftBroadcastEvent
import PbMessages.PropComboFinishNotify
import ProtocolTypes.ApiResponse
import ProtocolTypes.DigitGroup2
import ProtocolTypes.ProtocolEvent
import ProtocolTypes.ProtocolFailed

class ProtocolSender(private var rpcService: IRPCService?) : IProtocolSender {

  /**
   * Forwards messages sent to a service or to a digit group, both as ProtocolEvent through
   * dispatchMessage. Each call wraps the listener in a new adapter and keeps no reference to it,
   * so nothing here can unregister it.
   */
  override fun addMessageListener(listener: ProtocolMessageListener?) {
    rpcService?.addMessageListener(object : IRPCService.MessageListener {
      override fun onRecv(id: ServiceId?, message: Message?) {
        dispatchMessage(listener, id, message)
      }

      override fun onRecv(id: ServiceId?, group: DigitGroup?, message: Message?) {
        dispatchMessage(listener, id, message)
      }

      override fun onRecv(id: ServiceId?, group: String?, message: Message?) {
      }
    })
  }

  /**
   * Serializes data with MessageNano.toByteArray and sends it as one RPC carrying context and
   * heads, asking the service for 2 retries and the given timeout. On success the reply is merged
   * into the instance from callback.get() and wrapped in ApiResponse. If either the parse or the
   * call itself fails, a ProtocolFailed is built from the same headers and passed with an
   * Exception to onProtocolFail.
   */
  override fun <T : MessageNano> send(context: String,
                                      extra: String?,
                                      serviceName: String,
                                      functionName: String,
                                      data: MessageNano,
                                      heads: Map<String, String>,
                                      callback: IProtocolCallback<T>) {
    // The request is logged with its full message text before the safe call, so it is logged even
    // when rpcService is null and nothing is sent.
    Logger.info("ProtocolDataSender",
                "request:$context $serviceName $functionName \n$data")
    rpcService?.rpc(RPCParam.Builder(serviceName).setContext(context)
                      .setFuncName(functionName)
                      .setHeaders(heads)
                      .setProtoData(
                        MessageNano.toByteArray(data))
                      .setRetryTimes(2)
                      .setTimeout(30000)
                      .build(),
                    object : IRPCService.IRPCSuccess {
                      override fun onCallback(
                        reqId: Long,
                        id: ServiceId?,
                        message: Message?,
                      ) {
                        // The id and message dereferences, the header parsing and the merge all
                        // sit inside this try, so a failure in any of them is reported as a parse
                        // failure instead of being thrown to the RPC service.
                        try {
                          // The callback supplies the message object of type T that the reply
                          // bytes are merged into, and that same object is handed back inside the
                          // ApiResponse.
                          val response = callback.get()
                          // A missing response body is parsed as an empty message
                          MessageNano.mergeFrom(response,
                                                message?.getBody()?.getData() ?: ByteArray(0))
                          // Unlike the failure paths, x-ResCode is parsed here with toInt. A
                          // non-numeric value such as "abc" therefore throws, and the reply is
                          // reported through the catch as code 8888, while an absent header gives
                          // 0. The last argument is the body length in bytes, or 0 without a body.
                          val event =
                            ApiResponse(
                              id!!.getServiceName(),
                              id.getFunctionName(),
                              message!!.getContext(),
                              message.getTraceId(),
                              message.getHeaders(),
                              message
                                .getHeaders()["x-ResCode"]?.toInt()
                                ?: 0,
                              message.getHeaders()["x-ResMsg"] ?: "",
                              message.getHeaders()["x-ResTips"] ?: "",
                              response,
                              message.getBody()?.getData()
                                ?.size
                              ?: 0)
                          Logger.info("ProtocolDataSender",
                                      "response:$context onProtocolSuccess \n$event")
                          // onProtocolSuccess runs inside the try, so an exception thrown by the
                          // callback itself is also caught and leads to a further onProtocolFail
                          // call for the same reply.
                          callback.onProtocolSuccess(event)
                        } catch (e: Exception) {
                          // 8888 and "parse fail" fill the protocol code and description. The
                          // server's own code, message and tips still come from the headers,
                          // parsed leniently with toIntOrNull so that a non-numeric x-ResCode
                          // becomes 0.
                          val event =
                            ProtocolFailed(id!!.getServiceName(),
                                           id.getFunctionName(),
                                           message!!.getContext(),
                                           message.getTraceId(),
                                           message.getHeaders(),
                                           8888,
                                           "parse fail",
                                           message
                                             .getHeaders()["x-ResCode"]?.toIntOrNull()
                                             ?: 0,
                                           message.getHeaders()["x-ResMsg"]
                                             ?: "",
                                           message.getHeaders()["x-ResTips"]
                                             ?: "")
                          callback.onProtocolFail(event, e)
                          Logger.error("ProtocolDataSender",
                                       "response:$context onProtocolSuccess fail \n$event")
                        }
                      }
                    }) { reqId, id, code, message ->
      val event = ProtocolFailed(id.getServiceName(),
                                 id.getFunctionName(),
                                 message.getContext(),
                                 message.getTraceId(),
                                 message.getHeaders(),
                                 code.value,
                                 code.desc,
                                 message.getHeaders()["x-ResCode"]?.toIntOrNull()
                                   ?: 0,
                                 message.getHeaders()["x-ResMsg"]
                                   ?: "",
                                 message.getHeaders()["x-ResTips"]
                                   ?: "")
      // The transport failure reaches the callback with an Exception whose message is the code
      // description, or empty when that is null. code.value and code.desc fill the protocol code
      // fields of the event.
      callback.onProtocolFail(event,
                              Exception(code.desc ?: ""))
      Logger.error("ProtocolDataSender",
                   "response:$context onProtocolFail fail \n$event")
    }
  }

  /**
   * Converts each DigitGroup2 to the service's DigitGroup by its type and id, keeping list order,
   * and adapts both result callbacks to the caller's interfaces.
   */
  override fun subscribeDigitGroups(groups: List<DigitGroup2>,
                                    success: ISubSuccess?,
                                    failed: ISubFailed?) {
    rpcService?.subscribeDigitGroups(
      groups.map { DigitGroup(it.groupType, it.groupId) },
      object : IRPCService.ISubSuccess {
        override fun onCallback(reqId: Long,
                                ctx: String?) {
          success?.onCallback(reqId, ctx)
        }
      },
      object : IRPCService.ISubFailed {
        override fun onCallback(reqId: Long,
                                code: Code?,
                                ctx: String?) {
          // The failure code is unpacked into its numeric value and description, and a null code
          // makes code!! throw inside the service's callback.
          failed?.onCallback(reqId,
                             code!!.value,
                             code.desc,
                             ctx)
        }
      })
  }

  /**
   * Same adaptation as subscribeDigitGroups, except that string group names pass through
   * unchanged.
   */
  override fun subscribeStrGroups(groups: List<String>,
                                  success: ISubSuccess?,
                                  failed: ISubFailed?) {
    rpcService?.subscribeStrGroups(groups,
                                   object : IRPCService.ISubSuccess {
                                     override fun onCallback(reqId: Long,
                                                             ctx: String?) {
                                       success?.onCallback(reqId, ctx)
                                     }
                                   },
                                   object : IRPCService.ISubFailed {
                                     override fun onCallback(reqId: Long,
                                                             code: Code?,
                                                             ctx: String?) {
                                       failed?.onCallback(reqId,
                                                          code!!.value,
                                                          code.desc,
                                                          ctx)
                                     }
                                   })
  }

  /**
   * Counterpart of subscribeDigitGroups for leaving groups, with the same group conversion and
   * callback mapping.
   */
  override fun unsubscribeDigitGroups(groups: List<DigitGroup2>,
                                      success: ISubSuccess?,
                                      failed: ISubFailed?) {
    rpcService?.unsubscribeDigitGroups(
      groups.map { DigitGroup(it.groupType, it.groupId) },
      object : IRPCService.ISubSuccess {
        override fun onCallback(reqId: Long,
                                ctx: String?) {
          success?.onCallback(reqId, ctx)
        }
      },
      object : IRPCService.ISubFailed {
        override fun onCallback(reqId: Long,
                                code: Code?,
                                ctx: String?) {
          failed?.onCallback(reqId, code!!.value, code.desc, ctx)
        }
      })
  }

  /**
   * Counterpart of subscribeStrGroups for leaving string groups.
   */
  override fun unsubscribeStrGroups(groups: List<String>,
                                    success: ISubSuccess?,
                                    failed: ISubFailed?) {
    rpcService?.unsubscribeStrGroups(groups,
                                     object : IRPCService.ISubSuccess {
                                       override fun onCallback(
                                         reqId: Long, ctx: String?) {
                                         success?.onCallback(reqId, ctx)
                                       }
                                     },
                                     object : IRPCService.ISubFailed {
                                       override fun onCallback(
                                         reqId: Long, code: Code?,
                                         ctx: String?) {
                                         failed?.onCallback(reqId, code!!.value, code.desc, ctx)
                                       }
                                     })
  }

  /**
   * Typed counterpart of the other addMessageListener. Service and digit-group messages are
   * decoded by dispatchPbMessage instead of being passed on as raw bytes.
   */
  override fun addMessageListener(listener: ProtocolPbListener?) {
    rpcService?.addMessageListener(object : IRPCService.MessageListener {
      override fun onRecv(id: ServiceId?, message: Message?) {
        dispatchPbMessage(listener, id, message)
      }

      override fun onRecv(id: ServiceId?, group: DigitGroup?, message: Message?) {
        dispatchPbMessage(listener, id, message)
      }

      override fun onRecv(id: ServiceId?, group: String?, message: Message?) {
      }
    })
  }

  /**
   * Builds a ProtocolEvent that carries the raw body bytes and the header-derived code, message
   * and tips, and drops any message with a null id or message. For example, x-ResCode "200" gives
   * 200, while a missing or non-numeric value gives 0.
   */
  private fun dispatchMessage(listener: ProtocolMessageListener?,
                              id: ServiceId?,
                              message: Message?) {
    if (id != null && message != null) {
      listener?.onRecv(ProtocolEvent(id.getServiceName(),
                                     id.getFunctionName(),
                                     message.getContext(),
                                     message.getTraceId(),
                                     message.getHeaders(),
                                     message
                                       .getHeaders()["x-ResCode"]?.toIntOrNull()
                                       ?: 0,
                                     message.getHeaders()["x-ResMsg"]
                                       ?: "",
                                     message.getHeaders()["x-ResTips"]
                                       ?: "",
                                     message.getBody().getData()))
    }
  }

  /**
   * Chooses the notification type from the service name and then the function name, parses the
   * body into a fresh instance with MessageNano.mergeFrom, and passes it to the matching listener
   * method. Unlisted service or function names and a null id or message are ignored silently. A
   * parse error is not caught here and propagates to the caller of onRecv.
   */
  private fun dispatchPbMessage(listener: ProtocolPbListener?,
                                id: ServiceId?,
                                message: Message?) {
    if (id != null && message != null) {
      // TurnoverPbBroadcast carries four broadcast notifications and TurnoverPbUnicast carries
      // three unicast ones.
      when (id.getServiceName()) {
        "TurnoverPbBroadcast" -> when (id
          .getFunctionName()) {
          "PropUsed" ->
            listener?.onUsed(MessageNano.mergeFrom(GiftBroadcastEvent(),
                                                   message.getBody()
                                                     .getData()))
          "PropUsedMultiple" ->
            listener?.onUsedMultiple(MessageNano.mergeFrom(
              MultiGiftBroadcastEvent(),
              message.getBody().getData()))
          "PropComboFinish" ->
            listener?.onPropComboFinish(MessageNano.mergeFrom(
              PropComboFinishNotify(),
              message.getBody().getData()))
          "ConsumeConfirm" ->
            listener?.onConsumeConfirm(MessageNano.mergeFrom(
              ConsumeConfirmNotify(),
              message.getBody().getData()))
        }

        "TurnoverPbUnicast" -> when (id
          .getFunctionName()) {
          "GiftBagAdd" ->
            listener?.onGiftBagAdd(MessageNano.mergeFrom(
              GiftBagAddNotify(),
              message.getBody().getData()))
          "CurrencyCharge" ->
            listener?.onCurrencyCharge(MessageNano.mergeFrom(
              CurrencyChargeNotify(),
              message.getBody()
                .getData()))
          "CurrencyOrPropsUpdate" ->
            listener?.onCurrencyOrPropsUpdate(MessageNano.mergeFrom(
              CurrencyOrPropsUpdateNotify(),
              message.getBody()
                .getData()))
        }
      }
    }
  }

  companion object

}
