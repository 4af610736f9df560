/*
 * Shows one user's dynamic list as a full activity. startProfileList packs uid and nick name into
 * the intent. initView then picks the own-profile or other-profile source by uid, sets the title,
 * and places a DynamicListFragment in fl_container. The nickName extra is written, but initView
 * takes the name from IUserService instead.
 */
package com.dorvarex.girgir.dynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import auth.IdGenerator
import axis.ServiceHub
import com.dorvarex.girgir.dynamic.bean.DynamicDetailSource
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.FragmentsUtil
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.android.synthetic.main.dynamic_activity_dynamic_list.*
import app.log.LogFacade
import tv.athena.util.infix.onViewClick

class DynamicProfileListActivity : BaseActivity() {

    companion object {
        private const val TAG = "DynamicProfileListActivity"
        private const val KEY_UID = "uid"
        private const val KEY_NICK_NAME = "nickName"
        // longer nick names are cut in the title
        private const val MAX_LEN = 6

        fun startProfileList(context: Context, uid: Long, nickName: String) {
            LogFacade.info(TAG, "startAct() uid id: $uid, nickName: $nickName")
            // A zero uid is logged and refused, and no activity is started.
            if (uid == 0L) {
                LogFacade.errorMessage(TAG, "startAct() uid must not be zero")
                return
            }
            val intent = Intent(context, DynamicProfileListActivity::class.java)
            intent.putExtra(KEY_UID, uid)
            intent.putExtra(KEY_NICK_NAME, nickName)
            context.startActivity(intent)
        }
    }

    fun initView() {
        // A missing extra yields getDefaultUid, which the next check treats as the own profile.
        val uid = intent.getLongExtra(KEY_UID, IdGenerator.getDefaultUid())

        val fragment = if (uid == IdGenerator.getDefaultUid()) {
            tv_title.text = String.format(ResourceHelper.getString(R.string.dynamic_profile_list_act_title), "我")
            DynamicListFragment.newInstance(DynamicDetailSource.PROFILE_ME.source, uid
            )
        } else {
            // A missing service or user info leaves an empty name.
            var nickName = ServiceHub.getService(IUserService::class.java)?.getUserInfo(uid, null)?.nickName ?: ""
            if (nickName.length > MAX_LEN) {
                // For example, an 8-character name "ABCDEFGH" becomes "ABCDEF...".
                nickName = nickName.take(MAX_LEN) + "..."
            }
            LogFacade.info(TAG, "initView() uid: $uid, nickName: $nickName")
            tv_title.text = String.format(ResourceHelper.getString(R.string.dynamic_profile_list_act_title), nickName)
            DynamicListFragment.newInstance(DynamicDetailSource.PROFILE_OTHER.source, uid
            )
        }
        // Replaces any fragment already in the container, under DynamicListFragment's tag.
        FragmentsUtil.replaceFragment(supportFragmentManager, fragment, R.id.fl_container, DynamicListFragment.fragmentTag())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view properties need the
        // inflated views.
        setContentView(R.layout.dynamic_activity_dynamic_list)
        initView()
        initListener()
    }

    fun initListener() {
        back.onViewClick {
            finish()
        }
    }
}
