package com.dorvarex.girgir.lifecyclecomponent.contracts

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentManager

/** What a component may use of the activity or fragment that holds it. */
interface IComponentContextProxy {

    fun startActivityForResult(intent: Intent)

    fun finishActivity(requestCode: Int)

    fun getContext(): Context?

    fun isContextRunning(): Boolean

    fun getSupportFragmentManager(): FragmentManager?

    fun <T : View> findViewByIdOnFragment(id: Int): T?
}
