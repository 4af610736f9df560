/*
 * Sends roaming requests for chats, chat info and message history to the native layer, and
 * completes each caller when the matching result notification arrives. Every request takes a
 * RequestKey from RequestTracker, parks its completion in one of four static maps under that key,
 * then calls SdkRequests with the key's numeric id. handleNotify routes result types from the 1000
 * range to handlers that rebuild a key from the response id, remove the pending completion, finish
 * it through HummerDispatch and report the result code to RequestTracker. A completion is stored
 * only when the caller supplied a callback.
 */
package com.syroren.im._internals;

import androidx.annotation.NonNull;

import com.syroren.im.Error;
import com.syroren.im.ErrorEnum;
import com.syroren.im.HMR;
import com.syroren.im._internals.bridge.helper.HummerDispatch;
import com.syroren.im._internals.bridge.helper.HummerNative;
import com.syroren.im._internals.bridge.helper.MessageCodec;
import com.syroren.im._internals.bridge.helper.MessageDecoders;
import com.syroren.im._internals.bridge.helper.SdkRequests;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.utility.CompletionUtils;
import com.syroren.im._internals.utility.RequestCompletion;
import com.syroren.im._internals.utility.RequestTracker;
import com.syroren.im._internals.utility.RichCompletion;
import com.syroren.im._internals.utility.ServiceProvider;
import com.syroren.im.model.chat.Message;
import com.syroren.im.service.RoamingService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import identity.ChatTarget;
import request.RequestKey;
import roaming.Chat;
import roaming.ChatInfo;
import roaming.HistoryMessages;
import roaming.HistoryQuery;

public class RoamingServiceImpl implements RoamingService, ServiceProvider.Service, HummerNative.NotificationListener {

  /**
   * Pending completions for deleteChat, deleteMessage and markChatLatestReadTs; all three results
   * decode the same way and go through handleOperationResult.
   */
  public static final Map<RequestKey, RequestCompletion> chatOpCallbacks = new ConcurrentHashMap<>();
  /**
   * Shared by history and receipt-history requests; both result handlers remove from this one map
   * by key.
   */
  public static final Map<RequestKey, RichCompletion<HistoryMessages>> historyCallbacks = new ConcurrentHashMap<>();
  /**
   * Pending fetchChats completions, removed by handleFetchChatsResult.
   */
  public static final Map<RequestKey, RichCompletion<List<Chat>>> chatsCallbacks = new ConcurrentHashMap<>();
  /**
   * Pending fetchChatInfoList completions, removed by handleFetchChatInfoListResult.
   */
  public static final Map<RequestKey, RichCompletion<List<ChatInfo>>> chatInfoCallbacks = new ConcurrentHashMap<>();

  public RoamingServiceImpl() {}

  @Override
  public void initService() {
    HummerNative.registerNotificationListener(this);
  }

  @Override
  public void openService(@NonNull RequestCompletion completion) {
    CompletionUtils.succeedRequest(completion);
  }

  @Override
  public void closeService() {}

  @Override
  public int serviceSort() {
    return 0;
  }

  @Override
  public void handleNotify(int type, byte[] data) {
    // Integer division admits exactly 1000 to 1099; e.g. 1005 / 100 = 10 passes, while 100 / 100 =
    // 1 returns at once. Type 1002 and other unlisted codes in range reach no handler.
    if (type / 100 != 10) { return; }

    // Any exception while decoding or completing is logged with the type and swallowed, so one bad
    // payload does not propagate to the native caller.
    try {
      if (type == 1000) {
        handleFetchChatsResult(data);
      }
      else if (type == 1001) {
        handleFetchChatInfoListResult(data);
      }
      else if (type == 1003) {
        onDeleteChat(data);
      }
      else if (type == 1004) {
        onMarkChatLatestReadTs(data);
      }
      else if (type == 1005) {
        handleFetchIMHistoryResult(data);
      }
      else if (type == 1006) {
        onDeleteMessage(data);
      }
      else if (type == 1007) {
        handleFetchReceiptHistoryResult(data);
      }
    } catch (Exception e) {
      Log.error("RoamingService", "handleNotify | type: " + type + ", err: " + e.getMessage());
    }
  }


  @Override
  public void fetchChats(HMR.CompletionArg<List<Chat>> arg) {

    RequestKey requestKey = RequestTracker.nextRequestKey();

    RichCompletion<List<Chat>> completion = new RichCompletion<>(requestKey, arg);

    if (arg != null) {
      // With no caller callback nothing is stored, yet the request is still sent and its result
      // later finds no entry.
      chatsCallbacks.put(requestKey, completion);
    }

    // Only the numeric id crosses to the native layer; the result notification carries it back,
    // and a RequestKey rebuilt from it is used to look up this map.
    SdkRequests.fetchChats(requestKey.getId());
  }

  @Override
  public void deleteChat(ChatTarget target, HMR.Completion completion) {

    RequestKey requestKey = RequestTracker.nextRequestKey();

    // The completion is built before validation, so a rejected argument is failed through the same
    // RequestCompletion carrying this request's key.
    RequestCompletion rc = new RequestCompletion(requestKey, completion);

    if (target == null) {
      // On a null target the request fails immediately, and nothing is stored or sent.
      CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Target Cannot Be Null"));
      return;
    }

    if (completion != null) {
      chatOpCallbacks.put(requestKey, rc);
    }

    SdkRequests.deleteChat(requestKey.getId(), target);
  }

  @Override
  public void deleteMessage(Message message, HMR.Completion completion) {

    RequestKey requestKey = RequestTracker.nextRequestKey();

    RequestCompletion rc = new RequestCompletion(requestKey, completion);

    if (message == null) {
      CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Message Cannot Be Null"));
      return;
    }

    if (completion != null) {
      chatOpCallbacks.put(requestKey, rc);
    }

    // The result arrives as type 1006 and is completed from chatOpCallbacks, the same map
    // deleteChat uses.
    SdkRequests.deleteMessage(requestKey.getId(), message);
  }

  @Override
  public void markChatLatestReadTs(ChatTarget target, long timestamp, HMR.Completion completion) {

    RequestKey requestKey = RequestTracker.nextRequestKey();

    RequestCompletion rc = new RequestCompletion(requestKey, completion);

    if (target == null) {
      CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Target Cannot Be Null"));
      return;
    }

    if (completion != null) {
      chatOpCallbacks.put(requestKey, rc);
    }

    // The timestamp goes to the native layer as given; the result arrives as type 1004.
    SdkRequests.markChatLatestReadTs(requestKey.getId(), target, timestamp);
  }

  @Override
  public void fetchChatInfoList(@NonNull List<Chat> chats, HMR.CompletionArg<List<ChatInfo>> arg) {

    RequestKey requestKey = RequestTracker.nextRequestKey();

    RichCompletion<List<ChatInfo>> rc = new RichCompletion<>(requestKey, arg);

    // An empty list is rejected like null, with the same message, before any callback is stored or
    // request sent.
    if (chats == null || chats.isEmpty()) {
      CompletionUtils.failRichRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Chats Cannot Be Null"));
      return;
    }

    if (arg != null) {
      chatInfoCallbacks.put(requestKey, rc);
    }

    // The result arrives as type 1001.
    SdkRequests.fetchChatInfoList(requestKey.getId(), chats);
  }

  @Override
  public void fetchHistoryMessages(@NonNull ChatTarget target, @NonNull HistoryQuery chan, HMR.CompletionArg<HistoryMessages> arg) {

    RequestKey requestKey = RequestTracker.nextRequestKey();

    RichCompletion<HistoryMessages> rc = new RichCompletion<>(requestKey, arg);

    if (target == null) {
      CompletionUtils.failRichRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Target Cannot Be Null"));
      return;
    }

    if (arg != null) {
      historyCallbacks.put(requestKey, rc);
    }

    // The result arrives as type 1005 and is completed by handleFetchIMHistoryResult.
    SdkRequests.fetchHistoryMessages(requestKey.getId(), target, chan);
  }

  @Override
  public void fetchHistoryReceiptMessages(@NonNull ChatTarget target, @NonNull HistoryQuery chan, HMR.CompletionArg<HistoryMessages> arg) {

    RequestKey requestKey = RequestTracker.nextRequestKey();

    RichCompletion<HistoryMessages> completion = new RichCompletion<>(requestKey, arg);

    if (target == null) {
      CompletionUtils.failRichRequest(completion, new Error(ErrorEnum.INVALID_PARAMETER, "Target Cannot Be Null"));
      return;
    }

    if (arg != null) {
      // Stored in the same map as fetchHistoryMessages, but the result comes back as type 1007 and
      // is decoded with a different decoder.
      historyCallbacks.put(requestKey, completion);
    }

    SdkRequests.fetchHistoryReceiptMessages(requestKey.getId(), target, chan);
  }

  public final void onDeleteMessage(byte[] data) {

    handleOperationResult(data, "HMRDeleteMessage");

  }

  public final void onDeleteChat(byte[] data) {

    handleOperationResult(data, "HMRDeleteChat");
  }

  public final void onMarkChatLatestReadTs(byte[] data) {

    handleOperationResult(data, "HMRMarkChatLatestReadTs");
  }

  /**
   * Shared by the three chat operations, which differ only in the name reported to RequestTracker.
   */
  public final void handleOperationResult(byte[] data, @NonNull String fn) {
    MessageCodec.KeyedRecordParser decoder = new MessageCodec.KeyedRecordParser();
    decoder.unmarshall(data);

    MessageCodec.KeyedRecord response = decoder.getResult();

    RequestKey rKey = new RequestKey(response.getId());

    // remove both fetches and clears the pending entry, so a repeated result for the same id finds
    // nothing.
    RequestCompletion completion = chatOpCallbacks.remove(rKey);

    // The response type and name are passed as the result code and message; completion is null
    // when the caller gave no callback or the entry was already taken.
    HummerDispatch.completeRequest(completion, response.getType(), response.getName());

    RequestTracker.reportResult(fn, response.getId(), response.getType());
  }

  public final void handleFetchChatsResult(byte[] data) {

    MessageDecoders.IdTimestampListDecoder decoder = new MessageDecoders.IdTimestampListDecoder();
    decoder.unmarshall(data);

    MessageDecoders.IdTimestampListResponse response = decoder.getResult();

    RequestKey rKey = new RequestKey(response.getRequestId());

    RichCompletion<List<Chat>> completion = chatsCallbacks.remove(rKey);

    // The decoded id and timestamp list is handed over as the result value for the fetchChats
    // completion.
    HummerDispatch.completeRichRequest(completion, response.getIdTimestamps(), response.getCode(), response.getMessage());

    RequestTracker.reportResult("HMRFetchChats", response.getRequestId(), response.getCode());
  }

  /**
   * Decodes a message list for a receipt-history request and completes it from historyCallbacks
   * with the decoded payload.
   */
  public final void handleFetchReceiptHistoryResult(byte[] data) {
    MessageDecoders.MessageListDecoder decoder = new MessageDecoders.MessageListDecoder();
    decoder.unmarshall(data);

    MessageDecoders.MessageListResponse response = decoder.getResult();

    RequestKey rKey = new RequestKey(response.getRequestId());

    RichCompletion<HistoryMessages> completion = historyCallbacks.remove(rKey);

    // Any later result carrying the same id finds no entry, because the earlier remove already
    // cleared it.
    HummerDispatch.completeRichRequest(completion, response.getPayload(), response.getCode(), response.getMessage());

    RequestTracker.reportResult("HMRFetchReceiptP2PHistoryMessages", response.getRequestId(), response.getCode());
  }

  /**
   * Decodes the chat-info result and completes the fetchChatInfoList caller with the decoded
   * entries.
   */
  public final void handleFetchChatInfoListResult(byte[] data) {

    MessageDecoders.ServiceListDecoder decoder = new MessageDecoders.ServiceListDecoder();
    decoder.unmarshall(data);

    MessageDecoders.ServiceListResponse response = decoder.getResult();

    RequestKey rKey = new RequestKey(response.getRequestId());

    RichCompletion<List<ChatInfo>> completion = chatInfoCallbacks.remove(rKey);

    HummerDispatch.completeRichRequest(completion, response.getEntries(), response.getCode(), response.getMessage());

    RequestTracker.reportResult("HMRFetchChatInfoList", response.getRequestId(), response.getCode());
  }

  /**
   * Decodes the IM history result with the chat-sync decoder and completes the caller from
   * historyCallbacks.
   */
  public final void handleFetchIMHistoryResult(byte[] data) {
    MessageDecoders.ChatSyncDecoder decoder = new MessageDecoders.ChatSyncDecoder();
    decoder.unmarshall(data);

    MessageDecoders.ChatSyncResponse response = decoder.getResult();

    RequestKey rKey = new RequestKey(response.getRequestId());

    RichCompletion<HistoryMessages> completion = historyCallbacks.remove(rKey);

    HummerDispatch.completeRichRequest(completion, response.getPayload(), response.getCode(), response.getMessage());

    RequestTracker.reportResult("HMRFetchIMHistoryMessages", response.getRequestId(), response.getCode());
  }
}
