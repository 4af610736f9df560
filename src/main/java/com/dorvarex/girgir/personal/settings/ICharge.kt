package com.dorvarex.girgir.personal.settings

import kotlinx.coroutines.Deferred
import tv.athena.http.api.annotations.POST
import tv.athena.http.api.annotations.Param
import tv.athena.http.api.annotations.Url

/**
 * The revenue test server's HTTP calls of the shake setting page (built by IHttpService.create):
 * a user's balance of one currency, and clearing the first-charge record on the turnover and on
 * the business server. Each answers the response text.
 */
interface ICharge {
    @POST
    fun queryDiamond(
        @Url url: String,
        @Param("appId") appId: String,
        @Param("uid") uid: String,
        @Param("currencyType") currencyType: String,
        @Param("region") region: String
    ): Deferred<String>?

    @POST
    fun clearFirstRecharge(
        @Url url: String,
        @Param("appId") appId: String,
        @Param("uid") uid: String,
        @Param("region") region: String
    ): Deferred<String>?

    @POST
    fun clearFirstRechargeBizServer(@Url url: String, @Param("uid") uid: String): Deferred<String>?
}
