/*
 * Provides the share service registered for IShareService. shareRequest first runs an install
 * check for QQ and WeChat targets. If the check fails, it reports failure through the result
 * callback. Otherwise it hands the link and data to a fresh ShareImpl. doShare skips that check
 * and opens the share dialog, passing it both callbacks. The class keeps no state between calls.
 */
package share.service

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.InstalledAppChecker
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.share.api.IShareService
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.ShareDialogLauncher
import com.dorvarex.girgir.share.ShareImpl
import sharecallback.CivilizationHolder as ShareCallback
import tv.athena.annotation.ServiceRegister
import tv.athena.share.api.ShareProduct

/**
 * 分享的实现类
 */
@ServiceRegister(serviceInterface = IShareService::class)
class ShareServiceImpl : IShareService{

    companion object

    /**
     * Returns false only for QQ or either WeChat target whose app is missing, and shows the
     * install toast first. Every other product passes without a check.
     */
    private fun canShare(shareProduct: ShareProduct): Boolean{
        return when(shareProduct){
            ShareProduct.QQ ->{
                if (!InstalledAppChecker.isQqInstalled()) {
                    ToastUtils.showShortToast("请先安装QQ")
                    false
                }else{
                    true
                }
            }
            ShareProduct.WECHAT_FRIENDS,ShareProduct.WECHAT_MOMENTS ->{
                if (!InstalledAppChecker.isWeChatInstalled()) {
                    ToastUtils.showShortToast("请先安装微信")
                    false
                }else{
                    true
                }
            }
            else ->{
                true
            }
        }
    }

    // Products are matched by their key
    private fun toShareCode(shareProduct: ShareProduct):Int{
        // For example, INSTAGRAM's key yields 4, and TWITTER and SNAPCHAT both yield 2. Any key
        // not among the five listed falls to 6.
        return when(shareProduct.key){
            ShareProduct.FACEBOOK.key ->{
                1
            }
            ShareProduct.TWITTER.key ->{
                2
            }
            ShareProduct.SNAPCHAT.key ->{
                2
            }
            ShareProduct.INSTAGRAM.key ->{
                4
            }
            ShareProduct.WHATSAPP.key ->{
                5
            }
            else ->{
                6
            }
        }
    }

    /**
     * Shares straight to [shareProduct] once the target app is there; the link shared is the
     * share data's link.
     */
    override fun shareRequest(
            activity: FragmentActivity,
            shareProduct: ShareProduct,
            shareData: ShareData?,
            shareCallback: ShareCallback?,
            callback: OnResultCallBack<ShareProduct?>
    ) {
        // By this point canShare has already shown the install toast. The callback then receives
        // -1 with "app not installed", and no ShareImpl is created.
        if (!canShare(shareProduct)) {
            callback.onFail(-1, "app not installed")
            return
        }
        // When shareData is null, the safe call passes a null link alongside the null data.
        ShareImpl().startShare(activity, shareProduct, shareData?.shareLink, callback, shareData)
    }

    /** Opens the share panel; the product the user picks is shared by the panel. */
    override fun doShare(
            activity: FragmentActivity,
            shareData: ShareData?,
            shareCallback: ShareCallback?,
            callback: OnResultCallBack<ShareProduct?>
    ) {
        // No install check runs here; the launcher receives both the share callback and the result
        // callback.
        ShareDialogLauncher.show(activity, shareData, shareCallback, callback)
    }
}
