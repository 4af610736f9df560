/*
 * Finds the country-select layout's cancel view, list and side bar by id, from an Activity's
 * content view or a Fragment's root view.
 */
package kotlinx.android.synthetic.main.login_country_select

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.login.view.SideBar
import com.jxinsurance.tcqianshou.R

val Activity.cancel: View get() = findViewById(R.id.cancel)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.sideBar: SideBar get() = findViewById(R.id.sideBar)

/**
 * requireView() throws IllegalStateException when the fragment has no view yet or any more.
 */
val Fragment.cancel: View get() = requireView().findViewById(R.id.cancel)
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.sideBar: SideBar get() = requireView().findViewById(R.id.sideBar)
