/*
 * Lets the user pick personality tags and saves the choice on leaving the screen. onCreate fetches
 * the current user, starts the view model load and observes personalitiesLiveData. Every emission
 * rebuilds one TagsSelectView page with a tag per personality, marking those the user already has.
 * Tapping a tag toggles it, up to 10 selections, and records that something changed. onBackPressed
 * writes the chosen personalities into the user object and calls the view model's save, but only
 * when connectivity is available and a tag was tapped.
 */
package com.dorvarex.girgir.profile.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.TagInfo
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.adapters.ViewPagerRecyclerViewAdapter
import com.dorvarex.girgir.profile.api.IUserService
import com.jxinsurance.tcqianshou.R
import kotlinx.android.synthetic.main.pager_with_bottom_save_btn.*
import tv.athena.core.axis.Axis
import tv.athena.util.AppEnv
import tv.athena.util.NetworkUtils

class ProfilePersonalitiesEditActivity : BaseActivity() {
    /**
     * Current user taken from the user service. When it is null, no tag starts selected and
     * onBackPressed saves nothing.
     */
    private var userInfo: GirgirUser.UserInfo? = null
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this)[ProfileEditViewModel::class.java] }
    /**
     * Holds the pager pages. Only TagsSelectView objects are added here, which the cast in
     * getSelectedPersonalities depends on.
     */
    private val tagViews = ArrayList<RecyclerView>()
    /**
     * Becomes true on any tap, even one rejected at the limit. If it stays false, leaving the
     * screen does not save.
     */
    private var changed = false

    companion object {
        private val entranceKey = "profile_entrance"
        fun getEntranceKey(): String {
            return entranceKey
        }
        /**
         * The boolean goes under the shared entrance key and the caller tag under FROM, which is
         * later forwarded to saveUserInfo2.
         */
        fun start(act: Activity, fromEntrance: Boolean, from: String){
            val intent = Intent (act, ProfilePersonalitiesEditActivity::class.java)
            intent.putExtra(getEntranceKey(), fromEntrance)
            intent.putExtra("FROM", from)
            act.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pager_with_bottom_save_btn)
        val userService = Axis.getService(IUserService::class.java)
        userInfo = userService?.getCurrentUserInfo()
        // The load is requested before observing. LiveData delivers its current value once the
        // observer is active, so an early result is not lost.
        viewModel.loadBaseInfo()
        tv_title.text = getString(R.string.profile_personalities)
        observeViewModel()
        setupBackButton()
    }

    private fun setupBackButton() {
        iv_back.setOnClickListener {
            this.onBackPressed()
        }
    }

    private fun observeViewModel() {
        // A null list is skipped and leaves the current page unchanged.
        viewModel.personalitiesLiveData.observe(this, Observer { t ->
            if (t != null) {
                showPersonalities(t)
            }
        })


    }

    private fun showPersonalities(interestsList: List<GirgirUser.Personality>) {
        val titles = ArrayList<String>()
        titles.add("All")
        // Clearing stops repeated emissions from piling up pages. The pager then has one page and
        // an offscreenPageLimit of 1.
        tagViews.clear()
        buildTags(interestsList)
        val adapter = ViewPagerRecyclerViewAdapter(tagViews)
        adapter.setTitles(titles)
        vp_interest?.adapter = adapter
        vp_interest.offscreenPageLimit = tagViews.size
    }

    /**
     * Each personality becomes one tag on a single page, with its id as id and its description
     * as name.
     */
    private fun buildTags(interestsList: List<GirgirUser.Personality>) {
        val tagsSelectView = TagsSelectView(this)
        val tagInfoList = ArrayList<TagInfo>()
        interestsList.forEach { personality ->
            val isSelect = userInfo?.personalities?.any { it.personalityId == personality.personalityId } ?: false
            tagInfoList.add(TagInfo(personality.personalityDesc, personality.personalityId, isSelect))
            // Set again for every personality on the same view, each time with an equivalent
            // listener.
            tagsSelectView.setOnSelectListner(object : TagsSelectView.OnSelectMaxLimitListner {
                override fun onSelect(viewHolder: TagsSelectView.TagsSelectAdapter.ViewHolder) {
                    changed = true
                    // At most 10 personalities can be selected; deselecting is always allowed
                    if (getSelectedPersonalities().size >= 10 && !viewHolder.getTagInfo()!!.isSelect) {
                        ToastUtil2.showToast(R.string.max_personality_selection)
                    } else {
                        viewHolder.getTagInfo()!!.isSelect = !viewHolder.getTagInfo()!!.isSelect
                        viewHolder.itemView.findViewById<ImageView>(R.id.iv_select).setImageResource(if (viewHolder.getTagInfo()!!.isSelect) R.drawable.ic_check_outline_pink2 else R.drawable.ic_check_gray)
                    }
                }
            })
        }
        tagsSelectView.updateData(tagInfoList)
        tagViews.add(tagsSelectView)
    }

    override fun onBackPressed() {
        // super is called before the checks, so the screen closes even when nothing gets saved.
        // With no network the edits are dropped after the toast.
        super.onBackPressed()
        if(!NetworkUtils.isConnectivityAvailable(AppEnv.getContext())){
            ToastUtil2.showToast(R.string.check_network_connection_please)
            return
        }
        if(!changed)
            return
        val info = userInfo
        if (info != null) {
            // Replaces the personalities on the user object from onCreate, then asks the view
            // model to save. FROM defaults to "2" when the extra is absent.
            info.personalities = getSelectedPersonalities().toTypedArray()
            val from = this.intent?.getStringExtra("FROM") ?: "2"
            viewModel.saveUserInfo2("12", from, ProfileEditViewModel.updatePersonalitiesKey)
        }
    }

    /**
     * Creates a new Personality for each entry that a page's getSelectData returns, copying the id
     * and description. A null return from a page contributes nothing.
     */
    fun getSelectedPersonalities(): List<GirgirUser.Personality> {
        val personalities = ArrayList<GirgirUser.Personality>()
        tagViews.forEach {
            (it as TagsSelectView).getSelectData()?.forEach {
                val personality = GirgirUser.Personality()
                personality.personalityId = it.id
                personality.personalityDesc = it.name
                personalities.add(personality)
            }
        }
        return personalities
    }
}
