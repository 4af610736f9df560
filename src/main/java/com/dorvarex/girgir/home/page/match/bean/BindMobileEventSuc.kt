package com.dorvarex.girgir.home.page.match.bean

/** Sent when the user has bound a mobile number; the room list asks for the live permission again. */
class BindMobileEventSuc
