package com.dorvarex.girgir.music.viewmodel

import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData

/** The music screen: true on [pageSwitchLiveData] turns it to the hot songs page. */
class MusicRootViewModel : ViewModel() {
    private val pageSwitch = SafeLiveData<Boolean>()

    fun pageSwitchLiveData(): SafeLiveData<Boolean> = pageSwitch

    fun switchToHotSongs() {
        pageSwitch.value = true
    }
}
