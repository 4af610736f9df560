/*
 * Hosts a web page inside a bottom-anchored dialog by creating an inner WebViewFragment in
 * onAttach and forwarding every lifecycle callback to it by hand, with the inner fragment's view
 * becoming the dialog's content in onCreateView. The dialog registers itself as the page's JS
 * bridge in onCreate, so page-side calls arrive at the IJsSupportWebApi methods here. Calls that
 * touch the title bar first check whether they run on the main thread and otherwise repost to a
 * matching private helper through the activity. Back presses and the title back button first try
 * the web history, and the dialog is dismissed only when there is nothing to go back to. Detaching
 * unhooks and drops the inner fragment, so the next attach builds a fresh one from the saved
 * arguments.
 */
package com.dorvarex.girgir.webview.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvarex.girgir.framework.util.JsonUtils;
import com.dorvarex.girgir.framework.util.StringUtils;
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil;
import com.dorvarex.girgir.webview.R;
import com.dorvarex.girgir.webview.api.DialogBuilder;
import com.dorvarex.girgir.webview.api.IDialogFragment;
import com.dorvarex.girgir.webview.api.IJsApiModule;
import com.dorvarex.girgir.webview.api.IJsSupportWebApi;
import com.dorvarex.girgir.webview.api.IWebProxy;
import com.dorvarex.girgir.webview.api.IWebViewUIClient;
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter;
import com.dorvarex.girgir.webview.title.CommonTitleView;
import com.dorvarex.girgir.webview.title.RightBtnInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.util.FP;
import tv.athena.util.DensityUtil;

import app.log.LogFacade;

/**
 * Dialog shell whose page state, title bar and web history all live in the inner webViewFragment;
 * most fields are public so the creator can set them before the dialog is shown.
 */
public class WebViewDialogFragment extends DialogFragment implements IJsSupportWebApi, IDialogFragment {

    private static final String TAG = "WebViewDialogFragment";

    /**
     * 内置浏览器
     */
    public WebViewFragment webViewFragment;

    /**
     * Back style read by goBackInHistory; null or empty is turned into "history" on first use, and
     * any other value disables history navigation.
     */
    public String pageDefBackStyle;

    /**
     * Callback from the last applyNavigationBar call; notifyBackItemClicked reports full-screen
     * back clicks to the page through it.
     */
    public IJsApiModule.IJSCallback jsCallback;

    public String ownerName;
    public long ownerUid;
    public long sid;

    public DialogBuilder dialogBuilder;

    /**
     * Pixel height read from the arguments in onAttach and applied to the root view in onResume
     * only while the navigation bar is hidden.
     */
    public int height = 0;
    public boolean showNavigationBar = true;

    /**
     * Id taken from the "androidBackBtn" object in applyNavigationBar; it stays 0 when that object
     * has no "id", and a nonzero value sets nativeBackEnabled to false.
     */
    public int androidBackBtnId = 0;
    public boolean nativeBackEnabled = true;

    public IWebViewUIClient webViewUIClient;
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * When non-null and visible at the time applyNavigationBar runs, its click handler is replaced
     * according to the left item's id.
     */
    public ImageView leftItemView;

    /**
     * Holds the parsed "leftItem" fields for one applyNavigationBar call; the click lambdas
     * capture it, so each call's values stay with the listeners it installed.
     */
    public class NavItem {
        /**
         * Filled with optString, which yields an empty string rather than null when "enabled" is
         * absent, so only the literal "false" disables the back button.
         */
        public String enabledState = null;
        public boolean backBtnHidden = false;
        public int itemId = 0;
    }

    private void setupSkipButton() {
        addSkipButton();
        hideBackBtn();
    }

    /**
     * Adds the skip button and then hides the back button, running both steps on whatever thread
     * executes the Runnable.
     */
    public Runnable skipSetupTask = () -> setupSkipButton();


    /**
     * Shared handler that steps back in web history or, with no history left, dismisses the
     * dialog; it is installed on the title back button in onViewCreated and again by
     * applyNavigationBar when the left item id is 0.
     */
    public View.OnClickListener backClickListener = view -> onFinishClicked(view);

    /**
     * Stores the page parameters as fragment arguments so that onAttach can read them back,
     * including after the system recreates the fragment; the url is passed through
     * StringUtils.identity before being stored.
     */
    public static WebViewDialogFragment newInstance(String url, int height, boolean showNavigationBar) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", StringUtils.identity(url));
        args.putInt("height", height);
        args.putBoolean("showNavigationBar", showNavigationBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getExtendInfo() {
        return null;
    }

    @Override
    public void showProgressDialog(String msg, boolean cancelable, int delay) {
        // The loading dialog is tied to this dialog's context and is shown only while an inner
        // fragment exists; the same check guards hideProgressDialog.
        if (null != webViewFragment) {
            LoadingDialogUtil.show(getContext(), delay, cancelable, true, msg);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (null != webViewFragment) {
            LoadingDialogUtil.hide(getContext());
        }
    }

    @Override
    public void closeWebViewDialog() {

    }

    @Override
    public String getEntryData() {
        return null;
    }

    @Override
    public String getBroadcastData() {
        return null;
    }

    @Override
    public void setTitleWithBackground(String jsonStr, IJsApiModule.IJSCallback callback) {

    }

    @Override
    public String getPKData() {
        return null;
    }

    @Override
    public String fetchActEntryData(String key, IJsApiModule.IJSCallback callback) {
        return "";
    }

    @Override
    public String subscribeActEntryData(String key, IJsApiModule.IJSCallback callback) {
        return "";
    }

    @Override
    public int getGameId() {
        return 0;
    }

    @Override
    public void showPKRank(String jsonStr) {

    }

    @Override
    public void closePKWebView() {

    }

    @Override
    public void showPopupWebViewWindow(String url, boolean h5Landscape) {

    }

    @Override
    public void closePopupWebViewWindow() {
        // State-loss-tolerant dismissal, so a page request to close still works after the activity
        // has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void sendGift(int giftId, int eventType, long sendUid, String gameData, JsSupportWebApiAdapter.ICallback<String> callback) {

    }

    @Override
    public void onShortCutPayDialog(String productListStr, IJsApiModule.IJSCallback callback) {

    }

    @Override
    public void showNobleRightButtonMore() {

    }

    @Override
    public void hideNobleRightButtonMore() {

    }

    @Override
    public int getMyRole() {
        return 0;
    }

    @Override
    public long getChannelId() {
        return 0L;
    }

    @Override
    public long getSid() {
        return sid;
    }

    @Override
    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public long getOwnerUid() {
        return ownerUid;
    }

    @Override
    public String openActDetail(String jsonStr) {
        return "";
    }

    @Override
    public String closeActWebView(String json) {
        return "";
    }

    @Override
    public void setNavigationBar(final String jsonStr, final IJsApiModule.IJSCallback callback) {
        // Comparing the current thread's id with the main looper's thread id decides the route:
        // off the main thread the work is reposted through the activity, while on it the bar is
        // updated in place.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> applyNavigationBarOnMain(jsonStr, callback));
        } else {
            applyNavigationBar(jsonStr, callback);
        }
    }

    @Override
    public void setNavigationBarTitle(final String title) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> applyNavigationBarTitle(title));
        } else {
            // A local copy is null-checked once, so the title view lookup below works on that same
            // instance.
            WebViewFragment mWebViewFragment = webViewFragment;
            if (mWebViewFragment == null) {
                LogFacade.info(TAG, "setNavigationBarTitle aaaa mWebViewFragment is null");
                return;
            }
            // The title view may be null, in which case the new title is silently dropped.
            CommonTitleView titleView = mWebViewFragment.getTitleView();
            if (titleView != null) titleView.setTitleText(title);
        }
    }

    @Override
    public void setNavigationRightButton(final String jsonStr, final IJsApiModule.IJSCallback callback) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> applyRightButtonsOnMain(jsonStr, callback));
        } else {
            addRightButtons(jsonStr, callback);
        }
    }

    @Override
    public void showBackBtn() {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> showBackBtnOnView());
        } else {
            // Same main-thread path as showBackBtnOnView; applyNavigationBar calls into this
            // branch directly because it already runs on the main thread.
            WebViewFragment mWebViewFragment = webViewFragment;
            if (mWebViewFragment == null) {
                LogFacade.info(TAG, "showBackBtn aaaa mWebViewFragment is null");
                return;
            }
            CommonTitleView titleView = mWebViewFragment.getTitleView();
            if (titleView != null) titleView.setBackBtnState(View.VISIBLE);
        }
    }


    @Override
    public void hideBackBtn() {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> hideBackBtnOnView());
        } else {
            WebViewFragment mWebViewFragment = webViewFragment;
            if (mWebViewFragment == null) {
                LogFacade.info(TAG, "hideBackBtn aaaa mWebViewFragment is null");
                return;
            }
            CommonTitleView titleView = mWebViewFragment.getTitleView();
            if (titleView != null) titleView.setBackBtnState(View.GONE);
        }
    }

    @Override
    public void enablePullRefresh(final boolean enable) {
        // Reposted through applyPullRefresh when called off the main thread; with no inner
        // fragment the request is ignored.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> applyPullRefresh(enable));
        } else {
            if (null != webViewFragment) {
                webViewFragment.enablePullRefresh(enable);
            }
        }
    }

    @Override
    public void setNavigationBarAppearance(String naviBarAppearance, IJsApiModule.IJSCallback jsCallback) {

    }

    @Override
    public String getUrl() {
        // Never returns null: a missing fragment, web view or url each yield an empty string.
        if (webViewFragment == null) {
            return "";
        }
        if (webViewFragment.getWebView() == null) {
            return "";
        }
        if (null != webViewFragment.getWebView().getUrl()) {
            return webViewFragment.getWebView().getUrl();
        }
        return "";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The JS bridge and UI client are cleared before the reference is dropped, and setting the
        // field to null lets the next onAttach build a fresh inner fragment.
        if (webViewFragment != null) {
            webViewFragment.setIJsSupportWebApi(null);
            webViewFragment.onDetach();
            webViewFragment.setWebViewUIClient(null);
            webViewFragment = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (webViewFragment != null) {
            webViewFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        if (webViewFragment != null) {
            webViewFragment.onInflate(context, attrs, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (webViewFragment != null) {
            webViewFragment.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The view passed in is the one the inner fragment produced in onCreateView, so it receives
     * its own view back.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        webViewFragment.onViewCreated(view, savedInstanceState);

        // Installs the default back handling; a later applyNavigationBar call can swap this
        // listener for the full-screen one.
        webViewFragment.getTitleView().setBackListener(backClickListener);
        if (showNavigationBar) {
            webViewFragment.getTitleView().setVisibility(View.VISIBLE);
        } else {
            webViewFragment.getTitleView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The inner fragment is built only once per attachment; getInt returns 0 and getBoolean
        // returns false when a key is missing from the arguments.
        if (webViewFragment == null) {
            String url = getArguments().getString("url", "");
            height = getArguments().getInt("height");
            showNavigationBar = getArguments().getBoolean("showNavigationBar");
            webViewFragment = WebViewFragment.newInstance(url, "");
            webViewFragment.onAttach(context);
            // The UI client is copied at attach time, so assigning webViewUIClient afterwards does
            // not reach the inner fragment through this class.
            webViewFragment.setWebViewUIClient(webViewUIClient);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering this dialog as the JS API before the inner onCreate means the bridge is in
        // place from the moment the page is set up.
        if (null != webViewFragment) {
            // 注册JS接口
            webViewFragment.setIJsSupportWebApi(this);
            webViewFragment.onCreate(savedInstanceState);
        }
        // A cancelable loading dialog is shown with zero delay on every create; hideProgressDialog
        // closes it again.
        LoadingDialogUtil.show(getContext(), 0L, true, true, "");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webViewFragment != null) {
            webViewFragment.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the navigation bar shown, the inflated layout height is left as it is; the stored
        // height replaces it only when the bar is hidden.
        if (!showNavigationBar) {
            ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
            layoutParams.height = height;
            getView().setLayoutParams(layoutParams);
        }
        if (webViewFragment != null) {
            webViewFragment.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webViewFragment != null) {
            webViewFragment.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webViewFragment != null) {
            webViewFragment.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webViewFragment != null) {
            webViewFragment.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webViewFragment != null) {
            webViewFragment.onDestroy();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A builder supplied through setDialogBuilder replaces this whole method, including the
        // back handling and window setup below.
        if (dialogBuilder != null) {
            return dialogBuilder.onCreateDialog();
        }
        Dialog dialog = new Dialog(getActivity(), R.style.GrowWebviewDialog) {
            @Override
            public void onBackPressed() {
                LogFacade.info(TAG, "onBackPressed");
                // Back first steps through the web history; only when goBackInHistory returns
                // false does the default dialog back behaviour run.
                boolean backResult = handleBack(WebViewDialogFragment.this);
                if (!backResult) {
                    super.onBackPressed();
                }
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping the dimmed area outside the dialog closes it without consulting the web history.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setDimAmount(0.2f);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Bottom gravity with full width makes the dialog a sheet along the screen's bottom edge,
        // and its height comes from the content view.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        // The animation style is written into the window's attributes object after the other
        // layout values have been applied.
        window.getAttributes().windowAnimations = R.style.WebviewDialogAnimation;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The external listener runs after the framework's own dismiss handling, and it is skipped
        // when none was set.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inner fragment creates the dialog's content view, so the title bar and web view come
        // from its layout.
        return webViewFragment.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 关闭通用webview
     */
    private void onFinishClicked(View view) {
        LogFacade.info(TAG, "finishActivityListener clicked");
        // Going back in history takes priority; the dialog closes only when the page has no
        // earlier entry or the back style is not "history".
        if (!goBackInHistory()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Static entry point used by the dialog's back override; it has the same result as
     * goBackInHistory on the given fragment.
     */
    public static boolean handleBack(WebViewDialogFragment fragment) {
        return fragment.goBackInHistory();
    }

    private void onFullScreenBackClicked(NavItem navigationItem, View view) {
        LogFacade.info(TAG, "FullScreenMode backBtn clicked : call H5 self back");
        // In full-screen mode the page handles its own back, so only the item id is sent and the
        // view is not needed.
        notifyBackItemClicked(navigationItem, null);
    }

    /**
     * 左侧返回点击监听
     */
    private void notifyBackItemClicked(NavItem navigationItem, View view) {
        // Nothing is sent until applyNavigationBar has stored a callback; the payload is a
        // one-entry map of the item id, serialized and wrapped in single quotes, so an id of 3
        // produces a quoted JSON object whose "id" is 3.
        if (jsCallback != null) {
            Map<String, Object> tmpItem = new HashMap<>();
            tmpItem.put("id", navigationItem.itemId);
            jsCallback.invokeCallback("'" + JsonUtils.toJson(tmpItem) + "'");
        }
    }

    /**
     * 显示左侧返回按钮
     */
    private void showBackBtnOnView() {
        WebViewFragment mWebViewFragment = webViewFragment;
        if (mWebViewFragment == null) {
            LogFacade.info(TAG, "showBackBtn mWebViewFragment is null");
            return;
        }
        CommonTitleView titleView = mWebViewFragment.getTitleView();
        if (titleView != null) titleView.setBackBtnState(View.VISIBLE);
    }

    /**
     * 隐藏左侧返回按钮
     */
    private void hideBackBtnOnView() {
        WebViewFragment mWebViewFragment = webViewFragment;
        if (mWebViewFragment == null) {
            LogFacade.info(TAG, "hideBackBtn mWebViewFragment is null");
            return;
        }
        CommonTitleView titleView = mWebViewFragment.getTitleView();
        if (titleView != null) titleView.setBackBtnState(View.GONE);
    }

    /**
     * 应用导航栏
     *
     * @param jsonStr
     * @param callback
     */
    public final void applyNavigationBar(String jsonStr, IJsApiModule.IJSCallback callback) {
        if (webViewFragment == null) {
            LogFacade.info(TAG, "mWebViewFragment is null");
            return;
        }
        // The callback is stored before parsing, so it replaces the previous one even if the JSON
        // fails to parse.
        jsCallback = callback;
        NavItem navigationItem = new NavItem();
        JSONObject leftItem = null;
        JSONObject rightItem = null;
        JSONObject photoExt = null;
        JSONObject title = null;
        try {
            // If parsing fails, every section stays null and the rest of the method changes
            // nothing apart from the callback stored above; androidBackBtnId changes only when an
            // "androidBackBtn" object is present.
            JSONObject resJson = new JSONObject(jsonStr);
            title = resJson.optJSONObject("title");
            leftItem = resJson.optJSONObject("leftItem");
            rightItem = resJson.optJSONObject("rightItem");
            photoExt = resJson.optJSONObject("androidBackBtn");
            if (photoExt != null) {
                androidBackBtnId = photoExt.optInt("id");
            }
        } catch (Exception e) {
            LogFacade.errorWithCause(TAG, "", e);
        }

        if (leftItem != null) {
            try {
                navigationItem.enabledState = leftItem.optString("enabled");
                navigationItem.backBtnHidden = leftItem.optBoolean("hidden");
                // optInt gives 0 when "id" is missing, and 0 selects the normal back behaviour
                // rather than full-screen mode.
                navigationItem.itemId = leftItem.optInt("id");
                if (leftItemView != null) {
                    // This listener swap happens before the attached-window check below, so it
                    // applies even when the title view is not yet attached.
                    if (leftItemView.getVisibility() == View.VISIBLE) {
                        if (navigationItem.itemId != 0) {
                            //全屏模式
                            leftItemView.setOnClickListener(view -> onFullScreenBackClicked(navigationItem, view));
                        } else {
                            leftItemView.setOnClickListener(backClickListener);
                        }
                    }
                }
            } catch (Throwable tr) {
                LogFacade.errorWithCause(TAG, "Left Item parse error : ", tr);
            }
        }

        CommonTitleView titleView = webViewFragment.getTitleView();

        // Title, left button, right button and native-back changes are applied only while the
        // title view is attached to a window; otherwise they are skipped for this call.
        if (titleView != null && titleView.isAttachedToWindow()) {
            /**
             * 导航栏名字
             */
            if (title != null) {
                titleView.setTitleText(title.optString("title"));
            }
            /**
             * 导航栏左侧返回按钮
             */
            if (leftItem != null) {
                if (navigationItem.enabledState != null && navigationItem.enabledState.equals("false")) {
                    titleView.setBackBtnEnableState(false);
                } else {
                    titleView.setBackBtnEnableState(true);
                }

                // A nonzero id means full-screen mode: a click is reported to the page with that
                // id instead of navigating back or dismissing locally.
                if (navigationItem.itemId != 0) {
                    //全屏模式
                    titleView.setBackListener(view -> notifyBackItemClicked(navigationItem, view));
                } else {
                    titleView.setBackListener(backClickListener);
                }
                /**
                 * 隐藏返回图标
                 */
                if (navigationItem.backBtnHidden) {
                    // This runs on the main thread, so hideBackBtn and showBackBtn take their
                    // direct branch.
                    hideBackBtn();
                } else {
                    showBackBtn();
                }
            }
            /**
             *  右上角按钮
             */
            if (rightItem != null) {
                // The single "rightItem" goes through addDefaultRightButton, which passes an image
                // size of 0, unlike the 22dp used for "rightItems".
                addDefaultRightButton(rightItem, callback);
            }

            if (photoExt != null) {
                // A nonzero id in "androidBackBtn" turns nativeBackEnabled off, and an id of 0
                // turns it back on; both are set only when that object was sent.
                if (androidBackBtnId != 0) {
                    nativeBackEnabled = false;
                } else {
                    nativeBackEnabled = true;
                }
            }
        }
    }

    /**
     * 添加右侧默认按钮
     *
     * @param buttonInfo
     * @param callback
     */
    public final void addDefaultRightButton(JSONObject buttonInfo, final IJsApiModule.IJSCallback callback) {
        addRightButton(buttonInfo, callback, 0);
    }

    /**
     * 添加右侧按钮
     *
     * @param jsonObject
     * @param callback
     */
    public final void addRightButton(JSONObject jsonObject, final IJsApiModule.IJSCallback callback, int imgSize) {
        if (webViewFragment == null) {
            return;
        }
        RightBtnInfo rightBtnInfo = new RightBtnInfo();
        // The opt getters fall back to defaults for missing keys: an empty string, false, or 0,
        // and rightBarItemImgStyle also defaults to 0.
        String enabled = jsonObject.optString("enabled");
        boolean hidden = jsonObject.optBoolean("hidden");
        String title = jsonObject.optString("title");
        int color = jsonObject.optInt("color");
        int rightBarItemImgStyle = jsonObject.optInt("rightBarItemImgStyle", 0);
        String imgUrl = jsonObject.optString("img");
        rightBtnInfo.style = jsonObject.optString("style");
        rightBtnInfo.title = title;
        rightBtnInfo.hidden = hidden;
        rightBtnInfo.img = imgUrl;
        // OR-ing in 0xff000000 makes the color fully opaque, so 0x3366CC becomes 0xFF3366CC and a
        // missing color (0) becomes opaque black.
        rightBtnInfo.color = 0xff000000 | color;
        rightBtnInfo.rightBarItemImgStyle = rightBarItemImgStyle;
        /**
         * 控制右侧按钮是否可被点击及是否显示、状态切换
         */
        if (enabled != null && enabled.equals("false")) {
            rightBtnInfo.enable = false;
        } else {
            rightBtnInfo.enable = true;
        }
        // The click sends the button's whole JSON object back to the page, so the page can tell
        // which button was pressed by its own fields.
        webViewFragment.getTitleView().addRightBtn(rightBtnInfo, view -> invokeRightButtonCallback(callback, jsonObject, view));
    }

    public static void invokeRightButtonCallback(IJsApiModule.IJSCallback callback, JSONObject jsonObject, View view) {
        if (callback != null) {
            // The JSON text is wrapped in single quotes before being handed to the callback;
            // without a callback the click does nothing.
            callback.invokeCallback("'" + jsonObject.toString() + "'");
        }
    }

    public final void addSkipButton() {
        WebViewFragment mWebViewFragment = webViewFragment;
        if (mWebViewFragment != null) {
            CommonTitleView titleView = webViewFragment.getTitleView();
            RightBtnInfo rightBtnInfo = new RightBtnInfo();
            // The width is set to wrap content so the button sizes to its title text.
            rightBtnInfo.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rightBtnInfo.title = "跳过";
            if (null != titleView) {
                titleView.addRightBtn(rightBtnInfo, view -> dismissDialog(view));
            }
        }
    }

    private void dismissDialog(View view) {
        // Uses plain dismiss(), unlike the back and close paths, which use
        // dismissAllowingStateLoss.
        dismiss();
    }

    private void applyRightButtonsOnMain(final String jsonStr, final IJsApiModule.IJSCallback callback) {
        addRightButtons(jsonStr, callback);
    }

    private void applyNavigationBarOnMain(final String jsonStr, final IJsApiModule.IJSCallback callback) {
        applyNavigationBar(jsonStr, callback);
    }

    private void applyNavigationBarTitle(String title) {
        WebViewFragment mWebViewFragment = webViewFragment;
        if (mWebViewFragment == null) {
            LogFacade.info(TAG, "setNavigationBarTitle  mWebViewFragment is null");
            return;
        }
        CommonTitleView titleView = mWebViewFragment.getTitleView();
        if (titleView != null) titleView.setTitleText(title);
    }

    private void applyPullRefresh(boolean enable) {
        if (webViewFragment != null) {
            webViewFragment.enablePullRefresh(enable);
        }
    }

    public final void addRightButtons(final String jsonStr, final IJsApiModule.IJSCallback callback) {
        final WebViewFragment mWebViewFragment = webViewFragment;
        // Buttons are added only when both the inner fragment and its title view exist; otherwise
        // the request is logged and dropped.
        if (mWebViewFragment == null || mWebViewFragment.getTitleView() == null) {
            LogFacade.info(TAG, "setNavigationRightButtonInner mWebViewFragment is null");
            return;
        }
        try {
            final JSONObject resJson = new JSONObject(jsonStr);
            // JSONObject.get throws when "rightItems" is absent, so a missing key ends in the
            // catch below and is logged rather than reaching this return.
            if (resJson.get("rightItems") == null) {
                return;
            }
            if (resJson.get("rightItems") instanceof JSONArray) {
                JSONArray rightItems = resJson.optJSONArray("rightItems");
                // Each array entry becomes its own button with a 22dp image size; an entry that is
                // not an object comes back as null, its use inside addRightButton throws, and the
                // catch below ends the loop.
                for (int i = 0; i < rightItems.length(); i++) {
                    JSONObject jsonObject = rightItems.optJSONObject(i);
                    addRightButton(jsonObject, callback, DensityUtil.dp(22.0F));
                }
            } else if (resJson.get("rightItems") instanceof JSONObject) {
                JSONObject rightItems = resJson.optJSONObject("rightItems");
                addRightButton(rightItems, callback, DensityUtil.dp(22.0F));
            }
        } catch (Throwable tr) {
            LogFacade.errorWithCause(TAG, "", tr);
        }
    }

    @Override
    public void setDialogBuilder(DialogBuilder dialogBuilder) {
        // The builder is read in onCreateDialog, so it must be set before the dialog is created to
        // take effect.
        this.dialogBuilder = dialogBuilder;
    }

    public final boolean goBackInHistory() {
        LogFacade.info(TAG, "站点默认回退方式  mPageDefBackStyle:" + pageDefBackStyle);

        // An empty back style is saved as "history", so history navigation is the default and the
        // field stays set for later calls.
        if (FP.isEmpty(pageDefBackStyle)) {
            pageDefBackStyle = "history";
        }
        if (pageDefBackStyle != null && pageDefBackStyle.equals("history")) {
            IWebProxy webView = webViewFragment.getWebView();
            // The method returns true only when it actually stepped back; false tells the caller
            // to fall back to dismissing or the default back handling.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

}
