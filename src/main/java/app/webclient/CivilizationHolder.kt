package app.webclient

import com.dorvarex.girgir.webview.api.IWebViewUIClient

/** The web dialog's name for the page-event client. */
typealias CivilizationHolder = IWebViewUIClient
