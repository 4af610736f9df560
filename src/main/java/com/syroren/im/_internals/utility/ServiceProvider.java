/*
 * Registry and lifecycle driver for services supplied by module loaders. On first lookup it
 * discovers loader classes through ReflectionExt, creates them, and registers each service they
 * expose under its class key, calling initService. Opening walks the services sorted by
 * serviceSort one at a time, waiting for each service's completion before starting the next, and
 * closes the ones already opened if one fails. All state sits in static fields shared by the whole
 * process.
 */
package com.syroren.im._internals.utility;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syroren.im.Error;
import com.syroren.im.ErrorEnum;
import com.syroren.im.HMR;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.Trace;
import com.syroren.im.model.completion.OnFailure;
import com.syroren.im.model.completion.OnSuccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceProvider {

    /**
     * Set once loading has been attempted, even if it failed, so discovery runs at most once.
     */
    public static boolean servicesLoaded;
    public static final Set<ModuleLoader> moduleLoaders = new HashSet<>();
    /**
     * Keyed by the class a service is registered under; registering an existing key replaces the
     * earlier service.
     */
    final public static HashMap<Class, Service> services = new HashMap<>();

    public static boolean isClosing() {
        return HMR.getState() == HMR.State.Closing
            || HMR.getState() == HMR.State.Closed;
    }

    /**
     * Ascending serviceSort, so lower values open first and close last; values 2, 0, 1 come out as
     * 0, 1, 2.
     */
    public static List<Service> getSortedServices() {
        List<Service> result = new ArrayList<>(services.values());

        //排序是根据 serviceSort 返回的order 值
        for (Service service : result) {
            service.serviceSort();
        }

        Collections.sort(result, new Comparator<Service>() {
            @Override
            public int compare(Service s1, Service s2) {
                return s1.serviceSort() - s2.serviceSort();
            }
        });

        return result;
    }

    /**
     * Each class needs an accessible no-argument constructor; the first exception stops the loop,
     * leaving earlier loaders and their services registered.
     */
    public static void loadModules(Set<Class<?>> moduleLoaderClasses)
            throws InstantiationException, IllegalAccessException {
        for (Class<?> moduleLoaderClass : moduleLoaderClasses) {

            //创建 loader 实例，并增加到 set 中
            ModuleLoader moduleLoader = (ModuleLoader)moduleLoaderClass.newInstance();
            // initModule runs before getServices, so a loader can build its service map during
            // init.
            moduleLoader.initModule();
            moduleLoaders.add(moduleLoader);

            //获取到新的 loader 对象后  注册其新的 service 实例
            Map<Class, Service> loaderServices = moduleLoader.getServices();

            for (Map.Entry<Class, Service> kv : loaderServices.entrySet()) {
                register(kv.getKey(), kv.getValue());
                // Registration comes before initService, so during init a service can already be
                // found by lookup, as can those registered before it.
                kv.getValue().initService();
            }
        }
    }

    public static void loadServicesIfNeeded(String packagePrefix) {
        if (servicesLoaded) {
            return;
        }

        // With Object.class as the supertype any concrete class passes, so selection rests on the
        // prefix and the name filter.
        Set<Class<?>> moduleLoaderClasses = ReflectionExt.loadClasses(packagePrefix, Object.class, new ReflectionExt.Filter() {
            @Override
            public boolean shouldAccept(String clazzName) {
                // Uses the simple name after the last dot, which must start with SP and end with
                // ModuleLoader.
                String className = clazzName.substring(clazzName.lastIndexOf(".") + 1);
                boolean result;
                result = className.startsWith("SP");
                result = result && className.endsWith("ModuleLoader");
                return result;
            }
        });
        try {
            loadModules(moduleLoaderClasses);
        } catch (Exception exc) {
            Log.e("ServiceProvider", Trace.method("loadServicesIfNeeded")
                    .msg("Fail loading services" + exc.getLocalizedMessage()));
        }

        // Set after the try, so a failed load is not retried on later calls.
        servicesLoaded = true;
    }

    public static <Interface> Interface getService(Class<Interface> cls) {
        if (cls == null) {
            Log.e("ServiceProvider",
                    Trace.method("get")
                        .info("Exception", "null"));
            return null;
        }

        // Lazy discovery on first lookup; once the flag is set, an empty map does not cause
        // another load.
        if (services.isEmpty()) {
            loadServicesIfNeeded("com.syroren.im");
        }

        for (Map.Entry<Class, Service> entry : services.entrySet()) {
            // Returns the first key that is cls or a subtype of it, so an interface finds its
            // implementation; with several matches the winner depends on HashMap iteration order.
            if (cls.isAssignableFrom(entry.getKey()) ) {
                return (Interface)entry.getValue();
            }
        }

        // Exact-key lookup; a null result is logged as Service Not Found and returned.
        Service result = services.get(cls);
        if (result == null) {
            Log.e("ServiceProvider", Trace.method("get")
                .info("Service Not Found:", cls.getName()));
        }
        return (Interface)result;
    }

    public static void closeServices() {
        List<Service> sorted = getSortedServices();

        // 关闭时需要反序
        Log.i("ServiceProvider", Trace.method("closeServices")
                .msg(describeServices(sorted)));
        Collections.reverse(sorted);
        for(Service service : sorted) {
            service.closeService();
            Log.i("ServiceProvider", Trace.method("closeService")
                    .msg(service.getClass().getSimpleName()));
        }
    }

    /**
     * handler must not be null, since each step reads its request id.
     */
    public static void openServices(RequestCompletion handler) {
        List<Service> sorted = getSortedServices();
        Log.i("ServiceProvider", Trace.method("openServices")
                .msg(describeServices(sorted)));
        openServicesFrom(sorted, 0, handler);
    }

    public static String describeServices(List<Service> services) {
        List<String> servicesNames = new ArrayList<>();
        for (Service service : services) {
            servicesNames.add(service.getClass().getSimpleName());
        }
        return TextUtils.join(", ", servicesNames);
    }

    /**
     * Recursive through callbacks rather than a loop: the step at index opens one service, and
     * only its success callback starts the next index.
     */
    public static void openServicesFrom(List<Service> sorted, int index, RequestCompletion handler) {
        //terminated by logout
        if (isClosing() || !RequestTracker.isCurrentRequest(handler.getRequestId())) {
            Log.i("ServiceProvider", Trace.method("login1")
                    .msg("Terminal by logout")
                    .info("state", HMR.getState())
                    .info("currentContext",
                            RequestTracker.currentRequest == null ?
                                    0 : RequestTracker.currentRequest.getId())
                    .info("requestId", handler.getRequestId().getId()));
            CompletionUtils.failRequest(handler,
                    new Error(ErrorEnum.BAD_USER_ERROR, "Terminal by logout"));
            return;
        }


        // Past the end means every service opened; an empty list succeeds at once.
        if (index >= sorted.size()) {
            CompletionUtils.succeedRequest(handler);
        } else {
            final List<Service> services = sorted;
            final int i = index;
            final Service service = services.get(i);
            // The child completion shares the request id and is built on the current thread, so
            // its callbacks go to the queue RequestCompletion picks for that thread.
            final RequestCompletion next = handler;

            // open Service
            service.openService(new RequestCompletion(next.getRequestId())

                    .setSuccessHandler(new OnSuccess() {
                        @Override
                        public void onSuccess() {
                            Log.d("ServiceProvider", String.format("openService | Success - %s",
                                    service.getClass().getSimpleName()));
                            continueOpening(services, i + 1, next);
                        }
                    }).setFailureHandler(new OnFailure() {
                        @Override
                        public void onFailure(Error error) {
                            // The rollback closes only services before i, newest first; the one
                            // that failed is not closed. With [A, B, C] and B failing at i = 1, A
                            // is closed, then next fails.
                            Log.e("ServiceProvider", Trace.method("openService")
                                .msgFormat("Failed - %s, error: %s",
                                    service.getClass().getSimpleName(),
                                    error));
                            //open serivice failed , close the service was  opened
                            for(int i1 = i -1 ; i1 >= 0; i1--){
                                services.get(i1).closeService();
                                Log.i("ServiceProvider",Trace.method("[rollback]closeService")
                                        .msg(services.get(i1).getClass().getSimpleName()));
                            }
                            // The service's own error reaches the caller's handler unchanged.
                            CompletionUtils.failRequest(next, error);
                        }
                    }));
        }
    }

    public static void continueOpening(List<Service> services, int i, RequestCompletion next) {
        openServicesFrom(services, i, next);
    }

    public static void register(Class<?> cls, Service service) {
        services.put(cls, service);
    }

    /**
     * openService must dispatch success or failure on the given completion; the opening chain
     * advances or stops only from those callbacks.
     */
    public interface Service {
        void initService();

        /** 系统退出时，需要以open的相反的顺序close service */
        void closeService();

        void openService(@NonNull RequestCompletion requestCompletion);
        /**
         * Sort key: lower values open earlier and close later.
         */
        int serviceSort();
    }

    /**
     * Created reflectively by loadModules, which calls initModule and then getServices.
     */
    public interface ModuleLoader {
        void initModule();
        void deInitModule();
        Map<Class, Service> getServices();
    }
}
