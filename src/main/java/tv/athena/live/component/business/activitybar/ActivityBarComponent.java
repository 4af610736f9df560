/*
 * Wires the activity bar's API, view and view model into the MVVM component and feeds server
 * broadcasts into the API. The component subscribes itself to SlyBus on create, and the generated
 * binder then delivers DataBroadcastEvent and BroadcastEvent to it. Each event is offered to both
 * parsers, and each parser acts only when the service name is its own; the parsed window data goes
 * to ActivityBarApiImpl.saveBroadcastData. The view is bound to the API only in
 * onAllComponentsReady, so API calls made before that find no view.
 */
package tv.athena.live.component.business.activitybar;

import android.text.TextUtils;

import com.yy.liveplatform.proto.nano.LpfActivity;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.SlyBus;
import tv.athena.live.annotation.ComponentRegister;
import tv.athena.live.api.activitybar.ActivityBarApi;
import tv.athena.live.base.mvvmImpl.MvvmComponent;
import tv.athena.live.component.business.activitybar.webview.jsapi.JsApiModuleEx;
import tv.athena.live.utils.ALog;
import tv.athena.service.api.event.BroadcastEvent;
import tv.athena.service.api.event.DataBroadcastEvent;

@ComponentRegister(
        description = "活动页模块"
)
public class ActivityBarComponent extends MvvmComponent<ActivityBarApi, ActivityBarView, ActivityBarViewModel> {

    private static final String TAG = "ActivityBarComponent";

    @Override
    public void onCreate() {
        SlyBus.INSTANCE.subscribe(this);
    }

    @Override
    protected ActivityBarApi onCreateApi() {
        ActivityBarApiImpl api = new ActivityBarApiImpl();
        // The API needs the context before building URLs or querying with the sid.
        api.setContext(mComponentContext);
        return api;
    }


    @Override
    protected ActivityBarView onCreateView() {
        ActivityBarView view = new ActivityBarView();
        view.setContext(mComponentContext);
        return view;
    }


    @Override
    protected ActivityBarViewModel onCreateViewModel() {
        return new ActivityBarViewModel(mComponentContext);
    }


    /**
     * The cast relies on onCreateApi returning an ActivityBarApiImpl.
     */
    @Override
    public void onAllComponentsReady() {
        ((ActivityBarApiImpl) getApi()).bindActivityBarView(mView);
    }

    @MessageBinding
    public void onActivityDataBroadcastEvent(DataBroadcastEvent activityEvent) {
        // Events without a service name are ignored; every other event is handed to both parsers.
        if (activityEvent != null && !TextUtils.isEmpty(activityEvent.getServiceName())) {
            onActivityBroadcast(activityEvent.getServiceName(), "ActivityWindow", activityEvent.getData());
            onActivityDataBroadcast(activityEvent.getServiceName(), "ActivityData", activityEvent.getData());
        }
    }

    @MessageBinding
    public void onActivityBroadcastEvent(BroadcastEvent broadCastEvent) {
        if (broadCastEvent == null) {
            return;
        }

        // A null service name is not filtered on this path, unlike the data-event path.
        onActivityBroadcast(broadCastEvent.getServiceName(), null, broadCastEvent.getData());
        onActivityDataBroadcast(broadCastEvent.getServiceName(), null, broadCastEvent.getData());
    }

    private void onActivityBroadcast(String service, String url, byte[] data) {
        // The window-list broadcast supplies both a show URL and window data, and both are saved.
        // A parse failure is printed and the event is dropped.
        if (service.equals("activityWindowListBroadcast")) {
            try {
                ALog.e(TAG, "ActivityBroadcast: " + service);
                LpfActivity.ActivityWindowListBroadcast activityListBroadcast =
                        LpfActivity.ActivityWindowListBroadcast.parseFrom(data);
                saveData(activityListBroadcast.showUrl, activityListBroadcast.activityWindowData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveData(String url, String data) {
        ((ActivityBarApiImpl) getApi()).saveBroadcastData(url, data);
    }

    private void onActivityDataBroadcast(String service, String url, byte[] data) {
        // This service is parsed with the same message type, but only its window data is kept.
        // Passing a null url here replaces any stored url with null in saveBroadcastData.
        if (service.equals("activityDataBroadcast")) {
            try {
                ALog.e(TAG, "ActivityDataBroadcast: " + service);
                LpfActivity.ActivityWindowListBroadcast activityListBroadcast =
                        LpfActivity.ActivityWindowListBroadcast.parseFrom(data);
                saveData(null, activityListBroadcast.activityWindowData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: observers are detached first, then the JS module registry is cleared,
        // the view closes its popup and releases its modules, and finally the component leaves the
        // bus.
        super.onDestroy();
        if (getApi() != null) {
            ((ActivityBarApiImpl) getApi()).clearObserver();
        }
        JsApiModuleEx.INSTANCE.clear();
        getView().close();
        SlyBus.INSTANCE.unSubscribe(this);
    }
}
