/*
 * Routes Sly messages to the activity's handlers. messages() lists seven event classes to
 * subscribe to, and handlerMessage picks the activity method by the runtime type of message.obj.
 * The activity is held only weakly, so a message that comes after it has been collected is dropped
 * and does not keep the activity alive.
 */
package com.norvino.zenlara.detail

import android.os.Message
import event.DynamicRefreshEvent
import event.ExitOrJoinGroupEvent
import event.GroupEditEvent
import event.GroupUserUpdateEvent
import event.MemberRemoveEvent
import event.RoleUpdateEvent
import pushevent.ResourceHelper
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Hands the Sly messages that [GroupDetailActivity] binds to it, on the main thread. */
class `GroupDetailActivity$$SlyBinder`(
    activity: GroupDetailActivity,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target = WeakReference(activity)

    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        // A message whose obj is of any type not listed here falls through the when and is
        // ignored.
        when (val m = message.obj) {
            is MemberRemoveEvent -> t.memberRemoveEvent(m)
            is ExitOrJoinGroupEvent -> t.exitOrJoinGroupCloseActivity(m)
            is GroupEditEvent -> t.groupEditChangeEvent(m)
            is ResourceHelper -> t.familyTitleChangedEvent(m)
            is RoleUpdateEvent -> t.roleUpdateEvent(m)
            is DynamicRefreshEvent -> t.onDynamicRefreshFinish(m)
            is GroupUserUpdateEvent -> t.groupUserUpdateEvent(m)
        }
    }

    /**
     * The seven entries match the seven branches of handlerMessage in the same order, each with
     * the same three flags; a new event needs both an entry here and a branch above.
     */
    override fun messages(): java.util.ArrayList<SlyBridge.Subscription> = arrayListOf(
        SlyBridge.Subscription(MemberRemoveEvent::class.java, true, false, 0),
        SlyBridge.Subscription(ExitOrJoinGroupEvent::class.java, true, false, 0),
        SlyBridge.Subscription(GroupEditEvent::class.java, true, false, 0),
        SlyBridge.Subscription(ResourceHelper::class.java, true, false, 0),
        SlyBridge.Subscription(RoleUpdateEvent::class.java, true, false, 0),
        SlyBridge.Subscription(DynamicRefreshEvent::class.java, true, false, 0),
        SlyBridge.Subscription(GroupUserUpdateEvent::class.java, true, false, 0)
    )
}
