package com.dorvarex.girgir.login.util

/**
 * Which way (phone 3, WeChat 7, QQ 8, …) and from which page (main 1, phone 2, password 6) the
 * current login was started, for the login reports.
 */
object LoginReportData {
    var loginWay: Int = 0
        private set
    var loginPage: Int = 0
        private set

    @JvmStatic
    fun setLoginWay(way: Int) {
        loginWay = way
    }

    @JvmStatic
    fun setLoginPage(page: Int) {
        loginPage = page
    }
}
