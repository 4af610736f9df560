package net.rentalor.basedialogfragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import net.rentalor.basedialogfragment.loadingdialog.SmallLoadingDialog
import net.rentalor.basedialogfragment.loadingdialog.SmallLoadingDialogParam

/**
 * Adds a new [clazz] dialog with [bundle] as its arguments under [tag], replacing a dialog shown
 * under the same tag. It is committed even after the host saved its state.
 */
fun <T : DialogFragment> addDialogFragment(
    fragmentManager: FragmentManager,
    clazz: Class<T>,
    tag: String?,
    bundle: Bundle?
): T {
    (fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    val dialog = clazz.newInstance()
    dialog.arguments = bundle
    fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
    return dialog
}

/** Shows [clazz] with [bundle]; see [addDialogFragment]. */
fun <T : BaseDialogFragment<P>, P : DialogParam> showStandardDialog(
    context: Context?,
    fragmentManager: FragmentManager,
    clazz: Class<T>,
    tag: String?,
    bundle: Bundle?
) {
    if (context == null || fragmentManager.isDestroyed) return
    addDialogFragment(fragmentManager, clazz, tag, bundle)
}

/** Shows the plain loading dialog under [tag]. */
fun showStandardSimpleDialog(fragmentManager: FragmentManager, tag: String?) {
    if (fragmentManager.isDestroyed) return
    addDialogFragment(fragmentManager, SmallLoadingDialog::class.java, tag, SmallLoadingDialogParam().toBundle())
}
