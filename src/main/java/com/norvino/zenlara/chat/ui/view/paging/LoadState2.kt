/*
 * Load states, where the loaded state records whether data ran out.
 */
package com.norvino.zenlara.chat.ui.view.paging

sealed class LoadState2 {
    object Idle : LoadState2()
    object Loading : LoadState2()
    class Loaded(val noMoreData: Boolean) : LoadState2()
}
