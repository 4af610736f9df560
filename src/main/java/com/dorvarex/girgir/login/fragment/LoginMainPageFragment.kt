/*
 * Each of the four login buttons passes page 1, the privacy check box and its login type to
 * LoginActivity.gotoLogin, and the activity decides what follows. The check box's selected state
 * is the agreement flag. Each tap toggles it, and isPrivacyChecked reads it back.
 */
package com.dorvarex.girgir.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.util.LoginReportData

/**
 * First page of the login screen (login page 1): the ways to log in and the privacy check box.
 */
class LoginMainPageFragment : Fragment() {

    /**
     * Kept so isPrivacyChecked can read it. It is null before the view exists, which reads as
     * unchecked.
     */
    private var privacyCheck: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val check = view.findViewById<ImageView>(R.id.iv_privacy_check)
        privacyCheck = check
        check.setOnClickListener { it.isSelected = !it.isSelected }
        // Reports this page as login page 1 each time the view is created.
        LoginReportData.setLoginPage(1)
        view.findViewById<View>(R.id.btn_phone_login).setOnClickListener {
            loginActivity()?.gotoLogin(1, check, LoginActivity.LoginType.SMS)
        }
        view.findViewById<View>(R.id.btn_password_login).setOnClickListener {
            loginActivity()?.gotoLogin(1, check, LoginActivity.LoginType.PASSWORD)
        }
        view.findViewById<View>(R.id.btn_wechat_login).setOnClickListener {
            loginActivity()?.gotoLogin(1, check, LoginActivity.LoginType.WECHAT)
        }
        view.findViewById<View>(R.id.btn_qq_login).setOnClickListener {
            loginActivity()?.gotoLogin(1, check, LoginActivity.LoginType.QQ)
        }
    }

    /**
     * Only an existing, selected check box counts as checked.
     */
    fun isPrivacyChecked(): Boolean = privacyCheck?.isSelected == true

    /**
     * Null when the host is not a LoginActivity, so the buttons then do nothing.
     */
    private fun loginActivity(): LoginActivity? = activity as? LoginActivity
}
