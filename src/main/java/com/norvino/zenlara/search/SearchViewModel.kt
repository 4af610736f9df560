/*
 * Holds search state for the UI as LiveData and keeps a persisted, de-duplicated history of at
 * most six keywords, oldest first. doSearch records the keyword, marks searching as true, persists
 * the history on the IO dispatcher and fetches results on the main dispatcher.
 */
package com.norvino.zenlara.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.duowan.voice.family.protocol.svc.FamilySvcSquare
import app.log.LogFacade
import com.norvino.zenlara.util.SharedPrefUtils
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {
    private val tag = "SearchViewModel"
    private val maxHistorySize = 6

    /**
     * 搜索历史
     */
    val historyLiveData = MutableLiveData<LinkedList<String>?>()
    val searchingLiveData = MutableLiveData<Boolean?>()
    val keywordLiveData = MutableLiveData<String?>()

    val searchResult: MutableLiveData<FamilySvcSquare.SearchGroupResp?> by lazy { MutableLiveData() }

    fun doSearch(msg: String) {
        LogFacade.debug(tag, "doSearch $msg")
        // An empty keyword starts nothing. History is only persisted here; historyLiveData changes
        // only through getSearchHistory or clearHistory.
        if (msg.isEmpty()) return
        keywordLiveData.value = msg
        searchingLiveData.value = true
        addSearchHistory(msg)
        // This runs on viewModelScope's main dispatcher, so setting value directly is allowed, and
        // searching returns to false after every response, including null.
        viewModelScope.launch {
            searchResult.value = SearchRepository.doSearch(msg)
            LogFacade.debug(tag, "doSearch ${searchResult.value}")
            searchingLiveData.value = false
        }
    }

    fun clearHistory() {
        LogFacade.debug(tag, "clearHistory")
        historyLiveData.value = null
        SharedPrefUtils.saveSearchHistory(LinkedList())
    }

    /**
     * Example with history [a,b,c,d,e,f]: adding b gives [a,c,d,e,f,b]; adding g then gives seven
     * entries, so removeFirst drops a and leaves [c,d,e,f,b,g].
     */
    fun addSearchHistory(tag: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            LogFacade.debug(this@SearchViewModel.tag, "addSearchHistory $tag")
            if (!tag.isNullOrEmpty()) {
                val histories = SharedPrefUtils.getSearchHistory()
                if (histories.contains(tag)) {
                    histories.remove(tag)
                }
                histories.add(tag)
                // keep only the most recent entries
                while (histories.size > maxHistorySize) {
                    histories.removeFirst()
                }
                SharedPrefUtils.saveSearchHistory(histories)
            }
        }
    }

    fun getSearchHistory() {
        viewModelScope.launch(Dispatchers.IO) {
            val histories = SharedPrefUtils.getSearchHistory()
            // postValue is needed because this code runs on the IO dispatcher.
            historyLiveData.postValue(histories)
        }
    }
}
