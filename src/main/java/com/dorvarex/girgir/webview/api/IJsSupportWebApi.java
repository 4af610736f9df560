package com.dorvarex.girgir.webview.api;

import android.app.Activity;

/**
 * What the page's JS modules ask of the screen that shows the page (an activity, a dialog or a
 * room's banner).
 */
public interface IJsSupportWebApi {
    Activity getActivity();

    String getUrl();

    String getEntryData();

    String getExtendInfo();

    String getBroadcastData();

    String getPKData();

    long getOwnerUid();

    String getOwnerName();

    long getSid();

    long getChannelId();

    int getMyRole();

    int getGameId();

    String fetchActEntryData(String param, IJsApiModule.IJSCallback callback);

    String subscribeActEntryData(String param, IJsApiModule.IJSCallback callback);

    String openActDetail(String param);

    String closeActWebView(String param);

    default void onWebPageReady() {
    }

    void onShortCutPayDialog(String rechargeProductInfo, IJsApiModule.IJSCallback callback);

    void sendGift(int goodsId, int goodsType, long price, String hwUid, JsSupportWebApiAdapter.ICallback<String> callback);

    void showNobleRightButtonMore();

    void hideNobleRightButtonMore();

    void showProgressDialog(String msg, boolean cancelable, int position);

    void hideProgressDialog();

    void showPKRank(String param);

    void closePKWebView();

    void closeWebViewDialog();

    void enablePullRefresh(boolean enable);

    default void showPopupWebViewWindow(String url, boolean showCloseBtn) {
    }

    void closePopupWebViewWindow();

    void setTitleWithBackground(String titleWithBg, IJsApiModule.IJSCallback callback);

    void setNavigationBar(String jsonString, IJsApiModule.IJSCallback callback);

    void setNavigationBarAppearance(String appearance, IJsApiModule.IJSCallback callback);

    void setNavigationBarTitle(String title);

    void setNavigationRightButton(String jsonString, IJsApiModule.IJSCallback callback);

    void showBackBtn();

    void hideBackBtn();
}
