/*
 * Base for room screen components. On create it finds a wrapper view by the constructor's view id,
 * inflates the layout id from release() into it, registers with the manager through
 * attachToManager, and then calls onContentReady and onInitView in that order. On destroy it
 * detaches and empties the wrapper. Helpers read the user's channel role and mic state from the
 * ILiveMidPlatform room API, and fall back to 0 or false when it is absent.
 */
package com.dorvarex.girgir.components

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.lifecyclecomponent.SerialLifeComponent
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent
import auth.UserSession
import app.log.LogFacade

@Suppress("UNCHECKED_CAST")
abstract class AbsRoomComponent(
    helper: IComponentHelper<IRoomContextProxy>,
    priority: Int,
    isInitOnRegistry: Boolean,
    private val viewId: Int
) : SerialLifeComponent<IRoomContextProxy>(helper, isInitOnRegistry, priority) {

    protected fun getContentViewGroup() = contentView

    /**
     * The view found by viewId on the fragment; only inflateContent sets it, so it is null before
     * onCreate.
     */
    protected var wrapperView: ViewGroup? = null
        private set
    /**
     * Since inflate runs with attachToRoot true, this is the wrapper itself when the wrapper is
     * non-null, and the inflated layout root only when it is null.
     */
    protected var contentView: ViewGroup? = null
        private set
    /**
     * Never assigned, so layoutId and release return 0 unless a subclass overrides one of them,
     * and inflateContent then throws.
     */
    private var contentViewId = 0

    private val componentName = "AbsRoomComponent"

    /**
     * Log tag for getChannelRole; subclasses override it to name themselves.
     */
    protected open fun clearLifecycleRef(): String {
        return tagName()
    }

    /** The component's name (its log tag); clearLifecycleRef names it too. */
    protected open fun tagName(): String = componentName

    /** The component's helper: the room screen that holds it. */
    @JvmName("roomHelper")
    protected fun getHelper(): IComponentHelper<IRoomContextProxy> = helper

    @MainThread
    protected abstract fun attachToManager(@NonNull manager: IComponentManager?)

    @MainThread
    protected abstract fun detachFromManager(@NonNull manager: IComponentManager?)

    //内容布局初始化完成
    @MainThread
    protected abstract fun onContentReady()

    //在这里实现你想要在初始化的时候有个默认的view显示出来
    //界面相关的初始化
    @MainThread
    protected abstract fun onInitView()

    /**
     * 每个子类都实现这个方法，表示当前组件的内容view的id
     */
    protected open fun release(): Int = layoutId()

    /** The component's content layout; release names it too. */
    protected open fun layoutId(): Int = contentViewId

    /**
     * The views are inflated before attachToManager, onContentReady and onInitView run, so
     * subclasses can use them there; if inflateContent throws, none of the later steps run.
     */
    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        super.onCreate(lifecycleOwner)
        inflateContent()
        attachToManager(componentManager)
        onContentReady()
        onInitView()
    }

    /**
     * 初始化当前组件的view布局
     */
    private fun inflateContent() {
        if (this.viewId == 0) {
            throw Exception("组件的view wrapper id 必须指定！")
        }
        wrapperView = contextProxy.findViewByIdOnFragment<ViewGroup>(viewId)
        // A subclass must return a nonzero layout resource from release(), or creation fails here.
        if (release() == 0) {
            throw Exception("组件的content view id必须指定！")
        }
        contentView = LayoutInflater.from(contextProxy.getContext())
            .inflate(release(), wrapperView, true) as ViewGroup
    }

    /**
     * Detaches after the base teardown, then removes all children of the wrapper, including the
     * inflated layout.
     */
    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        super.onDestroy(lifecycleOwner)
        detachFromManager(componentManager)
        wrapperView?.removeAllViews()
    }

    protected fun <T : ILifecycleComponent> findComponent(clazz: Class<T>): T? {
        return componentManager.findLoadedComponent(clazz)
    }

    protected fun getActivity(): FragmentActivity {
        return contextProxy.attachedActivity()
    }

    protected fun getWrapperContext(): Context? {
        return wrapperView?.context
    }

    /**
     * Gives 0 when the exit helper has no room manager, the manager has no common view model, or
     * the sid is null.
     */
    protected fun getSid(): Long {
        return LiveExitHelper.instance.liveRoomComponentManager?.commonViewModel?.sid ?: 0L
    }

    protected fun isDestroyed(): Boolean {
        return lifecycle.getCurrentState() == Lifecycle.State.DESTROYED
    }

    /**
     * The value is null when the room API is missing, is not an ILiveMidPlatform, or has no admin
     * API or role, and that null becomes 0. Each call writes one info log.
     */
    fun getChannelRole(): Int {
        val channelRole = (contextProxy.getRoomApi(ILiveMidPlatform::class.java) as? ILiveMidPlatform)?.adminApi?.getSelfChannelRole()?.value
        LogFacade.info(clearLifecycleRef(), "channelRole:$channelRole")
        return channelRole ?: 0
    }


    /**
     * True for roles 1, 2 and 3. getChannelRole runs once per comparison, so a role of 3 costs
     * three lookups and three log lines.
     */
    protected fun hasSpecialRole(): Boolean {
        return getChannelRole() == 1
            || getChannelRole() == 2
            || getChannelRole() == 3
    }

    /**
     * 是否正在语聊连麦上（如果是主播连的是房主）
     */
    protected fun isSelfOnMic(): Boolean {
        // Channel type 0 pairs with role 1 and type 2 with role 2. Any other type always gives
        // false. Mic slot 1's user is compared with UserSession.getUid().
        val watchApi = (contextProxy.getRoomApi(ILiveMidPlatform::class.java) as? ILiveMidPlatform)?.watchApi
        when {
            watchApi?.liveRoomInfo?.channelInfo?.channelType == 0 -> {
                val user =
                    watchApi?.getMicInfo(1)?.user
                // Either the user in slot 1 matches the logged-in uid, or the role is 1. For
                // example, an empty slot 1 with role 1 still returns true.
                if ((user != null && user.uid == UserSession.getUid()) || getChannelRole() == 1) {
                    return true
                }
            }
            watchApi?.liveRoomInfo?.channelInfo?.channelType == 2 -> {
                val user =
                    watchApi?.getMicInfo(1)?.user
                if ((user != null && user.uid == UserSession.getUid()) || getChannelRole() == 2) {
                    return true
                }
            }
            else -> return false
        }
        return false
    }

}
