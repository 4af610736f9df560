/*
 * Shows a web page in a bottom-anchored dialog by hosting a WebViewX5Fragment that is never added
 * to a FragmentManager. The dialog builds that inner fragment in onAttach from the arguments set
 * by newInstance, and then forwards each lifecycle callback to it by hand. It uses the inner
 * fragment's view as its own. In onCreate it registers itself as the page's JS bridge, so scripts
 * can change the title bar (title, back button, right buttons), toggle pull refresh and show or
 * hide a loading dialog. Bridge calls that arrive off the main thread are reposted to the UI
 * thread through the activity. Both system back and the title-bar back first try the web history
 * and dismiss the dialog only when no entry was popped.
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

public class WebViewX5DialogFragment extends DialogFragment implements
        IJsSupportWebApi, IDialogFragment {

    /**
     * Read from the "height" argument in onAttach. onResume applies it to the root view's layout
     * height, but only when the navigation bar is hidden.
     */
    public int height = 0;
    /**
     * Read from the arguments in onAttach. It decides the title view's visibility in onViewCreated
     * and whether onResume forces the height.
     */
    public boolean showNavigationBar = true;
    /**
     * Set only by setNavigationBarInner, and only when the JSON has an androidBackBtn object:
     * false for a nonzero id, true for id 0.
     */
    public boolean androidBackEnabled = true;
    /**
     * Keeps its previous value when a later navigation-bar JSON has no androidBackBtn object.
     */
    public int androidBackBtnId = 0;

    /**
     * Returns true only when the page went back one history entry. Both back paths dismiss the
     * dialog only on false. An unset style (as judged by FP.isEmpty) becomes "history", so by default
     * back walks web history first.
     */
    public final boolean handlePageBackStyle() {
        LogFacade.info(LOG_TAG, "站点默认回退方式  mPageDefBackStyle:" + pageDefBackStyle);
        if (FP.isEmpty(pageDefBackStyle)) {
            pageDefBackStyle = "history";
        }

        if (pageDefBackStyle != null && pageDefBackStyle.equals("history")) {
            IWebProxy pWebView = mWebViewFragment.getWebView();
            // With no web view or no history this falls through to false, and the caller then
            // dismisses the dialog.
            if (pWebView != null && pWebView.canGoBack()) {
                pWebView.goBack();
                return true;
            }
        }

        return false;
    }

    /**
     * The url (passed through StringUtils.identity), height and flag go into the arguments bundle.
     * That bundle is what onAttach reads when it builds the inner fragment, and it survives
     * fragment recreation.
     */
    public static WebViewX5DialogFragment newInstance(String url, int height, boolean showNavigationBar) {
        WebViewX5DialogFragment f = new WebViewX5DialogFragment();

        Bundle args = new Bundle();
        args.putString("url", StringUtils.identity(url));
        args.putInt("height", height);
        args.putBoolean("showNavigationBar", showNavigationBar);
        f.setArguments(args);

        return f;
    }

    /**
     * Non-null only between onAttach and onDetach. Because of that, most forwarding and bridge
     * methods check it before use.
     */
    public WebViewX5Fragment mWebViewFragment;

    @Override
    public void closePKWebView() {

    }

    @Override
    public String closeActWebView(String style) {
        return "";
    }

    @Override
    public String openActDetail(String jsonData) {
        return "";
    }

    @Override
    public void closePopupWebViewWindow() {
        // Allowing state loss lets a page close the popup even after the host has saved its
        // instance state.
        dismissAllowingStateLoss();
    }

    @Override
    public void showPKRank(String jsonData) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Builds the inner fragment once per attach; after onDetach nulls it, a re-attach builds a
        // fresh one. Arguments must have been set (as newInstance does), or getArguments returns
        // null here.
        if (mWebViewFragment == null) {
            String url = getArguments().getString("url", "");
            height = getArguments().getInt("height");
            showNavigationBar = getArguments().getBoolean("showNavigationBar");
            mWebViewFragment = WebViewX5Fragment.createInstance(url, "");
            // The inner fragment has no FragmentManager of its own, so this class must call each
            // lifecycle method on it directly, in the same order the framework calls them here.
            mWebViewFragment.onAttach(context);
            // webViewUIClient is read only at this moment, so the owner must assign it before the
            // fragment attaches.
            mWebViewFragment.setWebViewUIClient(webViewUIClient);
        }
    }

    @Override
    public int getGameId() {
        return 0;
    }


    @Override
    public long getChannelId() {
        return 0;
    }

    @Override
    public void showNobleRightButtonMore() {

    }

    @Override
    public void hideNobleRightButtonMore() {

    }

    @Override
    public String fetchActEntryData(String key, IJsApiModule.IJSCallback callback) {
        return "";
    }

    @Override
    public int getMyRole() {
        return 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mWebViewFragment != null) {
            // Unhooks the bridge and the UI client before dropping the reference, so the inner
            // fragment stops calling back into this dialog.
            mWebViewFragment.setIJsSupportWebApi(null);
            mWebViewFragment.onDetach();
            mWebViewFragment.setWebViewUIClient(null);
            mWebViewFragment = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mWebViewFragment != null) {
            mWebViewFragment.onConfigurationChanged(newConfig);
        }
    }


    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        if (mWebViewFragment != null) {
            mWebViewFragment.onInflate(context, attrs, savedInstanceState);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebViewFragment != null) {
            mWebViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mWebViewFragment != null) {
            mWebViewFragment.onActivityCreated(savedInstanceState);
        }
    }


    protected final static String LOG_TAG = "WebViewDialogFragment";

    public ImageView leftItemView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mWebViewFragment != null) {
            // Registered here, after onAttach has created the inner fragment, so JS calls from the
            // page reach this object's IJsSupportWebApi methods.
            mWebViewFragment.setIJsSupportWebApi(this);
            mWebViewFragment.onCreate(savedInstanceState);
        }
        // Puts up a loading dialog as soon as the fragment is created. Going by the argument order
        // of showProgressDialog, this uses color 0, show true and an empty title; the page can
        // remove it through hideProgressDialog.
        LoadingDialogUtil.show(getContext(), 0, true, true, "");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A DialogBuilder set through setDialogBuilder replaces the whole default dialog below,
        // including its history-aware back handling and bottom layout. It must be set before the
        // dialog is created.
        if(dialogBuilder != null){
            return dialogBuilder.onCreateDialog();
        }
        // Overrides onBackPressed so the system back key first pops web history through
        // handlePageBackStyle. The normal cancel path runs only when nothing was popped.
        Dialog dialog = new Dialog(getActivity(), R.style.GrowWebviewDialog) {
            @Override
            public void onBackPressed() {
                LogFacade.info(LOG_TAG, "onBackPressed");
                boolean handled = WebViewX5DialogFragment.this.handlePageBackStyle();
                if (!handled) {
                    super.onBackPressed();
                }
            }
        };

        // Window features must be requested before any content is set, so this runs before the
        // fragment's view is attached to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setDimAmount(0.2f);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Anchors the window to the bottom of the screen at full width, behind a light dim of 0.2.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Writes the enter and exit animation style onto the window's live attributes object.
        window.getAttributes().windowAnimations = R.style.WebviewDialogAnimation;

        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires onAttach to have run; the inner fragment's view becomes this dialog fragment's
        // content.
        return mWebViewFragment.onCreateView(inflater, container, savedInstanceState);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mWebViewFragment.onViewCreated(view, savedInstanceState);
        // The title-bar back button goes through finishListener, so it pops web history first and
        // dismisses only when there is none.
        mWebViewFragment.getTitleView().setBackListener(finishListener);

        if (showNavigationBar) {
            mWebViewFragment.getTitleView().setVisibility(View.VISIBLE);
        } else {
            mWebViewFragment.getTitleView().setVisibility(View.GONE);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The owner's listener is called after the base DialogFragment has processed the
        // dismissal.
        if(dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebViewFragment != null) {
            mWebViewFragment.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebViewFragment != null) {
            mWebViewFragment.onDestroyView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWebViewFragment != null) {
            mWebViewFragment.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebViewFragment != null) {
            mWebViewFragment.onStop();
        }
    }

    @Override
    public void setNavigationBar(String json, IJsApiModule.IJSCallback callback) {
        // Compares the current thread with the main looper's thread. Off the main thread the work
        // is posted through getActivity(), which needs the fragment to still be attached to an
        // activity.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> setNavigationBarDeferred(json, callback));
        } else {
            setNavigationBarInner(json, callback);
        }
    }

    @Override
    public void setTitleWithBackground(String str, IJsApiModule.IJSCallback callback) {

    }

    @Override
    public void setNavigationBarAppearance(String jsonData, IJsApiModule.IJSCallback callback) {

    }

    @Override
    public void setNavigationBarTitle(String title) {
        // Same thread routing as setNavigationBar; the main-thread branch does inline what
        // setNavigationBarTitleInner does.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> setNavigationBarTitleInner(title));
        } else {


            if (mWebViewFragment == null) {
                LogFacade.info(LOG_TAG, "setNavigationBarTitle aaaa mWebViewFragment is null");
                return;
            }

            CommonTitleView view = mWebViewFragment.getTitleView();
            if (view != null) {
                view.setTitleText(title);
            }

        }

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
    public long getSid() {
        return sid;
    }

    @Override
    public void setNavigationRightButton(String json, IJsApiModule.IJSCallback callback) {
        // Posts to the UI thread when called from another thread, since the title view may only be
        // touched on the main thread.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> setNavigationRightButtonDeferred(json, callback));
        } else {
            setNavigationRightButtonInner(json, callback);
        }
    }

    @Override
    public void showBackBtn() {
        // Same routing, making the back button VISIBLE; it is a no-op when the inner fragment or
        // its title view is missing.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> showBackBtnInner());
        } else {

            if (mWebViewFragment == null) {
                LogFacade.info(LOG_TAG, "showBackBtn aaaa mWebViewFragment is null");
                return;
            }

            CommonTitleView view = mWebViewFragment.getTitleView();
            if (view != null) {
                view.setBackBtnState(View.VISIBLE);
            }

        }
    }

    @Override
    public void hideBackBtn() {
        // Same routing as showBackBtn, but sets the back button to GONE.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> hideBackBtnInner());
        } else {
            if (mWebViewFragment == null) {
                LogFacade.info(LOG_TAG, "hideBackBtn aaaa mWebViewFragment is null");
                return;
            }

            CommonTitleView view = mWebViewFragment.getTitleView();
            if (view != null) {
                view.setBackBtnState(View.GONE);
            }

        }
    }

    @Override
    public String getExtendInfo() {
        return null;
    }

    @Override
    public void onShortCutPayDialog(String jsonData, IJsApiModule.IJSCallback callback) {

    }

    @Override
    public void showProgressDialog(String title, boolean show, int color) {
        // Forwards the page's title, show flag and color to LoadingDialogUtil, but only while the
        // inner fragment exists.
        if (mWebViewFragment != null) {
            LoadingDialogUtil.show(getContext(), color, show, true, title);
        }
    }

    @Override
    public String getUrl() {

        // Returns "" instead of null whenever the inner fragment, its web view or the web view's
        // URL is missing.
        if (mWebViewFragment != null && mWebViewFragment.getWebView() != null && mWebViewFragment.getWebView().getUrl() != null) {
            return mWebViewFragment.getWebView().getUrl();
        }

        return "";
    }

    @Override
    public void hideProgressDialog() {
        if (mWebViewFragment != null) {
            LoadingDialogUtil.hide(getContext());
        }
    }

    @Override
    public void enablePullRefresh(boolean enable) {

        // The main-thread check keeps pull-refresh changes on the UI thread; a call from another
        // thread is handed to enablePullRefreshInner.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            getActivity().runOnUiThread(() -> enablePullRefreshInner(enable));
        } else {
            if (mWebViewFragment != null) {
                mWebViewFragment.enablePullRefresh(enable);
            }
        }

    }

    @Override
    public String subscribeActEntryData(String key, IJsApiModule.IJSCallback callback) {
        return "";
    }

    @Override
    public String getBroadcastData() {
        return null;
    }

    @Override
    public String getPKData() {
        return null;
    }

    @Override
    public String getEntryData() {
        return null;
    }

    @Override
    public void closeWebViewDialog() {

    }

    @Override
    public void sendGift(int id, int count, long uid, String data, JsSupportWebApiAdapter.ICallback<String> callback) {

    }

    /**
     * Runs on the UI thread after being posted by setNavigationBar.
     */
    private void setNavigationBarDeferred(String json, IJsApiModule.IJSCallback callback) {
        setNavigationBarInner(json, callback);
    }

    private void setNavigationBarTitleInner(String title) {
        if (mWebViewFragment == null) {
            LogFacade.info(LOG_TAG, "setNavigationBarTitle  mWebViewFragment is null");
            return;
        }

        CommonTitleView view = mWebViewFragment.getTitleView();
        if (view != null) {
            view.setTitleText(title);
        }
    }

    private void setNavigationRightButtonDeferred(String json, IJsApiModule.IJSCallback callback) {
        setNavigationRightButtonInner(json, callback);
    }

    private void enablePullRefreshInner(boolean enable) {
        if (mWebViewFragment != null) {
            mWebViewFragment.enablePullRefresh(enable);
        }
    }

    private void showBackBtnInner() {

        if (mWebViewFragment == null) {
            LogFacade.info(LOG_TAG, "showBackBtn mWebViewFragment is null");
            return;
        }

        CommonTitleView view = mWebViewFragment.getTitleView();
        if (view != null) {
            view.setBackBtnState(View.VISIBLE);
        }

    }

    private void hideBackBtnInner() {
        if (mWebViewFragment == null) {
            LogFacade.info(LOG_TAG, "hideBackBtn mWebViewFragment is null");
            return;
        }

        CommonTitleView view = mWebViewFragment.getTitleView();
        if (view != null) {
            view.setBackBtnState(View.GONE);
        }
    }

    // adds the skip button and hides the back button
    public Runnable skipAndHideBackRunnable = this::showSkipAndHideBack;

    private void showSkipAndHideBack() {
        addSkipButton();
        hideBackBtn();
    }

    //backListener
    public View.OnClickListener finishListener = this::onFinishClicked;

    /**
     * Bound to the title-bar back button, and to leftItemView when the page gives no left-item id.
     */
    private void onFinishClicked(View v) {
        LogFacade.info(LOG_TAG, "finishActivityListener clicked");
        boolean handled = handlePageBackStyle();
        if (!handled) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Lets the page handle back by itself. It sends the left item's id to jsCallback as a
     * single-quoted JSON string; for id 3 the page gets '{"id":3}'.
     */
    private void onFullScreenBackClicked(NavItem navItem, View v) {
        LogFacade.info(LOG_TAG, "FullScreenMode backBtn clicked : call H5 self back");
        if (jsCallback != null) {
            Map<String, Object> myHashMap = new HashMap<>();
            myHashMap.put("id", navItem.id);

            jsCallback.invokeCallback("'" + JsonUtils.toJson(myHashMap) + "'");
        }
    }

    /**
     * Sends the same id payload as onFullScreenBackClicked, but is bound to the title view's back
     * button. jsCallback is read at click time, so the latest setNavigationBarInner call decides
     * who receives it.
     */
    private void invokeBackCallback(NavItem navItem, View v) {
        if (jsCallback != null) {
            Map<String, Object> myHashMap = new HashMap<>();
            myHashMap.put("id", navItem.id);
            jsCallback.invokeCallback("'" + JsonUtils.toJson(myHashMap) + "'");
        }
    }

    /**
     * Click handler for the button added by addSkipButton; it closes the dialog.
     */
    private void onSkipDismiss(View v) {
        dismiss();
    }

    /**
     * Holds the parsed leftItem fields. A nonzero id means the page handles back itself, and the
     * button is disabled only when enabled is the literal string "false".
     */
    public class NavItem {
        public String enabled = null;
        public boolean hidden = false;
        public int id = 0;
    }

    /**
     * Replaced on every setNavigationBarInner call. Both left-item handlers read it when clicked,
     * not when bound.
     */
    public IJsApiModule.IJSCallback jsCallback;

    /**
     * Escapes backslashes before single quotes, so the JSON survives inside a single-quoted JS
     * string. Doing the quotes first would double the backslashes just added. For example,
     * {"t":"it's"} is sent as '{"t":"it\'s"}'.
     */
    public static void invokeRightItemCallback(IJsApiModule.IJSCallback callback, JSONObject json, View v) {
        if (callback != null) {
            callback.invokeCallback("'" + json.toString().replace("\\", "\\\\").replace("'", "\\'") + "'");
        }
    }

    /**
     * Adds a wrap-content right button with a fixed label whose click dismisses the dialog.
     * Nothing happens when the inner fragment or its title view is missing.
     */
    public final void addSkipButton() {
        if (mWebViewFragment == null) {
            return;
        }

        CommonTitleView view = mWebViewFragment.getTitleView();

        RightBtnInfo rightBtnInfo = new RightBtnInfo();
        rightBtnInfo.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightBtnInfo.title = "跳过";

        if(view != null) {
            view.addRightBtn(rightBtnInfo, this::onSkipDismiss);
        }
    }

    /**
     * Maps one JSON item onto a RightBtnInfo. Its click sends the whole item JSON back through
     * invokeRightItemCallback.
     */
    public final void addRightButton(JSONObject json, IJsApiModule.IJSCallback callback, int offsetX_dp) {
        if (mWebViewFragment == null) {
            return;
        }
        RightBtnInfo rightBtnInfo = new RightBtnInfo();
        String enabledRightItem = json.optString("enabled");
        boolean hiddenRightItem = json.optBoolean("hidden");
        String title = json.optString("title");
        int color = json.optInt("color");
        int rightBarItemImgStyle = json.optInt("rightBarItemImgStyle", 0);
        String img = json.optString("img");
        String style = json.optString("style");

        rightBtnInfo.style = style;
        rightBtnInfo.title = title;
        rightBtnInfo.hidden = hiddenRightItem;
        rightBtnInfo.img = img;
        // Forces full alpha: a page color of 0x3366CC becomes 0xFF3366CC. A missing color gives 0,
        // which becomes opaque black.
        rightBtnInfo.color = 0xFF000000 | color;
        rightBtnInfo.rightBarItemImgStyle = rightBarItemImgStyle;

        // optString returns "" for a missing key, so a button is disabled only when enabled is
        // exactly "false".
        if (enabledRightItem != null && enabledRightItem.equals("false")) {
            rightBtnInfo.enable = false;
        } else {
            rightBtnInfo.enable = true;
        }
        CommonTitleView view = mWebViewFragment.getTitleView();
        view.addRightBtn(rightBtnInfo, (rightBtnView) -> invokeRightItemCallback(callback, json, rightBtnView));
    }

    /**
     * Adds a single right item with an offset of 0.
     */
    public final void addRightItem(JSONObject item, IJsApiModule.IJSCallback callback) {
        addRightButton(item, callback, 0);
    }

    /**
     * Applies a page's navigation-bar JSON, which may hold the objects title, leftItem, rightItem
     * and androidBackBtn. Each part is optional and applied only when present.
     */
    public final void setNavigationBarInner(String json, IJsApiModule.IJSCallback callback) {


        if (mWebViewFragment == null) {
            LogFacade.info(LOG_TAG, "mWebViewFragment is null");
            return;
        }
        // The callback is stored before parsing, so even malformed JSON replaces the target of the
        // back callbacks.
        jsCallback = callback;

        NavItem navItem = new NavItem();
        JSONObject leftItem = null;
        JSONObject title = null;
        JSONObject androidBackBtn = null;
        JSONObject rightItem = null;


        // A parse failure is only logged; every part then stays null and nothing below changes the
        // title bar.
        try {
            JSONObject nav = new JSONObject(json);
            title = nav.optJSONObject("title");
            leftItem = nav.optJSONObject("leftItem");
            rightItem = nav.optJSONObject("rightItem");

            androidBackBtn = nav.optJSONObject("androidBackBtn");
            if (androidBackBtn != null) {
                androidBackBtnId = androidBackBtn.optInt("id");
            }

        } catch (Exception e) {
            LogFacade.errorWithCause(LOG_TAG, "", e);
        }

        if (leftItem != null) {
            try {
                navItem.enabled = leftItem.optString("enabled");
                navItem.hidden = leftItem.optBoolean("hidden");
                navItem.id = leftItem.optInt("id");
                // leftItemView is rebound before the attachment check below, so this happens even
                // when the title view is not attached to a window.
                if (leftItemView != null && leftItemView.getVisibility() == View.VISIBLE) {
                    if (navItem.id != 0) {
                        leftItemView.setOnClickListener(v -> onFullScreenBackClicked(navItem, v));
                    } else {
                        leftItemView.setOnClickListener(finishListener);
                    }
                }
            } catch (Throwable th) {
                LogFacade.errorWithCause(LOG_TAG, "Left Item parse error : ", th);
            }
        }

        CommonTitleView view = mWebViewFragment.getTitleView();

        // With no title view, or one not attached to a window, the title, back button, right item
        // and androidBackEnabled updates are all skipped.
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }

        if (title != null) {
            view.setTitleText(title.optString("title"));
        }

        if (leftItem != null) {
            if (navItem.enabled != null && navItem.enabled.equals("false")) {
                view.setBackBtnEnableState(false);
            } else {
                view.setBackBtnEnableState(true);
            }
            // A nonzero id hands back clicks to the page through jsCallback; id 0 keeps the
            // default history-then-dismiss behavior.
            if (navItem.id != 0) {
                view.setBackListener((v) -> invokeBackCallback(navItem, v));
            } else {

                view.setBackListener(finishListener);
            }

            if (navItem.hidden == true) {
                // Already on the main thread here, so these calls run inline.
                hideBackBtn();
            } else {
                showBackBtn();
            }
        }

        if (rightItem != null) {
            // The rightItem click reports through the callback passed in, not through the stored
            // jsCallback field.
            addRightItem(rightItem, callback);
        }

        if (androidBackBtn != null) {
            if (androidBackBtnId != 0) {
                androidBackEnabled = false;
            } else {
                androidBackEnabled = true;
            }
        }

    }

    /**
     * Accepts rightItems as either a JSON array of button objects or one object. Each button is
     * added through addRightButton with a 22dp offset.
     */
    public final void setNavigationRightButtonInner(String json, IJsApiModule.IJSCallback callback) {

        if (mWebViewFragment == null || mWebViewFragment.getTitleView() == null) {
            LogFacade.info(LOG_TAG, "setNavigationRightButtonInner mWebViewFragment is null");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // JSONObject.get throws when the key is missing; the catch below logs that, and no
            // button is added.
            if (jsonObject.get("rightItems") == null) {
                return;
            }
            if (jsonObject.get("rightItems") instanceof JSONArray) {
                JSONArray rightItems = jsonObject.optJSONArray("rightItems");
                for (int i = 0; i < rightItems.length(); i++) {
                    addRightButton(rightItems.optJSONObject(i), callback, DensityUtil.dp(22f));
                }
            } else if (jsonObject.get("rightItems") instanceof JSONObject) {
                addRightButton(jsonObject.optJSONObject("rightItems"), callback, DensityUtil.dp(22f));
            }
        } catch (Throwable th) {
            LogFacade.errorWithCause(LOG_TAG, "", th);
        }

    }

    @Override
    public void onResume() {
        super.onResume();


        // With the navigation bar hidden, each resume resets the root view's height to the height
        // argument. getView is non-null here because onCreateView has run.
        if (showNavigationBar == false) {
            ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
            layoutParams.height = height;
            getView().setLayoutParams(layoutParams);
        }
        if (mWebViewFragment != null) {
            mWebViewFragment.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebViewFragment != null) {
            mWebViewFragment.onPause();
        }
    }

    /**
     * Read once in onAttach and handed to the inner fragment, then cleared from it in onDetach.
     */
    public IWebViewUIClient webViewUIClient;

    /**
     * Called from onDismiss after the base dismissal handling.
     */
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * When non-null, onCreateDialog uses it instead of the default bottom dialog.
     */
    public DialogBuilder dialogBuilder;

    @Override
    public void setDialogBuilder(DialogBuilder dialogBuilder){
        this.dialogBuilder = dialogBuilder;
    }

    /**
     * Owner data the page reads back through getOwnerUid and getSid; the owner assigns these
     * fields directly.
     */
    public long ownerUid;
    public long sid;

    /**
     * Empty is treated as "history" by handlePageBackStyle. Any other value makes back dismiss
     * directly without touching web history.
     */
    public String pageDefBackStyle;
    /**
     * Returned as-is to the page by getOwnerName, so it may be null.
     */
    public String ownerName;
}
