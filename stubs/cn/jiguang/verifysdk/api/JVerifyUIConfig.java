// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk), which no registry serves.
// This host has no mobile carrier network, so the stand-in reports one-key verification as
// unavailable: init succeeds, checkVerifyEnable is false, preLogin and loginAuth fail.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The look of the SDK's one-key page; the stand-in keeps the custom views it is given. */
public class JVerifyUIConfig {
    private final List<View> customViews;

    private JVerifyUIConfig(Builder builder) {
        this.customViews = builder.customViews;
    }

    public List<View> getCustomViews() {
        return customViews;
    }

    /** Called when a custom view of the page is clicked. */
    public interface CustomViewClickListener {
        void onClicked(Context context, View view);
    }

    public static class Builder {
        private final List<View> customViews = new ArrayList<>();

        /**
         * This setter, like every other Builder setter except addCustomView, ignores its arguments
         * and returns the builder, so build() keeps no styling. The SDK's builder records each
         * value and applies it to its one-key login page.
         */
        public Builder setAuthBGImgPath(String a) {
            return this;
        }

        public Builder setNavColor(int a) {
            return this;
        }

        public Builder setNavHidden(boolean a) {
            return this;
        }

        public Builder setNavTextColor(int a) {
            return this;
        }

        public Builder setNavReturnImgPath(String a) {
            return this;
        }

        public Builder setNavTransparent(boolean a) {
            return this;
        }

        public Builder setNumberColor(int a) {
            return this;
        }

        public Builder setNumberSize(int a) {
            return this;
        }

        public Builder setNumberTextBold(boolean a) {
            return this;
        }

        public Builder setNumFieldOffsetY(int a) {
            return this;
        }

        public Builder setLogBtnText(String a) {
            return this;
        }

        public Builder setLogBtnTextColor(int a) {
            return this;
        }

        public Builder setLogBtnTextSize(int a) {
            return this;
        }

        public Builder setLogBtnTextBold(boolean a) {
            return this;
        }

        public Builder setLogBtnHeight(int a) {
            return this;
        }

        public Builder setLogBtnWidth(int a) {
            return this;
        }

        public Builder setLogBtnImgPath(String a) {
            return this;
        }

        public Builder setLogBtnOffsetY(int a) {
            return this;
        }

        public Builder setLogoHidden(boolean a) {
            return this;
        }

        public Builder setLogoImgPath(String a) {
            return this;
        }

        public Builder setLogoWidth(int a) {
            return this;
        }

        public Builder setLogoHeight(int a) {
            return this;
        }

        public Builder setLogoOffsetY(int a) {
            return this;
        }

        public Builder setSloganTextColor(int a) {
            return this;
        }

        public Builder setSloganTextSize(int a) {
            return this;
        }

        public Builder setSloganOffsetY(int a) {
            return this;
        }

        public Builder setPrivacyState(boolean a) {
            return this;
        }

        public Builder setPrivacyText(String a, String b) {
            return this;
        }

        public Builder setPrivacyOffsetY(int a) {
            return this;
        }

        public Builder setPrivacyOffsetX(int a) {
            return this;
        }

        public Builder setPrivacyWithBookTitleMark(boolean a) {
            return this;
        }

        public Builder setPrivacyTextSize(int a) {
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean a) {
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean a) {
            return this;
        }

        public Builder setPrivacyCheckboxSize(int a) {
            return this;
        }

        public Builder setAppPrivacyColor(int a, int b) {
            return this;
        }

        public Builder setUncheckedImgPath(String a) {
            return this;
        }

        public Builder setCheckedImgPath(String a) {
            return this;
        }

        public Builder setStatusBarTransparent(boolean a) {
            return this;
        }

        public Builder setNeedStartAnim(boolean a) {
            return this;
        }

        public Builder setNeedCloseAnim(boolean a) {
            return this;
        }

        public Builder setDialogTheme(int a, int b, int c, int d, boolean e) {
            return this;
        }

        public Builder enableHintToast(boolean a, android.widget.Toast b) {
            return this;
        }

        /**
         * finishFlag and listener are dropped here, so no CustomViewClickListener is ever called.
         * The SDK calls the listener when the view is clicked.
         */
        public Builder addCustomView(View view, boolean finishFlag, CustomViewClickListener listener) {
            customViews.add(view);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
