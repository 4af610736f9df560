/*
 * Each IGiftService method here only writes an error line through RLog under the tag
 * DefaultGiftService, naming the method that was called. Lookups hand back a newly built GiftInfo
 * or an empty list, and request methods return without ever calling their callback. The class
 * keeps no state, so calls may come in any order, any number of times, with any arguments.
 */
package com.yy.mobile.framework.revenuesdk.service

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.gift.IGiftEventCallback
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.IGiftService
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.GetGiftBagInfoResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.GetUserAccountResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadAllGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadPackageGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.LoadReceiveGiftAmountResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.QueryCouponStoreResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.RankEntranceResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.ToInfoResult
import com.yy.mobile.framework.revenuesdk.gift.reporter.IGiftReporter
import com.yy.mobile.framework.revenuesdk.gift.requestparam.GetGiftBagParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.GetToInfoParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.GetUserAccountParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.LoadAllGiftJsonParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.LoadAllGiftParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.LoadPackageGiftParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.LoadReceiveGiftAmountParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.QueryCouponStoreParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.RankEntranceParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2

/**
 * Declared internal, so only code in the same Kotlin module can create it; callers that hold it as
 * an IGiftService cannot tell it apart except by the log output and empty results.
 */
internal class DefaultGiftService : IGiftService {
    /**
     * propsId is ignored; each call builds a new GiftInfo with its default constructor, so two
     * lookups for the same id never return the same object.
     */
    override fun findGiftById(propsId: Int): GiftInfo {
        RLog.error(TAG, "findGiftById be invoked but nothing could be done in DefaultGiftService")
        return GiftInfo()
    }


    /**
     * Same behaviour as the one-argument overload: usedChannel has no effect, and the result is a
     * fresh default GiftInfo.
     */
    override fun findGiftById(propsId: Int, usedChannel: Int): GiftInfo {
        RLog.error(TAG, "findGiftById be invoked but nothing could be done in DefaultGiftService")
        return GiftInfo()
    }

    /**
     * Nothing is stored, so a later lookup here does not see the country code.
     */
    override fun setCountryCode(countryCode: String?) {
        RLog.error(TAG, "setCountryCode be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * The callback is dropped without being invoked, so neither a success nor a failure result
     * reaches the caller; the same holds for every method below that takes an
     * IGiftRequestCallback.
     */
    override fun getToInfo(param: GetToInfoParam, callback: IGiftRequestCallback<ToInfoResult>) {
        RLog.error(TAG, "getToInfo be invoked but nothing could be done in DefaultGiftService")
    }

    override fun getUserAccount(param: GetUserAccountParam, callback: IGiftRequestCallback<GetUserAccountResult>) {
        RLog.error(TAG, "getUserAccount be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * Returns the Kotlin empty list, which is read-only; callers get size 0 rather than null.
     */
    override fun getAllChannelGift(): List<GiftInfo> {
        RLog.error(TAG, "getAllChannelGift be invoked but nothing could be done in DefaultGiftService")
        return emptyList<GiftInfo>()
    }

    override fun getRankEntranceInfo(param: RankEntranceParam, callback: IGiftRequestCallback<RankEntranceResult>) {
        RLog.error(TAG, "getRankEntranceInfo be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * No cache exists in this class, so this call and clearAllGiftCache change nothing.
     */
    override fun clearGiftCacheByChannelAndCategoryId(usedChannel: Int, liveCategoryId: Int) {
        RLog.error(TAG, "clearGiftCacheByChannelAndCategoryId be invoked but nothing could be done in DefaultGiftService")
    }

    override fun queryUserCouponStore(param: QueryCouponStoreParam, callback: IGiftRequestCallback<QueryCouponStoreResult>) {
        RLog.error(TAG, "queryUserCouponStore be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * forceUpdate is ignored as well as param, so passing true does not cause any loading.
     */
    override fun loadAllGift(param: LoadAllGiftParam, callback: IGiftRequestCallback<LoadAllGiftResult>, forceUpdate: Boolean) {
        RLog.error(TAG, "loadAllGift be invoked but nothing could be done in DefaultGiftService")
    }

    override fun loadPackageGift(param: LoadPackageGiftParam, callback: IGiftRequestCallback<LoadPackageGiftResult>) {
        RLog.error(TAG, "loadPackageGift be invoked but nothing could be done in DefaultGiftService")
    }

    override fun clearAllGiftCache() {
        RLog.error(TAG, "clearAllGiftCache be invoked but nothing could be done in DefaultGiftService")
    }

    override fun loadReceiveGiftAmount(param: LoadReceiveGiftAmountParam, callback: IGiftRequestCallback<LoadReceiveGiftAmountResult>) {
        RLog.error(TAG, "loadReceiveGiftAmount be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * The String callback is never called, so no JSON text, not even an empty string, is
     * delivered.
     */
    override fun loadAllGiftJsonData(param: LoadAllGiftJsonParam, callback: IGiftRequestCallback<String>, forceUpdate: Boolean) {
        RLog.error(TAG, "loadAllGiftJsonData be invoked but nothing could be done in DefaultGiftService")
    }

    override fun getGiftBagInfo(param: GetGiftBagParam, callback: IGiftRequestCallback<GetGiftBagInfoResult>) {
        RLog.error(TAG, "getGiftBagInfo be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * No gift is sent to any user, and callback never receives a SendGiftResult.
     */
    override fun sendGiftToMultiUser(param: SendGiftParamV2, callback: IGiftRequestCallback<SendGiftResult>) {
        RLog.error(TAG, "sendGiftToMultiUser be invoked but nothing could be done in DefaultGiftService")
    }

    override fun sendGiftToUser(param: SendGiftParam, callback: IGiftRequestCallback<SendGiftResult>) {
        RLog.error(TAG, "sendGiftToUser be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * The channel value has no effect on the result, which always has size 0.
     */
    override fun getAllGift(usedChannel: Int): List<GiftInfo> {
        RLog.error(TAG, "getAllGift be invoked but nothing could be done in DefaultGiftService")
        return emptyList<GiftInfo>()
    }

    /**
     * Both the channel and the category id have no effect; the result is empty, as in the
     * one-argument overload.
     */
    override fun getAllGift(usedChannel: Int, liveCategoryId: Int): List<GiftInfo> {
        RLog.error(TAG, "getAllGift be invoked but nothing could be done in DefaultGiftService")
        return emptyList<GiftInfo>()
    }

    /**
     * The channel is not remembered, so later calls still ignore any channel passed to them.
     */
    override fun setCurrentUsedChannel(usedChannel: Int) {
        RLog.error(TAG, "setCurrentUsedChannel be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * Nothing is registered, so there is nothing to remove; this call and addGiftEventCallback are
     * both no-ops apart from the log.
     */
    override fun removeGiftEventCallback(giftEventCallback: IGiftEventCallback) {
        RLog.error(TAG, "removeGiftEventCallback be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * The callback is not kept, so it never receives gift events from this class.
     */
    override fun addGiftEventCallback(giftEventCallback: IGiftEventCallback) {
        RLog.error(TAG, "addGiftEventCallback be invoked but nothing could be done in DefaultGiftService")
    }

    /**
     * Takes a nullable reporter, but null and non-null values are handled the same way: only the
     * log line is written.
     */
    override fun registerGiftReporter(iGiftReporter: IGiftReporter?) {
        RLog.error(TAG, "registerGiftReporter be invoked but nothing could be done in DefaultGiftService")
    }

    companion object {
        /**
         * Log tag shared by every method above, so all their error lines can be filtered under one
         * name.
         */
        private const val TAG = "DefaultGiftService"
    }

}
