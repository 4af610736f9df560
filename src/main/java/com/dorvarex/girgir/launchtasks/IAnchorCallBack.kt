/*
 * A listener with three no-argument hooks: onAdd, onStart and onFinish.
 */
package com.dorvarex.girgir.launchtasks

interface IAnchorCallBack {
    fun onAdd()
    fun onStart()
    fun onFinish()
}
