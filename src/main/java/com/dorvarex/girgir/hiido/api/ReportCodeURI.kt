/*
 * Names the report uris that return codes are filed under. Each constant carries its string, and
 * ReportCodeServiceImpl passes that string to the Hiido SDK as the uri of a return-code report.
 */
package com.dorvarex.girgir.hiido.api

/** The report uris that return codes are filed under. */
enum class ReportCodeURI(val uri: String) {
    JOIN_ROOM_AUDIENCE("join_room_audience"),
    JOIN_ROOM_ANCHOR("join_room_anchor"),
    APPLY_LINK("apply_link"),
    INVITE_TO_LINK("invite_to_link"),
    PAY("pay"),
    PAY_AND_SUBSCRIPT("pay_and_subscript"),
    REGISTER_FAILED("register_failed"),
    IM_SEND("im_send"),
    SEND_GIFT("send_gift"),
    RPC_TIMEOUT("rpc_timeout"),
    BIZ_TYPE_INVALID("biz_type_invalid"),
    BAGGAGE_GIFT_LOAD("baggage_gift_load"),
    REPORT_COUNT("report_count"),
    SVGA_CRASH("svga_crash"),
    CRASH_RESCUE("crash_rescue")
}
