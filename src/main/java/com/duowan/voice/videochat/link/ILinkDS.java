package com.duowan.voice.videochat.link;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.duowan.voice.videochat.api.LinkStatus;
import com.duowan.voice.videochat.base.IDataSource;
import com.girgir.proto.payRelation.nano.PayRelationClient;
import com.thunder.livesdk.IThunderMediaExtraInfoCallback;

import java.nio.ByteBuffer;

/**
 * The link (call connection) data source of a 1v1 call: invite, accept, refuse, hang up.
 * Written in Java so callers may read its getters both as properties and as calls.
 */
public interface ILinkDS extends IDataSource {

    LiveData<LinkStatus> getLinkStatusLiveData();

    /** Same state as getLinkStatusLiveData. */
    LiveData<LinkStatus> statusLive();

    LiveData<Boolean> connectedLive();

    LiveData<Boolean> mutedLive();

    MutableLiveData<Boolean> pressBackLive();

    LiveData<Boolean> isCameraOpen();

    LiveData<Boolean> getTargetUserCameraOpenData();

    LiveData<Long> getUserIntimacyData();

    /** What the server tells of who pays between this user and the other side. */
    LiveData<PayRelationClient.QueryPayRelationResp> getPayRelationBeanLiveData();

    @Nullable
    Long getIntimacy();

    @Nullable
    Long getOriginIntimacyValue();

    long getTargetUserUid();

    long currentInviterUid();

    long getLinkConnectId();

    boolean hasConnected();

    boolean isIncome();

    boolean isPayer();

    java.util.concurrent.atomic.AtomicBoolean cancelFlag();

    void setCancelStatus(int status);

    /** Calling side: sends the invite. */
    void call();

    void cancelInvite(boolean byUser);

    void refuseInvite();

    void stopChat(boolean finishActivity);

    void endLink();

    /** Shows the other side's video in the given container (the minimized window's). */
    void addRemoteVideoStream(@Nullable android.view.ViewGroup container);

    void reportLinkViolation(long hasFaceTime);

    void setMediaExtraInfoCallback(@Nullable IThunderMediaExtraInfoCallback callback);

    int sendMediaExtraInfo(ByteBuffer data, int dataSize);
}
