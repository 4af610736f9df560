package com.dorvarex.girgir.revenue.api.gift

/** Asks the open gift bar and wallet dialogs to close. */
class CloseGiftDialogEvent
