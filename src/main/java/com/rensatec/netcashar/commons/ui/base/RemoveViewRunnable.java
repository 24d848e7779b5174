package com.rensatec.netcashar.commons.ui.base;

import android.view.View;

/**
 * Keeps the pager and the view so the delayed removal acts on the same pager that scheduled it.
 */
class RemoveViewRunnable implements Runnable {
    final GuardedViewPager pager;
    final View view;

    RemoveViewRunnable(GuardedViewPager guardedViewPager, View v) {
        pager = guardedViewPager;
        view = v;
    }

    @Override
    public void run() {
        pager.removeViewNow(view);
    }
}
