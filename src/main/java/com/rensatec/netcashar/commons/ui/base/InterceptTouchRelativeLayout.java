/*
 * Layout that offers each ACTION_DOWN landing in its on-screen visible area to an optional
 * InterceptListener before its children see it. If the listener returns true, that down event is
 * consumed and no child receives it. Every other event, and any down the listener declines, goes
 * through normal RelativeLayout dispatch.
 */
package com.rensatec.netcashar.commons.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchRelativeLayout extends RelativeLayout {

    interface InterceptListener{
        boolean onIntercept(MotionEvent ev);
    }

    private Rect visibleRect;
    private InterceptListener listener;

    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            // The rect is allocated on the first down and reused afterwards.
            if (visibleRect == null) {
                visibleRect = new Rect();
            }
            this.getGlobalVisibleRect(visibleRect);
            // getX and getY are local to this view. Adding the rect's left and top moves them into the global
            // coordinates the rect uses.
            if (visibleRect.contains((int)ev.getX() + visibleRect.left, (int)ev.getY() + visibleRect.top)) {
                // Only the down event is checked; later events of the same gesture go to
                // super.dispatchTouchEvent.
                if (listener != null && listener.onIntercept(ev))  {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public InterceptListener getListener() {
        return listener;
    }

    public void setListener(InterceptListener listener) {
        this.listener = listener;
    }
}
