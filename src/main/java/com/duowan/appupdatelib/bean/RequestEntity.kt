package com.duowan.appupdatelib.bean

/** What an update check tells the server about this install. */
class RequestEntity {
    var appid = ""
    var sourceVersion = ""
    var hdid = ""
    var yyno = ""
    var channel = ""
    var ispType = ""
    var netType = ""
    var osVersion = ""
    var appKey = ""
    /** 1: the user asked, 0: the automatic check. */
    var manual = 0
    var uid = ""
    var country = ""
    var flavor = ""
    var model = ""
    var from = ""
}
