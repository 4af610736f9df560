/*
 * Keeps two flags in private shared preferences: teenager mode, and whether the entry offer was
 * made. Reads go to the preferences each time. A change made through the confirm dialog is also
 * pushed as a TeenagerModeState into a LiveData, which lifecycle-bound observers receive. The
 * entry dialog leads to the same confirm dialog.
 */
package teenagerimpl

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.teenager.api.ITeenagerService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import teenager.TeenagerModeState
import tv.athena.annotation.ServiceRegister

/**
 * Teenager mode, kept on this device: the control page turns it on or off, observers hear each
 * change.
 */
@ServiceRegister(serviceInterface = ITeenagerService::class)
class TeenagerServiceImpl : ITeenagerService {

    /**
     * Fetched anew on each access, and the app context must already be set or the !! throws.
     */
    private val prefs
        get() = AppContextHolder.getAppContext()!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Holds no value until the first setMode; after that, a newly added observer gets the latest
     * state at once.
     */
    private val modeLiveData = MutableLiveData<TeenagerModeState>()

    override fun isShowSettingTeenagerModeEntry(): Boolean = true

    override fun isTeenagerMode(): Boolean = prefs.getBoolean(KEY_MODE, false)

    /** Offers teenager mode once, over the top screen. */
    override suspend fun showTeenagerModeEntryDialog() {
        // Once the flag is set, later calls return here, so the offer is made at most once.
        if (prefs.getBoolean(KEY_ENTRY_SHOWN, false)) return
        // Without a top screen nothing is stored, so a later call can still make the offer.
        val activity = AppManager.getTopActivity() ?: return
        prefs.edit().putBoolean(KEY_ENTRY_SHOWN, true).apply()
        // The dialog is built on the main thread, because the suspend caller may run on another.
        withContext(Dispatchers.Main) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.teenager_mode_entry_content)
                .setPositiveButton(R.string.teenager_mode_entry_go) { _, _ -> toControlTeenagerModePage(activity) }
                .setNegativeButton(R.string.teenager_mode_entry_know, null)
                .show()
        }
    }

    /** Turns teenager mode on, or off when it is on, after the user confirms. */
    override fun toControlTeenagerModePage(activity: Activity) {
        // Read once, when the dialog opens, so confirming sets the opposite of the state at that
        // moment.
        val on = isTeenagerMode()
        AlertDialog.Builder(activity)
            .setMessage(if (on) R.string.teenager_mode_close_content else R.string.teenager_mode_open_content)
            .setPositiveButton(if (on) R.string.teenager_mode_close else R.string.teenager_mode_open) { _, _ -> setMode(!on) }
            .setNegativeButton(R.string.teenager_mode_entry_know, null)
            .show()
    }

    private fun setMode(on: Boolean) {
        // apply writes to disk later, but the in-memory preferences change at once, so
        // isTeenagerMode sees the new value right away.
        prefs.edit().putBoolean(KEY_MODE, on).apply()
        // Setting value needs the main thread; the dialog's click callback runs there.
        modeLiveData.value = TeenagerModeState(on)
    }

    override fun observerTeenagerMode(lifecycleOwner: LifecycleOwner, observer: Observer<TeenagerModeState>) {
        modeLiveData.observe(lifecycleOwner, observer)
    }

    override fun removeTeenagerModeObserver(lifecycleOwner: LifecycleOwner) {
        // Drops every observer registered with this owner.
        modeLiveData.removeObservers(lifecycleOwner)
    }

    companion object {
        private const val PREFS = "teenager_mode"
        private const val KEY_MODE = "teenager_mode_on"
        private const val KEY_ENTRY_SHOWN = "teenager_entry_shown"
    }
}
