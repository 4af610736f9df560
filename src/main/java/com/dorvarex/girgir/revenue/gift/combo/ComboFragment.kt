/*
 * Shows the combo-send widget inside a fragment and turns the result of each combo send into a
 * dialog or a toast. The host passes in a duration, a count and a pay callback through
 * setComboParams. This must happen before the view is created, because initViewModels hands the
 * duration and count to ComboViewModel.setup at that point. The view model's show stream makes the
 * widget visible and starts its countdown, a click forwards to sendCombo, and the end of the
 * countdown hides the widget again. Showing and hiding each post a ComboVisibleEvent through Sly.
 * Result codes from the view model open a charge dialog, a frozen-account dialog or a
 * gift-shortage dialog, or show a toast.
 */
package com.dorvarex.girgir.revenue.gift.combo

import android.animation.AnimatorSet
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import axis.Axis
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.ComboVisibleEvent
import com.dorvarex.girgir.revenue.combo.widget.ComboView
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.LogFacade
import revenue.RevenueDialogHelper
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

class ComboFragment : Fragment(), ComboView.OnclickListener {

    private var comboView: ComboView? = null
    private var rootView: ViewGroup? = null
    private var viewModel: ComboViewModel? = null
    private var animatorSet: AnimatorSet? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This and comboCount are copied in by setComboParams and read once, in initViewModels; this
     * class passes no later values on to the view model.
     */
    private var comboDuration = 0L
    private var comboCount = 0
    private var giftBarViewModel: GiftBarViewModel? = null
    /**
     * Passed to the charge dialog as its gift-dialog callback when a send fails with -3; a null
     * value is passed through as it is.
     */
    private var payCallback: Runnable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initViewModels()
    }

    fun initView(view: View) {
        animatorSet = AnimatorSet()
        comboView = view.findViewById(R.id.comboview)
        comboView?.setListener(this)
    }

    fun initViewModels() {
        // The combo view model is scoped to this fragment, while the gift bar view model is shared
        // through the activity.
        viewModel = ViewModelProviders.of(this)?.get(ComboViewModel::class.java)
        giftBarViewModel = ViewModelProviders.of(requireActivity())?.get(GiftBarViewModel::class.java)
        viewModel?.setup(comboDuration, comboCount)
        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed; any non-null value shows the widget and announces it as visible.
        viewModel?.comboShownData()?.observe(
            viewLifecycleOwner,
            Observer<Boolean> {
                it?.let {
                    LogFacade.info(
                        TAG,
                        "this:$this,mViewModel:$viewModel,combo show,comboView:$comboView,comboView?.visibility:${comboView?.visibility}"
                    )
                    Sly.send(ComboVisibleEvent(true))
                    showCombo()
                    LogFacade.info(
                        TAG,
                        "this:$this,mViewModel:$viewModel,combo show over,comboView:$comboView,comboView?.visibility:${comboView?.visibility}"
                    )
                }
            })
        viewModel?.resultCodeData()?.observe(
            viewLifecycleOwner,
            Observer<Int> { code ->
                code?.run {
                    when (this) {
                        // insufficient balance: open the pay page
                        -3 -> {
                            val pay = Axis.getService(IPayUIService::class.java)
                            pay?.showChargeDialog(
                                requireActivity(),
                                paySource = IPaySource.COMBO_SEND_GIFT, showGiftDialogCallback = payCallback
                            )
                        }
                        // frozen account
                        -5 -> {
                            RevenueDialogHelper.showFrozenDialog(requireActivity())
                        }
                        // gift not enough
                        -6 -> {
                            // The gift lookup runs on the IO dispatcher and the dialog is shown
                            // back on Main. Nothing is shown if the view model is gone or no gift
                            // comes back, and a null gift name becomes an empty string.
                            lifecycleScope.launch(Dispatchers.IO) {
                                val model = viewModel ?: return@launch
                                model.getComboGift()?.run {
                                    withContext(Dispatchers.Main) {
                                        RevenueDialogHelper.showGiftNotEnoughDialog(
                                            requireActivity(), name
                                                ?: ""
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            // Codes that toErrorMessage does not map give null, so no toast
                            // appears.
                            toErrorMessage(this)?.run {
                                ToastUtil.showShortToast(this)
                            }
                        }
                    }
                }
            })
    }

    /**
     * -1    非法账号
     * -2    业务不存在
     * -3	 余额不足
     * -4	 道具已下架
     * -66   自己送自己
     * 110003, 200408 网络错误
     */
    fun toErrorMessage(code: Int): String? {
        // -3 still maps to a message here, although the observer handles it before calling this;
        // -5 and -6 fall through to null.
        return when (code) {
            -1 -> resString(R.string.revenue_illegal_account)
            -2 -> resString(R.string.revenue_non_existent_business)
            -3 -> resString(R.string.revenue_insufficient_balance)
            -4 -> resString(R.string.revenue_item_placed)
            -66 -> resString(R.string.revenue_give_self)
            110003, 200408 -> resString(R.string.network_error)
            else -> null
        }
    }

    fun resString(res: Int): String {
        // Reads the string from the application-wide context rather than the fragment's own
        // context.
        return AppContextHolder.appContext.getString(res)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent and not attached; the returned view is also kept in rootView.
        rootView = inflater.inflate(R.layout.layout_combo_component, null, false) as ViewGroup
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick() {
        // An offline click closes the combo instead of sending it: the hidden state is announced
        // first, then the widget is hidden and a network-error toast is shown.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Sly.send(ComboVisibleEvent(false))
            hideCombo()
            ToastUtil.showShortToast(ResourceUtils.getString(R.string.network_error))
            return
        }
        viewModel?.sendCombo()
    }

    /**
     * Called by the widget when its countdown runs out; it mirrors the show path by announcing
     * invisibility and then hiding the widget.
     */
    override fun onCountDownFinished() {
        LogFacade.info(
            TAG,
            "this:$this,mViewModel:$viewModel,combo gone,comboView:$comboView,comboView?.visibility:${comboView?.visibility}"
        )
        Sly.send(ComboVisibleEvent(false))
        hideCombo()
        LogFacade.info(
            TAG,
            "this:$this,mViewModel:$viewModel,combo gone over,comboView:$comboView,comboView?.visibility:${comboView?.visibility}"
        )
    }

    fun showCombo() {
        // The widget is made visible before its countdown starts.
        comboView?.visibility = View.VISIBLE
        comboView?.startCount()
    }

    fun hideCombo() {
        // GONE rather than INVISIBLE, so the hidden widget takes up no layout space.
        comboView?.visibility = View.GONE
    }

    /**
     * Duration and count only take effect if this runs before onViewCreated; the callback is read
     * each time a -3 result arrives.
     */
    fun setComboParams(
        comboDuration: Long,
        comboCount: Int,
        payCallback: Runnable?
    ) {
        this.comboDuration = comboDuration
        this.comboCount = comboCount
        this.payCallback = payCallback
    }

    companion object {
        const val TAG = "ComboFragment"
    }
}
