package com.dorvarex.girgir.login.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.login.fragment.CountrySelectFragment

/**
 * Hosts the country list for the phone login page; the chosen country comes back as the result
 * (KEY_REGION_CODE the dialling code).
 */
class CountrySelectActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = CONTAINER_ID
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(CONTAINER_ID, CountrySelectFragment.newInstance(intent.extras))
                .commit()
        }
    }

    companion object {
        const val REQUEST_CODE = 0x3C1
        private const val CONTAINER_ID = 0x3C1
    }
}
