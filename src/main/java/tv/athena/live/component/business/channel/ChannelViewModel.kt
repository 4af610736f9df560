/*
 * Keeps ChannelImpl joined to the current top channel for the current user, following the sid and
 * own-uid values published by the shared CommonViewModel. onCreate reads the initial values and
 * joins at once if the sid is already positive, then subscribes observers for later changes.
 * onDestroy leaves the channel and unsubscribes. isJoined records whether ChannelImpl currently
 * holds a session, so that a switch tears down only a live one.
 */
package tv.athena.live.component.business.channel

import androidx.lifecycle.Observer
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.base.manager.CommonViewModel
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.component.business.channel.core.ChannelImpl
import tv.athena.live.utils.ALog

class ChannelViewModel : IComponentViewModel {
    private var mComponentContext: ComponentContext? = null

    private var myUid: Long = 0
    private var mTopSid: Long = 0
    private var mStreamerId: Long = 0

    private var isJoined = false

    private var TAG = ChannelViewModel::class.simpleName ?: "ChannelViewModel"

    internal var mChannelImpl: ChannelImpl = ChannelImpl()

    fun onCreate(context: ComponentContext) {
        mComponentContext = context
        mTopSid = context.getCommonViewModel()?.sid ?: 0L
        mStreamerId = context.getCommonViewModel()?.roomOwnerUid ?: 0L
        myUid = context.getCommonViewModel()?.myUid ?: 0L
        mChannelImpl.setComponentContext(context)
        // A zero sid means no channel yet, and the sid observer joins later once a positive value
        // arrives.
        if (mTopSid > 0) {
            isJoined = true
            mChannelImpl.onCreate(myUid, mTopSid, mStreamerId)
        }
        context.getCommonViewModel()?.observeSidForever(mSidObserver)
        context.getCommonViewModel()?.observeMySelfUidForever(mMySelfUidObserver)
    }

    fun onDestroy() {
        if (mTopSid > 0) {
            isJoined = false
            mChannelImpl.onDestroy()
            ALog.i(TAG, "current TopSid = $mTopSid")
        }
        mComponentContext?.getCommonViewModel()?.removeSidObserver(mSidObserver)
        mComponentContext?.getCommonViewModel()?.removeMySelfUidObserver(mMySelfUidObserver)
    }


    /**
     * Joins on the first positive sid. A different positive sid while joined destroys the session
     * and recreates it, e.g. mTopSid 100 then 200 gives onDestroy then onCreate(myUid, 200,
     * mStreamerId). A zero or repeated sid changes nothing.
     */
    private var mSidObserver: Observer<Long> = Observer {
        if (it != null) {
            when {
                mTopSid == 0L && it > 0 -> {
                    mTopSid = it
                    isJoined = true
                    mChannelImpl.onCreate(myUid, mTopSid, mStreamerId)
                    ALog.i(TAG, "m new TopSid  = $mTopSid, mStreamerId = $mStreamerId")
                }
                it > 0 && mTopSid != it && mTopSid > 0 && isJoined -> {
                    mChannelImpl.onDestroy()
                    mTopSid = it
                    isJoined = true
                    mChannelImpl.onCreate(myUid, mTopSid, mStreamerId)
                    ALog.i(TAG, "m new diffent TopSid  = $mTopSid")
                }
            }
        }
    }

    private var mMySelfUidObserver: Observer<Long> = Observer {
        if (it != null) {
            if (mTopSid <= 0) {
                ALog.i(TAG, "invalidate mTopSid = 0")
            } else {
                // A positive uid that differs from myUid ends the current session. The block below
                // then rejoins under the new uid, e.g. myUid 5 then 7 gives onDestroy then
                // onCreate(7, mTopSid, mStreamerId).
                if (it > 0 && (myUid == 0L || myUid != it) && isJoined) {
                    ALog.i(TAG, "selfUid changed onDestroy")
                    mChannelImpl.onDestroy()
                    isJoined = false
                }
                if (it > 0) {
                    if (!isJoined) {
                        ALog.i(TAG, "selfUid changed onCreate")
                        myUid = it
                        isJoined = true
                        mChannelImpl.onCreate(myUid, mTopSid, mStreamerId)

                    }
                }
            }
        }
    }
}
