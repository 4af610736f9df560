package com.dorvarex.girgir.revenue.pay.wallet.dialogs

/**
 * The charge dialog for a user who has never charged: the wallet dialog with the first-recharge
 * list (WalletDialog.initView configures the list for it).
 */
class FirstRechargeWalletDialog : WalletDialog()
