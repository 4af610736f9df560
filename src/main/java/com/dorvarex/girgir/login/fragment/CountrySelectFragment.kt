/*
 * Shows a list of countries and returns the tapped one to the hosting activity as a result, then
 * closes that activity. The adapter is built in onActivityCreated from the countries CountryHelper
 * already holds. If it holds none, they are loaded on an IO coroutine, and back on the main thread
 * the list is refreshed or a failure toast is shown. A letter side bar scrolls the list, and
 * cancel closes the activity without setting a result.
 */
package com.dorvarex.girgir.login.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.adapter.CountrySelectAdpater
import com.dorvarex.girgir.login.util.CountryHelper
import kotlinx.android.synthetic.main.login_country_select.*
import kotlin.jvm.JvmStatic
import tv.athena.util.taskexecutor.CoroutinesTask

class CountrySelectFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; scrollToLetter and the load callback use it, so they must not
     * run before that point.
     */
    private lateinit var mAdpater: CountrySelectAdpater

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle?): CountrySelectFragment {
            val fragment = CountrySelectFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun returnCountryResult(view: View?, item: Any?) {
        val resultData = Intent()
        // Throws if item is null or not a CountryInfo.
        val countryInfo = item as CountryHelper.CountryInfo
        resultData.putExtra("KEY_COUNTRY_NAME", countryInfo.englishName)
        resultData.putExtra("KEY_REGION_CODE", countryInfo.numberCode)
        resultData.putExtra("KEY_COUNTRY_CODE", countryInfo.code)
        // With no attached activity both calls are skipped, so no result is delivered.
        activity?.setResult(Activity.RESULT_OK, resultData)
        activity?.finish()
    }

    private fun scrollToLetter(letter: String?) {
        val index = mAdpater.getPositionByLetter(letter)
        // A position of -1 means the adapter has no position for that letter, and the list stays
        // where it is.
        if (index != -1) {
            recyclerView.scrollToPosition(index)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        cancel.setOnClickListener {
            onCancelClick(it)
        }

        // The list given here may be empty until the background load below finishes.
        mAdpater = CountrySelectAdpater(activity, CountryHelper.getCountries())
        mAdpater.onItemClickObs = { view, item ->
            returnCountryResult(view, item)
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdpater

        sideBar.setOnTouchingLetterChangedListener { letter ->
            scrollToLetter(letter)
        }

        // Countries not available yet: load them in the background and refresh the list
        if (!CountryHelper.hasCountries()) {
            CoroutinesTask {
                CountryHelper.loadCountries()
            }.runOn(CoroutinesTask.IO).resultOn(CoroutinesTask.MAIN).onResult {
                // A null result from loadCountries would throw here.
                if (it!!) {
                    mAdpater.setData(CountryHelper.getCountries())
                } else {
                    ToastUtils.showToastRes(R.string.login_country_load_fail)
                }
            }.execute()
        }
    }

    private fun onCancelClick(it: View?) {
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This layout supplies the cancel, recyclerView and sideBar views used through the
        // synthetic import.
        return inflater.inflate(R.layout.login_country_select, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
