/*
 * Hosts a WebView inside a pull-to-refresh layout and offers it to other modules through
 * IWebViewFragment and the IWebProxy wrapper. onActivityCreated reads the arguments stored by
 * newInstance and either renders inline HTML or resolves the start URL. It then installs settings,
 * the JS bridge, the WebViewClient and the WebChromeClient, in that order, before the first load.
 * currentUrl is shared state: loads, page starts and link clicks write it, and refresh, reconnect
 * and render-process recovery reuse it. File-chooser requests from the page are kept as pending
 * callbacks until a camera or gallery result answers them in onActivityResult, or until a cancel
 * or failure clears them with null.
 */
package com.dorvarex.girgir.webview.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dorvarex.girgir.commonresource.bean.domain.DomainUrlKt;
import com.dorvarex.girgir.commonresource.dialog.CommonDialog;
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil;
import com.dorvarex.girgir.framework.messages.NetworkConnectEvent;
import com.dorvarex.girgir.framework.platform.BaseFragment;
import com.dorvarex.girgir.framework.util.AppManager;
import com.dorvarex.girgir.framework.util.BitmapBase64Util;
import com.dorvarex.girgir.framework.util.StringHolder;
import com.dorvarex.girgir.framework.util.StringUtils;
import com.dorvarex.girgir.framework.util.TaskExecutorManager;
import com.dorvarex.girgir.framework.util.TimeLogUtil;
import com.dorvarex.girgir.framework.util.ToastUtils;
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem;
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog;
import com.dorvarex.girgir.schemalaunch.IUriService;
import com.dorvarex.girgir.webview.R;
import com.dorvarex.girgir.webview.WebUrlUtil;
import com.dorvarex.girgir.webview.api.IJsApiModule;
import com.dorvarex.girgir.webview.api.IJsSupportWebApi;
import com.dorvarex.girgir.webview.api.IWebProxy;
import com.dorvarex.girgir.webview.api.IWebViewFragment;
import com.dorvarex.girgir.webview.api.IWebViewUIClient;
import com.dorvarex.girgir.webview.jsapi.ClientJavaScriptInterface;
import com.dorvarex.girgir.webview.jsapi.JavaScriptInterface;
import com.dorvarex.girgir.webview.jsapi.JsApiModuleRegistry;
import com.dorvarex.girgir.webview.title.CommonTitleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yy.simpleui.photo.UPhoto;
import com.yy.simpleui.photo.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.time.DurationUnit;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.Nullable;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.util.AppContextHolder;
import tv.athena.util.FP;
import tv.athena.util.NetworkUtils;

import app.axis.AxisServices;
import app.cache.CacheDirs;
import app.log.LogFacade;
import app.url.UrlConfig;
import webclient.BaseWebViewClient;

public class WebViewFragment extends BaseFragment implements IWebViewFragment {

    private static final String TAG = "WebViewFragment";

    /**
     * Request code that onActivityResult handles by reloading currentUrl.
     */
    private static final int RESULT_SHARE = 7100;
    /**
     * Request code that onActivityResult handles by asking the page to run its reshPart() script.
     */
    private static final int RESULT_REFRESH = 7200;
    /**
     * Bundle built by newInstance and captured in onCreate; onActivityCreated reads its load_url
     * and load_data keys.
     */
    public Bundle arguments;
    /**
     * Looked up in onCreateView and exposed through getTitleView, so it is null before the view
     * exists.
     */
    public CommonTitleView titleView;

    /**
     * Holds the WebView as its content; onRenderProcessGone replaces that content with a new
     * WebView.
     */
    public SmartRefreshLayout refreshLayout;
    public WebView webView;
    /**
     * Starts false, so onCreateView disables refresh unless setEnablePullRefresh(true) was called
     * earlier; it is also saved and restored with instance state.
     */
    public boolean pullRefreshEnabled = false;
    /**
     * The URL the fragment treats as current. loadUrlInner, loadUrlWithHeaders, onPageStarted (for
     * non-file URLs) and shouldOverrideUrlLoading (for http links) write it. Refresh, reconnect,
     * RESULT_SHARE and render-process recovery read it.
     */
    public String currentUrl;
    public View rootView;

    public IWebViewUIClient uiClient;
    public IJsSupportWebApi jsSupportWebApi;

    public JavaScriptInterface jsInterface;
    /**
     * Created on the first initChromeClient call and reused for every later WebView, including
     * replacements.
     */
    public WebChromeClient chromeClient;
    /**
     * Created on the first initWebViewClient call and reused in the same way as chromeClient.
     */
    public WebViewClient webViewClient;

    /**
     * Single-URI chooser callback stored by openFileChooser; it is answered in onActivityResult or
     * clearFileCallbacks and then set to null.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Multi-URI chooser callback stored by onShowFileChooser; handleFileResult and
     * clearFileCallbacks set it back to null after answering it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * URI of tempFile that is handed to the camera app as EXTRA_OUTPUT.
     */
    public Uri cameraUri;
    /**
     * Camera output file. handleFileResult compresses this same file when request 21 returns, so
     * it must be assigned before the camera is launched.
     */
    public File tempFile;

    public boolean sslAllowed = false;

    /**
     * Main-looper handler that brings the thumbnail result from the background dispatcher back to
     * the UI thread, where WebView calls must run.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Wrapper given to JavaScriptInterface and UI clients. Each method reads webView when it is
     * called, so the wrapper follows the new WebView that onRenderProcessGone puts in place.
     */
    public final IWebProxy webProxy = new IWebProxy() {
        @Override
        public void goBack() {
            if (webView != null) {
                webView.goBack();
            }
        }

        @Override
        public void loadUrl(@Nullable String url) {
            if (webView != null) {
                webView.loadUrl(url);
            }

        }

        @Override
        public void removeJavascriptInterface(@Nullable String name) {
            if (webView != null) {
                webView.removeJavascriptInterface(name);
            }

        }

        @Override
        public boolean canGoBack() {
            return webView != null && webView.canGoBack();
        }

        @Override
        @Nullable
        public String getUrl() {
            // Without a WebView this returns an empty string; otherwise it returns whatever
            // WebView.getUrl gives, which can be null.
            return webView == null ? "" : webView.getUrl();
        }
    };

    /**
     * The URL is normalised by WebUrlUtil.processUrl and stored with the optional HTML. When
     * load_data is non-empty, onActivityCreated renders that HTML instead of loading the URL.
     */
    public static WebViewFragment newInstance(String url, String data) {
        url = WebUrlUtil.processUrl(url);
        WebViewFragment web = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("load_url", StringUtils.identity(url));
        bundle.putString("load_data", data);
        web.setArguments(bundle);
        return web;
    }

    @Override
    public void addJsApiModule(IJsApiModule jsApiModule) {
        // jsInterface stays null until initJsInterface runs, so modules added earlier are dropped;
        // registry modules are added separately there.
        if (jsInterface != null) {
            jsInterface.addApiModule(jsApiModule);
        }

    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJsInterface(Object jsInterface, String interfaceName) {
        // Does nothing before onCreateView has assigned webView.
        if (webView == null) {
            return;
        }
        webView.addJavascriptInterface(jsInterface, interfaceName);
    }

    @Override
    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        String url = webView.getUrl();
        String originUrl = webView.getOriginalUrl();
        // A null URL counts as allowed. The three strings matched here are the same local pages
        // that handleFailingUrl loads as fallbacks, so going back is refused while either the
        // current URL or the original URL is one of them.
        boolean notForgetUrl = url == null || !(url.contains("file:///android_asset/user_agreement.html") || url.contains(UrlConfig.INSTANCE.getLocalPrivacyAgreementUrl()) || url.contains("file:///android_asset/privacy_agreement.html"));
        boolean notOriginForgetUrl = originUrl == null || !(originUrl.contains("file:///android_asset/user_agreement.html") || originUrl.contains(UrlConfig.INSTANCE.getLocalPrivacyAgreementUrl()) || originUrl.contains("file:///android_asset/privacy_agreement.html"));
        return webView != null && webView.canGoBack() && notForgetUrl && notOriginForgetUrl;
    }

    @Override
    public void enablePullRefresh(boolean enable) {
        // Unlike setEnablePullRefresh, this changes the layout immediately, so refreshLayout must
        // already exist from onCreateView.
        refreshLayout.setEnableRefresh(enable);
    }

    @Override
    public IWebProxy getWebView() {
        return webProxy;
    }

    @Override
    public Fragment getWebViewFragment() {
        return this;
    }

    @Override
    public void invokeJsMethodManual(String methodName, String parameters, String callbackMethodName) {
        // Calls jsInterface directly, so initJsInterface must have run; the fourth argument is
        // always an empty string.
        jsInterface.invoke(methodName, parameters, callbackMethodName, "");
    }

    @Override
    public void loadJavaScript(String script, com.dorvarex.girgir.webview.api.ValueCallback<String> callback) {

        if (webView != null) {
            try {
                // The script's result reaches the app-level callback through evaluateJavascript.
                // If that call throws, the script is passed to loadUrl instead, which runs it but
                // never calls callback.
                webView.evaluateJavascript(script, callback::onReceiveValue);
            } catch (Exception e) {
                LogFacade.errorWithCause("WebViewFragment", "", e);
                LogFacade.info("WebViewFragment", "switch to call loadUrl");
                webView.loadUrl(script);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }
        // An empty URL shows a toast and loads nothing, and currentUrl stays unchanged.
        if (FP.isEmpty(url)) {
            Toast.makeText(AppContextHolder.getContext(), getString(R.string.url_empty), Toast.LENGTH_LONG).show();
            return;
        }
        loadUrlInner(StringUtils.identity(url));
    }

    @Override
    public void loadUrl(String url, HashMap<String, String> headers) {
        if (webView == null) {
            return;
        }
        if (FP.isEmpty(url)) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.url_empty), Toast.LENGTH_LONG).show();
            return;
        }
        // The header variant follows the same reload-if-unchanged rule through loadUrlWithHeaders.
        loadUrlWithHeaders(StringUtils.identity(url), headers);
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state is restored before the arguments are read. The restored currentUrl is
        // therefore overwritten by load_url below, unless load_data is present.
        if (savedInstanceState != null) {
            currentUrl = StringUtils.identity(savedInstanceState.getString("current_url"));
            // The default here is true, unlike the field's false default, so only an explicitly
            // saved false disables the refresh layout.
            pullRefreshEnabled = savedInstanceState.getBoolean("WEB_VIEW_PULL", true);
            if (!pullRefreshEnabled) {
                refreshLayout.setEnableRefresh(false);
            }

        }
        String data = arguments.getString("load_data");
        // Inline HTML takes precedence over load_url. In that case currentUrl is not set from the
        // arguments and no URL load follows.
        if (!FP.isEmpty(data)) {
            this.loadHtmlData(data);
        } else {
            currentUrl = DomainUrlKt.replaceHost(arguments.getString("load_url"));
        }
        // Settings, the JS bridge and both clients are installed before the first URL load, so
        // that load runs with the bridge and the callbacks already in place.
        applyWebSettings();
        initJsInterface();
        initWebViewClient();
        initChromeClient();
        if (FP.isEmpty(data)) {
            loadUrlInner(getCurrentUrl());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 21 comes from the camera launch and code 22 from the album chooser in
        // showPhotoChooserDialog; both answer a pending file chooser.
        if (requestCode == 22 || requestCode == 21) {
            if (this.filePathCallback == null && this.uploadMessage == null) {
                return;
            }
            Uri uri = null;
            // uri is used only for the single-URI uploadMessage; a cancelled result or a null
            // intent leaves it null.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                uri = intent.getData();
            }
            // When both callbacks are pending, the multi-URI one is answered; handleFileResult
            // then branches on the request code.
            if (this.filePathCallback != null) {
                handleFileResult(requestCode, resultCode, intent);
            } else if (this.uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }

        }
        // Checked independently of the file branch above; it reloads currentUrl through loadUrl,
        // so the empty-URL toast applies.
        if (requestCode == RESULT_SHARE) {
            loadUrl(currentUrl);
            return;
        } else if (requestCode == RESULT_REFRESH) {
            if (webView == null) {
                return;
            }
            // If evaluateJavascript throws, the same javascript: string is sent through loadUrl
            // instead.
            try {
                webView.evaluateJavascript("javascript:reshPart()", null);
                return;
            } catch (Exception e) {
                LogFacade.errorWithCause(TAG, "", e);
                webView.loadUrl("javascript:reshPart()");
            }
        }

        if (requestCode == 2001) {
            // Code 2001 answers filePathCallback with a one-element array, which holds null when
            // cancelled, and leaves the field as it is.
            Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
            ValueCallback<Uri[]> callback = filePathCallback;
            if (callback != null) {
                callback.onReceiveValue(new Uri[]{result});
            }

        }
        // Codes 90 and 91 return a photo to the page through handlePictureResult.
        if (requestCode == 91 || requestCode == 90) {
            handlePictureResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the generated binder deliver NetworkConnectEvent to onNetworkChange;
        // onDestroy removes it.
        Sly.Companion.subscribe(this);
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webview_fragment_extend_mn_web, container, false);
        // A WebView left from an earlier view creation is destroyed before the newly inflated one
        // replaces the field.
        if (webView != null) {
            webView.destroy();
        }
        titleView = rootView.findViewById(R.id.commonTitleView);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // When offline, the spinner is just dismissed after 500 ms. When online, the
                // current URL is reloaded and onPageFinished ends the refresh.
                if (!NetworkUtils.isNetworkAvailable(WebViewFragment.this.getContext())) {
                    new Handler().postDelayed(() -> finishRefresh(), 500);
                } else {
                    if (webView != null) {
                        // The download listener is cleared before reloading, here and in
                        // onNetworkChange alike.
                        webView.setDownloadListener(null);
                    }
                    loadUrl(getCurrentUrl());
                }
            }

            private void finishRefresh() {
                refreshLayout.finishRefresh();
            }
        });
        webView = rootView.findViewById(R.id.webview);
        // Remote debugging of web contents is enabled only when AppContextHolder reports a debug
        // build.
        if (AppContextHolder.INSTANCE.getDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Applies the choice made through setEnablePullRefresh before the view was created.
        if (!pullRefreshEnabled) {
            refreshLayout.setEnableRefresh(false);
        }
        this.rootView = rootView;
        return rootView;

    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops network events from reaching the fragment while its WebView is
        // destroyed.
        Sly.Companion.unsubscribe(this);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @MessageBinding
    public void onNetworkChange(NetworkConnectEvent event) {
        // Only a connect event triggers a reload of currentUrl; disconnect events are ignored.
        if (event.isConnected()) {
            if (webView != null) {
                webView.setDownloadListener(null);
            }
            loadUrl(getCurrentUrl());
        }

    }

    @Override
    public void onPause() {
        if (webView == null) {
            return;
        }
        super.onPause();
        webView.onPause();
    }

    @RequiresApi(api = 11)
    @Override
    public void onResume() {
        // Assumes webView is set, which holds once onCreateView has run.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's live URL rather than currentUrl; onActivityCreated reads it back.
        outState.putString("current_url", webView != null ? (webView.getUrl()) : "");
        outState.putBoolean("WEB_VIEW_PULL", pullRefreshEnabled);
    }

    @Override
    public void setEnablePullRefresh(boolean enable) {
        // Only stores the flag. onCreateView and onActivityCreated apply it, so it must be called
        // before the view is created.
        this.pullRefreshEnabled = enable;
    }

    @Override
    public void setIJsSupportWebApi(IJsSupportWebApi jsSupportWebApi) {
        // Must be set before onActivityCreated runs initJsInterface, because JavaScriptInterface
        // receives it when it is constructed.
        this.jsSupportWebApi = jsSupportWebApi;
    }


    @Override
    public void setWebViewUIClient(IWebViewUIClient uiClient) {
        // Every callback reads uiClient afresh, so it can be set or replaced at any point.
        this.uiClient = uiClient;
    }

    public final void initJsInterface() {
        if (webView == null) {
            return;
        }
        // Each call builds a new JavaScriptInterface, including after render-process recovery, and
        // fills it with every module in JsApiModuleRegistry.
        jsInterface = new JavaScriptInterface(this.webProxy, jsSupportWebApi);
        Map<String, IJsApiModule> modules = JsApiModuleRegistry.INSTANCE.getModules();
        if (modules != null && modules.size() > 0) {
            for (Map.Entry<String, IJsApiModule> entry : modules.entrySet()) {
                jsInterface.addApiModule(entry.getValue());
            }
        }
        // Page scripts reach this bridge as the global object AndroidJSInterfaceV2.
        webView.addJavascriptInterface(jsInterface, "AndroidJSInterfaceV2");

    }

    /**
     * Answers any pending chooser callback with null, which releases the page's file input, then
     * drops the reference. The chooser flow calls it on cancel, permission denial and error.
     */
    public final void clearFileCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    public final String getCurrentUrl() {
        return currentUrl;
    }

    public final void loadUrlInner(String url) {
        if (webView == null) {
            return;
        }
        currentUrl = url;
        // Network images stay blocked until onPageFinished unblocks them.
        webView.getSettings().setBlockNetworkImage(true);
        // Example: if currentUrl is u and the WebView shows u or u + "#/", the URL counts as
        // unchanged and reload() is used instead of loadUrl().
        boolean isUrlNoChange = webView.getUrl() != null && (currentUrl.equals(webView.getUrl()) || webView.getUrl().equals(currentUrl + "#/"));
        LogFacade.info(TAG, "loadUrlInner isUrlNoChange:" + isUrlNoChange + "url:" + url);
        if (isUrlNoChange) {
            webView.reload();
        } else {
            webView.loadUrl(url);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = 3)
    public final void applyWebSettings() {
        WebView bodyWebView = webView;
        if (bodyWebView == null) {
            LogFacade.warn(TAG, "warnning: fail apply webview feature, target webview is null.");
            return;
        }

        // 设置背景透明
        if (bodyWebView instanceof WebView) {
            if (bodyWebView.getBackground() != null) {
                bodyWebView.getBackground().setAlpha(0);
            }
        }

        // A second bridge, backed by ClientJavaScriptInterface and bound to the hosting activity.
        webView.addJavascriptInterface(new ClientJavaScriptInterface(getActivity()), "YYClient");
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        // Scripts on file URLs may not read other files or other origins, while plain file and
        // content access stays enabled.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Keeps text at 100% whatever the system font scale is.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportZoom(true);

        //开启 AppCache
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //开启数据库支持
        webView.getSettings().setDatabaseEnabled(true);
        //开启应用缓存支持
        if (getContext() != null && getContext().getCacheDir() != null && getContext().getCacheDir().getPath() != null) {
            // The cache path and size are set only when a context with a cache directory is
            // available.
            webView.getSettings().setAppCachePath(getContext().getCacheDir().getPath());
            webView.getSettings().setAppCacheMaxSize(20971520L);
        }
        //允许 Https 网页加载 Http 混合内容
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        //提高渲染的优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A non-empty StringHolder value is appended to the default user agent after a single
        // space.
        if (!FP.isEmpty(StringHolder.getValue())) {
            String userAgent = webView.getSettings().getUserAgentString() + " " + StringHolder.getValue();
            LogFacade.debug("webview", "agent: " + userAgent);
            webView.getSettings().setUserAgentString(userAgent);
        }

    }

    /**
     * Answers the page's picture request. A cancel is reported at once; a chosen photo is encoded
     * on a background dispatcher and reported on the main thread.
     */
    public final void handlePictureResult(int requestCode, int resultCode, Intent data) {
        WebView bodyWebView = webView;
        if (bodyWebView == null) {
            return;
        }

        // A cancel or missing data sends the page the same callback with id 0 and an empty
        // thumbnail and file name.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            String script = String.format("javascript:window.unifiedResultToWeb(%s,[{\"thumbnail\":\"%s\",\"localFileName\": \"%s\"}])", 0, "", "");
            LogFacade.info(TAG, "[handlePictureTaker].[cancel]");
            bodyWebView.loadUrl(script);
        } else {
            // The file path is resolved from UPhoto's output URI on the main thread, before the
            // background work starts.
            final String realPath = FileUtils.getPath(AppContextHolder.getContext(), UPhoto.getOutput(data));
            // 在后台生成缩略图，完成后回到主线程通知网页
            TaskExecutorManager.getInstance().launchDelayed(
                    0, DurationUnit.MILLISECONDS,
                    Dispatchers.getDefault(),
                    this.viewLifecycleScope(),
                    Dispatchers.getDefault(),
                    (job) -> this.generateThumbnail(realPath, job));
        }


    }

    /**
     * Runs on the default dispatcher. It decodes the whole image file, Base64-encodes it and posts
     * the WebView update to the main handler; the null return serves as the Kotlin Unit result.
     */
    private Unit generateThumbnail(String realPath, Job job) {

        Bitmap bitmap = BitmapFactory.decodeFile(realPath);
        String baseString = BitmapBase64Util.bitmapToBase64(bitmap);

        if (handler != null) {
            handler.post(() -> WebViewFragment.this.notifyPictureResult(baseString, realPath));
        }

        return null;
    }

    private void notifyPictureResult(String baseString, String realPath) {
        if (webView != null) {
            int id = 0;
            // The Base64 string and the path are inserted into the script unchanged by
            // String.format, with id fixed at 0.
            String script = String.format("javascript:window.unifiedResultToWeb(%s,[{\"thumbnail\":\"%s\",\"localFileName\": \"%s\"}])", id, baseString, realPath);
            webView.loadUrl(script);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Camera result: tempFile is compressed with Luban, and the page receives the URI of
            // the compressed file.
            if (requestCode == 21) {

                Luban.with(getContext())
                        .load(tempFile)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // toUri gives a FileProvider content URI on API 24 and above.
                                Uri uri = toUri(file);
                                filePathCallback.onReceiveValue(new Uri[]{uri});
                                filePathCallback = null;
                            }

                            @Override
                            public void onError(Throwable e) {
                                clearFileCallbacks();
                            }
                        }).launch();
            } else {
                // Album result: ClipData items fill the array first, but a non-null data string
                // replaces them with a single URI.
                String dataString = intent.getDataString();
                Uri[] results = null;

                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
                // results stays null when the intent has neither ClipData nor a data string.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        } else {
            // A result other than OK answers the chooser with null.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }

    }

    public final void loadHtmlData(String htmlData) {
        if (webView == null) {
            return;
        }
        // Blocks network images as the URL paths do; onPageFinished re-enables them.
        webView.getSettings().setBlockNetworkImage(true);
        webView.loadData(htmlData, "text/html", "utf-8");
    }


    public void initChromeClient() {
        if (webView == null) {
            return;
        }
        // Later calls only reattach the existing client, as happens for the fresh WebView in
        // onRenderProcessGone.
        if (chromeClient == null) {
            chromeClient = new WebChromeClient() {

                /**
                 * 同步 WebView 的标题
                 */
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // An empty title is passed on as a single space, both to uiClient and to the
                    // superclass.
                    String normalTitle = TextUtils.isEmpty(title) ? " " : title;
                    if (WebViewFragment.this.uiClient != null) {
                        WebViewFragment.this.uiClient.onReceivedTitle(normalTitle);
                    }
                    super.onReceivedTitle(view, normalTitle);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // Only the first accept type is checked. Image types open the photo dialog;
                    // any other type is answered with null at once.
                    String type = fileChooserParams.getAcceptTypes()[0];
                    LogFacade.debug(TAG, "fileChooserParams = " + type);
                    // Stored before the dialog opens, so the later activity result can answer it.
                    WebViewFragment.this.filePathCallback = filePathCallback;
                    if (type.contains("image")) {
                        WebViewFragment.this.showPhotoChooserDialog();
                    } else {
                        clearFileCallbacks();
                    }
                    // Returning true tells the WebView that the app will answer the callback
                    // itself.
                    return true;
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    LogFacade.debug("openFileChoose", "acceptType = " + acceptType);
                    uploadMessage = uploadMsg;
                    // The same image rule applies to the single-URI callback, but a non-image type
                    // leaves uploadMessage pending.
                    if (acceptType.contains("image")) {
                        WebViewFragment.this.showPhotoChooserDialog();
                    }
                }

            };
        }
        webView.setWebChromeClient(chromeClient);
    }

    public final Uri toUri(File file) {
        // API 24 and above get a FileProvider content URI; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "com.example.app.webview.util.provider";
            return FileProvider.getUriForFile(AppContextHolder.getAppContext(), authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public final void showPhotoChooserDialog() {
        // Bottom sheet with camera and album buttons. Each button requests its permission first,
        // and dismissing the sheet clears the pending callbacks.
        CommonBottomDialog dialog = new CommonBottomDialog.Builder(getContext())
                .addButton(
                        new ButtonItem(
                                getString(R.string.login_take_photo),
                                new ButtonItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        PermissionDialogUtil.INSTANCE.setCallback(requireActivity(), new PermissionDialogUtil.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    // Every capture writes to the same temp_photo.jpeg
                                                    // inside the webviewTemp cache directory.
                                                    File cacheFile = CacheDirs.getCacheFile(AppManager.INSTANCE.getAppContext(), false, "webviewTemp");
                                                    if (!cacheFile.exists()) {
                                                        cacheFile.mkdirs();
                                                    }

                                                    tempFile = new File(cacheFile.getAbsolutePath() + File.separator + "temp_photo.jpeg");

                                                    if (!tempFile.exists()) {
                                                        tempFile.createNewFile();
                                                    }
                                                    cameraUri = toUri(tempFile);
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    // These three extras ask camera apps to open the
                                                    // front-facing camera.
                                                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                                                    intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                                                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                                                    // Started from the fragment, so the result returns
                                                    // to this fragment's onActivityResult with code 21.
                                                    WebViewFragment.this.startActivityForResult(intent, 21);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    clearFileCallbacks();
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                clearFileCallbacks();
                                            }

                                            @Override
                                            public void onNeverAskAgain() {
                                                clearFileCallbacks();
                                                ToastUtils.showToastRes(R.string.please_setting_open_camera_permission);
                                            }
                                        });
                                        String[] permissions = {Manifest.permission.CAMERA};
                                        PermissionDialogUtil.INSTANCE.requestPermissions(
                                                requireActivity(),
                                                permissions,
                                                R.string.camera_permission_titles,
                                                R.string.camera_permission_explain,
                                                R.string.permission_tips_cancel,
                                                R.string.permission_tips_confirm,
                                                false);

                                    }
                                }
                        )
                )
                .addButton(
                        new ButtonItem(
                                getString(R.string.login_album),
                                new ButtonItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        PermissionDialogUtil.INSTANCE.setCallback(requireActivity(), new PermissionDialogUtil.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                                intent.setType("image/*");
                                                // Started on the activity rather than the fragment,
                                                // with request code 22.
                                                getActivity().startActivityForResult(Intent.createChooser(intent, "File Browser"), 22);
                                            }

                                            @Override
                                            public void onCancel() {
                                                clearFileCallbacks();
                                            }

                                            @Override
                                            public void onNeverAskAgain() {
                                                clearFileCallbacks();
                                                ToastUtils.showToastRes(R.string.please_setting_open_store_permission);
                                            }
                                        });
                                        // The album path requests storage write permission before
                                        // it opens the chooser.
                                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                        PermissionDialogUtil.INSTANCE.requestPermissions(
                                                requireActivity(),
                                                permissions,
                                                R.string.storage_permission_title,
                                                R.string.storage_permission_explain,
                                                R.string.permission_tips_cancel,
                                                R.string.permission_tips_confirm, false);
                                    }
                                }
                        ))
                .setOnCancelListener(() -> clearFileCallbacks())
                .build();

        dialog.show();
    }

    public void initWebViewClient() {
        if (webView == null) {
            return;
        }
        if (webViewClient == null) {
            // Like the chrome client, this is created once and reattached on later calls.
            webViewClient = new BaseWebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    LogFacade.info(TAG, "onPageFinished remote_view:" + (view == null) + ":" + url);
                    if (WebViewFragment.this.uiClient != null) {
                        WebViewFragment.this.uiClient.onPageFinished(url);
                    }
                    super.onPageFinished(view, url);
                    if (webView != null) {
                        // Re-enables the network images blocked when the load began, then stops
                        // any running pull-to-refresh.
                        webView.getSettings().setBlockNetworkImage(false);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                    TimeLogUtil.INSTANCE.logTime("WebViewDialog onPageFinished");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    LogFacade.info(TAG, "onPageStarted" + url);
                    sslAllowed = false;
                    if (WebViewFragment.this.uiClient != null) {
                        WebViewFragment.this.uiClient.onPageStarted(url, favicon);
                    }
                    super.onPageStarted(view, url, favicon);
                    if (url != null && !url.contains("file://")) {
                        currentUrl = url;
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // The error code and description are read from WebResourceError only on API 23
                    // and above.
                    if (WebViewFragment.this.uiClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WebViewFragment.this.uiClient.onReceivedError(error.getErrorCode(), error.getDescription());
                    }
                    // The failing URL of any request, not only the main frame, is checked for a
                    // local fallback.
                    if (request != null && request.getUrl() != null) {
                        handleFailingUrl(request.getUrl().toString());
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    try {
                        String url = request.getUrl().toString();
                        LogFacade.errorMessage(TAG, "onReceivedError onError: " + url);
                        LogFacade.errorMessage(TAG, "isForMainFrame: " + request.isForMainFrame());
                        // HTTP errors on subresources are only logged; only a main-frame failure
                        // can switch to a local fallback page.
                        if (!request.isForMainFrame()) {
                            return;
                        }
                        handleFailingUrl(url);
                    } catch (Exception e) {
                        LogFacade.errorMessage(TAG, "onError " + e.getMessage());
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                               SslError error) {
                    LogFacade.warn(TAG, "onReceivedSslError error=" + error);
                    if (sslAllowed) {
                        handler.proceed();
                        return;
                    }
                    if (getActivity() != null) {
                        new CommonDialog.Builder()
                                .content("The current web site certificate is illegal or contains errors, whether it is trusted and continues to visit?")
                                .cancel("Cancel")
                                .confirmText("Continue")
                                .cancelOnTouchOutside(false)
                                .cancelListener(new CommonDialog.Builder.OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        sslAllowed = false;
                                        LogFacade.info("WVJSBridgeClient", "onReceivedSslError onCancel");
                                        handler.cancel();
                                    }
                                })
                                .confirmListener(new CommonDialog.Builder.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        LogFacade.info("WVJSBridgeClient", "onReceivedSslError onOk");
                                        sslAllowed = true;
                                        handler.proceed();
                                    }
                                })
                                .build().show(getActivity());
                    }


                }

                /**
                 * webview 渲染进程被系统回收或崩溃时回调，换上新的 WebView 重新初始化后加载当前地址
                 *
                 * @param view
                 * @param detail WebView 进程崩溃信息
                 */
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    LogFacade.info(TAG, "onRenderProcessGone");

                    // Recovery builds a WebView with the same id and appearance, places it in the
                    // refresh layout, reruns the setup chain and reloads currentUrl. Returning
                    // true reports the crash as handled, so the app process is not terminated.
                    WebView fresh = new WebView(view.getContext());
                    fresh.setId(R.id.webview);
                    fresh.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    fresh.setBackgroundColor(Color.TRANSPARENT);
                    refreshLayout.setRefreshContent(fresh);
                    // The dead WebView is destroyed only after the layout already holds its
                    // replacement.
                    webView.destroy();
                    // The field is reassigned before the init methods run, because each of them
                    // reads webView.
                    webView = fresh;
                    applyWebSettings();
                    initJsInterface();
                    initWebViewClient();
                    initChromeClient();
                    webView.loadUrl(currentUrl);
                    return true;
                }

                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    // Back key events are claimed by the host and are not handled inside the
                    // WebView.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return super.shouldOverrideKeyEvent(view, event);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogFacade.info(TAG, "shouldOverrideUrlLoading" + url);
                    final IWebViewUIClient uiClient = WebViewFragment.this.uiClient;
                    // The UI client gets the first chance to take over the link.
                    if (uiClient != null && uiClient.shouldOverrideUrlLoading(getWebView(), url)) {
                        return true;
                    }
                    // Any URL starting with http becomes currentUrl before it is loaded.
                    if (!FP.isEmpty(url) && url.startsWith("http")) {
                        currentUrl = url;
                    }
                    try {
                        if (webView != null && !FP.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                            webView.loadUrl(url);
                        } else if (url.contains("girgir://")) {
                            IUriService uriService = AxisServices.INSTANCE.getService(IUriService.class);
                            if (uriService != null) {
                                uriService.handlerUri(url, null);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        // Every path returns true, so the WebView never navigates on its own for
                        // these URLs.
                        return true;
                    } catch (Exception e) {
                        LogFacade.errorMessage(TAG, "shouldOverrideUrlLoading() error: " + e.getMessage());
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Default error handling runs only when no local fallback applies.
                    if (!handleFailingUrl(failingUrl)) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }

                // Maps known agreement URLs to local fallbacks. The remote user agreement maps to
                // the bundled user_agreement.html, the privacy policy URL to the local privacy
                // URL, and the local privacy URL to the bundled privacy_agreement.html, so a
                // failing local copy falls back once more. Returns true when such a load was
                // started.
                public final boolean handleFailingUrl(String failingUrl) {
                    LogFacade.errorMessage(TAG, "handle failingUrl:" + failingUrl);
                    if (failingUrl == null) {
                        return false;
                    }
                    String changeUrl = null;
                    if (failingUrl.contains("https://actweb.example/bricks/app_user_agreement")) {
                        changeUrl = "file:///android_asset/user_agreement.html";
                    } else if (failingUrl.contains(UrlConfig.INSTANCE.getPrivacyPolicyUrl())) {
                        changeUrl = UrlConfig.INSTANCE.getLocalPrivacyAgreementUrl();
                    } else if (failingUrl.contains(UrlConfig.INSTANCE.getLocalPrivacyAgreementUrl())) {
                        changeUrl = "file:///android_asset/privacy_agreement.html";
                    }
                    if (changeUrl != null) {
                        loadUrl(changeUrl);
                        return true;
                    } else {
                        return false;
                    }
                }
            };
        }
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Same flow as loadUrlInner, but the headers reach only a fresh loadUrl; when the URL is
     * unchanged, reload() runs and the headers are not sent.
     */
    public final void loadUrlWithHeaders(String url, HashMap<String, String> headers) {
        if (webView == null) {
            return;
        }
        currentUrl = url;

        webView.getSettings().setBlockNetworkImage(true);
        boolean isUrlNoChange = webView.getUrl() != null && (currentUrl.equals(webView.getUrl()) || webView.getUrl().equals(currentUrl + "#/"));
        if (isUrlNoChange) {
            webView.reload();
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public CommonTitleView getTitleView() {
        return this.titleView;
    }
}
