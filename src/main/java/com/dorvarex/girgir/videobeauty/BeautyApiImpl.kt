package com.dorvarex.girgir.videobeauty

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.videobeauty.api.IBeautyApi
import com.dorvarex.girgir.videobeauty.ui.BeautyPanelDialog

/** Opens the beauty panel (skin, whitening, face shape) over the page. */
class BeautyApiImpl : IBeautyApi {
    override fun showBeautyFragment(context: Context) {
        BeautyPanelDialog().show(context as? FragmentActivity)
    }
}
