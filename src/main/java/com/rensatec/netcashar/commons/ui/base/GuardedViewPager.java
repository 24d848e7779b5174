package com.rensatec.netcashar.commons.ui.base;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.R;

class GuardedViewPager extends ViewPager {
    // Defers the removal of page views by the guard time configured in resources.
    GuardedViewPager(SwipeableFragment swipeableBaseFragment, Context c) {
        super(c);
    }

    /**
     * Removes immediately, bypassing the delay. RemoveViewRunnable calls it once the guard time
     * has passed.
     */
    final void removeViewNow(View view) {
        super.removeView(view);
    }

    @Override
    public void removeView(View view) {
        // The view stays attached until the delay ends, so a page removed during a slide is still
        // drawn.
        postDelayed(new RemoveViewRunnable(this, view), getResources().getInteger(
                R.integer.card_slide_transition_guard_time));
    }
}
