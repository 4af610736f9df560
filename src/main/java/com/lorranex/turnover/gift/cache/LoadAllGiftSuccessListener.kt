/*
 * Handles a successful prop-list response by refreshing the locally cached prop records for the
 * request's channel, then hands off to detail loading. All the work runs in a coroutine on
 * GiftCacheManager's scope. The compressed payload is parsed, the channel's md5Version is stored
 * in the shared md5Map and persisted as JSON in preferences, and the channel's PropSimple rows are
 * replaced. The new list is compared with stored version info to collect props whose details must
 * be refetched and to patch changed visibility flags in the detail table. Detail loading then
 * continues, either after updatePropDetail reports back or directly.
 */
package com.lorranex.turnover.gift.cache

import android.content.Context
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.gift.utils.PropParseUtil
import com.lorranex.turnover.protocol.ISuccess
import entity.PropSimple
import entity.PropVersionInfo
import kotlinx.coroutines.launch
import logging.Logger
import protocolresult.ApiResponse
import org.json.JSONObject
import proto.GetPropSimpleByAppIdResponse

class LoadAllGiftSuccessListener(
    private val tag: String,
    private val request: LoadAllGiftReq,
    private val context: Context,
    private val callback: IGiftCallback<LoadAllGiftResult>?
) : ISuccess<GetPropSimpleByAppIdResponse> {

    /**
     * Returns right after launching the coroutine; all cache writes and callback results happen
     * later, inside it.
     */
    override fun onSuccess(response: ApiResponse<GetPropSimpleByAppIdResponse>) {
        Logger.debug(
            TAG,
            "loadAllGiftInternal onSuccess $response"
        )

        GiftCacheManager.scope.launch {
            Logger.debug(
                TAG,
                "loadAllGiftInternal " + tag + ", " + response.message.md5Version
            )
            // An empty compressData skips parsing and every cache write; detail loading gets a
            // null prop list and false as its fourth argument.
            if (response.message.compressData == "") {
                GiftCacheManager.loadPropDetailData(
                    context,
                    request,
                    null,
                    false,
                    callback
                )
                return@launch
            }
            val propSimpleNetList: List<PropSimple> =
                PropParseUtil.parsePropSimpleData(
                    response.message.compressData, request.usedChannel
                )
            Logger.debug(
                TAG,
                "loadAllGiftInternal  propSimpleNetList=" + propSimpleNetList.size
            )
            // Keyed by the channel as a string; the whole map is serialized below, so every
            // channel's stored version is rewritten together.
            GiftCacheManager.md5Map[request.usedChannel.toString()] =
                response.message.md5Version

            val json = JSONObject(
                GiftCacheManager.md5Map
            )
            // When preferences is null the write is skipped without error, but the in-memory map
            // keeps the new version.
            GiftCacheManager.preferences
                ?.edit()?.putString(
                    "key_md5_map",
                    json.toString()
                )?.apply()
            val propSimpleDataDao = GiftDatabase.getDatabase(context).getPropSimpleDataDao()
            propSimpleDataDao
                .deletePropByChannelId(request.usedChannel)
            propSimpleDataDao
                .insert(
                    *propSimpleNetList.toTypedArray<PropSimple>()
                )
            // This is read after the insert; the comparison below relies on this stored version
            // info.
            val propVersionList: List<PropVersionInfo> =
                GiftCacheManager.getAllPropVersionList2(context, request.usedChannel)
            Logger.debug(
                TAG,
                "loadAllGiftInternal propVersionList=" + propVersionList.size)
            var needUpdateVisible = false
            val needUpdateDetailPropList: MutableList<PropSimple> = ArrayList<PropSimple>()
            // With no stored version info, every parsed prop is queued for a detail refresh.
            if (propVersionList.isEmpty()) {
                needUpdateDetailPropList.addAll(propSimpleNetList)
                Logger.debug(
                    TAG,
                    "loadAllGiftInternal  needUpdateDetailPropList=" + needUpdateDetailPropList.size
                )
            } else {
                Logger.debug(TAG, "getPropSimpleByAppId onSuccess needUpdateDetailPropList not")
                for (propSimple in propSimpleNetList) {
                    // Starts as true, so a prop whose propId matches no stored entry is treated as
                    // new and queued.
                    var needUpdate = true
                    var visibleChange = false
                    for (propVersionInfo in propVersionList) {
                        // The loop does not stop at a match, so if several entries share a propId,
                        // the last one decides needUpdate. Example: stored version 3 and incoming
                        // 4 queues the prop; equal versions with a different visible only patch
                        // the detail row.
                        if (propSimple.propId == propVersionInfo.propId) {
                            needUpdate = propSimple.version != propVersionInfo.version
                            if (propSimple.visible != propVersionInfo.visible) {
                                visibleChange = true
                            }
                        }
                    }
                    if (needUpdate) {
                        needUpdateDetailPropList.add(propSimple)
                    }
                    if (visibleChange) {
                        Logger.debug(
                            TAG,
                            "needUpdateVisible " + request.usedChannel + ", " + propSimple.propId + ", " + propSimple.visible
                        )
                        // Visibility is patched in place, so a visibility-only change needs no
                        // detail refetch.
                        GiftDatabase.getDatabase(context).getPropDetailDataDao()
                            .updateVisibleByPropsId(
                                request.usedChannel, propSimple.propId, propSimple.visible
                            )
                        // Reaches loadPropDetailData only on the branch where nothing needs
                        // refetching.
                        needUpdateVisible = true
                    }
                }
                Logger.debug(
                    TAG,
                    "needUpdateDetailPropList size " + needUpdateDetailPropList.size
                )
            }

            //如果有需要更新的礼物详情
            if (!needUpdateDetailPropList.isEmpty()) {
                // Detail loading waits for the refetch to report back; on success it passes true
                // as the fourth argument, whatever Boolean it receives.
                GiftCacheManager.updatePropDetail(
                    context, request.usedChannel,
                    needUpdateDetailPropList,
                    object : IGiftCallback<Boolean> {
                        fun resumeLoading(data: Boolean) {
                            // Starts a new coroutine on the shared scope instead of loading within
                            // the caller of onSuccess.
                            GiftCacheManager.scope.launch {
                                GiftCacheManager.loadPropDetailData(
                                    context,
                                    request, propSimpleNetList,
                                    true, callback
                                )
                            }
                        }

                        override fun onSuccess(data: Boolean) {
                            resumeLoading(data)
                        }

                        // A failed refetch ends the flow with the upstream code and message, and
                        // no detail loading is attempted.
                        override fun onFail(code: Int, msg: String?) {
                            callback?.onFail(code, msg)
                        }
                    }
                )
            } else {
                //没有需要更新的
                GiftCacheManager.loadPropDetailData(
                    context,
                    request, propSimpleNetList,
                    needUpdateVisible, callback
                )
            }
        }
    }

    companion object {
        /**
         * Log tag used by every message in this listener.
         */
        private const val TAG = "Revenue.GiftCacheManager"
    }
}
