package tv.athena.live.api.wath;

import androidx.annotation.Nullable;

import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2;

import java.util.Map;

/**
 * The watch component as the room's parts reach it: the room's info and what each mic (seat,
 * from 1) carries, as the room is watched.
 */
public interface WatchComponentApi extends WatchListenerApi {
    /** The room's info, null before it is known. */
    @Nullable
    LpfLiveroomtemplateV2.LiveRoomInfoV2 getLiveRoomInfo();

    /** What mic position pos carries, null when nobody is on it. */
    @Nullable
    LpfLiveroomtemplateV2.LiveInterconnectStreamInfo getMicInfo(int pos);

    /** Every occupied mic by its position. */
    @Nullable
    Map<Integer, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo> getMicInfos();

    /** Whether user uid is live on a mic; null when the user is on none. */
    @Nullable
    Boolean getLiveStatusByUid(long uid);
}
