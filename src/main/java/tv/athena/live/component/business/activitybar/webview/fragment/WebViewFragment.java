/*
 * Hosts a WebView in a fragment, configures it from a bit-flag feature value, and loads either
 * inline HTML or an https-converted URL, reporting page events to an optional ActivityBarConfig
 * and IWebViewUIClient. The view lifecycle drives setup in order: onCreateView builds the WebView
 * and progress bar, onActivityCreated applies the flags, registers the JavaScript bridges and
 * installs the clients, and onResume picks what to load. mCurrentUrl is the shared record of the
 * page, written by the load path and the navigation callbacks and read by onResume, result
 * handling and render-process recovery. Activity results carrying image paths are turned into
 * base64 JSON on ScheduledTask and handed back to the page as javascript: URLs through the
 * main-thread handler.
 */
package tv.athena.live.component.business.activitybar.webview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.live.api.activitybar.bean.ActivityBarConfig;
import tv.athena.live.api.activitybar.bean.WebViewFeature;
import tv.athena.live.api.activitybar.service.IJsApiModule;
import tv.athena.live.api.activitybar.service.IJsSupportWebApi;
import tv.athena.live.api.activitybar.service.IWebViewFragment;
import tv.athena.live.api.activitybar.service.IWebViewUIClient;
import tv.athena.live.component.business.activitybar.webview.GlobalConfig;
import tv.athena.live.component.business.activitybar.webview.jsapi.JavaScriptInterface;
import tv.athena.live.component.business.activitybar.webview.util.HttpsParser;
import tv.athena.live.component.business.activitybar.webview.util.ScheduledTask;
import tv.athena.live.component.business.activitybar.webview.util.WebViewUtils;
import tv.athena.live.utils.ALog;
import tv.athena.util.FP;

/**
 * Callers build it through a newInstance factory and call setActivityBarConfig,
 * setIJsSupportWebApi and setWebViewFeature before onActivityCreated, because the bridge and flag
 * setup read those fields only then and again when the WebView is rebuilt after a render-process
 * crash.
 */
public class WebViewFragment extends Fragment implements IWebViewFragment {

    private static final String TAG = "WebViewFragment";

    /**
     * Argument keys read back in onCreateView and onResume; HTML under LOAD_DATA wins over the URL
     * under LOAD_URL, and WEB_VIEW_FEATURE holds the raw flag value, where 0 means keep the
     * current flags.
     */
    public static final String LOAD_DATA = "load_data";
    public static final String LOAD_URL = "load_url";
    public static final String WEB_VIEW_FEATURE = "web_view_feature";

    public static final String REQUEST_HEADER = "request_header";

    private WebView mWebView;
    private WebChromeClient mChromeClient;
    private WebViewClient mWebViewClient;
    private DownloadListener mDownloadListener;
    /**
     * Second listener for title, page start and finish, and navigation events; when both exist it
     * is called after the config's IActivityBarUI.
     */
    private IWebViewUIClient mIWebViewUIClient;
    private IJsSupportWebApi mJsSupportWebbApi;

    private View mProgressView;

    /**
     * Key for the WebView URL written in onSaveInstanceState and restored into mCurrentUrl in
     * onActivityCreated.
     */
    private static final String CURRENT_URL = "current_url";

    /**
     * Last page URL known to the fragment, set by loadUrlInner, by shouldOverrideUrlLoading for
     * http(s) links and by onPageStarted for non-file URLs; onResume only starts a load when the
     * chosen URL differs from it, and requestCode 7100 and render-process recovery reload it.
     */
    private String mCurrentUrl;

    private final boolean mEnablePullRefresh = false;

    private final boolean ignoreSslError = false;

    private FrameLayout title;
    /**
     * HTML given through setLocalUrl; onResume uses it only when the arguments carry no LOAD_DATA.
     */
    private String localData;
    /**
     * Reset whenever a new WebView is created, so each WebView gets the inline HTML once even
     * though onResume runs many times.
     */
    private boolean mLocalDataLoaded = false;


    /**
     *  是否显示 loading 的配置项
     */
    private boolean mIsShowLoading = true;

    /**
     * Upload callback captured by openFileChooser and answered with the chosen Uri, or null, when
     * requestCode 2001 returns.
     */
    private ValueCallback<Uri> mUploadFile;

    /**
     * Arguments from onCreate; onCreateView and onResume dereference it without a null check, so
     * every factory sets a Bundle, even the empty one.
     */
    private Bundle mBundle;

    private View mContainer;

    /**
     * Template for handleWebActResult: the first %s is the result type and the second a JSON array
     * string that the page parses with JSON.parse before calling window.unifiedResultToWeb; script
     * errors are caught and logged to the console.
     */
    private final static String RESULT_TO_WEB = "javascript:try{window.unifiedResultToWeb('%s',JSON.parse('%s'));}catch(e){if(console)console.log(e)}";

    /**
     * Template for handlePictureTaker that hands the page an envelope string; the cancel path
     * formats type 0, code 2, empty message and [] into
     * unifiedResultToWeb('0','{"code":2,"message":"","data":[]}').
     */
    private final static String RESULT_TO_WEB_STRING = "javascript:try{window.unifiedResultToWeb('%s','{\"code\":%s,\"message\":\"%s\",\"data\":%s}');}catch(e){if(console)console.log(e)}";

    /**
     * Bound to the main looper; WebView calls must run on the UI thread, so loadJavaScript and the
     * ScheduledTask callbacks post through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds a URL passed to loadUrl(String) before the WebView exists; onResume falls back to it
     * when LOAD_URL is empty.
     */
    private String setUrl;

    /**
     * Name of the JsOperation bridge, added only when feature flag 1 is set and removed again in
     * onDestroy.
     */
    private static final String JS_OPERATION_YY_CLIENT = "YYClient";

    /**
     * Optional; every use checks it for null. Its modules and register name are read in
     * setJsModuleApi, while its UI and error callbacks are read on each event.
     */
    private ActivityBarConfig config;
    private static final String ANDROID_JS_INTERFACE_V_2 = "AndroidJSInterfaceV2";

    /**
     * JS 接口注册到 WebView 时使用的名字
     */
    private String jsRegisterName = ANDROID_JS_INTERFACE_V_2;

    private static final String WEB_VIEW_PULL = "WEB_VIEW_PULL";
    
    /**
     * Flag set filled from arguments in onCreateView or from setWebViewFeature; a value of 0 is
     * never written, so the flags already in place stay.
     */
    private final WebViewFeature mWebViewFeature = new WebViewFeature();


    public WebViewFragment() {
    }

    /**
     * Stores the URL after HttpsParser.convertToHttps; with no WEB_VIEW_FEATURE entry,
     * onCreateView reads 0 and leaves the flags unchanged.
     */
    public static WebViewFragment newInstance(Context context, String url) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(LOAD_URL, HttpsParser.convertToHttps(url));

        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(LOAD_URL, HttpsParser.convertToHttps(url));

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries no URL, so content must come later through setLocalUrl, or through loadUrl(String),
     * which parks the URL in setUrl until the WebView exists.
     */
    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstance(Context context, String url, WebViewFeature webViewFeature) {
        return newInstance(context, url, "", webViewFeature);
    }

    /**
     * loadUrl is converted to https but localUrl is stored as-is under LOAD_DATA, and onResume
     * treats it as HTML text for loadDataInner rather than as an address.
     */
    public static WebViewFragment newInstance(Context context, String loadUrl, String localUrl, WebViewFeature webViewFeature) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(LOAD_URL, HttpsParser.convertToHttps(loadUrl));
        args.putString(LOAD_DATA, localUrl);
        args.putInt(WEB_VIEW_FEATURE, webViewFeature.getFeatureValue());

        fragment.setArguments(args);
        return fragment;
    }


    public static WebViewFragment newInstance(Context context, String url, WebViewFeature webViewFeature, HashMap<String, String> requestHeader) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(LOAD_URL, HttpsParser.convertToHttps(url));
        args.putInt(WEB_VIEW_FEATURE, webViewFeature.getFeatureValue());
        //requestHeader 可能为 null 或空 map，此时不写入 bundle
        if (requestHeader != null && !requestHeader.isEmpty()) {
            // Stored as a Serializable HashMap; onResume casts it back and passes it to loadUrl
            // with headers.
            args.putSerializable(REQUEST_HEADER, requestHeader);
        }
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Takes the flag value directly instead of a WebViewFeature object.
     */
    public static WebViewFragment newInstance(Context context, String url, int webViewFeature) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(LOAD_URL, HttpsParser.convertToHttps(url));
        args.putInt(WEB_VIEW_FEATURE, webViewFeature);

        fragment.setArguments(args);
        return fragment;
    }

    public void setActivityBarConfig(ActivityBarConfig config) {
        this.config = config;
    }
    /**
     * Captures the arguments once; later code reads mBundle rather than calling getArguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
    }

    /**
     * Builds a FrameLayout holding a fresh WebView with a centered ProgressBar added after it, so
     * the spinner draws on top; it takes its Context from container, which must be non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(container.getContext());
        // onDestroyView only detaches the container, so a re-created view may find the previous
        // WebView still alive; it is destroyed before being replaced.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = new WebView(container.getContext());
        mLocalDataLoaded = false;
        view.addView(mWebView);
        mProgressView = new ProgressBar(container.getContext());
        view.addView(mProgressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // getInt returns 0 when the key is missing, as with the URL-only factories, and 0 leaves
        // the flags unchanged.
        int featureValue = mBundle.getInt(WEB_VIEW_FEATURE);
        if (featureValue != 0) {
            mWebViewFeature.setFeatureValue(featureValue);
        }
        mContainer = view;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the URL saved in onSaveInstanceState after conversion to https.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString(CURRENT_URL);
            mCurrentUrl = HttpsParser.convertToHttps(url);
        }
        // Order matters: the flags set JavaScript and loading behavior before the bridge is
        // registered and the clients attached, and showLoading needs mProgressView from
        // onCreateView.
        applyWebViewFeature();
        setJsModuleApi();
        setWebViewClient();
        setWebChromeClient();
        showLoading();
    }

    public FrameLayout getTitleContainer() {
        return title;
    }

    /**
     * Resumes the WebView and decides what to load: argument HTML first, then HTML from
     * setLocalUrl, then a URL.
     */
    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();

        String localData = mBundle.getString(LOAD_DATA);
        // Either HTML branch returns even when the HTML was already loaded, so a fragment with
        // inline HTML never loads a URL here.
        if (!FP.isEmpty(localData)) {
            if (!mLocalDataLoaded) {
                loadDataInner(localData);
            }
            return;
        } else if (!FP.isEmpty(this.localData)) {
            if (!mLocalDataLoaded) {
                loadDataInner(this.localData);
            }
            return;
        }

        String currentUrl = null;

        // Once mCurrentUrl is set it is chosen here and then equals itself below, so no load
        // happens; only resumes before any load or navigation fall through to LOAD_URL and then
        // setUrl.
        if (getCurrentUrl() != null) {
            currentUrl = getCurrentUrl();
        } else {
            currentUrl = mBundle.getString(LOAD_URL);
            if (TextUtils.isEmpty(currentUrl)) {
                currentUrl = setUrl;
            }
        }

        if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals(mCurrentUrl)) {
            // The header map is present only when the factory was given a non-empty one; that case
            // loads with headers.
            if (mBundle.containsKey(REQUEST_HEADER)) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> hashMap = (HashMap<String, String>) mBundle.getSerializable(REQUEST_HEADER);
                if (hashMap != null && !hashMap.isEmpty()) {
                    loadUrl(currentUrl, hashMap);
                }
            } else {
                loadUrl(currentUrl);
            }
        }
    }

    @Override
    public void onPause() {
        if (mWebView == null) {
            return;
        }
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    /**
     * Saves the WebView's current URL for onActivityCreated and writes false under WEB_VIEW_PULL.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String ref = mWebView.getUrl();
        outState.putString(CURRENT_URL, ref);
        outState.putBoolean(WEB_VIEW_PULL, false);
    }

    /**
     * Routes results by request code: 7100 reloads mCurrentUrl, 7200 calls the page's reshPart
     * function, 2001 answers the file chooser, 6101 to 6899 go to handlePictureTaker and every
     * other code to handleWebActResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7100) {
            loadUrl(mCurrentUrl);
            return;
        }

        if (requestCode == 7200) {
            if (mWebView != null) {
                // evaluateJavascript exists only from API 19, so older versions run the script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mWebView.loadUrl("javascript:reshPart()");
                } else {
                    try {
                        mWebView.evaluateJavascript("javascript:reshPart()", null);
                    } catch (Exception e) {
                        ALog.e(TAG, "", e);
                        //如果出现异常回调JavaScript方法
                        mWebView.loadUrl("javascript:reshPart()");
                    }
                }
            }
            return;
        }

        //文件选择处理
        if (requestCode == 2001) {
            // A cancelled or empty result still delivers null so the page's upload callback is
            // answered.
            Uri r = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                r = data.getData();
            }

            if (mUploadFile != null) {
                mUploadFile.onReceiveValue(r);
            }
        }

        //相册、拍照、文件选取回调处理
        if (requestCode > 6100 && requestCode < 6900) {
            // 2001 is outside this range, so it also reaches handleWebActResult, which ignores it
            // because only its own codes set a non-zero type.
            handlePictureTaker(requestCode, resultCode, data);
        } else {
            handleWebActResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the container from whatever parent holds it; the WebView itself survives until
        // onDestroy or the next onCreateView.
        if (mContainer != null && mContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        if (title != null) {
            title.removeAllViews();
        }
    }

    /**
     * Tears the WebView down: hides the spinner, removes both bridges and the download listener,
     * detaches it, stops loading, releases the bridge object and destroys it; the last steps sit
     * in a try block so any Throwable is logged and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        if (mIsShowLoading) {
            hideLoading();
        }

        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.removeJavascriptInterface(JS_OPERATION_YY_CLIENT);
            }
            mWebView.setDownloadListener(null);
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            try {
                mWebView.stopLoading();
                mJsInterfaceV2.release();

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    mWebView.removeJavascriptInterface(jsRegisterName);
                }

                mWebView.destroy();
            } catch (Throwable e) {
                ALog.w(TAG, "webview destroy error!!!", e);
            }

            // Cleared so handler tasks posted earlier and later load calls see no WebView and do
            // nothing.
            mWebView = null;
        }

        super.onDestroy();
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void setWebViewUIClient(IWebViewUIClient client) {
        this.mIWebViewUIClient = client;
    }

    @Override
    public void setDownloadListener(DownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    @Override
    public void setLocalUrl(String html) {
        this.localData = html;
    }

    /**
     * WebView 相关特性配置
     * @param webViewFeature 可以支持的功能配置
     * @see WebViewFeature
     */
    @Override
    public void setWebViewFeature(WebViewFeature webViewFeature) {
        // mWebViewFeature is final, so only the argument can be null, and a 0 value is ignored;
        // the flags take effect when applyWebViewFeature runs, and onCreateView overwrites them
        // with a non-zero argument value.
        if (webViewFeature != null && mWebViewFeature != null) {
            int featureValue = webViewFeature.getFeatureValue();
            if (featureValue != 0) {
                mWebViewFeature.setFeatureValue(featureValue);
            }
        }
    }

    /**
     * Before the view exists the URL is kept in setUrl for onResume; an empty URL reports error
     * code 10 to the config's error callback; otherwise it is converted to https and loaded.
     */
    @Override
    public void loadUrl(String url) {

        if (mWebView == null) {
            setUrl = url;
            return;
        }


        if (FP.isEmpty(url)) {
            if (config != null && config.getErrorCallback() != null) {
                config.getErrorCallback().onError(10);
            }
            return;
        }
        url = HttpsParser.convertToHttps(url);
        loadUrlInner(url);
    }

    /**
     * Unlike loadUrl(String), a call before the WebView exists is dropped rather than kept.
     */
    @Override
    public void loadUrl(String url, HashMap<String, String> additionalHttpHeaders) {
        if (mWebView == null) {
            return;
        }

        if (FP.isEmpty(url)) {
            if (config != null && config.getErrorCallback() != null) {
                config.getErrorCallback().onError(10);
            }
            return;
        }
        url = HttpsParser.convertToHttps(url);
        loadUrlInner(url, additionalHttpHeaders);
    }

    /**
     * Posts to the main thread so it may be called from any thread; the WebView is checked when
     * the task runs, and if evaluateJavascript throws, the script is run as a URL instead.
     */
    @Override
    public void loadJavaScript(String javaScript, ValueCallback<String> resultCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    try {
                        mWebView.evaluateJavascript(javaScript, resultCallback);
                    } catch (Exception e) {
                        ALog.e(TAG, "", e);
                        //如果出现异常回调JavaScript方法
                        mWebView.loadUrl(javaScript);
                    }
                }
            }
        });
    }

    /**
     * Works only after setJsModuleApi has created the bridge in onActivityCreated; earlier calls
     * are dropped, and a bridge rebuilt after a render-process crash holds only the config's
     * modules, so modules needed throughout belong in the config.
     */
    @Override
    public void addJsApiModule(IJsApiModule jsApiModule) {
        if (mJsInterfaceV2 != null) {
            mJsInterfaceV2.addApiModule(jsApiModule);
        }
    }

    /**
     * Adds a caller-supplied bridge to the current WebView only; a WebView rebuilt after a
     * render-process crash does not get it again.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object object, String name) {
        if (mWebView == null) {
            return;
        }


        mWebView.addJavascriptInterface(object, name);
    }

    /**
     * The config's UI may show its own dialog: when showLoadingDialog returns true the built-in
     * spinner stays hidden. It also stays hidden once applyWebViewFeature has cleared
     * mIsShowLoading because flag 32 is off.
     */
    @Override
    public void showLoading() {
        boolean isShowLoading = true;
        if (config != null && config.getIActivityBarUI() != null) {
            isShowLoading = !config.getIActivityBarUI().showLoadingDialog();
        }
        if (isShowLoading && mIsShowLoading) {
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors showLoading: hideDialog returning true leaves the spinner alone, as does a cleared
     * mIsShowLoading.
     */
    @Override
    public void hideLoading() {
        boolean hideLoading = true;
        if (config != null && config.getIActivityBarUI() != null) {
            hideLoading = !config.getIActivityBarUI().hideDialog();
        }
        if (hideLoading && mIsShowLoading) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setIJsSupportWebApi(IJsSupportWebApi iJsSupportWebApi) {
        mJsSupportWebbApi = iJsSupportWebApi;
    }

    /**
     * Rebuilt by each setJsModuleApi call, so modules added through addJsApiModule live only as
     * long as the bridge they were added to.
     */
    private JavaScriptInterface mJsInterfaceV2;

    /**
     * Creates the bridge for the current WebView with the IJsSupportWebApi, adds each non-null
     * module from the config and registers it under the config's name when set, otherwise under
     * the default; onDestroy removes it by the same jsRegisterName.
     */
    private void setJsModuleApi() {
        if (mWebView == null) {
            return;
        }
        mJsInterfaceV2 = new JavaScriptInterface(mWebView, mJsSupportWebbApi);
        if (config != null && config.getIJsApiModules() != null && config.getIJsApiModules().size() > 0) {
            for (IJsApiModule jsApiModule : config.getIJsApiModules()) {
                if (jsApiModule == null) {
                    continue;
                }
                mJsInterfaceV2.addApiModule(jsApiModule);
            }
        }
        if (config != null && !TextUtils.isEmpty(config.getJsRegisterName())) {
            jsRegisterName = config.getJsRegisterName();
        }
        mWebView.addJavascriptInterface(mJsInterfaceV2, jsRegisterName);
    }

    /**
     * The client is built once and reused, so a WebView rebuilt after a render-process crash
     * receives the same instance.
     */
    protected void setWebChromeClient() {
        if (mWebView == null) {
            return;
        }
        if (mChromeClient == null) {
            mChromeClient = new WebChromeClient() {

                // The title goes to the config's UI first, then to the UI client.
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (config != null && config.getIActivityBarUI() != null) {
                        config.getIActivityBarUI().onReceivedTitle(view, title);
                    }
                    if (mIWebViewUIClient != null) {
                        mIWebViewUIClient.onReceivedTitle(view, title);
                    }
                    super.onReceivedTitle(view, title);
                }

                // These overloads carry no @Override; both only keep the Uri callback for
                // onActivityResult to answer.
                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                    mUploadFile = uploadFile;
                }

                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String s1) {
                    mUploadFile = uploadFile;
                }
            };
        }
        mWebView.setWebChromeClient(mChromeClient);
    }

    protected void setWebViewClient() {
        if (mWebView == null) {
            return;
        }
        if (mWebViewClient == null) {
            // Built once and reused for every WebView this fragment creates, including one rebuilt
            // after a crash.
            mWebViewClient = new WebViewClient() {

                // Lets the config's error callback decide with the handler; with no callback the
                // request is cancelled.
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    ALog.w(TAG, "onReceivedSslError error=" + sslError);
                    if (config != null && config.getErrorCallback() != null) {
                        config.getErrorCallback().onReceivedSslError(webView, sslErrorHandler, sslError);
                    } else {
                        sslErrorHandler.cancel();
                    }
                }

                // Forwards to both listeners, then lifts the image block set by the load methods,
                // installs the download listener and hides the spinner.
                @Override
                public void onPageFinished(WebView view, String url) {

                    if (config != null && config.getIActivityBarUI() != null) {
                        config.getIActivityBarUI().onPageFinished(view, url);
                    }
                    if (mIWebViewUIClient != null) {
                        mIWebViewUIClient.onPageFinished(view, url);
                    }

                    super.onPageFinished(view, url);
                    if (mWebView != null) {
                        mWebView.getSettings().setBlockNetworkImage(false);
                    }
                    setDownLoadListener();

                    hideLoading();
                }

                // The config's UI and then the UI client may consume the navigation by returning
                // true; otherwise http and https links are recorded in mCurrentUrl and loaded in
                // this same WebView, and other schemes fall to the default handling.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result = false;
                    if (config != null && config.getIActivityBarUI() != null) {
                        result = config.getIActivityBarUI().shouldOverrideUrlLoading(view, url);
                    }
                    if (result) {
                        return true;
                    }
                    if (mIWebViewUIClient != null) {
                        result = mIWebViewUIClient.shouldOverrideUrlLoading(view, url);
                    }
                    if (result) {
                        return true;
                    }
                    // The "http" prefix also matches "https".
                    if (!FP.isEmpty(url) && url.startsWith("http")) {
                        mCurrentUrl = url;
                    }
                    if (view != null && !FP.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.loadUrl(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // 开始白屏loading
                    showLoading();

                    if (config != null && config.getIActivityBarUI() != null) {
                        config.getIActivityBarUI().onPageStarted(view, url, favicon);
                    }
                    if (mIWebViewUIClient != null) {
                        mIWebViewUIClient.onPageStarted(view, url, favicon);
                    }
                    super.onPageStarted(view, url, favicon);

                    if (url != null && !url.contains("file://")) {
                        mCurrentUrl = url;
                    }
                }

                // Returning true for the back key keeps the WebView from acting on it, leaving
                // back handling to the host.
                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true; // 返回键不交给 WebView 处理
                    }
                    return super.shouldOverrideKeyEvent(view, event);
                }

                // Releases the bridge, detaches and destroys the dead WebView, and rebuilds only
                // when it was the current view and had a parent: a new WebView goes in at index 0
                // under the progress bar, setup runs again and mCurrentUrl is reloaded. Returning
                // true tells the system the crash was handled, so the app process is not killed.
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    if (mJsInterfaceV2 != null) {
                        mJsInterfaceV2.release();
                    }
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                    view.destroy();
                    if (view != mWebView || parent == null) {
                        return true;
                    }
                    mWebView = new WebView(parent.getContext());
                    parent.addView(mWebView, 0);
                    mLocalDataLoaded = false;
                    applyWebViewFeature();
                    setJsModuleApi();
                    setWebViewClient();
                    setWebChromeClient();
                    mWebView.loadUrl(mCurrentUrl);
                    return true;
                }
            };
        }
        mWebView.setWebViewClient(mWebViewClient);
    }

    /**
     * Uses the listener from setDownloadListener when given, otherwise a default that logs the
     * download details and opens the URL with ACTION_VIEW, reporting error 11 when no activity can
     * handle it. It runs on each page finish, so a listener set later is picked up on the next
     * finished page.
     */
    protected void setDownLoadListener() {
        if (mWebView == null) {
            return;
        }
        if (mDownloadListener == null) {
            mDownloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    ALog.i(TAG, "url=" + url);
                    ALog.i(TAG, "userAgent=" + userAgent);
                    ALog.i(TAG, "contentDisposition=" + contentDisposition);
                    ALog.i(TAG, "mimetype=" + mimetype);
                    ALog.i(TAG, "contentLength=" + contentLength);

                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Nothing happens when the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            ALog.i(TAG, "can not found activity by this intent:" + intent);
                            if (config != null && config.getErrorCallback() != null) {
                                config.getErrorCallback().onError(11);
                            }
                        }
                    }
                }

            };
        }
        mWebView.setDownloadListener(mDownloadListener);
    }

    /**
     * Applies the flag set to the current WebView and runs again for every rebuilt WebView. Per
     * the inline notes, 32 controls the spinner, 16 transparency, 1 JavaScript, 2 caching, 4 and 8
     * clearing form data and history, and 64 blocking long press.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void applyWebViewFeature() {
        if (mWebView == null) {
            ALog.w(TAG, "warnning: fail apply webview feature, target webview is null.");
            return;
        }

        // Loading设置
        mIsShowLoading = mWebViewFeature.isSupportFeature(32);

        // 是否开启透明模式
        if (mWebViewFeature.isSupportFeature(16)) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            if (mWebView.getBackground() != null) {
                mWebView.getBackground().setAlpha(0);
            }
        }
        // JavaScripts设置
        try {
            // The finishing bridge is added only together with enabling JavaScript; a Throwable
            // from either call is logged and the remaining settings still run.
            if (mWebViewFeature.isSupportFeature(1)) {
                mWebView.addJavascriptInterface(new JsOperation(getActivity()), JS_OPERATION_YY_CLIENT);
                mWebView.getSettings().setJavaScriptEnabled(true);
            } else {
                mWebView.getSettings().setJavaScriptEnabled(false);
            }
        } catch (Throwable e) {
            // JS 设置可能抛出异常，这里捕获后只记录日志
            ALog.i(TAG, "", e);
        }

        // Cache设置
        if (mWebViewFeature.isSupportFeature(2)) {
            // LOAD_DEFAULT on API 11 and later, LOAD_NORMAL before that; without flag 2 the cache
            // is bypassed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
            }
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // 清除表单数据
        if (mWebViewFeature.isSupportFeature(4)) {
            mWebView.clearFormData();
        }
        // 清除访问历史
        if (mWebViewFeature.isSupportFeature(8)) {
            mWebView.clearHistory();
        }
        // 关闭长按
        if (mWebViewFeature.isSupportFeature(64)) {
            if (mWebView instanceof View) {
                ((View) mWebView).setOnLongClickListener(v -> true);
            }
        }

        // The settings from here on apply whatever the flags.
        mWebView.getSettings().setBuiltInZoomControls(false);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets https pages load http resources on API 21 and later.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Appends the global suffix after a space; since each WebView is configured once, the
        // suffix appears once per instance.
        if (!FP.isEmpty(GlobalConfig.getUserAgentSuffix())) {
            String setUserAgentString = mWebView.getSettings().getUserAgentString() + " " + GlobalConfig.getUserAgentSuffix();
            mWebView.getSettings().setUserAgentString(setUserAgentString);
        }
    }

    /**
     * Records the URL, blocks network images until onPageFinished, then reloads when the WebView
     * already shows that page and loads it otherwise.
     */
    private void loadUrlInner(String url) {
        if (mWebView == null) {
            return;
        }

        mCurrentUrl = url;
        mWebView.getSettings().setBlockNetworkImage(true);

        // 与当前页面相同时刷新，否则加载新地址
        if (mWebView.getUrl() != null && (mCurrentUrl.equals(mWebView.getUrl()) || mWebView.getUrl().equals(url + "#/"))) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Same as loadUrlInner(String) but sends the extra headers on a fresh load; the reload branch
     * does not pass them.
     */
    private void loadUrlInner(String url, HashMap<String, String> additionalHttpHeaders) {
        if (mWebView == null) {
            return;
        }

        mCurrentUrl = url;
        mWebView.getSettings().setBlockNetworkImage(true);

        if (mWebView.getUrl() != null && (mCurrentUrl.equals(mWebView.getUrl()) || mWebView.getUrl().equals(url + "#/"))) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(url, additionalHttpHeaders);
        }
    }

    /**
     * Loads the HTML as base64 data so characters such as # and % in the markup are not read as
     * URL syntax, and marks it loaded so onResume does not repeat it.
     */
    private void loadDataInner(String html) {
        if (mWebView == null) {
            return;
        }

        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        mLocalDataLoaded = true;
    }

    private String getCurrentUrl() {
        return mCurrentUrl;
    }

    /**
     * Answers picture results: a cancel or missing data sends code 2 at once; otherwise paths are
     * picked by request code and turned into base64 JSON off the main thread, then sent with code
     * 1, or code 2 when there are no paths.
     */
    private void handlePictureTaker(int requestCode, int resultCode, Intent data) {
        if (mWebView == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            final String jsonStr = String.format(RESULT_TO_WEB_STRING
                    , 0
                    , 2
                    , "", "[]");
            ALog.i(TAG, "[handlePictureTaker].[cancel]");
            mWebView.loadUrl(jsonStr);
            return;
        }

        String[] pathArray;
        int tempType;
        // 6101 and 6103 read a path array and 6102 a single path, giving types 1, 3 and 2.
        switch (requestCode) {
            case 6101: {
                pathArray = data.getStringArrayExtra("portrait_clip_key");
                tempType = 1;
                break;
            }
            case 6102: {
                pathArray = new String[1];
                pathArray[0] = data.getStringExtra("portrait_clip_key");
                tempType = 2;
                break;
            }
            case 6103: {
                pathArray = data.getStringArrayExtra("portrait_clip_key");
                tempType = 3;
                break;
            }
            // Other codes in the range get no paths and type 0, so the task reports code 2 with
            // [].
            default: {
                pathArray = new String[0];
                tempType = 0;
                break;
            }
        }
        final String[] tempPaths = pathArray;
        final int type = tempType;
        // 异步处理耗时工作
        ScheduledTask.getInstance().scheduledDelayed(() -> {
            int tempCode = 1;
            String json = "[]";
            // Example: 6102 with one path gives type 2, code 1 and the JSON from WebViewUtils; an
            // empty array gives code 2 and [].
            if (FP.isEmpty(tempPaths)) {
                tempCode = 2;
            } else {
                json = WebViewUtils.handleImageToBase64JsonStr(tempPaths);
            }
            final int errorCode = tempCode;
            final String message = "";
            String finalJson = json;
            if (mHandler != null) {
                mHandler.post(() -> {
                    // The WebView may be destroyed while the task ran, so it is checked again on
                    // the main thread.
                    if (mWebView != null) { // 在主线程再次判断一次
                        String jsonStr = String.format(RESULT_TO_WEB_STRING, type, errorCode, message, finalJson);
                        ALog.i(TAG, "[handlePictureTaker].type=" + type + ",len=" + jsonStr.length());
                        mWebView.loadUrl(jsonStr);
                    }
                });
            }
        }, 0);
    }

    /**
     * Only a RESULT_OK with data is handled; thumbnails are built off the main thread and sent
     * through RESULT_TO_WEB on the main thread.
     */
    private void handleWebActResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            ScheduledTask.getInstance().scheduledDelayed(() -> {
                String result = null;
                int type = 0;
                // 2010 and 2011 read path arrays for types 3 and 2; 3010 and 3011 read a single
                // path for types 4 and 5.
                switch (requestCode) {
                    case 2010: {
                        String[] pathArray = data.getStringArrayExtra("portrait_clip_key");
                        result = handleThumbnailRetToWeb(pathArray);
                        type = 3;
                    }
                    break;

                    case 2011: {
                        String[] pathArray = data.getStringArrayExtra("portrait_clip_key");
                        result = handleThumbnailRetToWeb(pathArray);
                        type = 2;
                    }
                    break;

                    case 3010: {
                        String[] pathArray = new String[1];
                        pathArray[0] = data.getStringExtra("portrait_clip_key");
                        result = handleThumbnailRetToWeb(pathArray);
                        type = 4;
                    }
                    break;

                    case 3011: {
                        String[] pathArray = new String[1];
                        pathArray[0] = data.getStringExtra("portrait_clip_key");
                        result = handleThumbnailRetToWeb(pathArray);
                        type = 5;
                    }
                    break;

                    default:
                        break;
                }
                if (mHandler != null) {
                    String finalResult = result;
                    int finalType = type;
                    mHandler.post(() -> {
                        // Nothing is sent for other codes (type 0), when no thumbnail could be
                        // made, or once the WebView is gone.
                        if (!FP.isEmpty(finalResult) && mWebView != null && finalType != 0) {
                            String jsonStr = String.format(RESULT_TO_WEB, finalType, finalResult);
                            ALog.i(TAG, "[base64ImageToWeb].type=" + finalType + ",len=" + jsonStr.length());
                            mWebView.loadUrl(jsonStr);
                        }
                    });
                }
            }, 0);
        }
    }

    /**
     * Returns a JSON array string of thumbnail objects, skipping paths WebViewUtils could not
     * convert; null for null or empty input or when none converted. Example: three paths with one
     * failure give a two-element array.
     */
    private String handleThumbnailRetToWeb(String[] pathArray) {
        if (pathArray == null || pathArray.length <= 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < pathArray.length; i++) {
            JSONObject object = WebViewUtils.handleImgThumbnailToBase64(pathArray[i]);
            if (object != null) {
                array.put(object);
            }
        }

        String result = null;
        if (array.length() > 0) {
            ALog.i("handleThumbnailRetToWeb", "[ReturnBase64ImgToWeb].imgSizes=" + array.length());
            result = array.toString();
        }

        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Bridge object exposed to pages as YYClient when JavaScript is enabled.
     */
    class JsOperation {

        Activity mActivity;

        /**
         * Keeps the activity the fragment was attached to when the flags were applied.
         */
        JsOperation(Activity activity) {
            mActivity = activity;
        }

        /**
         * 供 js 调用，结束当前 activity
         */
        @JavascriptInterface
        public void finishActivity() {
            // Only methods marked @JavascriptInterface are visible to page script on API 17 and
            // later.
            mActivity.finish();
        }
    }
}
