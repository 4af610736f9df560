/*
 * Builds the rich-text XML strings shown as system tips in a chat, and sendTipMessages wraps
 * several of them into messages sent through IMDataRepository. Each build method returns a
 * richtext document that holds a grey size-13 text node with the message, followed by an action
 * that holds an icon and whose url fires when tapped. Nine of the ten builders choose between two
 * icon images by comparing two channel strings, and their two branches carry nearly the same text
 * and action. The two String extensions shape the message: ensureTrailingNewline ends it with a
 * line break so the icon starts on its own line, and abbreviateName shortens long names. The
 * object holds no state, so its builders can be called in any order.
 */
package com.dorvarex.girgir.im.util.span

import android.text.TextUtils
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgConfig
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import java.net.URLDecoder

object RichTextTipBuilder {

    /**
     * 构造富文本提示信息
     */
    fun buildWithdrawVipTip(): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            // The action url sits inside an XML attribute, so each & between query parameters is
            // written as &amp;, and an XML parser reads it back as a plain &, giving type=1,
            // showIndexName=vip_msg_withdraw and from=11. The message ends in its own \n so the
            // icon sits on the next line.
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"对方使用了撤回消息特权，开通会员解锁特权\n"}</text><action url="girgir://vipDialog?type=1&amp;showIndexName=vip_msg_withdraw&amp;from=11"><icon url="http://cdn-two.example/common/admin/file/1660703616634open_vip.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"对方使用了撤回消息特权，开通会员解锁特权\n"}</text><action url="girgir://vipDialog?type=1&amp;showIndexName=vip_msg_withdraw&amp;from=11"><icon url="http://cdn-one.example/common/admin/file/1652432147256openvip.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        }
    }

    /**
     * Same layout as the withdraw tip. Only the message and the showIndexName and from values
     * (vip_msg_read, 9) differ, and the two branches differ only in icon image.
     */
    fun buildReadReceiptVipTip(): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"开通会员，了解对方是否已读信息\n"}</text><action url="girgir://vipDialog?type=1&amp;showIndexName=vip_msg_read&amp;from=9"><icon url="http://cdn-two.example/common/admin/file/1660703616634open_vip.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"开通会员，了解对方是否已读信息\n"}</text><action url="girgir://vipDialog?type=1&amp;showIndexName=vip_msg_read&amp;from=9"><icon url="http://cdn-one.example/common/admin/file/1652432147256openvip.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        }
    }

    /**
     * The date string goes into the message as given, and type goes straight into the vipDialog
     * url, so type 2 yields type=2&from=12 in the action. Unlike the other builders it has no
     * channel branch and uses a single renew icon.
     */
    fun buildVipExpiringTip(expireDataString: String, type: Int): String {
        return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"你的会员特权将于$expireDataString" +
                "过期。为避免对图片、免费礼物等特权影响，请及时续费\n"}</text><action url="girgir://vipDialog?type=$type&amp;from=12"><icon url="http://cdn-one.example/common/admin/file/1656421075566extend_vip.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
    }

    /**
     * type is passed into the action url as in buildVipExpiringTip, and from=13 marks this tip.
     */
    fun buildVipExpiredTip(type: Int): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"你的会员特权已过期，图片、免费礼物等特权已失效，请及时续费\n"}</text><action url="girgir://vipDialog?type=$type&amp;from=13"><icon url="http://cdn-two.example/common/admin/file/1660703616634open_vip.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"你的会员特权已过期，图片、免费礼物等特权已失效，请及时续费\n"}</text><action url="girgir://vipDialog?type=$type&amp;from=13"><icon url="http://cdn-one.example/common/admin/file/1652432147256openvip.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        }
    }

    /**
     * The action uses the RichEvent scheme instead of a vipDialog link, so a tap is handled as the
     * event named callVideo.
     */
    fun buildFreeVideoCallTip(): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"恭喜你获得免费视频通话券，可以跟她免费视频\n"}</text><action url="RichEvent://callVideo/"><icon url="http://cdn-one.example/common/admin/file/1639729566394call_video_alpha.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"恭喜你获得免费视频通话券，可以跟她免费视频\n"}</text><action url="RichEvent://callVideo/"><icon url="http://cdn-one.example/common/admin/file/1640600925691call_video_beta.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        }
    }

    /**
     * The name is HTML-encoded before it joins the message so characters such as < or & cannot
     * break the surrounding XML: "A&B" becomes "A&amp;B". ensureTrailingNewline then adds the line
     * break the literal lacks.
     */
    fun buildChatExpiredTip(name: String): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            // This branch ends the message with a full stop. The other branch does not.
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${("与${TextUtils.htmlEncode(name)}" + "的亲密聊已过期。").ensureTrailingNewline()}</text><action url="RichEvent://flippedChat/"><icon url="http://cdn-one.example/common/admin/file/1639729756868continue_open_alpha.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${("与${TextUtils.htmlEncode(name)}" + "的亲密聊已过期").ensureTrailingNewline()}</text><action url="RichEvent://flippedChat/"><icon url="http://cdn-one.example/common/admin/file/1640600972154continue_open_beta.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        }
    }

    /**
     * The name is shortened first and encoded second, because encoding first could let the
     * six-character cut land inside an entity such as &amp;. Example: "Tom&Jerry" becomes
     * "Tom&Je..." and then "Tom&amp;Je...".
     */
    fun buildInviteChatExpiredTip(name: String): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"与" + TextUtils.htmlEncode(name.abbreviateName()) +
            "的亲密聊已过期，邀请对方继续开通\n"}</text><action url="RichEvent://inviteFlippedChat/"><icon url="http://cdn-one.example/common/admin/file/1639729708700invite_open_alpha.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"与" + TextUtils.htmlEncode(name.abbreviateName()) +
            "的亲密聊已过期，邀请对方继续开通\n"}</text><action url="RichEvent://inviteFlippedChat/"><icon url="http://cdn-one.example/common/admin/file/1640601066102invite_open_beta.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        }

    }

    /**
     * gold and extraGold are written as plain decimal numbers with no grouping. With 1000 and
     * 10000, as sendTipMessages passes, the message names 1000 and then 10000 coins and gets a
     * trailing \n from ensureTrailingNewline.
     */
    fun buildInviteGoldTip(gold: Int, extraGold: Int): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${("邀请对方为你开通亲密聊，马上获得$gold" +
            "金币，聊天积极还可获得额外奖励" +
            "$extraGold" +
            "金币").ensureTrailingNewline()}</text><action url="RichEvent://inviteFlippedChatTip/"><icon url="http://cdn-one.example/common/admin/file/1639729809475invite_alpha.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${("邀请对方为你开通亲密聊，马上获得$gold" +
            "金币，聊天积极还可获得额外奖励" +
            "$extraGold" +
            "金币").ensureTrailingNewline()}</text><action url="RichEvent://inviteFlippedChatTip/"><icon url="http://cdn-one.example/common/admin/file/1640601044045invite_beta.png" align="center" paddingtop="8dp" paddingBottom="2dp" width="190" height="32"/></action></content></richtext>"""
        }
    }

    /**
     * The level is placed on its own line between two line breaks. The icon here has no width or
     * height, unlike most other tips, so its size is left to whatever renders it.
     */
    fun buildSweetKissLevelUpTip(level: String): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"恭喜你们亲亲等级升级为\n$level\n"}</text><action url="RichEvent://sweetKissCheck/"><icon url="http://cdn-one.example/common/admin/file/1639729445818Check_alpha.png" align="center" paddingtop="8dp" paddingBottom="2dp"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"恭喜你们亲亲等级升级为\n$level\n"}</text><action url="RichEvent://sweetKissCheck/"><icon url="http://cdn-one.example/common/admin/file/1640600952409check_beta.png" align="center" paddingtop="8dp" paddingBottom="2dp"/></action></content></richtext>"""
        }
    }

    /**
     * time is printed as the count in the message. The literal has no trailing \n, so
     * ensureTrailingNewline appends one.
     */
    fun buildSweetKissUpgradeTip(time: Long): String {
        // 按渠道选择图标
        if ("tcqianshou" == "honeylove") {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"太甜蜜了吧！你们又成功亲亲了${time}次，获得了惊喜好礼，快点开“记录”查看".ensureTrailingNewline()}</text><action url="RichEvent://sweetKissCheckUpGrade/"><icon url="http://cdn-one.example/common/admin/file/1639729445818Check_alpha.png" align="center" paddingtop="8dp" paddingBottom="2dp"/></action></content></richtext>"""
        } else {
            return """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">${"太甜蜜了吧！你们又成功亲亲了${time}次，获得了惊喜好礼，快点开“记录”查看".ensureTrailingNewline()}</text><action url="RichEvent://sweetKissCheckUpGrade/"><icon url="http://cdn-one.example/common/admin/file/1640600952409check_beta.png" align="center" paddingtop="8dp" paddingBottom="2dp"/></action></content></richtext>"""
        }
    }

    /**
     * 非空且末尾不是换行时补一个换行
     */
    fun String.ensureTrailingNewline(): String {
        // Copies the receiver into a StringBuilder so that its last character can be read and a
        // break appended in place.
        val result = StringBuilder()
        result.append(this)
        // The emptiness check comes first, so the last index is never read on an empty string: ""
        // stays "", "abc" becomes "abc\n" and "abc\n" is returned unchanged.
        if (result.isNotEmpty() && result[result.length - 1] != '\n') {
            result.append('\n')
        }
        return result.toString()
    }

    /**
     * 名字达到6个字符时截取前6个并加上省略号
     */
    fun String.abbreviateName(): String {
        var name = this
        // The test is >= so a name of exactly six characters still gains "...": "abcdef" becomes
        // "abcdef...", while "abcde" is returned as is. Length counts UTF-16 chars, not visible
        // characters.
        if (name.length >= 6) {
            name = name.substring(0, 6) + "..."
        }
        return name
    }

    /**
     * Sends one message per tip. Each send uses a new Msg for the same uid whose systemMsgInfo
     * carries the built rich text, so no Msg instance is handed to sendMsg twice. The messages are
     * sent in the order written here.
     */
    fun sendTipMessages() {
        val uid = 3307858091
        val name = "测试用户"
        var msg = Msg(uid)
        msg.systemMsgInfo = SystemMsgInfo(richText = buildChatExpiredTip(name))
        IMDataRepository.sendMsg(msg)

        msg = Msg(uid)
        msg.systemMsgInfo = SystemMsgInfo(richText = buildInviteChatExpiredTip(name))
        IMDataRepository.sendMsg(msg)

        msg = Msg(uid)
        msg.systemMsgInfo = SystemMsgInfo(richText = buildInviteGoldTip(1000, 10000))
        IMDataRepository.sendMsg(msg)

        msg = Msg(uid)
        msg.systemMsgInfo = SystemMsgInfo(richText = buildFreeVideoCallTip())
        IMDataRepository.sendMsg(msg)

        msg = Msg(uid)
        msg.systemMsgInfo = SystemMsgInfo(richText = buildSweetKissLevelUpTip("【L3盛情亲的】"))
        IMDataRepository.sendMsg(msg)

        msg = Msg(uid)
        msg.systemMsgInfo = SystemMsgInfo(richText = buildSweetKissUpgradeTip(10))
        IMDataRepository.sendMsg(msg)


        // Dynamic tip
        val imFirstSendTipsCache = AppConfigV2.getValue(AppConfigKey.IM_FIRST_SEND_TIPS, SystemMsgConfig::class.java)
        // The configured tip is sent only when AppConfigV2 returns a SystemMsgConfig for
        // IM_FIRST_SEND_TIPS. Otherwise the method ends after the six built tips.
        if (imFirstSendTipsCache != null) {
            // The configured richText is URL-decoded, turning %xx sequences and + back into
            // characters, before it is used as the message's rich text. The one-argument
            // URLDecoder.decode uses the platform default charset.
            val tips = URLDecoder.decode(imFirstSendTipsCache.richText)
            msg = Msg(uid)
            msg.systemMsgInfo = SystemMsgInfo(richText = tips)
            IMDataRepository.sendMsg(msg)
        }
    }

}
