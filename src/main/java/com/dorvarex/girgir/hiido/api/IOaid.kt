package com.dorvarex.girgir.hiido.api

/** The device's advertising id (OAID), read once the user has agreed to the privacy terms. */
interface IOaid {
    suspend fun getOaidSuspend(): String?
}
