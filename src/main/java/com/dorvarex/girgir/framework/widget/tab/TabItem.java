/*
 * Plain data holder for one tab: images, caption style, message state and layout params, read
 * directly by the adapter and the tab views.
 */
package com.dorvarex.girgir.framework.widget.tab;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.dorvarex.girgir.framework.util.DontProguardClass;

@DontProguardClass
public class TabItem {

    public int drawableBottomMargin;
    public Drawable defaultDrawable;
    public Drawable selectedDrawable;
    public Drawable rightTopBadgeDrawable;
    public int drawableSize;
    public String defaultSrc;
    public String selectedSrc;
    public Drawable bgDrawable;
    public int weight = 0;
    public String tabName;
    /**
     * TYPE_IMAGEVIEW, TYPE_TEXTVIEW and TYPE_IMAGE_VIEW_WITH_TOP_BADGE pick the view class in the
     * adapter; any other value, including 1, gets a plain View.
     */
    public int type;
    public interface Type {
        //图片类型
        int TYPE_IMAGEVIEW = 0;
        //文字类型
        int TYPE_TEXTVIEW = 2;
        //图片类型（带右上角徽章）
        int TYPE_IMAGE_VIEW_WITH_TOP_BADGE = 3;
    }
    /**
     * Defaults to NORMAL, which like NONE keeps the message text hidden when showMessageView runs;
     * only TEXT shows msgText.
     */
    public int messageType = 0;
    public String msgText;
    public interface MessageType {
        //正常逻辑
        int NORMAL = 0;
        //没有
        int NONE = 1;
        //文字
        int TEXT = 2;
    }

    public String text;
    public int selectedTextColor;
    public int defaultTextColor;
    public int textSize;

    /**
     * When null, the adapter leaves the created view's layout params untouched.
     */
    public LinearLayout.LayoutParams params;

    public Drawable shortVideoTabShowDrawable;
    public String shortVideoTabShowSrc;
    public int shortVideoTabShowTextColor;
}
