/*
 * Backs the activity bar API. It asks the repository whether an activity window is present for the
 * current sid, caches the answer as EntryData plus the raw entry URL, and hands the bound view a
 * URL with room parameters appended. Broadcast payloads pushed in by the component through
 * saveBroadcastData are reposted on SlyBus and published through LiveData to observers registered
 * here. The view must be bound with bindActivityBarView and the context set before show or
 * getEntryUrl can do any work; until then show only forwards the config id.
 */
package tv.athena.live.component.business.activitybar;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.yy.liveplatform.proto.nano.LpfActivity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.core.sly.SlyBus;
import tv.athena.live.api.activitybar.ActivityBarApi;
import tv.athena.live.api.activitybar.bean.ActivityBarConfig;
import tv.athena.live.api.activitybar.bean.BroadcastData;
import tv.athena.live.api.activitybar.bean.EntryData;
import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.base.manager.CommonViewModel;
import tv.athena.live.base.manager.ComponentContext;
import tv.athena.live.component.business.activitybar.repository.ActivityBarServiceImpl;
import tv.athena.live.component.business.activitybar.repository.IActivityBarService;
import tv.athena.live.utils.ALog;
import tv.athena.live.utils.ThreadSafeMutableLiveData;
import tv.athena.service.api.IMessageCallback;
import tv.athena.service.api.MessageResponse;
import tv.athena.service.api.ServiceFailResult;

class ActivityBarApiImpl implements ActivityBarApi {
    private static final String TAG = "ActivityBarApiImpl";

    /**
     * Created and owned by this instance; every window query goes through it.
     */
    private final IActivityBarService repository = new ActivityBarServiceImpl();
    /**
     * Set to the response's presence flag on each successful window query.
     */
    private final MutableLiveData<Boolean> mEntryShow = new ThreadSafeMutableLiveData<>();
    private final MutableLiveData<BroadcastData> mBroadcastData = new ThreadSafeMutableLiveData<>();
    /**
     * Mirrors every observer registered through this API so clearObserver can detach them all at
     * teardown.
     */
    private final List<Observer<BroadcastData>> observers = new ArrayList<>();
    /**
     * Created on the first successful query and reused afterwards; a failed query sets it back to
     * null, so getEntryData returns null after a failure.
     */
    private EntryData data;

    private String mEntryUrl;
    /**
     * A single instance that is reused: each save overwrites its url and data and reposts the same
     * object.
     */
    private BroadcastData broadcastData;

    private ActivityBarView activityBarView;
    private ComponentContext context;

    @Override
    public Class<? extends IComponentApi> getApiKey() {
        return ActivityBarApi.class;
    }

    /**
     * The view keeps the id only if it resolves to a ViewGroup in the activity. Calling this
     * before the readiness check lets a config supply the container id.
     */
    private void observeId(ActivityBarConfig config) {
        if (config != null && activityBarView != null) {
            activityBarView.setId(config.getId());
        }
    }

    @Override
    public void show(ActivityBarConfig config) {
        observeId(config);

        // Returns silently when no view is bound yet or no valid container id has been accepted,
        // so show called before onAllComponentsReady does nothing beyond forwarding the id.
        if (activityBarView == null || !activityBarView.isReady()) {
            return;
        }
        repository.queryActWindow(context.getCommonViewModel().getSid(), false, new IMessageCallback<LpfActivity.IfActivityWindowPresentResp>() {
            @Override
            public void onMessageSuccess(@NotNull MessageResponse<LpfActivity.IfActivityWindowPresentResp> proto) {
                try {
                    LpfActivity.IfActivityWindowPresentResp resp = proto.getMessage();
                    ALog.e(TAG, resp.toString());
                    // Stored before getEntryUrl runs, so the URL built below uses this response's
                    // showUrl.
                    mEntryUrl = resp.showUrl;

                    if (data == null) {
                        data = new EntryData();
                    }

                    data.setShowUrl(mEntryUrl);
                    data.setActivityInfos(resp.activityInfos);
                    data.setIfPresent(resp.ifPresent);

                    mEntryShow.setValue(resp.ifPresent);
                    String url = getEntryUrl();
                    // An empty showUrl comes back from getEntryUrl as the empty string, not null,
                    // so it still reaches the view. Only a null showUrl or an exception inside
                    // getEntryUrl blocks the call.
                    if (resp.code == 0 && url != null) {
                        activityBarView.showActivity(config, url, data);
                    }

                } catch (Exception e) {
                    // Any exception, including one thrown by the view, is printed and dropped; by
                    // then data may already hold the new fields.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessageFail(@NotNull ServiceFailResult catchReason,
                                      @Nullable Exception exception) {
                // Only the cached entry data is cleared; mEntryUrl keeps its last value.
                data = null;
            }

            @NotNull
            @Override
            public LpfActivity.IfActivityWindowPresentResp get() {
                // Supplies a new empty response object of the expected message type.
                return new LpfActivity.IfActivityWindowPresentResp();
            }
        });
    }

    @Override
    public EntryData getEntryData() {
        return data;
    }

    /**
     * Appends the room parameters with '?' or '&' depending on whether the URL already has a
     * query. For example, "page" with sid 1, owner 2 and my uid 3 gives
     * "page?sid=1&ownerId=2&isLivingAnchor=0&userId=3", and "page?a=b" gives "page?a=b&sid=1&…".
     * Null ids are written as the text "null". A null or empty URL is returned unchanged.
     */
    public String getEntryUrl() {
        try {
            String actUrl = mEntryUrl;
            CommonViewModel commonViewModel = context.getCommonViewModel();
            if (!TextUtils.isEmpty(actUrl)) {
                String params = "sid=" + commonViewModel.getSid() + "&ownerId=" + commonViewModel.getRoomOwnerUid() + "&isLivingAnchor=0&userId=" + commonViewModel.getMyUid();
                if (actUrl.contains("?")) {
                    actUrl = actUrl + "&" + params;
                } else {
                    actUrl = actUrl + "?" + params;
                }
            }

            return actUrl;
        } catch (Exception e) {
            // A missing context throws inside the try block, so the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void showPopView(String url, String configUIJson) {
        if (activityBarView != null) {
            activityBarView.showPopView(url, configUIJson);
        }
    }

    @Override
    public void closePopView() {
        if (activityBarView != null) {
            activityBarView.closePopView();
        }
    }

    @Override
    public void observeBroadcastData(LifecycleOwner owner, Observer<BroadcastData> observer) {
        // Adding the same observer twice stores it twice in the list; each removeObserver call
        // removes one list entry.
        observers.add(observer);
        mBroadcastData.observe(owner, observer);
    }

    @Override
    public void removeObserver(Observer<BroadcastData> observer) {
        observers.remove(observer);
        mBroadcastData.removeObserver(observer);
    }

    /**
     * Detaches every observer recorded here, then empties the list; the component calls this from
     * onDestroy.
     */
    public void clearObserver() {
        if (observers != null && observers.size() > 0) {
            for (Observer<BroadcastData> observer : observers) {
                mBroadcastData.removeObserver(observer);
            }
            observers.clear();
        }
    }

    @Override
    public void loadJavascript(String js) {
        if (activityBarView != null) {
            activityBarView.loadJavaScript(js);
        }
    }


    public void bindActivityBarView(ActivityBarView activityBarView) {
        this.activityBarView = activityBarView;
    }

    /**
     * A null url is accepted and overwrites any stored url. Empty data is ignored, so the previous
     * broadcast stays in place.
     */
    public void saveBroadcastData(String url, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (broadcastData == null) {
            broadcastData = new BroadcastData();
        }

        broadcastData.setUrl(url);

        broadcastData.setData(data);

        // The bus is notified before the LiveData value changes.
        SlyBus.INSTANCE.postMessage(broadcastData);

        mBroadcastData.setValue(broadcastData);
    }

    public void setContext(ComponentContext context) {
        this.context = context;
    }
}
