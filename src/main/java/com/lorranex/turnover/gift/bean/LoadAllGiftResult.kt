package com.lorranex.turnover.gift.bean

/** The gift list of one gift channel, as the gift cache loads it (its fields come with the gift cache). */
class LoadAllGiftResult
