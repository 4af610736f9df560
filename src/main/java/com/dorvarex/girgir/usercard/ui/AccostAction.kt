/*
 * A callable that asks the dialog to send an accost request.
 */
package com.dorvarex.girgir.usercard.ui

/**
 * 打招呼的操作
 */
internal class AccostAction(private val dialog: UserCardDialog) : () -> Unit {

    override fun invoke() {
        dialog.sendAccostRequest()
    }
}
