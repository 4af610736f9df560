/*
 * Holds every option for drawing the quick-login authorization page as public mutable fields, with
 * a read-only getter for each field read below, so callers can assign fields directly and
 * renderers can read them back through the getters. The class has no constructor, so each option
 * starts at the Java default: 0 for int, false for boolean, and null for object and wrapper
 * fields. The nested PageDefaults class is a separate holder whose constructor fills in concrete
 * starting values. Nothing shown copies those values into a config, so a config object and a
 * PageDefaults object never share state.
 */
package cc.quicklogin.sdk.open;

import android.graphics.drawable.Drawable;
import android.view.View;

import cc.quicklogin.sdk.R;
import cc.quicklogin.sdk.model.PrivacyItem;

import java.util.List;

/**
 * 授权页配置类。
 */
public final class QuickLoginPageConfig {
    /**
     * Navigation bar options: title text, text size and colors, and the size, image, visibility
     * and position of the return button. Each int here is 0 until assigned.
     */
    public String navText;
    public int navTextSize;
    /**
     * The int type alone does not say whether this holds a color value or a color resource id. The
     * matching PageDefaults field stores an R.color id, so whoever fills this field must keep to
     * the form its reader expects.
     */
    public int navColor;
    public int navTextColor;
    public int navReturnImgWidth;
    public int navReturnImgHeight;
    public String navReturnImgName;
    public boolean navReturnHidden;
    public boolean navHidden;
    public String loginBtnText;
    /**
     * Callback for the first privacy entry. It stays null unless a caller sets it, so any code
     * that invokes it must check for null first.
     */
    public PrivacyClickListener firstPrivacyClickListener;
    /**
     * A Drawable supplied at runtime, next to navReturnImgName, which names an image by string.
     * When both are set, the shown code does not decide which one wins.
     */
    public Drawable navReturnDrawable;
    public String logoImgName;
    public int logoWidth;
    public int logoHeight;
    public int logoOffsetY;
    /**
     * Boxed Integer, so null (the starting value here) is a different state from 0. Reading it
     * into an int without a null check throws NullPointerException.
     */
    public Integer enterAnimation;
    public String sloganText;
    public boolean logoHidden;
    public int logoOffsetX;
    public int numberColor;
    public int numberSize;
    public Integer exitAnimation;
    public String checkboxImgName;
    public int numberOffsetY;
    public int numberOffsetX;
    /**
     * Nullable like the other Integer options, so "no background color given" (null) can be told
     * apart from an explicit 0.
     */
    public Integer loginBtnBackgroundColor;
    public boolean numberBold;
    public int sloganColor;
    public String privacyPrefixText;
    public int sloganSize;
    public View.OnClickListener navReturnClickListener;
    public int sloganOffsetY;
    public int sloganOffsetX;
    public int loginBtnTextColor;
    public int loginBtnTextSize;
    public int loginBtnWidth;
    public Drawable loginBtnDrawable;
    public int loginBtnHeight;
    public String privacySuffixText;
    public String firstPrivacyName;
    public int loginBtnOffsetY;
    /**
     * Boxed Float that starts as null, separate from the absolute dialogWidth int. A null check is
     * needed before unboxing.
     */
    public Float dialogWidthScale;
    public int loginBtnOffsetX;
    public int privacyBaseColor;
    public PrivacyClickListener secondPrivacyClickListener;
    public int privacyColor;
    public int privacyTextSize;
    public boolean privacyChecked;
    public Float dialogHeightScale;
    public int privacyOffsetY;
    public int privacyOffsetX;
    public int checkboxWidth;
    public String firstPrivacyUrl;
    public String secondPrivacyName;
    public int checkboxHeight;
    /**
     * Holds the reference the caller assigned, not a copy. Later changes to that list are visible
     * through this field, and the field is null until set.
     */
    public List<PrivacyItem> privacyItems;
    public int checkboxOffsetX;
    public boolean checkboxHidden;
    public int checkboxOffsetY;
    public boolean privacyGravityCenter;
    public int switchTextColor;
    public boolean switchHidden;
    /**
     * Nullable Integer, while PageDefaults.statusBarColor is a primitive int that always has a
     * value. Code that moves a default into this field goes through autoboxing.
     */
    public Integer statusBarColor;
    public int switchTextSize;
    public int switchOffsetY;
    public int switchOffsetX;
    public int pageBackgroundColor;
    public boolean lightStatusBar;
    public int dialogWidth;
    /**
     * A caller-built View stored by reference. The config does not create it and does not track
     * which parent it is attached to.
     */
    public View customView;
    public String secondPrivacyUrl;
    public int dialogHeight;
    /**
     * CharSequence rather than String, so styled text (for example a Spanned) can be stored as it
     * is.
     */
    public CharSequence uncheckedToast;
    /**
     * separator and lastSeparator are plain strings, null in a fresh config. PageDefaults gives
     * both the same value.
     */
    public String separator;
    public Drawable backgroundDrawable;
    public int dialogOffsetX;
    public Integer navReturnTint;
    public String lastSeparator;
    /**
     * Boolean switch that starts false. The dialog* size, offset, scale, gravity and cancelable
     * fields sit alongside it.
     */
    public boolean dialogMode;
    public int dialogOffsetY;
    public String agreeText;
    public PrivacyClickListener thirdPrivacyClickListener;
    public int dialogGravity;
    public Drawable checkboxDrawable;
    public int privacyWidth;
    public boolean dialogBottom;
    public View.OnClickListener switchClickListener;
    public int numberWidth;
    public int numberHeight;
    public boolean dialogCancelable;
    public int sloganWidth;
    public int sloganHeight;
    public String switchText;
    public int navReturnOffsetX;
    public int navReturnOffsetY;
    public int privacyLineSpacing;
    public int switchWidth;
    public Integer checkboxTint;
    public int switchHeight;
    /**
     * Bottom-based vertical offsets sit next to the matching top-based *OffsetY fields for the
     * same elements. Both start at 0 here, so 0 cannot mean "unset" for these fields in a fresh
     * config.
     */
    public int privacyOffsetBottomY;
    public int loginBtnOffsetBottomY;
    /**
     * Nullable Integer starting at null, while PageDefaults sets it to boxed 0.
     */
    public Integer screenOrientation;
    public int sloganOffsetBottomY;
    public int numberOffsetBottomY;
    public int logoOffsetBottomY;
    /**
     * Primitive float, so a fresh config holds 0.0f, while PageDefaults sets 0.3f. Forgetting to
     * copy the default changes the value from 0.3f to 0.0f.
     */
    public float dimAmount;
    public int switchOffsetBottomY;
    public int checkboxMarginEnd;

    /**
     * Each getter returns its field as stored, with no defaulting, validation or copying. For
     * example, an unset int reads back as 0 and an unset reference as null.
     */
    public int getNavColor() {
        return navColor;
    }

    public int getNumberWidth() {
        return numberWidth;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public String getSecondPrivacyUrl() {
        return secondPrivacyUrl;
    }

    public View.OnClickListener getNavReturnClickListener() {
        return navReturnClickListener;
    }

    public String getFirstPrivacyName() {
        return firstPrivacyName;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public View.OnClickListener getSwitchClickListener() {
        return switchClickListener;
    }

    public int getSwitchWidth() {
        return switchWidth;
    }

    public int getLoginBtnWidth() {
        return loginBtnWidth;
    }

    /**
     * Returns the boxed field, which may be null. Unboxing the result directly into an int throws
     * NullPointerException when the field was never set.
     */
    public Integer getScreenOrientation() {
        return screenOrientation;
    }

    public int getSloganWidth() {
        return sloganWidth;
    }

    public int getPrivacyWidth() {
        return privacyWidth;
    }

    public int getPrivacyTextSize() {
        return privacyTextSize;
    }

    public String getLastSeparator() {
        return lastSeparator;
    }

    public String getLoginBtnText() {
        return loginBtnText;
    }

    public boolean isSwitchHidden() {
        return switchHidden;
    }

    public int getLogoOffsetBottomY() {
        return logoOffsetBottomY;
    }

    public int getNavReturnOffsetY() {
        return navReturnOffsetY;
    }

    public int getLogoOffsetX() {
        return logoOffsetX;
    }

    /**
     * Returns a Float that is null until assigned, so an expression like getDialogWidthScale() *
     * width fails on a fresh config.
     */
    public Float getDialogWidthScale() {
        return dialogWidthScale;
    }

    public String getPrivacyPrefixText() {
        return privacyPrefixText;
    }

    public int getNavReturnImgHeight() {
        return navReturnImgHeight;
    }

    public int getSwitchTextSize() {
        return switchTextSize;
    }

    public int getLoginBtnOffsetX() {
        return loginBtnOffsetX;
    }

    public int getDialogGravity() {
        return dialogGravity;
    }

    public boolean isPrivacyGravityCenter() {
        return privacyGravityCenter;
    }

    public String getNavText() {
        return navText;
    }

    public Drawable getLoginBtnDrawable() {
        return loginBtnDrawable;
    }

    public String getNavReturnImgName() {
        return navReturnImgName;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public boolean isDialogCancelable() {
        return dialogCancelable;
    }

    public Float getDialogHeightScale() {
        return dialogHeightScale;
    }

    public PrivacyClickListener getSecondPrivacyClickListener() {
        return secondPrivacyClickListener;
    }

    public int getPrivacyColor() {
        return privacyColor;
    }

    public int getSwitchHeight() {
        return switchHeight;
    }

    public int getNumberSize() {
        return numberSize;
    }

    public Integer getEnterAnimation() {
        return enterAnimation;
    }

    public int getLoginBtnTextColor() {
        return loginBtnTextColor;
    }

    public int getSloganOffsetY() {
        return sloganOffsetY;
    }

    public int getNumberOffsetX() {
        return numberOffsetX;
    }

    public String getSecondPrivacyName() {
        return secondPrivacyName;
    }

    public boolean isCheckboxHidden() {
        return checkboxHidden;
    }

    public int getLoginBtnOffsetBottomY() {
        return loginBtnOffsetBottomY;
    }

    public Drawable getCheckboxDrawable() {
        return checkboxDrawable;
    }

    public CharSequence getUncheckedToast() {
        return uncheckedToast;
    }

    public int getSloganHeight() {
        return sloganHeight;
    }

    public int getLoginBtnTextSize() {
        return loginBtnTextSize;
    }

    public String getSeparator() {
        return separator;
    }

    public boolean isDialogMode() {
        return dialogMode;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public Integer getExitAnimation() {
        return exitAnimation;
    }

    public Integer getLoginBtnBackgroundColor() {
        return loginBtnBackgroundColor;
    }

    public int getDialogOffsetY() {
        return dialogOffsetY;
    }

    public int getLoginBtnOffsetY() {
        return loginBtnOffsetY;
    }

    public int getLogoOffsetY() {
        return logoOffsetY;
    }

    public String getLogoImgName() {
        return logoImgName;
    }

    public String getCheckboxImgName() {
        return checkboxImgName;
    }

    public PrivacyClickListener getThirdPrivacyClickListener() {
        return thirdPrivacyClickListener;
    }

    public PrivacyClickListener getFirstPrivacyClickListener() {
        return firstPrivacyClickListener;
    }

    public int getSwitchOffsetBottomY() {
        return switchOffsetBottomY;
    }

    public int getSloganOffsetBottomY() {
        return sloganOffsetBottomY;
    }

    public int getSwitchTextColor() {
        return switchTextColor;
    }

    public boolean isDialogBottom() {
        return dialogBottom;
    }

    public int getSwitchOffsetY() {
        return switchOffsetY;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public int getCheckboxWidth() {
        return checkboxWidth;
    }

    public String getAgreeText() {
        return agreeText;
    }

    public String getSloganText() {
        return sloganText;
    }

    public int getNavReturnOffsetX() {
        return navReturnOffsetX;
    }

    public int getPrivacyOffsetX() {
        return privacyOffsetX;
    }

    public int getSwitchOffsetX() {
        return switchOffsetX;
    }

    public int getNumberOffsetY() {
        return numberOffsetY;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

    public Integer getNavReturnTint() {
        return navReturnTint;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public int getCheckboxHeight() {
        return checkboxHeight;
    }

    public boolean isLightStatusBar() {
        return lightStatusBar;
    }

    public int getCheckboxOffsetY() {
        return checkboxOffsetY;
    }

    public boolean isNumberBold() {
        return numberBold;
    }

    public int getPrivacyBaseColor() {
        return privacyBaseColor;
    }

    public int getSloganOffsetX() {
        return sloganOffsetX;
    }

    public boolean isNavReturnHidden() {
        return navReturnHidden;
    }

    public View getCustomView() {
        return customView;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    public int getSloganColor() {
        return sloganColor;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public int getDialogOffsetX() {
        return dialogOffsetX;
    }

    public int getCheckboxMarginEnd() {
        return checkboxMarginEnd;
    }

    public int getCheckboxOffsetX() {
        return checkboxOffsetX;
    }

    public int getNumberHeight() {
        return numberHeight;
    }

    public Integer getStatusBarColor() {
        return statusBarColor;
    }

    public int getLoginBtnHeight() {
        return loginBtnHeight;
    }

    public String getSwitchText() {
        return switchText;
    }

    public int getSloganSize() {
        return sloganSize;
    }

    public String getPrivacySuffixText() {
        return privacySuffixText;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    public String getFirstPrivacyUrl() {
        return firstPrivacyUrl;
    }

    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    public int getPrivacyLineSpacing() {
        return privacyLineSpacing;
    }

    public int getNavTextSize() {
        return navTextSize;
    }

    public int getNumberOffsetBottomY() {
        return numberOffsetBottomY;
    }

    public boolean isNavHidden() {
        return navHidden;
    }

    public Drawable getNavReturnDrawable() {
        return navReturnDrawable;
    }

    /**
     * Returns the stored list reference itself. Changes the caller makes to the returned list
     * change the list this config holds.
     */
    public List<PrivacyItem> getPrivacyItems() {
        return privacyItems;
    }

    public int getNavReturnImgWidth() {
        return navReturnImgWidth;
    }

    public Integer getCheckboxTint() {
        return checkboxTint;
    }

    public int getPageBackgroundColor() {
        return pageBackgroundColor;
    }

    public int getPrivacyOffsetBottomY() {
        return privacyOffsetBottomY;
    }

    /**
     * 授权页配置默认值。
     */
    public static class PageDefaults {
        /**
         * Field initializer rather than a constructor assignment. Initializers run before the
         * constructor body, and the body below never reassigns this field, so every new
         * PageDefaults starts with R.color.translucent.
         */
        public int statusBarColor = R.color.translucent;
        public boolean lightStatusBar;
        public String navText;
        public int navTextSize;
        public int navColor;
        public int navTextColor;
        public String navReturnImgName;
        public int navReturnImgWidth;
        public int navReturnImgHeight;
        public boolean navReturnHidden;
        public int navReturnOffsetX;
        public int navReturnOffsetY;
        /**
         * navReturnMargin and navTitleMargin, like navTransparent, loginBtnImgName,
         * loginBtnMargin, privacyBold, checkboxSize and dialogMargin, have no same-named field in
         * the outer config class.
         */
        public int navReturnMargin;
        public int navTitleMargin;
        public boolean navHidden;
        public boolean navTransparent;
        public int pageBackgroundColor;
        public boolean logoHidden;
        public int logoWidth;
        public int logoHeight;
        public int logoOffsetY;
        public int logoOffsetX;
        public int logoOffsetBottomY;
        public int numberSize;
        public int numberColor;
        public int numberWidth;
        public int numberHeight;
        public int numberOffsetY;
        public int numberOffsetX;
        public int numberOffsetBottomY;
        public int sloganColor;
        public int sloganSize;
        public int sloganOffsetY;
        public int sloganOffsetX;
        public int sloganOffsetBottomY;
        public int sloganWidth;
        public String loginBtnText;
        public int loginBtnTextColor;
        public int loginBtnTextSize;
        public int loginBtnWidth;
        public int loginBtnHeight;
        /**
         * Image options in PageDefaults are resource names held as strings, while colors are
         * R.color ids. The two kinds of default need different lookups.
         */
        public String loginBtnImgName;
        public int loginBtnOffsetY;
        public int loginBtnOffsetX;
        public int loginBtnOffsetBottomY;
        public int loginBtnMargin;
        public String firstPrivacyName;
        public String firstPrivacyUrl;
        public String secondPrivacyName;
        public String secondPrivacyUrl;
        public int privacyBaseColor;
        public int privacyColor;
        public int privacyTextSize;
        public int privacyOffsetY;
        public int privacyOffsetX;
        public int privacyOffsetBottomY;
        public String checkboxImgName;
        public boolean privacyChecked;
        public boolean checkboxHidden;
        public boolean privacyGravityCenter;
        public boolean privacyBold;
        /**
         * A single checkboxSize default, while the outer config splits this into checkboxWidth and
         * checkboxHeight.
         */
        public int checkboxSize;
        public String agreeText;
        public String separator;
        public String lastSeparator;
        public boolean switchHidden;
        public String switchText;
        public int switchTextColor;
        public int switchTextSize;
        public int switchOffsetY;
        public int switchOffsetX;
        public int switchOffsetBottomY;
        public int dialogWidth;
        public int dialogHeight;
        public int dialogMargin;
        public float dimAmount;
        public int dialogGravity;
        public int dialogOffsetX;
        public int dialogOffsetY;
        public boolean dialogBottom;
        public Integer enterAnimation;
        public Integer exitAnimation;
        public Integer screenOrientation;
        public CharSequence uncheckedToast;

        /**
         * Assigns every default in one place. Some lines, such as setting booleans to false,
         * repeat the Java default but make the starting state explicit. Integer.MIN_VALUE is the
         * value for most sizes and offsets, which keeps it distinct from 0 and from any realistic
         * negative offset.
         */
        public PageDefaults() {
            // One boxed zero shared by enterAnimation, exitAnimation and screenOrientation, so all
            // three are non-null 0 rather than null.
            Integer zero = 0;
            lightStatusBar = false;
            // The default title reads "welcome, please log in". The login button, agree, switch
            // and toast texts below are also Chinese literals.
            navText = "欢迎登录";
            navTextSize = 20;
            // Colors are stored as R.color resource ids, not ARGB values. For example, navColor
            // holds the id of R.color.nav_bg and must be resolved through Resources before it can
            // be drawn.
            navColor = R.color.nav_bg;
            navTextColor = R.color.white;
            navReturnImgName = "quick_login_back";
            // Integer.MIN_VALUE marks a size or offset that PageDefaults leaves open, where a 0
            // would read as a real zero-pixel value. Adding an offset to it overflows (for
            // example, MIN_VALUE plus -1 wraps to Integer.MAX_VALUE), so it must be compared, not
            // used in arithmetic.
            navReturnImgWidth = Integer.MIN_VALUE;
            navReturnImgHeight = Integer.MIN_VALUE;
            navReturnHidden = false;
            navReturnOffsetX = Integer.MIN_VALUE;
            navReturnOffsetY = Integer.MIN_VALUE;
            navReturnMargin = Integer.MIN_VALUE;
            navTitleMargin = Integer.MIN_VALUE;
            navHidden = false;
            navTransparent = false;
            pageBackgroundColor = R.color.white_bg;
            logoHidden = false;
            logoWidth = Integer.MIN_VALUE;
            logoHeight = Integer.MIN_VALUE;
            logoOffsetY = Integer.MIN_VALUE;
            logoOffsetX = Integer.MIN_VALUE;
            logoOffsetBottomY = Integer.MIN_VALUE;
            numberSize = Integer.MIN_VALUE;
            numberColor = R.color.black;
            numberWidth = Integer.MIN_VALUE;
            numberHeight = Integer.MIN_VALUE;
            numberOffsetY = Integer.MIN_VALUE;
            numberOffsetX = Integer.MIN_VALUE;
            numberOffsetBottomY = Integer.MIN_VALUE;
            sloganColor = R.color.slogan;
            sloganSize = Integer.MIN_VALUE;
            sloganOffsetY = Integer.MIN_VALUE;
            sloganOffsetX = Integer.MIN_VALUE;
            sloganOffsetBottomY = Integer.MIN_VALUE;
            sloganWidth = Integer.MIN_VALUE;
            loginBtnText = "一键登录";
            loginBtnTextColor = R.color.white;
            loginBtnTextSize = Integer.MIN_VALUE;
            loginBtnWidth = Integer.MIN_VALUE;
            loginBtnHeight = Integer.MIN_VALUE;
            loginBtnImgName = "quick_login_login";
            loginBtnOffsetY = Integer.MIN_VALUE;
            loginBtnOffsetX = Integer.MIN_VALUE;
            loginBtnOffsetBottomY = Integer.MIN_VALUE;
            loginBtnMargin = Integer.MIN_VALUE;
            // Privacy names and URLs default to empty strings rather than null, so string calls
            // such as length() on these defaults do not throw.
            firstPrivacyName = "";
            firstPrivacyUrl = "";
            secondPrivacyName = "";
            secondPrivacyUrl = "";
            privacyBaseColor = R.color.privacy_base_color;
            privacyColor = R.color.privacy_color;
            privacyTextSize = Integer.MIN_VALUE;
            privacyOffsetY = Integer.MIN_VALUE;
            privacyOffsetX = Integer.MIN_VALUE;
            privacyOffsetBottomY = Integer.MIN_VALUE;
            checkboxImgName = "quick_login_check";
            privacyChecked = false;
            checkboxHidden = false;
            privacyGravityCenter = false;
            privacyBold = false;
            checkboxSize = Integer.MIN_VALUE;
            agreeText = "同意";
            // Both separators get the same "、" mark, so by default the joining text before the
            // last privacy item matches the others until lastSeparator is changed.
            separator = "、";
            lastSeparator = "、";
            switchHidden = false;
            switchText = "切换其它登录方式";
            switchTextColor = R.color.switch_text_color;
            switchTextSize = Integer.MIN_VALUE;
            switchOffsetY = Integer.MIN_VALUE;
            switchOffsetX = Integer.MIN_VALUE;
            switchOffsetBottomY = Integer.MIN_VALUE;
            dialogWidth = Integer.MIN_VALUE;
            dialogHeight = Integer.MIN_VALUE;
            dialogMargin = Integer.MIN_VALUE;
            // A fixed fraction of 0.3f rather than the MIN_VALUE marker, so a dim level is always
            // present in the defaults.
            dimAmount = 0.3f;
            // Unlike most layout fields, dialogGravity, dialogOffsetX and dialogOffsetY get
            // concrete values (17, 0 and 0) instead of Integer.MIN_VALUE. The dialog offsets
            // therefore default to no shift, not to "unset".
            dialogGravity = 17;
            dialogOffsetX = 0;
            dialogOffsetY = 0;
            dialogBottom = false;
            // Animations default to 0 rather than null, so callers reading these defaults can
            // unbox them without a null check.
            enterAnimation = zero;
            exitAnimation = zero;
            screenOrientation = zero;
            // Default text meaning "please agree to the terms first", stored in the CharSequence
            // field like its counterpart in the outer config.
            uncheckedToast = "请先同意条款";
        }
    }

}
