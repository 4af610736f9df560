package net.rentalor.basedialogfragment

import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import java.io.Serializable

/**
 * What a [BaseDialogFragment] is shown with: its layout, size, dim and gravity, whether it can be
 * cancelled, and a timeout in milliseconds (0: none). Handed to the dialog in its arguments.
 */
open class DialogParam @JvmOverloads constructor(
    @JvmField var timeout: Long = 0,
    @LayoutRes @JvmField var layoutResource: Int = 0,
    @JvmField var dialogWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    @JvmField var dialogHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    @JvmField var dimAmount: Float = 0.3f,
    @JvmField var gravity: Int = 0,
    @JvmField var cancelable: Boolean = true,
) : Serializable {

    /** The arguments that hand this param to a dialog. */
    fun toBundle(): Bundle = Bundle().apply { putSerializable(KEY_DIALOG_PARAM, this@DialogParam) }

    companion object {
        const val KEY_DIALOG_PARAM = "basedialogfragment_param"
    }
}
