/*
 * Lets the user pick interests from a tag grid and saves the choice on leaving the screen.
 * onCreate reads the current user, asks the view model to load the interest catalogue and observes
 * interestsLiveData. Each emission rebuilds a single TagsSelectView page in the pager,
 * pre-selecting the interests the user already has. Taps toggle tags up to a limit of 15 and set
 * the changed flag. onBackPressed then writes the selected tags into the user object and asks the
 * view model to save them, but only when the network is up and a tag was tapped.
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

class ProfileInterestEditActivity : BaseActivity() {
    /**
     * Current user fetched in onCreate. It stays null when the user service is not found, and then
     * nothing is pre-selected and nothing is saved.
     */
    private var userInfo: GirgirUser.UserInfo? = null
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this)[ProfileEditViewModel::class.java] }
    /**
     * Pages shown in the pager. buildTags only adds TagsSelectView instances, and
     * getSelectedInterests relies on this when it casts each one.
     */
    private val tagViews = ArrayList<RecyclerView>()
    /**
     * Set by any tag tap, including one refused by the limit. onBackPressed reads it to skip
     * saving when nothing was touched.
     */
    private var changed = false

    companion object {
        private val entranceKey = "profile_entrance"
        fun getEntranceKey(): String {
            return entranceKey
        }
        /**
         * Stores the entrance flag under the shared key and the caller tag under FROM, which
         * onBackPressed passes on to the save call.
         */
        fun start(act: Activity, fromEntrance: Boolean, from: String){
            val intent = Intent (act, ProfileInterestEditActivity::class.java)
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
        // Loading starts before observing. LiveData hands its latest value to an observer when it
        // becomes active, so a result that arrives early is still shown.
        viewModel.loadBaseInfo()
        tv_title.text = getString(R.string.profile_basic_info_interest)
        observeViewModel()
        setupBackButton()
    }

    private fun setupBackButton() {
        iv_back.setOnClickListener {
            this.onBackPressed()
        }
    }

    private fun observeViewModel() {
        // Null emissions are ignored, so the pages already built stay on screen.
        viewModel.interestsLiveData.observe(this, Observer { t ->
            if (t != null) {
                showInterests(t)
            }
        })
    }

    private fun showInterests(interestsList: List<GirgirUser.InterestBase>) {
        val titles = ArrayList<String>()
        titles.add("All")
        // Cleared first so a repeat emission replaces the page instead of adding another. With one
        // page, offscreenPageLimit below comes out as 1.
        tagViews.clear()
        buildTags(interestsList)
        val adapter = ViewPagerRecyclerViewAdapter(tagViews)
        adapter.setTitles(titles)
        vp_interest?.adapter = adapter
        vp_interest.offscreenPageLimit = tagViews.size
    }

    /**
     * Flattens all interest groups into one page of tags; each tag keeps the interest id as id
     * and the description as name.
     */
    private fun buildTags(interestsList: List<GirgirUser.InterestBase>) {
        val tagsSelectView = TagsSelectView(this)
        val tagInfoList = ArrayList<TagInfo>()
        interestsList.forEach {
            it.interests.forEach { interest ->
                val isSelect = userInfo?.interests?.any { it.interestId == interest.interestId } ?: false
                tagInfoList.add(TagInfo(interest.interestDesc, interest.interestId, isSelect))
            }
            // Installed once per group on the same view, each time with an equivalent listener.
            tagsSelectView.setOnSelectListner(object : TagsSelectView.OnSelectMaxLimitListner {
                override fun onSelect(viewHolder: TagsSelectView.TagsSelectAdapter.ViewHolder) {
                    changed = true
                    // At most 15 interests can be selected; deselecting is always allowed
                    if (getSelectedInterests().size >= 15 && !viewHolder.getTagInfo()!!.isSelect) {
                        ToastUtil2.showToast(R.string.max_interest_selection)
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
        // super runs first, so the screen closes whatever the checks below decide. Without
        // connectivity the edits are dropped after the toast.
        super.onBackPressed()
        if(!NetworkUtils.isConnectivityAvailable(AppEnv.getContext())){
            ToastUtil2.showToast(R.string.check_network_connection_please)
            return
        }
        if(!changed)
        return
        val info = userInfo
        if (info != null) {
            // Overwrites the interests on the user object taken in onCreate before the view model
            // saves. FROM falls back to "2" when the intent lacks that extra.
            info.interests = getSelectedInterests().toTypedArray()
            val from = this.intent?.getStringExtra("FROM") ?: "2"
            viewModel.saveUserInfo2("12", from, ProfileEditViewModel.updateInterestsKey)
        }
    }

    /**
     * Builds a new Interest for each entry that a page's getSelectData returns, copying the id and
     * description. A page that returns null adds nothing.
     */
    fun getSelectedInterests(): List<GirgirUser.Interest> {
        val interests = ArrayList<GirgirUser.Interest>()
        tagViews.forEach {
            (it as TagsSelectView).getSelectData()?.forEach {
                val interest = GirgirUser.Interest()
                interest.interestId = it.id
                interest.interestDesc = it.name
                interests.add(interest)
            }
        }
        return interests
    }
}
