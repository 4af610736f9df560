package net.rentalor.basedialogfragment.loadingdialog

import net.rentalor.basedialogfragment.DialogParam

/** The loading dialogs' name for [DialogParam]. */
typealias DialogParam2 = DialogParam
