// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, not served by any registry): a
// small working replacement. The menu view lies over the activity on the side that setMode gives,
// leaving the behind offset of the screen uncovered; toggle opens and closes it, and a touch
// outside an open menu closes it. Swipe gestures, fading and scrolling effects are not rebuilt.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int SLIDING_WINDOW = 0;

    public static final int LEFT = 0;

    public static final int RIGHT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout menuFrame;

    private int mode = LEFT;

    private int behindOffset;

    private boolean menuShowing;

    private OnOpenListener secondaryOpenListener;

    private OnCloseListener closeListener;

    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        menuFrame.setClickable(true);
        // Opaque, so the screen below does not show through the menu.
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
            menuFrame.setBackgroundColor(background.data);
        }
        menuFrame.setVisibility(GONE);
        addView(menuFrame);
        updateMenuFrame();
    }

    private void updateMenuFrame() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mode == RIGHT) {
            params.leftMargin = behindOffset;
        } else {
            params.rightMargin = behindOffset;
        }
        menuFrame.setLayoutParams(params);
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateMenuFrame();
    }

    /** Touch modes only steer swipe gestures, which this stand-in does not have. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setTouchModeBehind(int touchMode) {
    }

    /** Fading and scroll scaling are visual effects, not rebuilt. */
    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        updateMenuFrame();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    /** Called when a menu on the right side opens. */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    /**
     * SLIDING_WINDOW puts the whole window content, action bar included, under the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View above = decor.getChildAt(0);
        decor.removeView(above);
        addView(above, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Opens the menu when it is closed and closes it when it is open; there is no animation. */
    public void toggle(boolean animate) {
        if (menuShowing) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            menuShowing = false;
            menuFrame.setVisibility(GONE);
            if (closedListener != null) {
                closedListener.onClosed();
            }
        } else {
            menuShowing = true;
            menuFrame.setVisibility(VISIBLE);
            menuFrame.bringToFront();
            if (mode == RIGHT && secondaryOpenListener != null) {
                secondaryOpenListener.onOpen();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return menuShowing && isOutsideMenu(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing && isOutsideMenu(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                toggle(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsideMenu(MotionEvent event) {
        float x = event.getX();
        return x < menuFrame.getLeft() || x > menuFrame.getRight();
    }
}
