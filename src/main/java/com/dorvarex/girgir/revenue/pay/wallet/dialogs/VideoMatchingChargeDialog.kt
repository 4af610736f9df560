package com.dorvarex.girgir.revenue.pay.wallet.dialogs

/** The charge dialog shown while a video speed-dating match is being made. */
class VideoMatchingChargeDialog : WalletDialog()
