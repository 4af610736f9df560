package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.dorvarex.girgir.framework.platform.BaseActivity

/**
 * Topic management: the user's own topics (greetings and quick replies) in TopicFragment.
 * type is the kind of topics shown, tab the page opened first; both reach the fragment as
 * arguments.
 */
class TopicActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, TOPIC_FRAGMENT).apply {
                arguments = bundleOf(
                    EXTRA_TYPE to intent.getIntExtra(EXTRA_TYPE, 0),
                    EXTRA_TAB to intent.getIntExtra(EXTRA_TAB, 0)
                )
            }
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        /** The topic list, named so that this host builds while TopicFragment is on the exclusion list. */
        private const val TOPIC_FRAGMENT = "com.dorvarex.girgir.im.ui.chat.keyboard.topic.TopicFragment"
        const val EXTRA_TYPE = "type"
        const val EXTRA_TAB = "tab"

        @JvmStatic
        fun start(context: Context, type: Int, tab: Int) {
            context.startActivity(Intent(context, TopicActivity::class.java).apply {
                putExtra(EXTRA_TYPE, type)
                putExtra(EXTRA_TAB, tab)
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
