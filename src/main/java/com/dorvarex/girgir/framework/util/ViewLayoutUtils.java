/*
 * Sets a view's size or margins by changing its current LayoutParams and passing them back through
 * setLayoutParams, which makes the view request a new layout. Most methods return quietly on a
 * null view. Float overloads truncate toward zero with an int cast, so 12.7f becomes 12 and -0.9f
 * becomes 0. Methods that cast straight to MarginLayoutParams throw ClassCastException when the
 * params carry no margins. setTopMargin and setTopMarginPx check first and do nothing in that
 * case.
 */
package com.dorvarex.girgir.framework.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Description: View大小、布局设置工具类.
 */

public class ViewLayoutUtils {

    public static void setWidth(final View view, final float width) {
        if (view == null) return;

        // A view with no params yet, such as one not added to a parent, makes the next line throw
        // NullPointerException.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Negative constants survive the cast: -1f gives MATCH_PARENT and -2f gives WRAP_CONTENT.
        params.width = (int) width;
        view.setLayoutParams(params);
    }

    public static void setHeight(final View view, final float height) {
        if (view == null) return;

        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = (int) height;
        view.setLayoutParams(params);
    }

    public static void setMarginEnd(final View view, final float marginEnd) {
        if (view == null) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Start and end margins follow the layout direction, unlike the left and right values that
        // setMargins sets.
        params.setMarginEnd((int) marginEnd);
        view.setLayoutParams(params);
    }

    public static void setMarginEnd(final View view, final int marginEnd) {
        setMarginEnd(view, (float) marginEnd);
    }

    public static void setMarginStart(final View view, final int marginStart) {
        setMarginStart(view, (float) marginStart);
    }

    public static void setMarginStart(final View view, final float marginStart) {
        if (view == null) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginStart((int) marginStart);
        view.setLayoutParams(params);
    }

    public static void setMarginTop(final View view, final float topMargin) {
        if (view == null) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = (int) topMargin;
        view.setLayoutParams(params);
    }

    public static void setBottomMargin(final View view, final float bottomMargin) {
        if (view == null) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = (int) bottomMargin;
        view.setLayoutParams(params);
    }

    /**
     * Both dimensions are truncated separately; setSize below takes exact pixel values.
     */
    public static void setSizeF(final View view, final float width, final float height) {
        if (view == null) return;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) width;
        params.height = (int) height;
        view.setLayoutParams(params);
    }

    public static void setSize(final View view, final int width, final int height) {
        if (view == null) return;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setMargins(final View view, final int left, final int top, final int right, final int bottom) {
        if (view == null) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    public static void setUniformMargins(final View view, final int margin) {
        if (view == null) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
    }

    public static void setHeightPx(View view, int height) {
        // There is no null check here, so a null view throws NullPointerException.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setTopMarginPx(View view, float topMargin) {
        if (view == null) return;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params without margins leave the view untouched and raise no exception.
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = (int) topMargin;
            view.setLayoutParams(params);
        }
    }

    public static void setTopMarginPx(View view, int topMargin) {
        setTopMarginPx(view, (float) topMargin);
    }

    public static void setTopMargin(View view, int topMargin) {
        if (view == null) return;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }

    public static void setRightMargin(View view, int rightMargin) {
        if (view == null) return;

        // Sets the absolute right margin; the cast throws ClassCastException for params without
        // margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (view.getLayoutParams());
        params.rightMargin = rightMargin;
        view.setLayoutParams(params);
    }
}
