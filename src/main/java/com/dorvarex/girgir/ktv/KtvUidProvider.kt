package com.dorvarex.girgir.ktv

/** What the KTV module asks the room for when it starts: the signed-in uid and the way to send its requests. */
interface KtvUidProvider {
    fun getUidProvider(): (() -> Long)?

    fun getRequestProxy(): IRequestProxy?
}
