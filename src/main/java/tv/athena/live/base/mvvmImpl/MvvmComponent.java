package tv.athena.live.base.mvvmImpl;

import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.base.arch.IComponentView;
import tv.athena.live.base.arch.IComponentViewModel;
import tv.athena.live.base.manager.ComponentContext;
import tv.athena.live.base.manager.ComponentManager;

/**
 * A live room component made of an API (what other components call), a view and a view model.
 * The manager attaches it, then calls onCreate on every component, then onAllComponentsReady.
 */
public abstract class MvvmComponent<A extends IComponentApi, V extends IComponentView<?>, VM extends IComponentViewModel> {
    private ComponentManager componentManager;
    private A api;
    protected ComponentContext mComponentContext;
    protected V mView;
    protected VM mViewModel;

    protected abstract A onCreateApi();

    protected abstract V onCreateView();

    protected abstract VM onCreateViewModel();

    /** Builds the API, view model and view; called once by the manager that loads the component. */
    @SuppressWarnings("unchecked")
    public void attach(ComponentManager manager, ComponentContext context) {
        componentManager = manager;
        mComponentContext = context;
        api = onCreateApi();
        mViewModel = onCreateViewModel();
        mView = onCreateView();
        if (mView != null) {
            ((IComponentView<VM>) mView).onBindViewModel(mViewModel);
        }
    }

    public ComponentManager getComponentManager() {
        return componentManager;
    }

    public ComponentContext getComponentContext() {
        return mComponentContext;
    }

    public A getApi() {
        return api;
    }

    public V getView() {
        return mView;
    }

    public VM getViewModel() {
        return mViewModel;
    }

    public void onCreate() {
    }

    public void onAllComponentsReady() {
    }

    public void onDestroy() {
    }
}
