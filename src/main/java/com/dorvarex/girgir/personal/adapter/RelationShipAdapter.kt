/*
 * Picks one of four relationship row holders from the two constructor codes: type 1 with status 1,
 * 2 or 3 gives following, followers or friends rows, and type 2 gives block-list rows. Both codes
 * are fixed at construction and viewType is ignored, so every row in one adapter uses the same
 * holder kind. Each real holder receives this adapter, which exposes operateListener for follow,
 * unfollow, block, unblock and profile actions.
 */
package com.dorvarex.girgir.personal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.viewholder.BlockListViewHolder
import com.dorvarex.girgir.personal.viewholder.FollowersViewHolder
import com.dorvarex.girgir.personal.viewholder.FollowingViewHolder
import com.dorvarex.girgir.personal.viewholder.FriendsViewHolder
import model.FollowUserInfo

/**
 * <p> 用户的关系列表，比如follow， fans， friend, blockList等等
 */
class RelationShipAdapter(private val relationshipType: Int, private val relationshipStatus: Int) : BaseRecycleAdapter<FollowUserInfo>() {

    /**
     * Not invoked in this file; holders are handed the adapter and can reach it through that
     * reference.
     */
    var operateListener: OnOperateListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder{
        return when(relationshipType){
            // following / followers / friends
            1 -> {
                // relationshipStatus is consulted only for relationship type 1.
                when (relationshipStatus) {
                    1 -> FollowingViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.personal_item_following,
                            parent,
                            false
                        ), this
                    )
                    2 -> {
                        FollowersViewHolder(
                            LayoutInflater.from(parent.context).inflate(
                                R.layout.personal_item_followers,
                                parent,
                                false
                            ), this
                        )
                    }
                    3 -> {
                        FriendsViewHolder(
                            LayoutInflater.from(parent.context).inflate(
                                R.layout.personal_item_friends,
                                parent,
                                false
                            ), this
                        )
                    }
                    else -> {
                        // An unknown status falls back to a holder wrapping an empty View, so the
                        // row renders nothing instead of failing.
                        BaseViewHolder(View(parent.context))
                    }
                }
            }
            // block list
            2 ->{
                // Status is not checked for block lists.
                BlockListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.personal_item_blocklist, parent, false), this)
            }
            else ->{
                // An unknown relationship type gets the same empty fallback holder.
                BaseViewHolder(View(parent.context))
            }
        }

    }


    /**
     * The four actions carry the row position together with the user, while toProfile takes only
     * the user.
     */
    interface OnOperateListener{
        fun follow(position : Int, user: GirgirUser.UserInfo)
        fun unFollow(position : Int, user: GirgirUser.UserInfo)
        fun block(position : Int, user: GirgirUser.UserInfo)
        fun unBlock(position : Int, user: GirgirUser.UserInfo)
        fun toProfile(user: GirgirUser.UserInfo)
    }
}
