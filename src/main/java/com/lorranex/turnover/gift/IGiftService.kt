package com.lorranex.turnover.gift

/** The turnover gift service (gift lists, the gift bag and single gifts, from the local gift cache). */
interface IGiftService
