/*
 * Runs a multi-step identity verification flow in one container, swapping fragments as the view
 * model emits fragment bundles and sending an analytics event for each step. Launch extras set the
 * entry source and whether a skip button appears. setupViewModel registers the tag-to-class map
 * before it observes LiveData, then asks the view model for the current state. Back navigation,
 * from the toolbar button or system back, first tries to move the identifying step back to start
 * or failure. Otherwise it posts a false result event and closes, except that system back leaves
 * the registration-confirm source open. Activity results are forwarded recursively to fragments,
 * skipping picker transit ones.
 */
package com.dorvarex.girgir.caldetor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import axis.ServiceHub
import log.LogUtil
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.FragmentTag
import com.dorvarex.girgir.caldetor.api.FaceCartifySuccessEvent
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.caldetor.fragment.CaldeTorIdentifyingFragment
import com.dorvarex.girgir.caldetor.fragment.CaldeTorReviewFailFragment
import com.dorvarex.girgir.caldetor.fragment.CaldeTorReviewSuccessFragment
import com.dorvarex.girgir.caldetor.fragment.CaldeTorReviewingFragment
import com.dorvarex.girgir.caldetor.fragment.CaldeTorStartFragment
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import com.yy.imagepicker.image.transit.PickerTransitFragment
import kotlinx.android.synthetic.main.activity_faceindentify.*
import tv.athena.core.sly.Sly
import java.util.concurrent.ConcurrentHashMap

/**
 * <p>
 *
 * @Description: 实名认证
 * </p>
 */
class CaldeTorActivity : BaseActivity() {

    /**
     * Set in initView; the calls below reach it through safe access.
     */
    private var viewModel: CaldeTorViewModel? = null

    /**
     * Read from the CAN_SKIP extra; when true a skip button posts a success event with true and
     * finishes.
     */
    private var canSkip: Boolean = false

    /**
     * 跳转实名认证页
     *
     * @param from 从哪里来
     * @param canSkip 是否可跳过
     */
    companion object {
        /**
         * The ARGS_FROM and CAN_SKIP extras set here are read back in initView and
         * reportFragmentShown.
         */
        fun start(context: Context?, from: Int, canSkip: Boolean) {
            if (context == null) {
                return
            }
            val intent = Intent(context, CaldeTorActivity::class.java)
            intent.putExtra("ARGS_FROM", from)
            intent.putExtra("CAN_SKIP", canSkip)
            // With a null context no intent is built and nothing is started.
            if (context != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Filled in setupViewModel before observation starts; showFragment creates instances from it
     * by reflection.
     */
    private val fragmentClasses =
        ConcurrentHashMap<FragmentTag, Class<out Fragment?>?>()
    /**
     * Changes only after a fragment is actually created; it drives back handling and back-button
     * visibility.
     */
    private var currentTag = FragmentTag.START
    /**
     * Overwritten in initView, where a missing extra gives -1; reportFragmentShown reads the same
     * extra with a default of 1.
     */
    private var from = ICaldeTorService.From.ME.value


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faceindentify)
        initView()
    }

    fun initView() {
        // Scoped to this activity, so the view model survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(CaldeTorViewModel::class.java)
        from = intent.getIntExtra(
            "ARGS_FROM",
            -1
        )
        canSkip = intent.getBooleanExtra("CAN_SKIP", false)
        if (canSkip) {
            caldetor_jump.visibility = View.VISIBLE
            ClickUtils.setOnClick(caldetor_jump) {
                Sly.post(FaceCartifySuccessEvent(true))
                finish()
            }
        }

        // For the registration-confirm source the back button starts hidden, because currentTag is
        // still START; it appears only on the identifying step.
        if (from == ICaldeTorService.From.REGISTER_USER_INFO_CONFIRM.value) {
            updateBackButton()
        }

        // Unlike system back, this button also closes the registration-confirm flow, and it opens
        // home first when AppManager finds no main activity.
        ll_back.setOnClickListener {
            if (!handleIdentifyingBack()) {
                Sly.post(FaceCartifySuccessEvent(false))

                if (AppManager.findMainActivity() == null) {
                    ServiceHub.getService(IHomeService::class.java)?.toHome(this)
                }

                finish()
            } else {
                LogUtil.info("CaldeTorActivity", "has already handle back,just return")
            }
        }
        // Must run after from and canSkip are read, because the observers it installs check both.
        setupViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each top-level fragment receives the result; dispatchActivityResult then recurses into
        // child fragments.
        for (fragment in supportFragmentManager.fragments) {
            dispatchActivityResult(fragment, requestCode, resultCode, data)
        }
    }

    /**
     * On the identifying step this returns to start or failure; otherwise the registration-confirm
     * source only shows a toast and stays open, while other sources post false and close.
     */
    override fun onBackPressed() {
        if (!handleIdentifyingBack()) {
            if (from == ICaldeTorService.From.REGISTER_USER_INFO_CONFIRM.value) {
                ToastUtils.showToastRes(R.string.real_identify_back_tips)
            } else {
                Sly.post(FaceCartifySuccessEvent(false))
                super.onBackPressed()
            }
    } else {
        LogUtil.info("CaldeTorActivity", "has already handle back,just return")
    }
    }

    /**
     * Only the registration-confirm source hides the button, and it shows the button on the
     * identifying step alone; other sources keep it visible.
     */
    private fun updateBackButton() {
        if (ICaldeTorService.From.REGISTER_USER_INFO_CONFIRM.value == from) {
                ll_back.visibility = if (currentTag === FragmentTag.IDENTIFYING) View.VISIBLE else View.GONE
        } else {
            ll_back.visibility = View.VISIBLE
        }
    }

    private fun setupViewModel() {
        fragmentClasses[FragmentTag.START] = CaldeTorStartFragment::class.java
        fragmentClasses[FragmentTag.IDENTIFYING] = CaldeTorIdentifyingFragment::class.java
        fragmentClasses[FragmentTag.REVIEWING] = CaldeTorReviewingFragment::class.java
        fragmentClasses[FragmentTag.REVIEWFAIL] = CaldeTorReviewFailFragment::class.java
        fragmentClasses[FragmentTag.REVIEWSUCCESS] =
            CaldeTorReviewSuccessFragment::class.java
        // Null bundles are ignored; each non-null bundle replaces the displayed fragment.
        viewModel?.fragmentLiveData?.observe(this, Observer { value ->
            value?.let { showFragment(it) }
        })
        // The emitted value is not read: any emission closes the screen with a success event, but
        // only for the registration-confirm source.
        viewModel?.reviewLiveData?.observe(this, Observer {
            if (from == ICaldeTorService.From.REGISTER_USER_INFO_CONFIRM.value) {
                // 实名认证通过以成功的状态通知
                Sly.post(FaceCartifySuccessEvent(true))
                finish()
            }
        })
        viewModel?.queryIdentifyState()
    }

    /**
     * Returns true when back was handled inside the flow; it sends the current-step analytics
     * event on every call.
     */
    private fun handleIdentifyingBack(): Boolean {
        reportCurrentTag()
        if (currentTag === FragmentTag.IDENTIFYING) {
            // When the view model reports paused, the failure screen is shown instead of start.
            if (viewModel != null && viewModel!!.isPaused()) {

                viewModel!!.showFragment(FragmentTag.REVIEWFAIL)
            } else {
                viewModel?.showFragment(FragmentTag.START)
            }
            return true
        }
        return false
    }

    private fun dispatchActivityResult(
        fragment: Fragment,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Picker transit fragments and their children get no forwarded result.
        if (fragment is PickerTransitFragment) {
            return
        }
        fragment.onActivityResult(requestCode, resultCode, data)
        for (childFragment in fragment.childFragmentManager.fragments) {
            dispatchActivityResult(childFragment, requestCode, resultCode, data)
        }
    }

    private fun reportCurrentTag() {
        // Reads the tag from the view model's last bundle, not from currentTag; START and a null
        // bundle both map to "1".
        val tag = viewModel?.fragmentLiveData?.value?.tag
        val key3: String = when (tag) {
            FragmentTag.IDENTIFYING -> {
                "2"
            }
            FragmentTag.REVIEWING -> {
                "3"
            }
            FragmentTag.REVIEWSUCCESS -> {
                "4"
            }
            FragmentTag.REVIEWFAIL -> {
                "5"
            }
            else -> {
                "1"
            }
        }
        // key3 uses the same 1–5 step mapping as reportFragmentShown.
        ServiceHub.getService(IHiido::class.java)?.sendEvent("21301", "0002", key3, "5")
    }

    private fun showFragment(fragmentBundle: CaldeTorViewModel.FragmentBundle) {
        LogUtil.info("CaldeTorActivity", "showFragment,showTag:$fragmentBundle")
        reportFragmentShown(fragmentBundle)
        // A tag with no registered class is reported, but neither the fragment nor currentTag
        // changes.
        val classT = fragmentClasses[fragmentBundle.tag]
        if (classT != null) {
            // Needs an accessible no-arg constructor; the fragment receives its arguments from the
            // bundle instead.
            val fragment = classT.newInstance()
            if (fragment != null) {
                currentTag = fragmentBundle.tag
                fragment.arguments = fragmentBundle.args
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fl_container, fragment)
                // Lets the swap go through even after state has been saved, at the risk that the
                // change is lost on restore.
                transaction.commitAllowingStateLoss()
                // Runs after currentTag changes, so back-button visibility follows the new step.
                updateBackButton()
            }
        }
    }

    /**
     * 上报实名认证的页面
     * key="1", 开始认证
     * key="2", 认证中
     * key="3", 审核中
     * key="4", 认证成功
     * key="5", 认证失败
     */
    private fun reportFragmentShown(fragmentBundle: CaldeTorViewModel.FragmentBundle) {
        // Besides choosing the key, this toggles the skip button: shown again on START when
        // skipping is allowed, hidden on review success.
        val key1: String = when (fragmentBundle.tag) {
            FragmentTag.START -> {
                if (canSkip) {
                    findViewById<TextView>(R.id.caldetor_jump)?.visibility = View.VISIBLE
                }
                "1"
            }
            FragmentTag.IDENTIFYING -> {
                "2"
            }
            FragmentTag.REVIEWING -> {
                "3"
            }
            FragmentTag.REVIEWSUCCESS -> {
                findViewById<TextView>(R.id.caldetor_jump)?.visibility = View.GONE
                "4"
            }
            FragmentTag.REVIEWFAIL -> {
                "5"
            }
        }
        // For example, start(ctx, 3, false) gives key3 "3".
        var key3 = intent.getIntExtra(
            "ARGS_FROM",
            1
        ).toString()
        LogUtil.info("CaldeTorActivity", "showFragment,key1:$key1,key3:$key3")
        // Review success sends no shown event; steps 1, 2, 3 and 5 do.
        if(key1 != "4"){
            ServiceHub.getService(IHiido::class.java)?.sendEvent("21301", "0001", key1, "", key3)
        }
    }
}
