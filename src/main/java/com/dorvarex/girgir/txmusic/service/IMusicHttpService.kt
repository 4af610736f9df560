/*
 * Declares the one HTTP call the music library uses. The caller passes the full url, the JSON body
 * and the signing headers, and gets the raw response text back as an Observable.
 */
package com.dorvarex.girgir.txmusic.service

import io.reactivex.Observable
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.Headers
import tv.athena.http.api.annotations.POST
import tv.athena.http.api.annotations.Url

/** The music library's cloud API: one signed POST of a JSON [payload] for [action]. */
interface IMusicHttpService {
    /**
     * TxMusicRequest sends every action through this method; the X-TC-Action header picks what the
     * server does.
     */
    @POST
    @Headers("Content-Type: application/json; charset=utf-8")
    fun searchRecommendMusicListDetail(
        @Url url: String,
        @Body payload: String,
        @Header("X-TC-Action") action: String,
        @Header("X-TC-Version") version: String,
        @Header("X-TC-Timestamp") timestamp: String,
        @Header("X-TC-Region") region: String,
        @Header("Authorization") authorization: String
    ): Observable<String>
}
