package com.dorvarex.girgir;

import androidx.annotation.Nullable;

import com.dorvarex.girgir.core.IBaseApi;

import tv.athena.live.api.admin.AdminApi;
import tv.athena.live.api.audience.AudienceApi;
import tv.athena.live.api.broadcast.IBroadcastComponentApi;
import tv.athena.live.api.channel.ChannelApi;
import tv.athena.live.api.chatroom.ChatRoomApi;
import tv.athena.live.api.videoarea.VideoAreaComponentApi;
import tv.athena.live.api.wath.WatchComponentApi;
import tv.athena.live.base.manager.ComponentContext;
import tv.athena.live.base.manager.LiveRoomComponentManager;

/**
 * The live platform of a blind-date room as the room's parts reach it: the room's live
 * components (watch, broadcast, admin, video area, channel, chat room, audience) and its sid.
 */
public interface ILiveMidPlatform extends IBaseApi {
    @Nullable
    LiveRoomComponentManager getComponentManager();

    @Nullable
    ComponentContext getComponentContext();

    @Nullable
    WatchComponentApi getWatchApi();

    @Nullable
    IBroadcastComponentApi getBroadcastApi();

    @Nullable
    AdminApi getAdminApi();

    @Nullable
    VideoAreaComponentApi getVideoAreaComponentApi();

    @Nullable
    ChannelApi getChannelApi();

    @Nullable
    ChatRoomApi getChatRoomApi();

    @Nullable
    AudienceApi getAudienceApi();

    /** Marks whether the room's live components are set up. */
    void setLivePlatformInited(boolean inited);

    /** Points the room's components at room sid. */
    void changeMidPlatformSid(long sid);

    /** Takes the room back from its minimized float, when it was minimized. */
    void attemptRecoverFromMinimizeRoom();
}
