/*
 * Shared state of one live room. The sid and the current user's uid are held in MutableLiveData,
 * so components can observe them; the room owner's uid and the stream room id are plain fields
 * with no observers. Every getter returns null until its setter has run.
 */
package tv.athena.live.base.manager;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * The live room's shared state: its sid, the room owner, the current user and the stream room id.
 * Components read it through their ComponentContext and observe the sid and the user.
 */
public class CommonViewModel {
    private final MutableLiveData<Long> sid = new MutableLiveData<>();
    private final MutableLiveData<Long> myUid = new MutableLiveData<>();
    private Long roomOwnerUid;
    private String streamRoomId;

    public Long getSid() {
        return sid.getValue();
    }

    public void setSid(Long value) {
        // MutableLiveData.setValue must run on the main thread and notifies active observers;
        // setting null still counts as a new value that observers receive.
        sid.setValue(value);
    }

    public Long getMyUid() {
        return myUid.getValue();
    }

    public void setMyUid(Long value) {
        myUid.setValue(value);
    }

    public Long getRoomOwnerUid() {
        return roomOwnerUid;
    }

    public void setRoomOwnerUid(Long value) {
        roomOwnerUid = value;
    }

    public String getStreamRoomId() {
        return streamRoomId;
    }

    public void setStreamRoomId(String value) {
        streamRoomId = value;
    }

    /**
     * This observer follows owner's lifecycle and is dropped when owner is destroyed; observers
     * added by observeSidForever stay until removeSidObserver.
     */
    public void observeSid(LifecycleOwner owner, Observer<Long> observer) {
        sid.observe(owner, observer);
    }

    public void observeSidForever(Observer<Long> observer) {
        sid.observeForever(observer);
    }

    public void removeSidObserver(Observer<Long> observer) {
        sid.removeObserver(observer);
    }

    /**
     * The uid can only be observed forever, so each call must be paired with
     * removeMySelfUidObserver.
     */
    public void observeMySelfUidForever(Observer<Long> observer) {
        myUid.observeForever(observer);
    }

    public void removeMySelfUidObserver(Observer<Long> observer) {
        myUid.removeObserver(observer);
    }
}
