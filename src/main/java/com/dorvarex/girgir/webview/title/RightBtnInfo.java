package com.dorvarex.girgir.webview.title;

/**
 * One button a page puts on the right of the title bar.
 */
public class RightBtnInfo {
    public String title;
    public String img;
    public String style;
    public boolean hidden = false;
    public boolean enable = true;
    public int color = 0xff000000;
    public int rightBarItemImgStyle = 0;
    /** Layout width of the button; 0 keeps wrap_content. */
    public int width = 0;
}
