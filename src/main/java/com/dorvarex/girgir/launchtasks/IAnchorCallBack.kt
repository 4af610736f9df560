package com.dorvarex.girgir.launchtasks

/** Told when a launch task is added to a run, starts and finishes. */
interface IAnchorCallBack {
    fun onAdd()
    fun onStart()
    fun onFinish()
}
