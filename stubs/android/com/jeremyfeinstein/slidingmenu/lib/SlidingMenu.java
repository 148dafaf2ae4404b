/*
 * Small working replacement for the SlidingMenu library (not served by any registry): a frame
 * that holds the menu behind the content. Showing the menu makes it visible and moves the content
 * aside by the menu's width; showing the content hides the menu again. Dragging, shadows and
 * fading are not drawn, so their settings are accepted and not kept.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private boolean mMenuShowing;
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.GONE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        mAbove.setTranslationX(getMenuWidth());
    }

    public void showContent() {
        mMenuShowing = false;
        mBehind.setVisibility(View.GONE);
        mAbove.setTranslationX(0);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    /** The part of the content that stays in sight while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getContext().getResources().getDimensionPixelSize(resId);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBehind.getLayoutParams();
        params.rightMargin = mBehindOffset;
        mBehind.setLayoutParams(params);
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setFadeDegree(float degree) {
    }

    private int getMenuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }
}
