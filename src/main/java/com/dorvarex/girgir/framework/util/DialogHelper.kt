/*
 * Shows a dialog fragment from the caller's host, picking the fragment manager by the host's
 * runtime type and handing the class, tag, arguments and source fragment on to showDialogFragment.
 * An activity uses its supportFragmentManager and a fragment its childFragmentManager. Any other
 * context, null included, is logged and returned as a failure rather than thrown.
 */
package com.dorvarex.girgir.framework.util

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.result.Result
import net.rentalor.basedialogfragment.BaseDialogFragment
import net.rentalor.basedialogfragment.DialogParam
import net.rentalor.basedialogfragment.showDialogFragment

class DialogHelper {

    companion object {
        /** The callers' name for this helper. */
        val instance get() = this

        fun <T : BaseDialogFragment<P>, P : DialogParam> showDialog(
            context: Context?,
            fragmentClass: Class<T>?,
            tag: String?,
            bundle: Bundle? = null,
            sourceFragment: Fragment? = null
        ): Result<String, Exception> {
            when (context) {
                is FragmentActivity -> {
                    return showDialogFragment(
                        context,
                        context.supportFragmentManager,
                        fragmentClass,
                        tag,
                        bundle,
                        sourceFragment
                    )
                }
                is Fragment -> {
                    return showDialogFragment(
                        context,
                        context.childFragmentManager,
                        fragmentClass,
                        tag,
                        bundle,
                        sourceFragment
                    )
                }
                else -> {
                    // A null tag is logged under an empty tag.
                    Logger.e(tag ?: "", "showLoadingDialog() error context: $context")
                    return Result.Failure(RuntimeException("dialog context error!"))
                }
            }
        }
    }
}
