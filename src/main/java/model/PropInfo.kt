package model

/** A prop (a gift of the turnover gift list) under the name the group chat's callbacks use. */
typealias PropInfo = com.lorranex.turnover.gift.bean.GiftInfo
