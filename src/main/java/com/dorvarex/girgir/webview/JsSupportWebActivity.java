/*
 * Hosts a web page in an activity that is also the JsBridge API the page calls into.
 * readIntentExtras loads launch options, setupTitleBar and initWebView build the title bar and web
 * fragment, and bindWebViewCallbacks resets navigation state on every page start. Page calls that
 * touch the title bar are re-posted to the main thread when they arrive on another thread. Through
 * setNavigationBar the page can reshape the title bar and take over the left button and back keys;
 * its callback then receives the pressed id as JSON wrapped in single quotes. Otherwise back steps
 * through web history when the back style is "history" and finishes the activity when there is
 * none. Between onCreate and onDestroy it is subscribed to Sly and forwards mission-finished
 * pushes to the page, but only when webUrl equals the configured task-center jump URL.
 */
package com.dorvarex.girgir.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvarex.girgir.feedback.IFeedbackLogService;
import com.dorvarex.girgir.framework.appconfig.AppConfigKey;
import com.dorvarex.girgir.framework.appconfig.AppConfigV2;
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig;
import com.dorvarex.girgir.framework.util.JsonUtils;
import com.dorvarex.girgir.framework.util.ToastUtils;
import com.dorvarex.girgir.webview.api.IJsApiModule;
import com.dorvarex.girgir.webview.api.IJsSupportWebApi;
import com.dorvarex.girgir.webview.api.IWebProxy;
import com.dorvarex.girgir.webview.api.IWebViewFragment;
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter;
import com.dorvarex.girgir.webview.api.ValueCallback;
import com.dorvarex.girgir.webview.api.WebViewSkipEvent;
import com.dorvarex.girgir.webview.title.CommonTitleFragment;
import com.dorvarex.girgir.webview.title.RightBtnInfo;
import com.yy.spf.proto.nano.SpfMission;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import axis.ServiceHub;
import log.LogUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.util.FP;

import tv.athena.service.api.Svc;
import webclient.WebViewUiClient;

/**
 * 支持提供 JsBridge 功能的 Activity。
 */
public class JsSupportWebActivity extends BaseWebActivity implements IJsSupportWebApi {

    private static final String TAG = "JsSupportWebActivity";

    /**
     * 站点默认回退方式的参数名
     */
    private static final String PAGE_BACK_STYLE = "web_page_back_style";

    /**
     * history 回退方式
     */
    private static final String PAGE_BACK_STYLE_HITSTORY = "history";

    /**
     * 禁用下拉刷新的参数名
     */
    private static final String PARAM_DISABLE_REFRESH = "disableRefresh";

    /**
     * 导航栏 callback
     */
    public IJsApiModule.IJSCallback rightkClickCallback;

    /**
     * 右侧文字按钮
     */
    public TextView rightItemInfo;

    /**
     * 左侧按钮信息
     */
    public LeftItemInfo leftItem;

    /**
     * 是否全屏
     */
    public boolean fullScreen;
    /**
     * 是否使用H5页面 title
     */
    public boolean usePageTitle;
    /**
     * 是否可以返回
     */
    public boolean mCanBack = true;
    /**
     * 可跳过显示
     */
    public int mCanSkip = -1;
    /**
     * 是否忘记青少年密码
     */
    public boolean isForgetTeenagerPassword;
    /**
     * 加载链接地址
     */
    public String webUrl;
    /**
     * 数据
     */
    public String webData;
    /**
     * 标题
     */
    public String webTitle = "";
    /**
     * 返回键是否在网页内回退
     */
    public boolean webBackEnabled = true;
    /**
     * H5 androidBackBtn 的 id
     */
    public int androidBackBtnId = 0;

    /**
     * 站点默认回退方式
     */
    public String pageBackStyle;

    /**
     * Main-thread half of setNavigationBarTitle; without a title fragment it does nothing.
     */
    private void applyNavigationBarTitle(String str) {
        if (titleFragment != null) {
            titleFragment.setTitle(str);
        }
    }

    /**
     * Installed as the left-button listener only when the page gave a nonzero leftItem id. With a
     * page callback the page receives that id and decides what happens; without one the button
     * steps back in web history when the back style allows it, and otherwise finishes the
     * activity.
     */
    private void onLeftItemClick(View view) {
        if (rightkClickCallback != null) {
            Map params = new HashMap<>();
            params.put("id", leftItem.id);
            rightkClickCallback.invokeCallback("\'" + JsonUtils.toJson(params) + "\'");
        } else if (!goBackInWebHistory()) {
            finish();
        }
    }

    /**
     * Adds a right-side skip button that finishes the activity, then hides the back button; run
     * through showSkipRunnable.
     */
    private void showSkipAndHideBack() {
        addSkipButton();
        hideBackBtn();
    }

    /**
     * Main-thread half of hideBackBtn.
     */
    private void applyHideBackBtn() {
        if (titleFragment != null) {
            titleFragment.setBackBtnVisibility(View.GONE);
        }
    }

    /**
     * Main-thread half of enablePullRefresh; unlike the direct path it tolerates a null web
     * fragment.
     */
    private void applyEnablePullRefresh(boolean isEnable) {
        if (webFragment != null) {
            webFragment.enablePullRefresh(isEnable);
        }
    }

    /**
     * Default left-button action. Web history is tried first; only when nothing was popped does
     * the activity finish, first posting WebViewSkipEvent(false) when back is allowed, while the
     * tv_right skip button posts true.
     */
    private void onFinishActivityClick(View view) {
        LogUtil.info(TAG, "finishActivityListener clicked");
        if (!goBackInWebHistory()) {
            if (mCanBack) {
                Sly.Companion.post(new WebViewSkipEvent(false));
            }
            finish();
        }
    }
    /**
     * 是否禁用下拉刷新
     */
    public String mDisableRefresh = "";

    /**
     * Copies launch options from the intent into fields and wires the right-side text view.
     * Defaults when extras are absent: not full screen, page title used, back allowed, mCanSkip
     * -1, no feedback entry.
     */
    @Override
    public void readIntentExtras(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        fullScreen = intent.getBooleanExtra("full_screen", false);
        usePageTitle = intent.getBooleanExtra("usepagetitle", true);
        mCanBack = intent.getBooleanExtra("can_back", true);
        mCanSkip = intent.getIntExtra("can_skip", -1);
        isForgetTeenagerPassword = intent.getBooleanExtra("is_forget_teenager_password", false);
        webUrl = intent.getStringExtra("yyweburl");
        webData = intent.getStringExtra("yywebdata");
        // findViewById returns null before a layout holding tv_right is set, and both branches
        // below use the view without a null check.
        rightItemInfo = findViewById(R.id.tv_right);
        if (isForgetTeenagerPassword) {
            rightItemInfo.setVisibility(View.VISIBLE);
            rightItemInfo.setText("意见反馈");
            rightItemInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ServiceHub.INSTANCE.getService(IFeedbackLogService.class).toFeedback(getActivity(), 8);
                }
            });
        }
        // When both flags are set this block runs second, so its text and listener replace the
        // feedback ones.
        if (mCanSkip == 1) {
            rightItemInfo.setVisibility(View.VISIBLE);
            rightItemInfo.setText("跳过");
            rightItemInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //通知原生跳过
                    Sly.Companion.post(new WebViewSkipEvent(true));
                    finish();
                }
            });
        }


        // A restored instance wins over the intent only when it saved a non-empty style; otherwise
        // the intent extra is used, and a result that is still empty becomes "history", making
        // web-history back the default.
        if (savedInstanceState != null && !FP.isEmpty(savedInstanceState.getString(PAGE_BACK_STYLE))) {
            pageBackStyle = savedInstanceState.getString(PAGE_BACK_STYLE);
        } else {
            pageBackStyle = intent.getStringExtra(PAGE_BACK_STYLE);
        }
        if (FP.isEmpty(pageBackStyle)) {
            pageBackStyle = PAGE_BACK_STYLE_HITSTORY;
        }

        webTitle = intent.getStringExtra("yywebtitle");
        // Taken from the saved state whenever one exists, even if that holds null; the intent is
        // read only on a fresh start.
        mDisableRefresh = (savedInstanceState == null)
                ? intent.getStringExtra(PARAM_DISABLE_REFRESH)
                : savedInstanceState.getString(PARAM_DISABLE_REFRESH);
    }

    @Override
    public void setupTitleBar() {
        // finishActivityListener is already non-null here because field initialisers run at
        // construction.
        int rightTextColor = getResources().getColor(R.color.text_8_ffffff);
        initTitleBar(fullScreen, mCanSkip == -1, finishActivityListener, webTitle, rightTextColor, Color.WHITE);
    }

    /**
     * Builds the web fragment from the webUrl and webData read earlier, then registers this
     * activity as its JsBridge API; initWebFragment has to leave webFragment non-null or the next
     * line throws.
     */
    @Override
    public void initWebView(@Nullable Bundle savedInstanceState) {
        String jsonString = webData;
        final String url = webUrl;
        initWebFragment(savedInstanceState, url, jsonString);
        webFragment.setIJsSupportWebApi(this);
    }

    /**
     * This and the following JsBridge entry points that this host does not serve return empty
     * strings, null or zero, or do nothing.
     */
    @Override
    public String closeActWebView(String actId) {
        return "";
    }

    @Override
    public String openActDetail(String actId) {
        return "";
    }

    @Override
    public void showNobleRightButtonMore() {
    }

    @Override
    public void hideNobleRightButtonMore() {

    }

    /**
     * Hides the progress indicator only once a web fragment exists; reached from onPageFinished.
     */
    @Override
    public void hideProgressDialog() {
        if (webFragment != null) {
            hideProgressInternal();
        }

    }


    /**
     * Main-looper handler whose dispatch catches and logs any Exception or Error thrown by a
     * message or runnable instead of letting it propagate on the main thread.
     */
    public android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                LogUtil.errorWithCause("JsSupportWebActivity", e.getMessage(), e);
            } catch (Error error) {
                LogUtil.errorWithCause("JsSupportWebActivity", error.getMessage(), error);
            }
        }
    };

    @Override
    public String getEntryData() {
        return null;
    }

    @Override
    public String fetchActEntryData(String actId, IJsApiModule.IJSCallback callback) {
        return "";
    }

    @Override
    public String subscribeActEntryData(String actId, IJsApiModule.IJSCallback callback) {
        return "";
    }

    @Override
    public void onWebPageReady() {

    }

    @Override
    public void onShortCutPayDialog(String rechargeProductInfo, IJsApiModule.IJSCallback callback) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public long getOwnerUid() {
        return 0;
    }

    @Override
    public String getOwnerName() {
        return "";
    }

    @Override
    public long getSid() {
        return 0;
    }

    @Override
    public long getChannelId() {
        return 0;
    }

    @Override
    public String getExtendInfo() {
        return null;
    }

    @Override
    public int getMyRole() {
        return 0;
    }

    @Override
    public String getBroadcastData() {
        return null;
    }

    @Override
    public void showPKRank(String onlyCountry) {
    }

    @Override
    public void closePKWebView() {
    }

    @Override
    public String getPKData() {
        return null;
    }

    @Override
    public int getGameId() {
        return 0;
    }

    @Override
    public void closeWebViewDialog() {
    }

    /**
     * Off the main thread the change is posted and applied later, so the caller returns before it
     * takes effect; on the main thread webFragment is used without a null check.
     */
    @Override
    public void enablePullRefresh(final boolean enable) {
        // The main thread is detected by comparing thread ids; setNavigationBar,
        // setNavigationBarTitle, setNavigationRightButton and hideBackBtn use the same test.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyEnablePullRefresh(enable);
                }
            });
            return;
        }
        webFragment.enablePullRefresh(enable);
    }

    /**
     * A popup close request from the page closes this whole activity.
     */
    @Override
    public void closePopupWebViewWindow() {
        finish();
    }

    @Override
    public void showPopupWebViewWindow(String url, boolean showCloseBtn) {

    }

    @Override
    public void setTitleWithBackground(String titleWithBg, IJsApiModule.IJSCallback titleWithBgCallback) {

    }

    /**
     * The callback given here becomes rightkClickCallback, which the left button, the right item,
     * full-screen back and the hardware back key all share.
     */
    @Override
    public void setNavigationBar(final String jsonString, final IJsApiModule.IJSCallback jsCallback) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyNavigationBar(jsonString, jsCallback);

                }
            });
            return;
        }
        applyNavigationBar(jsonString, jsCallback);

    }

    @Override
    public void setNavigationBarAppearance(String navigationBarAppearance, IJsApiModule.IJSCallback navigationBarAppearanceCallback) {

    }

    @Override
    public void setNavigationBarTitle(final String title) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyNavigationBarTitle(title);
                }
            });
            return;
        }
        if (titleFragment != null) {
            titleFragment.setTitle(title);
        }
    }

    /**
     * The first argument is parsed as a JSON object holding rightItems, not as a bare id.
     */
    @Override
    public void setNavigationRightButton(final String id, final IJsApiModule.IJSCallback rightButtonClickCallback) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addRightButtons(id, rightButtonClickCallback);
                }
            });
            return;
        }
        addRightButtons(id, rightButtonClickCallback);
    }

    /**
     * Translates one JSON item into a RightBtnInfo; missing keys read as empty strings, false or
     * 0. A click sends the item's whole JSON back to the callback, so the page can tell buttons
     * apart by their fields.
     */
    public final void addRightButton(JSONObject object, final IJsApiModule.IJSCallback rightButtonClickCallback, int paddingRight) {
        RightBtnInfo info = new RightBtnInfo();
        String rightEnabled = object.optString("enabled");
        boolean rightIsHidden = object.optBoolean("hidden");
        String rightTitle = object.optString("title");
        int rightTextColor = object.optInt("color");
        int rightBarItemImgStyle = object.optInt("rightBarItemImgStyle", 0);
        String rightIcon = object.optString("img");
        String rightStyle = object.optString("style");
        info.style = rightStyle;
        info.title = rightTitle;
        info.hidden = rightIsHidden;
        info.img = rightIcon;
        // OR-ing in 0xff000000 forces full opacity: 0x3366cc becomes 0xff3366cc, and an absent
        // color becomes opaque black.
        info.color = rightTextColor | 0xff000000;
        info.rightBarItemImgStyle = rightBarItemImgStyle;
        // optString gives an empty string for a missing key, so only the literal "false" disables
        // the button.
        if (rightEnabled != null && rightEnabled.equals("false")) {
            info.enable = false;
        } else {
            info.enable = true;
        }

        titleFragment.addRightButton(info, v -> {
            invokeRightButtonCallback(rightButtonClickCallback,  object, v);
        });
    }

    /**
     * A null callback makes clicks do nothing.
     */
    public static void invokeRightButtonCallback(IJsApiModule.IJSCallback rightButtonClickCallback,  JSONObject object, View v) {
        if (null != rightButtonClickCallback) {
            rightButtonClickCallback.invokeCallback("\'" + object.toString() + "\'");
        }
    }
    /**
     * Path for the single rightItem object sent through applyNavigationBar.
     */
    public final void addRightItem(JSONObject object, final IJsApiModule.IJSCallback rightButtonClickCallback) {
        addRightButton(object, rightButtonClickCallback, 0);
    }

    /**
     * Accepts rightItems as an array of items or as one object; any other value adds nothing.
     */
    public final void addRightButtons(String jsonString, final IJsApiModule.IJSCallback rightButtonClickCallback) {
        if (titleFragment == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // org.json's get throws for a missing key, so an absent rightItems ends in the catch
            // below and is only logged.
            if (jsonObject.get("rightItems") == null) {
                return;
            }
            if (jsonObject.get("rightItems") instanceof JSONArray) {
                JSONArray rightItems = jsonObject.optJSONArray("rightItems");
                for (int i = 0; i < rightItems.length(); i++) {
                    // A non-object element gives null here; whatever addRightButton then throws is
                    // logged by the catch, and buttons added before it stay.
                    JSONObject rightObject = rightItems.optJSONObject(i);
                    addRightButton(rightObject, rightButtonClickCallback, tv.athena.util.DensityUtil.dp(22.0F));
                }
            } else if (jsonObject.get("rightItems") instanceof JSONObject) {
                JSONObject rightItem = jsonObject.optJSONObject("rightItems");
                addRightButton(rightItem, rightButtonClickCallback, tv.athena.util.DensityUtil.dp(22.0F));
            }
        } catch (Throwable t) {
            LogUtil.errorWithCause(TAG, "", t);
        }
    }

    /**
     * 解析 H5 传入的导航栏配置并应用到标题栏
     *
     * @param jsonString
     * @param jsCallback
     */
    public final void applyNavigationBar(String jsonString, final IJsApiModule.IJSCallback jsCallback) {
        // Set before parsing, so even unparseable JSON replaces the previous callback and resets
        // leftItem to its defaults.
        rightkClickCallback = jsCallback;
        leftItem = new LeftItemInfo();
        JSONObject objectTitle = null;
        JSONObject objectLeftItem = null;
        JSONObject objectRightItem = null;
        JSONObject objectAndroiBackBtn = null;
        try {
            // A parse failure is logged and leaves all four sections null, so only the reset above
            // takes effect.
            JSONObject jsonObject = new JSONObject(jsonString);
            objectTitle = jsonObject.optJSONObject("title");
            objectLeftItem = jsonObject.optJSONObject("leftItem");
            objectRightItem = jsonObject.optJSONObject("rightItem");
            objectAndroiBackBtn = jsonObject.optJSONObject("androidBackBtn");
            if (objectAndroiBackBtn != null) {
                // optInt gives 0 when id is absent, which below leaves hardware back to the web
                // view.
                androidBackBtnId = objectAndroiBackBtn.optInt("id");
            }
        } catch (Exception param) {
            LogUtil.errorWithCause(TAG, "", param);
        }
        if (objectLeftItem != null) {
            try {
                leftItem.enabled = objectLeftItem.optString("enabled");
                leftItem.hidden = objectLeftItem.optBoolean("hidden");
                leftItem.id = objectLeftItem.optInt("id");
                leftItem.alwaysHideClose = objectLeftItem.optBoolean("alwaysHideClose");
                leftItem.controlBackPress = objectLeftItem.optBoolean("controlBackPress");
            } catch (Throwable t) {
                LogUtil.errorWithCause(TAG, "Left Item parse error : ", t);
            }
        }

        // Parsed state is kept, but nothing is applied to a title fragment that is missing or not
        // attached.
        if (titleFragment == null || !titleFragment.isAdded()) {
            return;
        }

        if (objectTitle != null) {
            titleFragment.setTitle(objectTitle.optString("title"));
        }
        if (objectLeftItem != null) {
            String isEnabled = leftItem.enabled;
            // An absent enabled reads as an empty string and leaves the left button enabled.
            if (isEnabled != null && isEnabled.equals("false")) {
                titleFragment.setLeftBtnEnabled(false);
            } else {
                titleFragment.setLeftBtnEnabled(true);
            }
            // A nonzero id routes left clicks to the page through onLeftItemClick; id 0 restores
            // the default finishActivityListener.
            if (leftItem.id != 0) {
                titleFragment.setLeftClickListener(v -> onLeftItemClick(v));
            } else {
                titleFragment.setLeftClickListener(finishActivityListener);
            }
            // Any mCanSkip other than -1 keeps the back button hidden whatever the page asks, and
            // showBackBtn still hides it when mCanBack is false.
            if (leftItem.hidden || mCanSkip != -1) {
                hideBackBtn();
            } else {
                showBackBtn();
            }
            titleFragment.setAlwaysHideClose(leftItem.alwaysHideClose);
        }
        if (objectRightItem != null) {
            addRightItem(objectRightItem, rightkClickCallback);
        }
        // Only when androidBackBtn was sent: a nonzero id hands the hardware back key to the page
        // and id 0 gives it back to the web view. Without the key the previous setting holds until
        // the next page start.
        if (objectAndroiBackBtn != null) {//存在
            if (androidBackBtnId != 0) {
                webBackEnabled = false;
            } else {
                webBackEnabled = true;
            }
        }
    }

    //初始化H5 android 左箭头的类
    public class LeftItemInfo {
        /**
         * These defaults match a page that never set a leftItem: enabled, shown, id 0, close not
         * forced hidden and back press not intercepted.
         */
        public String enabled = null;
        public boolean hidden = false;
        public int id = 0;
        public boolean alwaysHideClose = false;
        /**
         * When true, onBackPressed hands the press to the page through onFullScreenBackClick
         * instead of web history.
         */
        public boolean controlBackPress = false;
    }

    /**
     * Honours mCanBack, so neither the page nor a page start can reveal the back button when back
     * is disabled; unlike hideBackBtn it does not switch threads.
     */
    @Override
    public void showBackBtn() {
        if (titleFragment != null) {
            titleFragment.setBackBtnVisibility(mCanBack ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideBackBtn() {

        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyHideBackBtn();
                }
            });
            return;
        }

        if (titleFragment != null) {
            titleFragment.setBackBtnVisibility(View.GONE);
        }

    }

    /**
     * Subscribes to Sly so pushes reach handleUnicast, and shows the progress indicator that
     * onPageFinished or onDestroy hides.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sly.Companion.subscribe(this);
        showProgressInternal();
    }

    /**
     * Clears the fragment's reference to this activity as its JsBridge API after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressInternal();
        Sly.Companion.unsubscribe(this);
        if (webFragment != null) {
            webFragment.setIJsSupportWebApi(null);
        }
    }

    /**
     * Only the first back key event (repeat count 0) is intercepted. If the page took over back
     * and a callback exists, the page receives androidBackBtnId; otherwise, while the web view has
     * history, it steps back directly, ignoring pageBackStyle. Both cases return without calling
     * super, so the activity's default key handling is skipped for this press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!webBackEnabled) {
                // 由 H5 处理返回键
                if (rightkClickCallback != null) {
                    Map params = new HashMap<>();
                    params.put("id", androidBackBtnId);
                    rightkClickCallback.invokeCallback("\'" + JsonUtils.toJson(params) + "\'");
                    return false;
                }
            } else if (webFragment.canGoBack() && webFragment.getWebView() != null) {
                webFragment.getWebView().goBack();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        hideInputMethod();
        super.onPause();
    }

    /**
     * Any failure, such as getCurrentFocus returning null when no view has focus, is caught and
     * only logged.
     */
    public final void hideInputMethod() {
        //隐藏软键盘
        try {
            LogUtil.info(TAG, "hideInputMethod ");
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtil.info(TAG, "hideInputMethod error!");
        }
    }

    /**
     * Saves the two values that readIntentExtras prefers from saved state when the activity is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAM_DISABLE_REFRESH, mDisableRefresh);
        outState.putString(PAGE_BACK_STYLE, pageBackStyle);
    }

    @Override
    public void sendGift(int goodsId, int goodsType, long price, String hwUid, JsSupportWebApiAdapter.ICallback<String> callback) {
    }

    /**
     * Results are also forwarded to the web fragment when one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webFragment != null) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 按站点默认回退方式尝试在网页内回退
     *
     * @return 是否已在网页内回退
     */
    public final boolean goBackInWebHistory() {
        LogUtil.info(TAG, "站点默认回退方式  mPageDefBackStyle:" + pageBackStyle);
        // Only the "history" style pops web history; any other style reports false, so callers
        // finish or defer to the default behaviour.
        if (pageBackStyle != null && pageBackStyle.equals(PAGE_BACK_STYLE_HITSTORY)) {
            IWebProxy webView = (webFragment == null) ? null : webFragment.getWebView();
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Sends leftItem.id to the page; with no callback registered the press has no effect at all.
     */
    public final void onFullScreenBackClick() {
        LogUtil.info(TAG, "FullScreenMode backBtn clicked : call H5 self back");
        if (rightkClickCallback != null) {
            Map params = new HashMap<>();
            params.put("id", leftItem.id);
            rightkClickCallback.invokeCallback("\'" + JsonUtils.toJson(params) + "\'");
        }
    }

    /**
     * This skip button uses wrap-content width and only finishes, without the WebViewSkipEvent
     * that the tv_right skip button posts.
     */
    public final void addSkipButton() {
        if (titleFragment != null) {
            RightBtnInfo info = new RightBtnInfo();
            info.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            info.title = "跳过";
            titleFragment.addRightButton(info, v -> onSkipClick(v));
        }
    }

    /**
     * With back disabled a toast is shown and the activity stays. Otherwise the page gets the
     * press when leftItem.controlBackPress is set, then web history is tried, and only then the
     * default back. leftItem stays null until the page first calls setNavigationBar.
     */
    @Override
    public void onBackPressed() {
        if (!mCanBack) {
            ToastUtils.showToastRes(R.string.real_identify_back_tips);
        } else {
            //将事件传递给H5 再次判断
            //返回不走回退机制
            if (leftItem != null && leftItem.controlBackPress) {
                onFullScreenBackClick();
            } else if (!goBackInWebHistory()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Pull refresh is turned off only when mDisableRefresh equals the literal "disableRefresh";
     * the title bar's right click listener closes the activity.
     */
    @Override
    public void bindWebViewCallbacks() {
        if (webFragment == null) {
            return;
        }
        if (TextUtils.equals(mDisableRefresh, PARAM_DISABLE_REFRESH)) {
            webFragment.setEnablePullRefresh(false);
        }
        if (titleFragment != null) {
            titleFragment.setRightClickListener(v -> onCloseClick(v));
        }
        webFragment.setWebViewUIClient(new WebViewUiClient() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                if (titleFragment != null) {
                    titleFragment.setLeftBtnEnabled(true);
                    titleFragment.setLeftClickListener(finishActivityListener);
                }
                showBackBtn();
                webBackEnabled = true;
                androidBackBtnId = 0;
            }

            @Override
            public void onReceivedTitle(String title) {
                //如果标题是http 开头的不显示到title
                if (title != null && title.startsWith("http")) {
                    return;
                }
                if (titleFragment != null && usePageTitle) {
                    titleFragment.setTitle(title);
                }
            }

            @Override
            public void onPageFinished(String url) {
                hideProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(@org.jetbrains.annotations.Nullable IWebProxy webProxy, @NotNull String url) {
                if (titleFragment != null && webProxy != null) {
                    boolean canGoBack;
                    try {
                        canGoBack = webProxy.canGoBack();
                    } catch (Exception e) {
                        canGoBack = false;
                    }
                    titleFragment.setCloseBtnVisibility(canGoBack ? View.VISIBLE : View.GONE);
                }
                return false;
            }
        });
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onSkipClick(View view) {
        finish();
    }

    /**
     * Shows the same indicator as onCreate, but only once a web fragment exists.
     */
    @Override
    public void showProgressDialog(String msg, boolean cancelable, int position) {
        if (webFragment != null) {
            showProgressInternal();
        }
    }

    /**
     * Never returns null; an absent URL reads as an empty string.
     */
    @Override
    public String getUrl() {
        return webUrl == null ? "" : webUrl;
    }

    /**
     * Reached through the SlyBinder for each ServiceSimpleProtocolInfo push. It acts only when the
     * task-center config and its jump URL exist and that URL exactly equals webUrl, so every other
     * page ignores mission pushes.
     */
    @MessageBinding
    public void handleUnicast(@NotNull Svc.ServiceSimpleProtocolInfo pushMessage) {


        LogUtil.info(TAG, "handleUnicast:" + pushMessage + " url:" + webUrl);

        PersonTabConfig config = AppConfigV2.INSTANCE.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig.class);

        if (config == null || config.getTaskCenterItem() == null || TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(config.getTaskCenterItem().getJumpUrl())) {
            return;
        }
        if (!config.getTaskCenterItem().getJumpUrl().equals(webUrl)) {
            return;
        }

        try {
            // Two spfMission functions are handled; each payload is decoded into its protobuf
            // type, turned into JSON and passed to the same page function. Decode failures are
            // caught and printed.
            if ("spfMission".equals(pushMessage.getServerName()) && "missionFinishedNotice".equals(pushMessage.getFuncName())) {
                SpfMission.MissionFinishedNotice notice = SpfMission.MissionFinishedNotice.parseFrom(pushMessage.getData());
                if (notice != null) {
                    String jsonString = JsonUtils.toJson(notice);
                    LogUtil.info(TAG, "handleUnicast FUN_NAME_MISSION_FINSIH jsonString = " + jsonString);
                    notifyMissionFinished(jsonString);
                }
            }

            if ("spfMission".equals(pushMessage.getServerName()) && "missionNodeFinishedNotice".equals(pushMessage.getFuncName())) {
                SpfMission.MissionNodeFinishedNotice notice = SpfMission.MissionNodeFinishedNotice.parseFrom(pushMessage.getData());
                if (notice != null) {
                    String jsonString = JsonUtils.toJson(notice);
                    LogUtil.info(TAG, "handleUnicast missionNodeFinishedNotice jsonString = " + jsonString);
                    notifyMissionFinished(jsonString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's global onMissionFinished with the JSON as a literal argument: {"a":1} gives
     * javascript:onMissionFinished({"a":1}). The random UUID only links the send log to the result
     * log.
     */
    public final void notifyMissionFinished(final String jsonString) {
        if (webFragment == null) {
            return;
        }
        final String uuid = UUID.randomUUID().toString();
        final String script = "javascript:" + "onMissionFinished" + "(" + jsonString + ")";
        LogUtil.info(TAG, "handleUnicast notifyMissionFinish " + uuid + "script:" + script);
        webFragment.loadJavaScript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.info(TAG, "handleUnicast notifyMissionFinish onReceiveValue:" + value + ":" + uuid);
            }
        });

    }

    /**
     * Runnable form of showSkipAndHideBack, so it can be posted for later execution.
     */
    public Runnable showSkipRunnable =  () -> {
        showSkipAndHideBack();
    };

    /**
     * Default left-button listener, used by setupTitleBar, by every page start and by left items
     * with id 0.
     */
    public View.OnClickListener finishActivityListener = view ->  onFinishActivityClick(view);

}
