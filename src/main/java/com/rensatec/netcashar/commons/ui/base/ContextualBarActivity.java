package com.rensatec.netcashar.commons.ui.base;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.core.ImageListener;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.Tools;

import java.util.List;

/**
 * Activity whose subclasses supply a bar view and an options model. The bar slides in while the
 * model has options and slides out otherwise, and tapping it opens the options dialog.
 */
public abstract class ContextualBarActivity extends SlidingMenuActivity implements
        ContextualOptionsDialogFragment.OnOptionSelectedListener {


    /**
     * Holds the dialog opened by showContextualOptions until dismissContextualOptions clears it.
     */
    private ContextualOptionsDialogFragment optionsFragment;
    /**
     * Both animators are created in refreshBar with a null target and placeholder values, then
     * retargeted and given real values before each start.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    /**
     * Slides the bar down by its own height. Does nothing until refreshBar has created both
     * animators.
     */
    protected void hideBar() {
        View bar = getBarView();
        if (bar != null) {
            if (showAnimator != null && hideAnimator != null) {
                // Posted so the animation starts from the bar's own message queue, after any
                // pending layout.
                bar.post(new Runnable() {

                    @Override
                    public void run() {
                        boolean isRunning = showAnimator.isRunning();
                        boolean hideisRunning = hideAnimator.isRunning();
                        // A running show is cancelled so the two animators never drive
                        // translationY at once. A hide already running is left to finish.
                        if (isRunning) {
                            showAnimator.cancel();
                        }
                        if (hideisRunning) {
                            return;
                        }

                        hideAnimator.setTarget(bar);
                        float transalationY = bar.getTranslationY();
                        Tools.logWarning("Animation", "invalidateContextualOptionsMenu - HIDE - , transalationY: " + transalationY
                                + " quieroHeight: " + bar.getHeight());

                        // From rest the bar travels 0 to height. If it stopped part way, for
                        // example at 40 of 120 px, it continues 40 to 120 instead of jumping back.
                        if (transalationY == 0) {
                            hideAnimator.setFloatValues(0, bar.getHeight());
                            hideAnimator.start();
                        } else {
                            bar.clearAnimation();
                            hideAnimator.setFloatValues(bar.getTranslationY(),
                                    bar.getHeight());
                            hideAnimator.start();
                        }
                    }
                });
            }
        }

    }


    /**
     * Shows the bar only when the application, the option list and at least one option all exist.
     * Otherwise it hides the bar. Called after each fragment commit and after popToRoot, so the
     * bar follows the current model.
     */
    public synchronized void refreshBar() {

        View bar = getBarView();
        if (bar != null) {

            if (showAnimator == null) {
                showAnimator = ObjectAnimator.ofFloat(null,
                        View.TRANSLATION_Y, 0, 0);
            }
            if (hideAnimator == null) {
                hideAnimator = ObjectAnimator.ofFloat(null,
                        View.TRANSLATION_Y, 0, 0);
            }

            ContextualOptions options = getOptionsModel();
            if (options != null) {
                NetCashApplication application = getNetCashApplication();

                List<ContextualOption> menuOptions = options.getOptions();
                if (application != null && menuOptions != null && menuOptions.size() > 0) {
                    showBar();
                } else {
                    hideBar();
                }

            } else {

                hideBar();
            }
            // Reattached on every refresh. Setting a listener replaces the previous one.
            bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showContextualOptions();
                }
            });
        } else {
            hideBar();
        }
    }

    /**
     * Clearing the reference lets the next showContextualOptions create a new dialog.
     */
    public void dismissContextualOptions() {
        if (optionsFragment != null) {
            optionsFragment.dismiss();
            optionsFragment = null;
        }
    }

    protected abstract ContextualOptions getOptionsModel();

    protected abstract View getBarView();

    public void showContextualOptions() {


        // A tracked dialog for which isAdded() is true blocks opening a second one.
        if (optionsFragment != null && optionsFragment.isAdded()) {
            return;
        }
        final ContextualOptions options = getOptionsModel();
        // Expects getOptions() to be non-null whenever the model is non-null.
        if (options != null && options.getOptions().size() > 0) {
            optionsFragment = ContextualOptionsDialogFragment
                    .newInstance(options);
            optionsFragment.show(getSupportFragmentManager(),
                    "com.rensatec.netcashar.ui.QUIERO_TAG");
            optionsFragment.setListener(this);
        }

    }

    /**
     * Slides the bar up to translationY 0. It relies on refreshBar having created both animators.
     */
    protected void showBar() {
        View bar = getBarView();
        if (bar != null) {
            bar.post(new Runnable() {

                @Override
                public void run() {
                    boolean showRunning = showAnimator.isRunning();
                    boolean hideRunning = hideAnimator.isRunning();
                    float transalationYb = bar.getTranslationY();
                    // A running hide is always cancelled. A show already running, or a bar already
                    // at 0, needs nothing more.
                    if (hideRunning) {
                        hideAnimator.cancel();
                    }
                    if (showRunning || transalationYb == 0) {
                        return;
                    }
                    showAnimator.setTarget(bar);
                    float transalationY = bar.getTranslationY();
                    Tools.logWarning("Animation", "invalidateContextualOptionsMenu - VISI - , transalationY: " + transalationY
                            + " quieroHeight: " + bar.getHeight());

                    // The bar continues from where it sits.
                    // For example, with height 120 and translationY 40 it runs 40 to 0. With
                    // translationY 150 it runs 150 to 0.
                    if (transalationY <= bar.getHeight()) {
                        showAnimator.setFloatValues(transalationY, 0);
                        showAnimator.start();
                    } else {
                        bar.clearAnimation();
                        showAnimator.setFloatValues(
                                bar.getTranslationY(), 0);
                        showAnimator.start();
                    }
                }
            });
        }
    }

    @Override
    protected void commitFragment(BaseFragment fragment, String tag, boolean addToBackstack, int enter,
                                  int exit, int popEnter, int popExit) {

        super.commitFragment(fragment, tag, addToBackstack, enter, exit, popEnter, popExit);
        // Refreshes after the superclass commit so the bar is recomputed for the new fragment.
        refreshBar();
    }


    @Override
    public void onClose() {

        super.onClose();
    }

    @Override
    public void popToRoot() {

        super.popToRoot();
        refreshBar();
    }

    @Override
    public void onOpen() {

        super.onOpen();
        // The bar is hidden whenever the parent's onOpen() has marked the menu open.
        hideBar();
    }


    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    /**
     * Null when no component is available.
     */
    protected ImageCache getImageCache() {

        AppComponents toolbox = getComponent();
        return toolbox != null ? toolbox.getImageCache() : null;
    }

    /**
     * Does nothing without an image cache, so the listener is never registered in that case.
     */
    protected void dispatchEvent(String oid, ImageListener listener) {

        ImageCache cache = getImageCache();
        if (cache != null) {
            cache.requestImage(oid, listener);
        }
    }

}
