/*
 * Registers the live-start component and wires its view, view model and API object together. The
 * framework's factory callbacks build each part, and this class keeps references so that onCreate
 * and onDestroy can forward the lifecycle to them. onAllComponentsReady then hands the component
 * itself to the API implementation.
 */
package tv.athena.live.component.business.broadcasting

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.base.mvvmImpl.MvvmComponent
import tv.athena.live.utils.ALog

@ComponentRegister(description = "开播模块")
class BroadcastComponent :
    MvvmComponent<IBroadcastComponentApi,
            BroadcastView, BroadcastViewModel>() {

    private val TAG = "BroadcastComponent"

    /**
     * Runs after every component exists, so the API implementation receives the component only
     * once the whole set is ready.
     */
    override fun onAllComponentsReady() {
        (mBroadcastComponentApiImpl as? BroadcastComponentApiImpl)?.setComponent(this@BroadcastComponent)
    }

    override fun onCreateApi(): IBroadcastComponentApi {
        // Building the API requires the media handle; a missing thunderHandle fails component
        // creation with NullPointerException.
        val thunderHandle = componentManager.componentContext.thunderHandle ?: throw NullPointerException()

        return BroadcastComponentApiImpl(thunderHandle).also {
            mBroadcastComponentApiImpl = it
        }
    }

    private var mBroadcastView: BroadcastView? = null

    private var mBroadcastViewModel: BroadcastViewModel? = null

    private var mBroadcastComponentApiImpl: IBroadcastComponentApi? = null

    override fun onCreateView(): BroadcastView {
        return BroadcastView().also {
            it.setComponent(this)

            mBroadcastView = it
        }
    }

    override fun onCreateViewModel(): BroadcastViewModel {
        return BroadcastViewModel().also {
            it.setComponent(this)

            mBroadcastViewModel = it
        }
    }

    override fun onCreate() {
        super.onCreate()

        ALog.i(TAG, "onCreate")

        // The view model and API implementation are started only after the base class onCreate.
        mBroadcastViewModel?.onCreate(this)
        (mBroadcastComponentApiImpl as? BroadcastComponentApiImpl)?.onCreate(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        ALog.i(TAG, "onDestroy")

        mBroadcastViewModel?.onDestroy()

        mBroadcastView?.onDestroy()

        // All three parts are torn down after the base class onDestroy, each skipped if it was
        // never created.
        mBroadcastComponentApiImpl?.onDestroy()
    }
}
