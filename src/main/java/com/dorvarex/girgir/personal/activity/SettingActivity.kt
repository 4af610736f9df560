/*
 * Wires the settings page's rows to the common settings screen, the block list and logout.
 */
package com.dorvarex.girgir.personal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import axis.ServiceHub
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.api.IPersonalService

/**
 * The ME tab's settings (URI SETTING): common settings, the block list and logout.
 */
class SettingActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_activity_setting)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_common_setting).setOnClickListener {
            // Opens the common settings screen by class name, with from set to the ME value, 0.
            startActivity(Intent().setClassName(this, "com.dorvarex.girgir.personal.activity.PersonalCommonSettingActivity")
                .putExtra("from", IPersonalService.CommonSettingFrom.ME.value))
        }
        findViewById<TextView>(R.id.tv_block_list).setOnClickListener {
            // Type 2 is the block list, whose title does not depend on the status.
            RelationShipActivity.start(this, 2, 0)
        }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // Logs out with type 0 and closes the page at once, even when no personal service is
            // found.
            ServiceHub.getService(IPersonalService::class.java)?.userLogout(0)
            finish()
        }
    }
}
