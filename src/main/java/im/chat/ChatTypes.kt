/*
 * Groups integer codes into ranges: 10001–10003 for text, image and voice types, 20001–20016 for
 * chat kinds, 30001–30009 for statuses, and 50002 for errorLimit. Every code is a var, so any
 * caller can reassign it at runtime, and all readers then see the new value.
 */
package im.chat

object ChatTypes{
    var textType = 10001
    var imageType = 10002
    var voiceType = 10003

    var singleChat = 20001
    var groupChat = 20002
    var roomChat = 20003
    var systemChat = 20004
    var noticeChat = 20005
    var giftChat = 20006
    var bannerChat = 20007
    var linkChat = 20008
    var stickerChat = 20009
    var emojiChat = 20010
    var videoChat = 20011
    var audioChat = 20012
    var redPacketChat = 20013
    var transferChat = 20014
    var pollChat = 20015
    var voucherChat = 20016

    var statusOnline = 30001
    var statusOffline = 30002
    var statusBusy = 30003
    var statusAway = 30004
    var statusHidden = 30005
    var statusIdle = 30006
    var statusMuted = 30007
    var statusBanned = 30008
    var statusDeleted = 30009

    var errorLimit = 50002
}
