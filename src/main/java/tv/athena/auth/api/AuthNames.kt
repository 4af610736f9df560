package tv.athena.auth.api

/** The signed-in account, as the auth callbacks name it: the app's account model. */
typealias Account = auth.Account

/** A further check the sign-in server asks for (the loginlite SDK's next-verify step). */
typealias NextStep = com.yy.platform.loginlite.NextVerify

/** The sign-in state (not logged in, logging in, success, fail): the app's Auth.AuthState. */
typealias AuthState = com.dorvarex.girgir.framework.auth.Auth.AuthState
