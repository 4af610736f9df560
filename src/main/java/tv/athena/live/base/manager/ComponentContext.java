package tv.athena.live.base.manager;

import androidx.fragment.app.FragmentActivity;
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandle;

/**
 * What the components of one live room share: the room's state, the media handle and, for an
 * activity's components, the activity.
 */
public class ComponentContext {
    private final CommonViewModel commonViewModel = new CommonViewModel();
    private ThunderHandle thunderHandle;
    private FragmentActivity activity;

    public CommonViewModel getCommonViewModel() {
        return commonViewModel;
    }

    public ThunderHandle getThunderHandle() {
        return thunderHandle;
    }

    public void setThunderHandle(ThunderHandle handle) {
        thunderHandle = handle;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity value) {
        activity = value;
    }
}
