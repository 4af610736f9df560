/*
 * Shows a join-room error with a title, some content and a confirm button, as a dialog the user
 * cannot cancel. setErrorData should be called before the dialog is shown, because onViewCreated
 * fills the views from it through refreshViews. Calling refreshViews again later re-applies the
 * current data. Every dismissal goes through onDismiss, which invokes the stored callback.
 */
package com.duowan.voice.room.roomlink.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_join_room_error.*

class JoinRoomErrorDialog : BaseDialog() {

    // Stays null until setErrorData is called; with null data both text views get null text.
    private var errorData: JoinRoomErrorData? = null
    private var dismissCallback: ((Boolean) -> Unit)? = null

    @DontProguardClass
    class JoinRoomErrorData {
        var title: String = ""
        var content: String = ""
    }

    override fun getDialogName(): String {
        return "JoinRoomErrorDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE,
            R.style.LoadingDialog
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismiss, whatever the cause, and always passes true.
        dismissCallback?.invoke(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_join_room_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and taps outside do not close the dialog, so confirm or a dismiss() call
        // from code is the only way out.
        setCancelable(false)
        refreshViews()
    }

    fun refreshViews() {
        // The ?. calls skip each update when the views are not created yet, so refreshViews does
        // nothing before onViewCreated.
        tv_title?.apply {
            text = errorData?.title
        }

        tv_content?.apply {
            text = errorData?.content
        }

        tv_confirm?.apply {
            // Tapping confirm closes the dialog; onDismiss then runs the callback once.
            click {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The callback is held in a field, so it is lost if the system recreates the dialog.
    fun setErrorData(errorData: JoinRoomErrorData, dismissCallback: ((Boolean) -> Unit)?) {
        this.errorData = errorData
        this.dismissCallback = dismissCallback
    }

}
