package com.dorvarex.girgir.framework.util

/** The leak watcher service: told of objects that should be collected soon, such as destroyed fragments. */
interface ILeak {
    fun watch(obj: Any)
}
