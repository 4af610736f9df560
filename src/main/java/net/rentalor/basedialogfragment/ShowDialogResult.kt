package net.rentalor.basedialogfragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.github.kittinunf.result.Result

/**
 * Shows [fragmentClass] with [bundle] under [tag] (see [addDialogFragment]); succeeds with the tag,
 * fails when there is no class or the fragment manager is gone. [sourceFragment] is the fragment
 * that asked for it, when there is one.
 */
fun <T : BaseDialogFragment<P>, P : DialogParam> showDialogFragment(
    context: Context?,
    fragmentManager: FragmentManager,
    fragmentClass: Class<T>?,
    tag: String?,
    bundle: Bundle? = null,
    sourceFragment: Fragment? = null
): Result<String, Exception> {
    if (context == null || fragmentClass == null) {
        return Result.Failure(IllegalArgumentException("no context or dialog class for $tag"))
    }
    if (fragmentManager.isDestroyed) {
        return Result.Failure(IllegalStateException("fragment manager destroyed for $tag"))
    }
    return try {
        addDialogFragment(fragmentManager, fragmentClass, tag, bundle)
        Result.Success(tag ?: "")
    } catch (e: Exception) {
        Result.Failure(e)
    }
}

fun <T : BaseDialogFragment<P>, P : DialogParam> Context.showDialogFragment(
    fragmentManager: FragmentManager,
    fragmentClass: Class<T>?,
    tag: String?,
    bundle: Bundle? = null
): Result<String, Exception> = showDialogFragment(this, fragmentManager, fragmentClass, tag, bundle, null)
