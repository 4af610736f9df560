/*
 * Lists what a page's JS modules can ask of the host that shows the page: room and owner facts,
 * activity entry data, navigation bar and title changes, dialogs, gifts and popups. Every member
 * has a default body, so a host implements only what it supports. The rest answer empty values or
 * do nothing. JsSupportWebApiAdapter is an abstract base that adds no overrides.
 */
package com.dorvarex.girgir.webview.api;

import android.app.Activity;

/**
 * What the page's JS modules ask of the screen that shows the page (an activity, a dialog or a
 * room's banner). Each member answers nothing by default; a host overrides what it supports.
 */
public interface IJsSupportWebApi {
    default Activity getActivity() {
        return null;
    }

    /**
     * The default URL is an empty string, not null, unlike the entry, extend, broadcast and PK
     * data getters below.
     */
    default String getUrl() {
        return "";
    }

    default String getEntryData() {
        return null;
    }

    default String getExtendInfo() {
        return null;
    }

    default String getBroadcastData() {
        return null;
    }

    default String getPKData() {
        return null;
    }

    /**
     * The ids, role and game id default to 0, so an unsupported host reads the same as a value of
     * 0.
     */
    default long getOwnerUid() {
        return 0;
    }

    default String getOwnerName() {
        return "";
    }

    default long getSid() {
        return 0;
    }

    default long getChannelId() {
        return 0;
    }

    default int getMyRole() {
        return 0;
    }

    default int getGameId() {
        return 0;
    }

    /**
     * The String-returning actions default to an empty string, and these defaults never call the
     * callback.
     */
    default String fetchActEntryData(String param, IJsApiModule.IJSCallback callback) {
        return "";
    }

    default String subscribeActEntryData(String param, IJsApiModule.IJSCallback callback) {
        return "";
    }

    default String openActDetail(String param) {
        return "";
    }

    default String closeActWebView(String param) {
        return "";
    }

    /**
     * Each void default has an empty body, so a call to a host that does not override it is
     * silently ignored.
     */
    default void onWebPageReady() {
    }

    default void onShortCutPayDialog(String rechargeProductInfo, IJsApiModule.IJSCallback callback) {
    }

    /**
     * Its result comes through JsSupportWebApiAdapter.ICallback typed as String, not through
     * IJSCallback.
     */
    default void sendGift(int goodsId, int goodsType, long price, String hwUid, JsSupportWebApiAdapter.ICallback<String> callback) {
    }

    default void showNobleRightButtonMore() {
    }

    default void hideNobleRightButtonMore() {
    }

    default void showProgressDialog(String msg, boolean cancelable, int position) {
    }

    default void hideProgressDialog() {
    }

    default void showPKRank(String param) {
    }

    default void closePKWebView() {
    }

    default void closeWebViewDialog() {
    }

    default void enablePullRefresh(boolean enable) {
    }

    default void showPopupWebViewWindow(String url, boolean showCloseBtn) {
    }

    default void closePopupWebViewWindow() {
    }

    default void setTitleWithBackground(String titleWithBg, IJsApiModule.IJSCallback callback) {
    }

    default void setNavigationBar(String jsonString, IJsApiModule.IJSCallback callback) {
    }

    default void setNavigationBarAppearance(String appearance, IJsApiModule.IJSCallback callback) {
    }

    default void setNavigationBarTitle(String title) {
    }

    default void setNavigationRightButton(String jsonString, IJsApiModule.IJSCallback callback) {
    }

    default void showBackBtn() {
    }

    default void hideBackBtn() {
    }
}
