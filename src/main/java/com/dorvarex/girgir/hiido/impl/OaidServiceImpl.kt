package com.dorvarex.girgir.hiido.impl

import com.dorvarex.girgir.hiido.api.IOaid
import tv.athena.annotation.ServiceRegister

/** The advertising id; this device gives none to the app, so there is none to answer. */
@ServiceRegister(serviceInterface = IOaid::class)
class OaidServiceImpl : IOaid {
    override suspend fun getOaidSuspend(): String? = null
}
