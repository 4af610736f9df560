/*
 * Shows group search for the hosting activity by observing an activity-scoped SearchViewModel and
 * switching between a history tag panel and a result list. onViewCreated obtains the view model,
 * then setupViews wires the RecyclerView, adapter and click listeners, then observeViewModel
 * subscribes to searching state, history and results and triggers the first history load. Here
 * searches start from history tag clicks, and result item clicks open the chosen group through a
 * navigation service looked up at runtime. Every view lookup goes through requireView, so the
 * callbacks assume the fragment's view exists.
 */
package com.norvino.zenlara.search

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.norvino.zenlara.R
import com.norvino.zenlara.api.IGroupNavigationService
import com.norvino.zenlara.base.BaseFragment
import com.norvino.zenlara.search.view.SearchTagView
import com.norvino.zenlara.search.view.TagContainerLayout
import com.norvino.zenlara.squaregroup.adapter.SquareListAdapter
import com.norvino.zenlara.squaregroup.bean.SquareListEntity
import app.log.LogFacade

class SearchFragment : BaseFragment() {
    private val logTag = "SearchContentView"
    private var viewModel: SearchViewModel? = null
    private var searchAdapter: SquareListAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.groupchat_search_content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so it outlives this view and is the same
        // instance for anything else that obtains it from that activity; when the context is not a
        // ViewModelStoreOwner it stays null and no observers are registered.
        if (context is ViewModelStoreOwner) {
            viewModel = ViewModelProvider(requireActivity())[SearchViewModel::class.java]
        }
        // setupViews must run first because the result observer writes into searchAdapter, which
        // setupViews creates.
        setupViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        val viewModel = viewModel ?: return
        viewModel.searchingLiveData.observe(viewLifecycleOwner) {
            onSearchingChanged(it)
        }
        viewModel.historyLiveData.observe(viewLifecycleOwner) {
            // The history header shows only for a non-null, non-empty list; an empty list still
            // reaches the else branch and sets zero tags.
            requireView().findViewById<RelativeLayout>(R.id.rl_history)
                ?.isVisible = it != null && it.isNotEmpty()
            if (it == null) {
                requireView().findViewById<TagContainerLayout>(R.id.tagviewHistory)
                    .removeAllTags()
            } else {
                val tagHistoryData = it.toList()
                LogFacade.debug(logTag, "tagHistoryData:$tagHistoryData")
                requireView().findViewById<TagContainerLayout>(R.id.tagviewHistory)
                    .setTags(tagHistoryData)
                requireView().findViewById<TagContainerLayout>(R.id.tagviewHistory).isVisible = true
            }
        }
        // A null response or a null family list leaves the adapter's current rows in place;
        // otherwise each family detail is wrapped in a SquareListEntity(0) and the wrapped list
        // replaces the adapter data.
        viewModel.searchResult.observe(viewLifecycleOwner, Observer {
            searchAdapter?.setEmptyView(
                R.layout.groupchat_empty_search,
                requireView().findViewById<RecyclerView>(R.id.searchRecyclerview)
            )
            it?.familyListList?.let { familyListList ->
                searchAdapter?.apply {
                    val entities = familyListList.map { familyDetail ->
                        SquareListEntity(0).apply {
                            this.familyDtail = familyDetail
                        }
                    }
                    setNewData(entities.toMutableList())
                }
            }
        })

        // The observers above receive the stored history once it has been read off the main
        // thread.
        viewModel.getSearchHistory()
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.searchRecyclerview).run {
            layoutManager = LinearLayoutManager(this@SearchFragment.context)
            searchAdapter = SquareListAdapter(ArrayList(), true)
            adapter = searchAdapter
        }

        // Opens the clicked row's group by its groupId; nothing happens if the entity has no
        // detail or the service lookup returns null.
        searchAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as SquareListEntity
            val familyDetail = item.familyDtail
            familyDetail?.let {
                AxisServices.getService(IGroupNavigationService::class.java)?.openGroup(
                    requireContext(),
                    it.groupId
                )
            }
        }

        requireView().findViewById<ImageView>(R.id.ivHistoryDelete).setOnClickListener {
            viewModel?.clearHistory()
        }
        // Clicking a history tag reruns the search for that tag's text; long clicks and cross
        // clicks do nothing.
        requireView().findViewById<TagContainerLayout>(R.id.tagviewHistory)
            .setOnTagClickListener(object : SearchTagView.OnTagClickListener {
                override fun onTagClick(position: Int, text: String?) {
                    text?.let {
                        viewModel?.doSearch(it)
                    }
                }

                override fun onTagLongClick(position: Int, text: String?) {
                }

                override fun onTagCrossClick(position: Int) {

                }
            })
    }


    /**
     * A null value is ignored; true shows loading and swaps the history panel for the result list,
     * while false only hides loading, so the list stays visible.
     */
    private fun onSearchingChanged(isSearching: Boolean?) {
        isSearching?.let {
            if (it) {
                showLoading()
                requireView().findViewById<RelativeLayout>(R.id.rl_history).isVisible = false
                requireView().findViewById<TagContainerLayout>(R.id.tagviewHistory).isVisible =
                    false
                requireView().findViewById<RecyclerView>(R.id.searchRecyclerview).isVisible = true
            } else {
                hideLoading()
            }
        }
    }
}
