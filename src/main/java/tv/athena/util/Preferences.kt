package tv.athena.util

import com.dorvarex.girgir.framework.util.PreferenceHelper

/** The app's key-value store under the name the music play bar uses: `Preferences.instance.get()`. */
class Preferences private constructor() {
    fun get(): PreferenceHelper = PreferenceHelper.getInstance()

    companion object {
        val instance = Preferences()
    }
}
