/*
 * Keeps a UserPermissionImpl bound to the current top-level sid, the room owner uid and the own
 * uid, and rebinds it when the sid or own uid changes. onCreate reads the starting values from
 * commonViewModel, starts the helper at once if the sid is already positive, and then registers
 * two forever-observers. onDestroy tears the helper down and removes both observers, so it must
 * follow every onCreate. isJoined records whether the helper is currently created, which keeps its
 * onCreate and onDestroy calls paired.
 */
package tv.athena.live.component.business.admin

import androidx.lifecycle.Observer
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.base.manager.CommonViewModel
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.component.business.admin.core.UserPermissionImpl
import tv.athena.live.utils.ALog

class AdminViewModel : IComponentViewModel {
    var TAG = "AdminViewModel"
    var mContext: ComponentContext? = null
    var mTopSid: Long = 0
    var mStreamerId: Long = 0
    var myUid: Long = 0
    /**
     * True while mPermissionImpl has been created and not yet destroyed; the observers check it so
     * that they never create the helper twice or destroy it twice.
     */
    private var isJoined = false
    var mPermissionImpl = UserPermissionImpl()

    fun onCreate(context: ComponentContext) {
        this.mContext = context
        // A sid of 0 means none is known yet; the sid observer then starts the helper once a
        // positive value arrives.
        mTopSid = context.commonViewModel?.getSid() ?: 0
        mStreamerId = context.commonViewModel?.getRoomOwnerUid() ?: 0
        myUid = context.commonViewModel?.getMyUid() ?: 0
        if (mTopSid > 0) {
            isJoined = true
            mPermissionImpl.onCreate(myUid, mTopSid, mStreamerId)
        }
        // These observers have no lifecycle owner, so they stay registered until onDestroy removes
        // them.
        mContext?.commonViewModel?.observeSidForever(mSidObserver)
        mContext?.commonViewModel?.observeMySelfUidForever(mySelfUidObserver)
    }

    var mSidObserver: Observer<Long?> = object : Observer<Long?> {
        override fun onChanged(value: Long?) {
            value?.let { sid ->
                if (mTopSid == 0L && sid > 0) { // 第一次拿到有效的 sid
                    mTopSid = sid
                    isJoined = true
                    mPermissionImpl.onCreate(myUid, mTopSid, mStreamerId)
                    ALog.i(
                        TAG,
                        "m new TopSid  = ${mTopSid}, mStreamerId = ${mStreamerId}"
                    )
                } else if (sid > 0 && mTopSid != sid && mTopSid > 0 && isJoined) {
                    // 之前加入过，且sid有更新，则这里需要销毁之前的sid并重新开始绑定
                    mPermissionImpl.onDestroy()

                    // A different positive sid while joined, for example 100 then 200: the helper
                    // was destroyed above and is now recreated with 200. The same sid or a
                    // non-positive sid is ignored.
                    mTopSid = sid
                    isJoined = true
                    mPermissionImpl.onCreate(myUid, mTopSid, mStreamerId)
                    ALog.i(
                        TAG,
                        "m new diffent TopSid  = ${mTopSid}"
                    )
                }
            }
        }
    }

    private var mySelfUidObserver: Observer<Long?> = object : Observer<Long?> {
        override fun onChanged(value: Long?) {
            value?.let {
                // 还未初始化完成 | 暂时获取不到 top sid
                if (mTopSid <= 0) {
                    // A uid that arrives here is dropped and not stored in myUid, so a later sid
                    // bind uses the older myUid.
                    ALog.i(TAG, "invalidate mTopSid = 0")
                    return
                } else {
                    // Tear down when the new uid is positive and either myUid is still 0 or the
                    // uid differs. For example, myUid 5 and value 7 destroys the helper, while
                    // myUid 5 and value 5 keeps it.
                    if (value > 0 && !(myUid != 0L && myUid == value)) {
                        if (isJoined) {
                            ALog.i(TAG, "selfUid changed onDestroy")
                            mPermissionImpl.onDestroy()
                            isJoined = false
                        }
                    }

                    // Recreates the helper with the new uid after the teardown above. It also
                    // covers a positive uid arriving while the helper is not joined.
                    if (value > 0 && !isJoined) {
                        ALog.i(TAG, "selfUid changed onCreate")
                        myUid = it
                        isJoined = true
                        mPermissionImpl.onCreate(myUid, mTopSid, mStreamerId)
                    }
                }
            }
        }
    }

    /**
     * 销毁逻辑
     */
    fun onDestroy() {
        // The helper is only destroyed when a sid was ever bound, which matches the cases where
        // onCreate or an observer created it.
        if (mTopSid > 0) { // 顶层分区
            isJoined = false
            mPermissionImpl.onDestroy()
            ALog.i(TAG, "current TopSid = ${mTopSid}")
        }
        // Removing both observers stops later sid or uid changes from recreating the helper after
        // destruction.
        mContext?.commonViewModel?.removeSidObserver(mSidObserver)
        mContext?.commonViewModel?.removeMySelfUidObserver(mySelfUidObserver)
    }
}
