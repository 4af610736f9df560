package com.norvino.zenlara.service

/** A push subscription; unsubscribe stops its callback. */
interface ISubscription {
    fun unsubscribe()
}
