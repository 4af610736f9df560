// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): a gift sent to several users;
// here only its receiver type, which the gift broadcasts and the chat events carry.
package com.yy.mobile.framework.revenuesdk.gift.requestparam

class SendGiftParamV2 {
    class TargetUser(var uid: Long = 0, var nickName: String? = null) {
        override fun toString(): String = "TargetUser{uid=$uid, nickName=$nickName}"
    }
}
