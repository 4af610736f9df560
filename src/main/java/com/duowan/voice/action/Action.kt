package com.duowan.voice.action

/**
 * A step of a page run with one parameter; its result tells whether it ran.
 */
interface Action<P, R> {
    fun action(param: P?): Result<R>
}
