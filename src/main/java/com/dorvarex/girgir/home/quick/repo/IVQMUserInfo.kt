package com.dorvarex.girgir.home.quick.repo

import kotlinx.coroutines.flow.Flow

/** The signed-in user's quick match standing: [timeout] tells when a match found nobody in time. */
interface IVQMUserInfo {
    fun timeout(): Flow<Unit>?
}
