/*
 * Pages a partner user list for a feed and mixes banner ads into it. Each load asks for the page
 * of users and for the banners at the same time in the given scope. It then drops users whose uid
 * this source has already emitted and inserts banners based on a running count of users. The users
 * list is shared across loads, so duplicate filtering and ad positions both depend on pages
 * arriving in order. Banners are fetched once and then reused from adCache.
 */
package com.dorvarex.girgir.home.data.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.home.page.home.adapter.HomeUserAdapterFavorDiffUtil
import com.dorvarex.girgir.service.request.send
import com.dorvarex.girgir.service.request.RpcRequest

import app.feed.BaseListItem
import app.feed.BaseUserItem
import app.feed.BannerItem
import app.feed.FavorUserAltItem
import app.feed.FavorUserItem
import app.log.LogFacade
import switches.FeatureSwitch
import auth.IdGenerator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class PartnerUserPagingSource(val scope: CoroutineScope) : PagingSource<Long, BaseListItem>() {

    /**
     * 存储的用户信息
     */
    private val users = arrayListOf<BaseUserItem>()
    private val tag = "PartnerUserPagingSource"

    /**
     * Banners keyed by showLine. This is set after the first fetch, even when the result is empty,
     * and every later getAdData call returns it.
     */
    private var adCache: LinkedHashMap<Int, BannerItem>? = null



    override suspend fun load(params: LoadParams<Long>): LoadResult<Long, BaseListItem> {
        try {
            // A null key means the first load or a refresh, so it maps to page 1.
            val page = params.key ?: 1L
            LogFacade.info(tag, "load PartnerList $page")
            // The two requests run concurrently. A failed user request becomes null through
            // getOrNull.
            val dfdResp = scope.async {
                send(RpcRequest().apply {
                    serviceName = "girgirUser"
                    functionName = "queryPartnerList"
                    this.param = GirgirUser.QueryPartnerListReq().apply {
                        this.page = page.toInt()
                    }
                }, { GirgirUser.QueryPartnerListResp() }, { code }, { message }
                ).run {
                    LogFacade.info(tag, "resp = $this")
                    getOrNull()
                }
            }
            val dfdAd = scope.async {
                getAdData()
            }
            val resp = dfdResp.await()
            // Only the user response decides failure; a missing ad response just means no banners.
            if (resp == null) {
                return LoadResult.Error(Throwable("net err"))
            }
            val ad = dfdAd.await()
            val userInfo = resp.recommendUserInfo
            var userItems: List<BaseUserItem>? =
                if (userInfo.isNullOrEmpty()) arrayListOf()
                else userInfo.map {
                    if (FeatureSwitch.isFavorUserAltEnabled()) {
                        FavorUserAltItem(it)
                    }
                    else {
                        FavorUserItem(it)
                    }
                }.toMutableList()
            // Drops users already emitted by earlier pages, so a repeated user appears only once.
            userItems = excludeDuplicates(users,userItems)

            val rs = arrayListOf<BaseListItem>()
            // size counts users across all pages, so ad slots continue from where the previous
            // page stopped.
            var size = users.size
            // A page that is empty after filtering ends paging with a null next key, though page 1
            // still shows its top banner.
            if (userItems.isNullOrEmpty()) {
                if (page == 1L) {
                    ad[1]?.let { rs.add(it) }
                }
                LogFacade.info(tag, "no more")
                return LoadResult.Page(rs, null, null)
            }
            val ratio = HomeUserAdapterFavorDiffUtil.getAdInterval()
            if (page == 1L) {
                ad[1]?.let { rs.add(it) }
            }
            userItems.forEach {
                rs.add(it)
                size ++
                if (size % ratio == 0) {
                    ad[size / ratio + 1]?.let { rs.add(it) }
                }
            }
            // Recorded only after the page is built, so the next load's duplicate check and count
            // include these users.
            users.addAll(userItems)
            return LoadResult.Page(rs, null, page + 1)
        } catch (e: Exception) {
            LogFacade.info(tag, "error $e")
            return LoadResult.Error(e)
        }
    }
    /**
     * Returns the entries of targetList whose uid is not in all and not equal to the value from
     * IdGenerator.nextId(), keeping their order. If either list is null, the result is empty.
     */
    private fun <T : BaseUserItem> excludeDuplicates(all: List<BaseUserItem>?, targetList: List<BaseUserItem>?): List<T> {
        val result = arrayListOf<T>()
        if (all == null || targetList == null) {
            return result
        }
        val uids = all.map { it.user.uid }.toHashSet()
        uids.add(IdGenerator.nextId())
        targetList.withIndex().forEach {
            if (!uids.contains(it.value.user.uid)) {
                result.add(it.value as T)
            }
        }
        return result
    }
    /**
     * Returns the cached map if there is one. Otherwise it requests banners and groups them by
     * showLine, making one BannerItem per line and appending later banners of that line to its
     * list. Banners with showLine 0 or less are dropped, and a failed request gives an empty map,
     * which is cached as well.
     */
    private suspend fun getAdData(): LinkedHashMap<Int, BannerItem> {
        adCache?.let { return it }
        LogFacade.info(tag, "load ad")
        return send(RpcRequest().apply {
            serviceName = "girgirLivePlay"
            functionName = "getBannerList"
            this.param = GirgirLiveplay.GetBannerListReq().apply {
                this.position = 6
            }
        }, {GirgirLiveplay.GetBannerListResp()} , { code }, { message }
        ).run {
            LogFacade.info(tag, "resp = $this")
            getOrNull()
        }.run {
            val rs = linkedMapOf<Int, BannerItem>()
            this?.run {
                banners?.forEach {
                    val line = it.showLine
                    if (line > 0) {
                        if (!rs.containsKey(line)) {
                            val value = mutableListOf<GirgirLiveplay.Banner>()
                            value.add(it)
                            rs[line] = BannerItem(value)
                        } else {
                            (rs[line]?.banners as? MutableList<GirgirLiveplay.Banner>)?.run {
                                add(it)
                            }
                        }
                    }
                }
                rs
            } ?: rs
        }.also {
            adCache = it
        }
    }
    /**
     * Returning null makes a refresh start again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Long, BaseListItem>): Long? {
        return null
    }

}
