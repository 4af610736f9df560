package com.dorvarex.girgir.im.ui.chat

import com.girgir.proto.relation.nano.Guard

/** Handed the guard gift picked in the invite dialog; goes on with the user's balance and the relation. */
abstract class GiftQueryBalanceCallback : (Guard.GuardGiftInfo?) -> Unit {

    /** The relation the gift is for. */
    var guardRelation: Guard.QueryGuardRelationResp? = null

    abstract fun onQueryBalanceSuccess(balance: Long, guardRelation: Guard.QueryGuardRelationResp?)

    override fun invoke(gift: Guard.GuardGiftInfo?) {
        onQueryBalanceSuccess(0L, guardRelation)
    }
}
