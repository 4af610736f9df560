/*
 * Loads pages of nearby users into two LiveData streams: refresh replaces the list starting from
 * page 1, and release appends the next page. City and coordinates are sent only after
 * updateAddress has given an address; before that only type=nearby goes out. The loading flag and
 * pageIndex come from HomeSubViewModel. load sets the flag before the request and clears it in
 * both callbacks, and a call made while loading or without permission posts null instead. shown
 * holds every item delivered so far, so release can drop repeats.
 */
package com.dorvarex.girgir.home.page.home

import android.location.Address
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.location.LocationManager
import com.dorvarex.girgir.home.data.source.HomeRepository
import com.dorvarex.girgir.home.page.home.beans.HomeUserItem
import com.dorvarex.girgir.home.page.home.beans.NearbyUserItem
import com.girgir.proto.nano.GirgirUser
import tv.athena.core.axis.Axis

/**
 * The users near the signed-in user, page by page (girgirUser getRecommendUsers with the city and
 * coordinates found). Without location permission there is no list.
 */
class NearbyUserViewModel : HomeSubViewModel() {

    private val nearbyUsers = MutableLiveData<List<NearbyUserItem>?>()
    private val moreNearbyUsers = MutableLiveData<List<NearbyUserItem>?>()
    private val shown = mutableListOf<HomeUserItem>()
    private var address: Address? = null
    /**
     * Set at creation from both the permission and whether location is enabled; updatePermission
     * replaces it later.
     */
    private var permission = LocationManager.hasLocationPermission() && LocationManager.isLocationEnabled()

    fun observeNearbyUsers(owner: LifecycleOwner, observer: Observer<List<NearbyUserItem>?>) = nearbyUsers.observe(owner, observer)

    fun observeMoreNearbyUsers(owner: LifecycleOwner, observer: Observer<List<NearbyUserItem>?>) = moreNearbyUsers.observe(owner, observer)

    fun hasPermission(): Boolean = permission

    fun updatePermission(enabled: Boolean) {
        // The permission is checked again here, so enabled true without the permission still
        // leaves this false.
        permission = enabled && LocationManager.hasLocationPermission()
    }

    fun updateAddress(address: Address) {
        this.address = address
    }

    /** A tap opens the chat directly where the recommend list's direct-chat test is on, else the profile. */
    fun canChat(): Boolean = Axis.getService(IABTestService::class.java)?.isRecomDirectChat() ?: false

    private fun params(): Map<String, String> = mutableMapOf("type" to "nearby").apply {
        address?.let {
            // A missing locality leaves city out, while latitude and longitude are still sent.
            it.locality?.let { city -> put("city", city) }
            put("latitude", it.latitude.toString())
            put("longitude", it.longitude.toString())
        }
    }

    override fun refresh() {
        // Null tells the observer nothing was loaded, both without permission and while a request
        // is still running.
        if (!permission || loading) {
            nearbyUsers.value = null
            return
        }
        // A failed refresh arrives as an empty list, which still clears shown and sets pageIndex
        // to 1.
        load(1) { items ->
            shown.clear()
            shown.addAll(items)
            pageIndex = 1
            // setValue, unlike postValue, must be called on the main thread.
            nearbyUsers.value = items
        }
    }

    override fun release() {
        if (!permission || loading) {
            moreNearbyUsers.value = null
            return
        }
        load(pageIndex + 1) { items ->
            val fresh = excludeExisting<NearbyUserItem>(shown, items)
            // The page advances whenever the server returned users, even if all were repeats. For
            // example, with pageIndex 2, if page 3 brings 10 already shown users, fresh is empty
            // and pageIndex becomes 3. An empty page keeps pageIndex, so the same page is asked
            // for again.
            if (items.isNotEmpty()) pageIndex += 1
            shown.addAll(fresh)
            moreNearbyUsers.value = fresh
        }
    }

    private fun load(page: Int, done: (List<NearbyUserItem>) -> Unit) {
        loading = true
        HomeRepository.getRecommendUserList(page, params(), object : IDataCallback<List<GirgirUser.RecommendUserInfo>> {
            override fun onDataLoaded(data: List<GirgirUser.RecommendUserInfo>) {
                loading = false
                done(data.map { NearbyUserItem(it) })
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                loading = false
                // A failure reaches refresh and release as an empty page.
                done(emptyList())
            }
        })
    }
}
