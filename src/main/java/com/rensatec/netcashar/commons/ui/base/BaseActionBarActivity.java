/*
 * Builds a screen around a RelativeLayout root created in onCreate and an action bar view supplied
 * by the subclass, installed as the platform action bar's custom view. onCreate creates the root,
 * asks createActionBarView for the bar, registers this activity as its listener and loads its
 * sections. The item callbacks here report no items, so subclasses override them to fill the bar.
 * Both setContentView overloads write into the root, so they work only after onCreate has created
 * it.
 */
package com.rensatec.netcashar.commons.ui.base;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;

/**
 * Screen whose action bar is an ActionBarComponent fed by this activity's left and right items.
 * The content set with setContentView is placed in rootContainer, where views can be laid over it.
 */
public abstract class BaseActionBarActivity extends BaseFragmentActivity implements ActionBarComponent.ActionBarListener {

    protected ActionBarComponent actionBarView;

    protected RelativeLayout rootContainer;

    /**
     * May return null; then no listener is set and the platform action bar is left untouched.
     */
    protected abstract ActionBarComponent createActionBarView(Context context);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootContainer = new RelativeLayout(this);
        // Calls the superclass directly, because this class's setContentView(View) would try to
        // add the root to itself.
        super.setContentView(rootContainer);

        actionBarView = createActionBarView(this);
        ActionBar actionBar = getActionBar();
        if (actionBarView != null) {
            actionBarView.setListener(this);
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                // MATCH_PARENT on both sides makes the component fill the whole bar.
                actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Runs even when there is no platform action bar, so the component still loads its
            // items from this listener.
            showActionBarContent();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The root is passed only so the layout's params can be resolved; the view gets new
        // MATCH_PARENT params in setContentView(View).
        setContentView(getLayoutInflater().inflate(layoutResID, rootContainer, false));
    }

    @Override
    public void setContentView(View view) {
        // Clears what was there, so a second call replaces the content instead of stacking it; any
        // views laid over the content are removed as well.
        rootContainer.removeAllViews();
        rootContainer.addView(view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ActionBarComponent getCustomActionBar() {
        return actionBarView;
    }

    /**
     * Hides the left items (the back option).
     */
    public void hideActionBarContent() {
        if (actionBarView != null) {
            actionBarView.hideLeftSection();
        }
    }

    /**
     * Rebuilds both item sections from the current items and shows them.
     */
    public void showActionBarContent() {
        if (actionBarView != null) {
            actionBarView.reloadLeftSection();
            actionBarView.reloadRightSection();
            actionBarView.showLeftSection();
        }
    }

    @Override
    public boolean hasLeftItems() {
        return false;
    }

    @Override
    public ContextualOptions getLeftItems() {
        return null;
    }

    @Override
    public boolean hasRightItems() {
        return false;
    }

    @Override
    public ContextualOptions getRightItems() {
        return null;
    }

    @Override
    public void onItemSelected(ContextualOption clickedItem) {
    }
}
