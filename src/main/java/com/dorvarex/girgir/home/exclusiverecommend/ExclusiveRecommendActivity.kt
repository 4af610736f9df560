/*
 * Shows a list of recommended users loaded through ExclusiveRecommendViewModel, with an
 * empty/retry state driven by error codes and a "next" button that appears once every listed user
 * has been greeted. List results from getList() fill the adapter, while getErrorLiveData()
 * switches to the empty widget; each of these updates re-evaluates the next button and may send
 * the one-time exposure event. Tapping an item either opens chat directly or first calls
 * checkEnable, whose answer arrives on getEnableLiveData. Reloads come from the first load, the
 * next button, the personality flow emitting false, and onResume after a verification screen; IM
 * send-success events mark items as greeted.
 */
package com.dorvarex.girgir.home.exclusiverecommend

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.dp
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.EmptyListRetryContent
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.event.IMSendMsgSuccessEvent
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.store.IPersonalityStore
import axis.ServiceHub
import log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding

class ExclusiveRecommendActivity : BaseActivity() {

    companion object {
        /**
         * The "from" extra is read back in initView; the default 0 makes back navigation behave as
         * a plain finish instead of jumping to the home recommend tab.
         */
        fun start(context: Context, from: Int = 0) {
            Intent(context, ExclusiveRecommendActivity::class.java).run {
                putExtra("from", from)
                context.startActivity(this)
            }
        }
    }

    /**
     * Zero means the screen was opened normally; any other value reroutes both back paths to the
     * home screen.
     */
    private var from: Int = 0

    private val codeSetting = 2107
    private val codeInfoVerify = 70860001
    private val codeFaceVerify = 70860002
    private val codeCertVerify = 70860003
    private val codeChat = 70860004
    /**
     * Only these codes get a retry button in showEmptyUi; any other code, including the default 0,
     * shows the empty state without a button.
     */
    private val errorCodes = arrayOf(codeSetting, codeInfoVerify, codeFaceVerify, codeCertVerify, codeChat)

    private val adapterLazy = lazy {
        ExclusiveRecommendAdapter()
    }

    private val viewModelLazy = viewModels<ExclusiveRecommendViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity_exs_recommend)
        initView()
    }

    /**
     * The refresh runs only on the first resume after onEmptyRetryClick opened a verification
     * screen, and the flag is cleared first so later resumes do not reload again.
     */
    override fun onResume() {
        super.onResume()
        if (needRefreshOnResume) {
            needRefreshOnResume = false
            refreshData(false)
        }
    }

    /**
     * With a non-zero from, the system back action calls toHome instead of super, so this activity
     * is not finished by this method.
     */
    override fun onBackPressed() {
        if(from == 0) {
            super.onBackPressed()
        } else {
            ServiceHub.getService(IHomeService::class.java)?.toHome(
                act = this,
                mainTab = FragmentTab.HOME.value,
                subTab = FragmentTab.RECOMMEND.value
            )
        }
    }

    private fun initView() {
        from = intent.getIntExtra("from", 0)
        LogUtil.info("ExclusiveRecommendActivity", "initView from:$from")

        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { onBackClick(it) }

        findViewById<EmptyListRetryContent>(R.id.empty_list_retry).apply {
            setBackgroundColor(Color.WHITE)
            setTitleWidth(dp(280))
            setIconMarginTop(dp(150))
            // This listener is only the initial one; showEmptyUi replaces it with
            // onEmptyRetryClick bound to the current error code.
            setOnRetryListener { onSettingClick(it) }
        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener { onNextClick(it) }

        findViewById<RecyclerView>(R.id.rv_all_recommend).adapter = rvAdapter

        // Greeted entities go straight to chat; the others wait for checkEnable, with the loading
        // dialog kept open until the enable LiveData hides it.
        rvAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = adapter.getItem(position)
            LogUtil.info("ExclusiveRecommendActivity", "initView click position:$position, entity:$entity")
            if (entity !is ExclusiveRecommendEntity) return@setOnItemClickListener
            ServiceHub.getService(IHiido::class.java)?.sendEvent("514014","0002")
            if (entity.sayHiDone) {
                ServiceHub.getService(IIMChatService::class.java)?.toChat(
                    context = this,
                    uid = entity.info.uid,
                    chatFrom = ChatFrom.EXCLUSIVE_RECOMMEND_DONE
                )
            } else {
                LoadingDialogUtil.show(this)
                viewModel.checkEnable(entity.info.uid)
            }
        }

        // The pair is (error code, message); showEmptyUi chooses the tip and button from the code,
        // and the code is also the exposure type.
        viewModel.getErrorLiveData().observe(this) {
            showEmptyUi(true, it.first, it.second)
            reportExposure(codeType = it.first.toString())
            updateNextButton()
        }

        // The pair is (allowed, uid); the loading dialog is hidden whether or not chat opens.
        viewModel.getEnableLiveData().observe(this) {
            LoadingDialogUtil.hide(this)
            if (it.first) {
                ServiceHub.getService(IIMChatService::class.java)?.toChat(
                    context = this,
                    uid = it.second,
                    chatFrom = ChatFrom.EXCLUSIVE_RECOMMEND
                )
            }
        }

        lifecycleScope.launch(Dispatchers.IO) {
            // Collected on the IO dispatcher, but refreshData only queues a launchWhenResumed
            // block, so the reload waits until the activity is resumed.
            ServiceHub.getService(IPersonalityStore::class.java)?.personalityRecommendFlow()?.collect {
                LogUtil.info("ExclusiveRecommendActivity", "PersonalityRecommendStore shutDown:$it")
                if (!it) {
                    refreshData()
                }
            }
        }


        // Only this call passes true, so the list observer is attached once; later refreshData
        // calls just call getList and ignore its return value.
        refreshData(true)
    }

    private fun onBackClick(view: View) {
        if(from == 0) {
            finish()
        } else {
            ServiceHub.getService(IHomeService::class.java)?.toHome(
                act = this,
                mainTab = FragmentTab.HOME.value,
                subTab = FragmentTab.RECOMMEND.value
            )
        }
    }

    /**
     * Set only for the three verification codes; the setting and chat codes leave it false, so
     * returning from those screens does not reload.
     */
    private var needRefreshOnResume = false

    /**
     * errorCode is the one captured when showEmptyUi ran; a code outside these five branches does
     * nothing here.
     */
    private fun onEmptyRetryClick(errorCode: Int?, view: View) {
        when(errorCode) {
            codeSetting -> {
                ServiceHub.getService(IPersonalService::class.java)?.gotoPersonalCommonSetting(
                    context = this,
                    from = IPersonalService.CommonSettingFrom.EXCLUSIVE_RECOMMEND.value
                )
            }
            codeInfoVerify -> {
                needRefreshOnResume = true
                ServiceHub.getService(IPersonalService::class.java)?.gotoInformationVerify(this)
                ServiceHub.getService(IHiido::class.java)?.sendEvent("514014","0001","5","0")
            }
            codeFaceVerify -> {
                needRefreshOnResume = true
                ServiceHub.getService(ICaldeTorService::class.java)?.startCaldeTor(
                    this,
                    ICaldeTorService.From.HOME
                )
                ServiceHub.getService(IHiido::class.java)?.sendEvent("514014","0001","2","0")
            }
            codeCertVerify -> {
                needRefreshOnResume = true
                ServiceHub.getService(ICertificationService::class.java)?.startVerify(this)
                ServiceHub.getService(IHiido::class.java)?.sendEvent("514014","0001","3","0")
            }
            codeChat -> {
                ServiceHub.getService(IHomeService::class.java)?.toHome(
                    act = this,
                    mainTab = FragmentTab.IM.value
                )
                ServiceHub.getService(IHiido::class.java)?.sendEvent("514014", "0001", "4", "0")
            }
        }
    }

    private fun onNextClick(view: View) {
        refreshData()
        ServiceHub.getService(IHiido::class.java)?.sendEvent("514014","0004")
    }

    private fun onSettingClick(view: View) {
        ServiceHub.getService(IPersonalService::class.java)?.gotoPersonalCommonSetting(
            context = this,
            from = IPersonalService.CommonSettingFrom.EXCLUSIVE_RECOMMEND.value
        )
    }

    private fun refreshData(needOb: Boolean = false) {
        lifecycleScope.launchWhenResumed {
            LogUtil.info("ExclusiveRecommendActivity", "launchWhenResumed getList")
            LoadingDialogUtil.show(this@ExclusiveRecommendActivity)
            // A successful result hides the empty state, replaces the adapter data, and reports
            // exposure with type "1" and the item count, for example "3" for three users.
            if (needOb) {
                viewModel.getList().observe(this@ExclusiveRecommendActivity) { pair ->
                    findViewById<TextView>(R.id.tv_recommend_pay_desc).text = pair.first
                    rvAdapter.setNewData(pair.second)
                    showEmptyUi(false)
                    reportExposure(codeType = "1", (pair.second?.size ?: 0).toString())
                    updateNextButton()
                }
            } else {
                viewModel.getList()
            }
        }
    }

    private fun showEmptyUi(
        showEmpty: Boolean,
        errorCode: Int? = 0,
        msg: String? = null
    ) {
        LogUtil.info("ExclusiveRecommendActivity", "showEmptyUI showEmpty:$showEmpty, errorCode:$errorCode, msg:$msg")
        LoadingDialogUtil.hide(this)
        // A true showEmpty shows the retry widget and hides ll_recommend_container. False does the
        // reverse.
        if (showEmpty) {
            findViewById<EmptyListRetryContent>(R.id.empty_list_retry).apply {
                show()
                if (errorCodes.contains(errorCode)) {
                    // Example: codeFaceVerify gives the verify tip, codeChat the chat tip, and
                    // codeSetting falls to the else branch and gets the open tip.
                    val tip = when(errorCode) {
                        codeInfoVerify, codeFaceVerify, codeCertVerify -> {
                            getString(R.string.home_exclusive_recommend_func_to_verify)
                        }
                        codeChat -> {
                            getString(R.string.home_exclusive_recommend_func_to_chat)
                        }
                        else -> {
                            getString(R.string.home_exclusive_recommend_func_to_open)
                        }
                    }
                    // A null message falls back to this fixed string in both branches.
                    showEmpty(msg ?: "暂无数据", tip, R.drawable.ico_list_empty)
                } else {
                    showEmptyWithoutBtn(msg ?: "暂无数据", "", R.drawable.ico_list_empty)
                }
                // Rebinding here keeps the retry action matched to the latest error code instead
                // of the setting action set in initView.
                setOnRetryListener { onEmptyRetryClick(errorCode, it) }
            }
            findViewById<LinearLayout>(R.id.ll_recommend_container).hide()
        } else {
            findViewById<EmptyListRetryContent>(R.id.empty_list_retry).hide()
            findViewById<LinearLayout>(R.id.ll_recommend_container).show()
        }
    }

    private fun updateNextButton() {
        // The "next" button only shows once every recommended user has been greeted
        findViewById<TextView>(R.id.tv_next).visibility = if (rvAdapter.data.isNotEmpty()) {
            val notSayHiList = rvAdapter.data.filter {  !it.sayHiDone }
            if(notSayHiList.isEmpty()) {
                // This event is sent on every call that finds all items greeted, not only the
                // first.
                ServiceHub.getService(IHiido::class.java)?.sendEvent("514014","0003")
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
    }

    /**
     * Makes reportExposure fire at most once per activity instance, for whichever of the list
     * result or error arrives first.
     */
    private var exposureReported = false

    /**
     * reportValue carries the item count for successful loads and stays "0" for error codes.
     */
    private fun reportExposure(codeType: String, reportValue: String = "0") {
        if(!exposureReported) {
            exposureReported = true
            ServiceHub.getService(IHiido::class.java)?.sendEvent("514014", "0001", codeType , reportValue, from.toString())
        }
    }

    /**
     * Delivered through the tv.athena MessageBinding mechanism; the work is deferred until the
     * activity is resumed.
     */
    @MessageBinding
    fun onIMSendMsgSuccessEvent(event: IMSendMsgSuccessEvent) {
        LogUtil.info("ExclusiveRecommendActivity", "onIMSendMsgSuccessEvent uid:${event.targetUid}, imBizType:${event.imBizType}")
        lifecycleScope.launchWhenResumed {
            // indexOfFirst stops at the first match, so only the first entity with the target uid
            // is marked. Example: data [A, B] with a send to B of biz type 9 marks B and gives pos
            // 1.
            val pos = rvAdapter.data.indexOfFirst {
                val setSayHiDone = it.info.uid == event.targetUid && event.imBizType == 9
                if (setSayHiDone) {
                    it.sayHiDone = true
                }
                setSayHiDone
            }
            // Runs even when nothing matched, so the next button is re-checked after every send
            // event.
            updateNextButton()
            if (pos > -1) {
                // The payload 0 requests a partial rebind of only that row instead of a full
                // rebind.
                rvAdapter.notifyItemChanged(pos, 0)
            }
        }
    }

    /**
     * Backed by the viewModels delegate created in viewModelLazy, so the view model is scoped to
     * this activity.
     */
    private val viewModel by viewModelLazy

    /**
     * Created on first access, which happens in initView when the RecyclerView adapter is
     * assigned.
     */
    private val rvAdapter by adapterLazy
}
