/*
 * Declares the POST call that fetches the agency pay page URL, and the response it decodes into: a
 * code, a message, and a data part holding the URL. Each call hands back a Deferred for the caller
 * to await.
 */
package com.dorvarex.girgir.revenue.pay.wallet.service

import kotlinx.coroutines.Deferred
import tv.athena.http.api.annotations.POST
import tv.athena.http.api.annotations.Param
import tv.athena.http.api.annotations.Url

/** The pay HTTP calls: the agency pay page for the signed-in user. */
interface IPayHttpService {
    @POST
    fun getAgencyPayUrl(
        @Url url: String,
        @Param("appId") appId: String,
        @Param("sign") sign: String,
        @Param("data") data: String,
        @Param("ticket") ticket: String,
        @Param("version") version: String
    ): Deferred<AgencyPayUrlResp?>?

    class AgencyPayUrlResp {
        var code: Int = 0
        var message: String? = null
        var data: Data? = null

        class Data {
            var agencyPayUrl: String? = null
        }
    }
}
