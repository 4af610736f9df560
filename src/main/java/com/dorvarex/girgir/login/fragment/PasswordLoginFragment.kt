/*
 * Reads an account and a password. When LoginActivity.gotoLogin lets the attempt through (page 6,
 * password type, with the check box), it calls loginByPassword on the activity-scoped
 * LoginViewModel. The view model's error states are shown as text through loginErrorText.
 */
package com.dorvarex.girgir.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.viewmodel.LoginViewModel

/**
 * Account + password login (login page 6).
 */
class PasswordLoginFragment : Fragment() {

    /**
     * Scoped to the activity, so this page shares one LoginViewModel instance with
     * PhoneLoginFragment.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_fragment_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val account = view.findViewById<EditText>(R.id.et_account)
        val password = view.findViewById<EditText>(R.id.et_password)
        val check = view.findViewById<ImageView>(R.id.iv_privacy_check)
        val error = view.findViewById<TextView>(R.id.tv_error)
        check.setOnClickListener { it.isSelected = !it.isSelected }
        view.findViewById<View>(R.id.btn_login).setOnClickListener {
            // The view model's login state is reset before gotoLogin runs on each tap.
            viewModel.resetLoginState()
            (activity as? LoginActivity)?.gotoLogin(6, check, LoginActivity.LoginType.PASSWORD) {
                // The account is trimmed but the password is passed exactly as typed, so spaces in
                // it count.
                viewModel.loginByPassword(account.text.toString().trim(), password.text.toString())
            }
        }
        // Tied to the view lifecycle. first is the error state and second its message; state 0
        // clears the text.
        viewModel.errorState.observe(viewLifecycleOwner) {
            error.text = loginErrorText(requireContext(), it.first, it.second)
        }
    }
}
