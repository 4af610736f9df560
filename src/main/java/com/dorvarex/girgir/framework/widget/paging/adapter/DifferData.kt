package com.dorvarex.girgir.framework.widget.paging.adapter

/** Another name of the paging list item (com.norvino.zenlara.chat.ui.view.paging.DifferData). */
typealias DifferData = com.norvino.zenlara.chat.ui.view.paging.DifferData
