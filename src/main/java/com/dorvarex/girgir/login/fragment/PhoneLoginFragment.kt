/*
 * Area code, phone and SMS code come from the views. Both the code request and the login go
 * through the activity-scoped LoginViewModel. When smsCodeSent turns true, the get-code button is
 * disabled for a 60 s countdown. errorState is rendered through loginErrorText.
 */
package com.dorvarex.girgir.login.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.activity.CountrySelectActivity
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.viewmodel.LoginViewModel

/**
 * Phone number + SMS code login (login page 2).
 */
class PhoneLoginFragment : Fragment() {

    /**
     * The running countdown. It is replaced when a new one starts and cancelled with the view.
     */
    private var timer: CountDownTimer? = null

    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_fragment_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val areaCode = view.findViewById<TextView>(R.id.tv_area_code)
        val phone = view.findViewById<EditText>(R.id.et_phone)
        val code = view.findViewById<EditText>(R.id.et_code)
        val getCode = view.findViewById<TextView>(R.id.tv_get_code)
        val check = view.findViewById<ImageView>(R.id.iv_privacy_check)
        val error = view.findViewById<TextView>(R.id.tv_error)
        check.setOnClickListener { it.isSelected = !it.isSelected }
        areaCode.setOnClickListener {
            // Started through requireActivity(), so the platform delivers the result to the
            // activity's onActivityResult.
            requireActivity().startActivityForResult(Intent(requireContext(), CountrySelectActivity::class.java), CountrySelectActivity.REQUEST_CODE)
        }

        getCode.setOnClickListener {
            viewModel.resetLoginState()
            // The area code is parsed from the label when the button is tapped, not stored
            // separately.
            viewModel.requestSmsCode(area(areaCode), phone.text.toString().trim())
        }
        view.findViewById<View>(R.id.btn_login).setOnClickListener {
            viewModel.resetLoginState()
            (activity as? LoginActivity)?.gotoLogin(2, check, LoginActivity.LoginType.SMS) {
                // Phone and code are both trimmed, and the area code is read again at login time.
                viewModel.loginBySms(area(areaCode), phone.text.toString().trim(), code.text.toString().trim())
            }
        }
        viewModel.errorState.observe(viewLifecycleOwner) {
            error.text = loginErrorText(requireContext(), it.first, it.second)
        }
        // Only true starts the countdown; false leaves the button as it is.
        viewModel.smsCodeSent.observe(viewLifecycleOwner) { sent ->
            if (sent) {
                startCountDown(getCode)
            }
        }
    }

    /** The country chosen on the country list sets the area code. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing extra or an empty code leaves the label unchanged.
        val code = data?.getStringExtra("KEY_REGION_CODE")
        if (requestCode == CountrySelectActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && !code.isNullOrEmpty()) {
            // The plus sign is added back: code 44 shows "+44", which area() strips again.
            view?.findViewById<TextView>(R.id.tv_area_code)?.text = "+$code"
        }
    }

    /**
     * Trims the text, drops one leading plus and parses the rest. "+44" gives 44, while text that
     * does not parse, such as "+", falls back to 86.
     */
    private fun area(view: TextView): Int = view.text.toString().trim().removePrefix("+").toIntOrNull() ?: 86

    /** The code button waits 60 s before it can send again. */
    private fun startCountDown(button: TextView) {
        // The old timer is cancelled first so two countdowns never write to the same button.
        timer?.cancel()
        button.isEnabled = false
        // Counts 60 000 ms in 1 000 ms ticks and shows whole seconds left: 59 500 ms remaining
        // shows 59.
        timer = object : CountDownTimer(60_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                button.text = getString(R.string.login_sms_code_countdown, millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // Re-enables the button and restores its label so a new code can be requested.
                button.isEnabled = true
                button.setText(R.string.login_get_sms_code)
            }
        }.start()
    }

    /**
     * Cancelled with the view so later ticks do not touch a button whose view is gone.
     */
    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }
}
