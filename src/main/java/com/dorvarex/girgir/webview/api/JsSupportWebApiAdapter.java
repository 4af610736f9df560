package com.dorvarex.girgir.webview.api;

import android.app.Activity;

/**
 * An IJsSupportWebApi that answers nothing: hosts override what they support.
 */
public abstract class JsSupportWebApiAdapter implements IJsSupportWebApi {

    /** The answer of a call that completes later. */
    public interface ICallback<T> {
        void invokeCallback(T result);
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getEntryData() {
        return null;
    }

    @Override
    public String getExtendInfo() {
        return null;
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
    public int getMyRole() {
        return 0;
    }

    @Override
    public int getGameId() {
        return 0;
    }

    @Override
    public String fetchActEntryData(String param, IJsApiModule.IJSCallback callback) {
        return "";
    }

    @Override
    public String subscribeActEntryData(String param, IJsApiModule.IJSCallback callback) {
        return "";
    }

    @Override
    public String openActDetail(String param) {
        return "";
    }

    @Override
    public String closeActWebView(String param) {
        return "";
    }

    @Override
    public void onWebPageReady() {
    }

    @Override
    public void onShortCutPayDialog(String rechargeProductInfo, IJsApiModule.IJSCallback callback) {
    }

    @Override
    public void sendGift(int goodsId, int goodsType, long price, String hwUid, ICallback<String> callback) {
    }

    @Override
    public void showNobleRightButtonMore() {
    }

    @Override
    public void hideNobleRightButtonMore() {
    }

    @Override
    public void showProgressDialog(String msg, boolean cancelable, int position) {
    }

    @Override
    public void hideProgressDialog() {
    }

    @Override
    public void showPKRank(String param) {
    }

    @Override
    public void closePKWebView() {
    }

    @Override
    public void closeWebViewDialog() {
    }

    @Override
    public void enablePullRefresh(boolean enable) {
    }

    @Override
    public void showPopupWebViewWindow(String url, boolean showCloseBtn) {
    }

    @Override
    public void closePopupWebViewWindow() {
    }

    @Override
    public void setTitleWithBackground(String titleWithBg, IJsApiModule.IJSCallback callback) {
    }

    @Override
    public void setNavigationBar(String jsonString, IJsApiModule.IJSCallback callback) {
    }

    @Override
    public void setNavigationBarAppearance(String appearance, IJsApiModule.IJSCallback callback) {
    }

    @Override
    public void setNavigationBarTitle(String title) {
    }

    @Override
    public void setNavigationRightButton(String jsonString, IJsApiModule.IJSCallback callback) {
    }

    @Override
    public void showBackBtn() {
    }

    @Override
    public void hideBackBtn() {
    }
}
