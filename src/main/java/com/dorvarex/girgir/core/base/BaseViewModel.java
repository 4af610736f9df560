package com.dorvarex.girgir.core.base;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;

import com.dorvarex.girgir.core.IBaseApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's view model: holds the room's features ({@link #manager}) and hands each out by the
 * feature interface it implements. Observing the room screen's lifecycle, it is told
 * {@link #onCreate} when the screen is created.
 */
public class BaseViewModel extends ViewModel implements LifecycleEventObserver {

    /** The room's features, in the order added. */
    public static class ApiManager {
        private final List<BaseComponent> apis = new ArrayList<>();

        /** Adds the feature and creates it; returns this manager for the next one. */
        @Nullable
        public ApiManager addApi(BaseComponent api) {
            apis.add(api);
            api.onCreate();
            return this;
        }

        @Nullable
        public <T extends IBaseApi> T getApi(Class<T> apiCls) {
            for (BaseComponent api : apis) {
                if (apiCls.isInstance(api)) {
                    return apiCls.cast(api);
                }
            }
            return null;
        }

        /** Destroys and drops every feature. */
        public void clear() {
            List<BaseComponent> all = new ArrayList<>(apis);
            apis.clear();
            for (BaseComponent api : all) {
                api.onDestroy();
            }
        }
    }

    @Nullable
    protected ApiManager manager = new ApiManager();

    /** The room's sid (0 when not known). */
    public long getId() {
        return 0L;
    }

    @Nullable
    public <T extends IBaseApi> T getApi(Class<T> apiCls) {
        return manager == null ? null : manager.getApi(apiCls);
    }

    /** The room's screen was created: the room's features are added here. */
    public void onCreate(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            onCreate(source);
        }
    }

    @Override
    protected void onCleared() {
        if (manager != null) {
            manager.clear();
        }
        super.onCleared();
    }
}
