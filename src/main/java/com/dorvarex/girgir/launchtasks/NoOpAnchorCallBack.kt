/*
 * Implements the anchor callback with empty start, finish and add hooks.
 */
package com.dorvarex.girgir.launchtasks

class NoOpAnchorCallBack : IAnchorCallBack {
    override fun onStart() {
    }

    override fun onFinish() {
    }

    override fun onAdd() {
    }

}
