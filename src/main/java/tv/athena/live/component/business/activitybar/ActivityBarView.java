/*
 * Hosts the activity bar web page inside a container view of the host activity and opens pop-up
 * web dialogs on request. The container id comes from the layout map or from a config, and it is
 * kept only when it names a ViewGroup; isReady reports whether one has been accepted. showActivity
 * hides the container, replaces its content with a WebViewFragment, wires a JS bridge whose UI
 * calls are posted to the main thread, and reveals the container shortly after the first page
 * finishes. loadJavaScript, showPopView and closePopView find their fragments by tag, and close
 * releases the JS modules of the config last passed to showActivity.
 */
package tv.athena.live.component.business.activitybar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;

import tv.athena.live.api.activitybar.bean.ActivityBarConfig;
import tv.athena.live.api.activitybar.bean.EntryData;
import tv.athena.live.api.activitybar.bean.WebViewFeature;
import tv.athena.live.api.activitybar.service.IJsApiModule;
import tv.athena.live.api.activitybar.service.IWebViewUIClient;
import tv.athena.live.base.arch.IComponentView;
import tv.athena.live.base.manager.ComponentContext;
import tv.athena.live.component.business.activitybar.webview.WebViewUrlCommonParams;
import tv.athena.live.component.business.activitybar.webview.fragment.WebViewDialogFragment;
import tv.athena.live.component.business.activitybar.webview.fragment.WebViewFragment;
import tv.athena.live.component.business.activitybar.webview.jsapi.JsSupportWebApiAdapter;
import tv.athena.live.utils.ALog;
import tv.athena.util.FP;

class ActivityBarView implements IComponentView<ActivityBarViewModel> {

    private static final String TAG = "ActivityBarView";

    private static final String ACTIVITY = "activityBar";
    private static final String DIALOG = "WebViewDialogFragment";
    /**
     * A sentinel: accepted ids are always greater than zero, so -100 can never match a real
     * container.
     */
    private static final int ERROR_ID = -100;
    /**
     * Holds the last accepted id; a later invalid id leaves it unchanged instead of resetting it.
     */
    private int resId = ERROR_ID;

    private ComponentContext context;
    private ActivityBarViewModel viewModel;
    /**
     * Bound to the main looper so bridge calls do their fragment work on the main thread, whatever
     * thread they are called from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The config from the last showActivity call; popups and close reuse it.
     */
    private ActivityBarConfig config;

    public void setContext(ComponentContext context) {
        this.context = context;
    }

    @Override
    public void onInitView(ArrayMap<String, Integer> arrayMap) {
        if (arrayMap != null && context != null) {
            setId(arrayMap.get("activity_bar_layout"));
        }
    }

    /**
     * Null, zero and negative ids are rejected without a lookup. Otherwise the view must exist in
     * the current activity and be a ViewGroup, because it becomes the fragment container. The
     * context must be set first.
     */
    private boolean valid(Integer id) {
        if (id != null && id > 0) {
            View activityBar = context.getActivity().findViewById(id);
            return activityBar != null && (activityBar instanceof ViewGroup);
        }
        return false;
    }

    public void setId(Integer id) {
        if (valid(id)) {
            resId = id;
        }
    }

    /**
     * Returns the uid as text, or an empty string when the uid is unknown.
     */
    private String getUserName() {
        Long myUid = context.getCommonViewModel().getMyUid();
        if (myUid == null) {
            return "";
        } else {
            return String.valueOf(myUid);
        }
    }

    public boolean isReady() {
        return resId != ERROR_ID;
    }

    /**
     * Requires isReady(); otherwise resId is still the sentinel and the container lookup yields no
     * view.
     */
    public void showActivity(final ActivityBarConfig config, String url, final EntryData data) {
        this.config = config;
        final View mAttachedView = context.getActivity().findViewById(resId);
        // Kept invisible while the page loads; onPageFinished makes it visible again.
        mAttachedView.setVisibility(View.INVISIBLE);
        WebViewFeature webViewFeature = new WebViewFeature(19);

        String tempUrl;
        if (config != null) {
            // A null config leaves the URL as given; otherwise the config's common parameters are
            // added.
            tempUrl = WebViewUrlCommonParams.addCommonParams(url, config.getUrlCommonParams());
        } else {
            tempUrl = url;
        }

        WebViewFragment actEntryFragment = WebViewFragment.newInstance(context.getActivity().getApplication(), tempUrl, webViewFeature);
        actEntryFragment.setActivityBarConfig(config);
        actEntryFragment.setIJsSupportWebApi(new JsSupportWebApiAdapter() {
            @Override
            public Activity getActivity() {
                return context.getActivity();
            }

            @Override
            public void showPopupWebView(final String url, final String configUIJson) {
                ALog.i("JavaScriptInterface", "ActivityBarView, showPopupWebView url=" + url);
                mHandler.post(new Runnable() {
                    public void run() {
                        ActivityBarView.this.showPopView(url, configUIJson);
                    }
                });
            }

            @Override
            public void closePopupWebView() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityBarView.this.closePopView();
                    }
                });
            }

            @Override
            public EntryData getEntryData() {
                return data;
            }

            @Override
            public long getSid() {
                Long sid = context.getCommonViewModel().getSid();
                // An unknown sid is reported to the page as 0.
                return sid != null ? sid : 0L;
            }

            @Override
            public String getOwnerName() {
                return getUserName();
            }

            @Override
            public void loadJavascript(final String json) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityBarView.this.loadJavaScript(json);
                    }
                });
            }

            @Override
            public long getOwnerUid() {
                Long myUid = context.getCommonViewModel().getMyUid();
                // An unknown uid is reported as 0.
                return myUid != null ? myUid : 0L;
            }
        });

        FragmentTransaction transaction = context.getActivity().getSupportFragmentManager().beginTransaction();
        // 将Fragment添加到transaction中
        transaction.replace(resId, actEntryFragment, ACTIVITY);
        // 提交事务
        transaction.commitAllowingStateLoss();

        actEntryFragment.setWebViewUIClient(new IWebViewUIClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // 延时显示
                mAttachedView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAttachedView != null) {
                            mAttachedView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 400);
                // 显示ActivityBar后，设置Client为空
                actEntryFragment.setWebViewUIClient(null);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {

            }
        });
    }

    @Override
    public void onBindViewModel(ActivityBarViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private boolean isActivityFinish() {
        return context.getActivity() == null || context.getActivity().isDestroyed() ||
                context.getActivity().isFinishing();
    }

    /**
     * Does nothing when the URL is empty or the activity is gone or finishing.
     */
    public void showPopView(final String url, final String configUIJson) {
        if (FP.empty(url) || isActivityFinish()) {
            return;
        }

        WebViewFeature webViewFeature = new WebViewFeature(115);

        String tempUrl;
        if (config != null) {
            tempUrl = WebViewUrlCommonParams.addCommonParams(url, config.getUrlCommonParams());
        } else {
            tempUrl = url;
        }

        WebViewDialogFragment mWebViewDialogFragment = WebViewDialogFragment.newInstance(
                tempUrl,
                webViewFeature.getFeatureValue(), configUIJson);
        try {
            mWebViewDialogFragment.setActivityBarConfig(config);
            mWebViewDialogFragment.setOwnerName(getUserName());
            // The sid and uid are passed only when known, so the dialog keeps its own defaults
            // otherwise.
            if (context.getCommonViewModel().getSid() != null) {
                mWebViewDialogFragment.setSid(context.getCommonViewModel().getSid());
            }
            if (context.getCommonViewModel().getMyUid() != null) {
                mWebViewDialogFragment.setOwnerUid(context.getCommonViewModel().getMyUid());
            }
            // The tag limits this to one popup at a time; a request made while a popup exists is
            // logged and dropped.
            if (context.getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG) == null) {
                mWebViewDialogFragment.show(context.getActivity().getSupportFragmentManager(), DIALOG);
            } else {
                ALog.i(TAG, "DialogFragment is add");
            }
        } catch (IllegalStateException e) {
            ALog.d(TAG, "mWebViewDialogFragment.show error ", e);
        }
    }

    public void loadJavaScript(String js) {
        loadJavaScript(js, null);
    }

    /**
     * Without a callback, the script's result is only logged.
     */
    public void loadJavaScript(String js, final ValueCallback<String> resultCallback) {
        if (isActivityFinish() || TextUtils.isEmpty(js)) {
            return;
        }

        // If showActivity has never added the fragment, the script is silently skipped.
        WebViewFragment fragment = (WebViewFragment) context.getActivity().getSupportFragmentManager().findFragmentByTag(ACTIVITY);
        if (fragment != null) {
            if (resultCallback == null) {
                fragment.loadJavaScript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        ALog.d(TAG, "onReceiveValue: " + value);
                    }
                });
            } else {
                fragment.loadJavaScript(js, resultCallback);
            }
        }
    }

    public void closePopView() {
        ALog.d(TAG, "close");

        if (isActivityFinish()) {
            return;
        }
        WebViewDialogFragment webViewDialogFragment = (WebViewDialogFragment) context.getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG);
        // A dialog that is found but not added is left alone; dismissing allowing state loss
        // avoids a throw after state is saved.
        if (webViewDialogFragment != null && webViewDialogFragment.isAdded()) {
            webViewDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Releases every non-null JS module of the last config, then empties that config's list so the
     * modules are not released again. Only the popup is closed if showActivity never ran.
     */
    public void close() {
        closePopView();
        if (config != null) {
            if (config.getIJsApiModules() != null) {
                for (IJsApiModule moduleItem : config.getIJsApiModules()) {
                    if (moduleItem == null) {
                        continue;
                    }
                    moduleItem.release();
                }

                config.getIJsApiModules().clear();
            }
        }
    }

}
