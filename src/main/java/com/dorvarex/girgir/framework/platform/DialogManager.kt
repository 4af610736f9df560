/*
 * Shows dialogs for one BaseActivity one at a time. Enqueuing adds to the tail or the head and
 * pops when idle, and each shown dialog's dismiss listener frees the manager and pops the next
 * one. A dialog leaves the queue only when the activity is present and hasn't saved its state;
 * otherwise it waits at the head until BaseActivity calls popQueue on resume or restore.
 */
package com.dorvarex.girgir.framework.platform

import app.log.LogFacade
import java.util.LinkedList

/**
 * @Description: 弹框队列
 */
class DialogManager(act: BaseActivity) {
    /**
     * True when no dialog shown by this manager is on screen; set to false only after
     * showByManager succeeds.
     */
    private var idle = true
    private var activity: BaseActivity? = act
    private var currentDialog: IDialog? = null

    private val dialogQueue = LinkedList<IDialog>()

    fun enqueueDialog(dialog: IDialog) {
        dialogQueue.offer(dialog)
        LogFacade.info(TAG, "$this,currentDialog:$dialog,queue:$dialogQueue")
        if (idle) {
            popQueue()
        }
    }

    fun enqueueDialogFirst(dialog: IDialog) {
        dialogQueue.offerFirst(dialog)
        LogFacade.info(TAG, "$this,currentDialog:$dialog,queue:$dialogQueue")
        if (idle) {
            popQueue()
        }
    }

    fun onDialogDismissed() {
        idle = true
        popQueue()
    }

    fun popQueue() {
        if (dialogQueue.size > 0 && idle) {
            // Peek, not poll: the head stays queued if it can't be shown now.
            var dialog: IDialog? = dialogQueue.peek()
            if (dialog == null) {
                LogFacade.info(TAG, "popQueueInternal mDialogQueue is emnpty")
                return
            }

            if (currentDialog != null && !currentDialog!!.canReplace()) {
                LogFacade.info(TAG, "popQueueInternal current dialog $currentDialog not allowed replace.")
                return
            }

            LogFacade.info(TAG, "popQueueInternal $this,popQueue,currentDialog:$dialog")
            // The listener is set before showing, so a dismissal frees the manager and shows the
            // next dialog. Example: with queue [A, B], A shows and B waits; dismissing A clears
            // currentDialog, sets idle and pops B.
            dialog.setDismissListener {
                currentDialog = null
                onDialogDismissed()
            }
            val act = activity
            if (act != null && !act.isOnSaveInstanceStateCalled()) {
                dialogQueue.poll()
                // When showByManager returns false, the dialog is already removed, and the next
                // one is tried at once, recursively until one shows or the queue empties.
                if (dialog.showByManager(act)) {
                    currentDialog = dialog
                    idle = false
                    return
                }
                // showing failed, try the next dialog in the queue
                idle = true
                popQueue()
                return
            }
            LogFacade.info(TAG, "popQueueInternal isOnSaveInstanceStateCalled ${activity?.isOnSaveInstanceStateCalled()}")
        }
    }

    /**
     * Only the queue is emptied; a dialog already on screen keeps its dismiss listener.
     */
    fun clearQueue() {
        dialogQueue.clear()
    }

    companion object {
        private const val TAG = "DialogManager"
    }
}
