package com.dorvarex.girgir.caldetor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.caldetor.CaldeTorViewModel
import com.dorvarex.girgir.caldetor.R

/**
 * One page of the face check: a title and, where the page has one, a button. The pages share
 * the activity's CaldeTorViewModel.
 */
abstract class CaldeTorPageFragment(private val titleRes: Int, private val buttonRes: Int = 0) : Fragment() {

    protected val viewModel: CaldeTorViewModel
        get() = ViewModelProviders.of(requireActivity()).get(CaldeTorViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_caldetor_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_caldetor_title).setText(titleRes)
        val button = view.findViewById<TextView>(R.id.tv_caldetor_action)
        if (buttonRes == 0) {
            button.visibility = View.GONE
        } else {
            button.setText(buttonRes)
            button.setOnClickListener { onAction() }
        }
    }

    protected open fun onAction() {}
}

/** The start page; its button starts the check. */
class CaldeTorStartFragment : CaldeTorPageFragment(R.string.caldetor_start_title, R.string.caldetor_start_action) {
    override fun onAction() {
        viewModel.showFragment(CaldeTorViewModel.FragmentTag.IDENTIFYING)
    }
}

/** Shown while the server reviews the uploaded photos. */
class CaldeTorReviewingFragment : CaldeTorPageFragment(R.string.caldetor_reviewing_title)

/** The check passed. */
class CaldeTorReviewSuccessFragment : CaldeTorPageFragment(R.string.caldetor_success_title)

/** The check failed; the button goes back to the start page. */
class CaldeTorReviewFailFragment : CaldeTorPageFragment(R.string.caldetor_fail_title, R.string.caldetor_retry) {
    override fun onAction() {
        viewModel.reset()
        viewModel.showFragment(CaldeTorViewModel.FragmentTag.START)
    }
}
