/*
 * Shows BaseFragment screens in one container and keeps the toolbar, the action-bar content and
 * the options menu in step with the FragmentManager back stack. The root fragment is committed
 * without a back-stack entry and remembered by tag across recreation, while later screens get
 * entries named by their tags. The top fragment is found from the last entry's name, or from the
 * root tag when the stack is empty. Fragments navigating forward leave their class name in
 * pendingResults, and onBackStackChanged hands the stored value to the matching fragment once it
 * is on top. Back passes through the top fragment's prepareForBack and isPopAllowed.
 */
package com.rensatec.netcashar.commons.ui.base;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;

import java.util.HashMap;

public abstract class BaseNavigableActivity extends BaseActionBarActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * BaseFragment.onCreateAnimation returns a zero-length animation while this is false;
     * clearBackStack switches it off and back on around its pop request.
     */
    public boolean animationsEnabled = true;

    /**
     * Maps the class name of a fragment that navigated forward to the result its target set. It is
     * cleared on each back-stack change that finds a top fragment.
     */
    private HashMap<String, Object> pendingResults = new HashMap<String, Object>();

    /**
     * Tag of the fragment committed by setRootFragment. It is saved and restored with the instance
     * state, so findRootFragment still works after recreation.
     */
    private String rootTag;

    /**
     * The slide animations only take effect when addToBackStack is true, because commitFragment
     * sets them only then.
     */
    protected void pushFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        int enter = R.anim.card_slide_right_in;
        int pop = R.anim.card_slide_left_out;
        int popBack = R.anim.card_slide_left_in;
        int back = R.anim.card_slide_right_out;
        commitFragment(fragment, tag, addToBackStack, enter, pop, popBack, back);
    }

    /**
     * No enter or exit animation; only the slides for popping back.
     */
    protected void replaceFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        int enter = 0;
        int pop = 0;
        int popBack = R.anim.card_slide_left_in;
        int back = R.anim.card_slide_right_out;
        commitFragment(fragment, tag, addToBackStack, enter, pop, popBack, back);
    }

    protected void commitFragment(BaseFragment fragment, String tag, boolean addToBackStack, int enter, int pop, int backEnter, int back) {
        if (fragment != null && tag != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (addToBackStack) {
                // The entry name equals the fragment tag, which lets findTopFragment look the
                // fragment up from the entry's name.
                transaction.addToBackStack(tag);
                transaction.setCustomAnimations(enter, pop, backEnter, back);
            }
            transaction.replace(getContainerId(), fragment, tag);
            transaction.commit();
            // Runs the replace at once, so the action-bar refresh below sees the new fragment.
            fragmentManager.executePendingTransactions();
            hideActionBarContent();
            showActionBarContent();
            invalidateOptionsMenu();
        }
    }

    protected void setRootFragment(BaseFragment fragment) {
        // The stack is cleared first. The root is then committed with no entry, so Back on the
        // root falls to the activity's default handling, which finishes the activity. A null
        // fragment just clears the stack and refreshes.
        clearBackStack();
        if (fragment != null) {
            rootTag = fragment.getFragmentTag();
            pushFragment(fragment, rootTag, false);
        }
        updateToolbarTitle();
        onNavigationContentChanged();
    }

    public void resetToFragment(BaseFragment fragment) {
        // Unlike setRootFragment, the new fragment gets a back-stack entry and rootTag is left
        // unchanged.
        clearBackStack();
        replaceFragment(fragment, fragment.getFragmentTag(), true);
    }

    protected BaseFragment getTopContentFragment() {
        BaseFragment topFragment = findTopFragment();
        // For a swipeable container, its visible page is returned instead.
        if (topFragment instanceof SwipeableFragment) {
            SwipeableFragment swipper = ((SwipeableFragment) topFragment);
            topFragment = swipper.getVisibleFragment();
        }
        return topFragment;
    }

    protected abstract int getContainerId();

    @Override
    public ActionBarComponent getCustomActionBar() {
        return actionBarView;
    }

    protected BaseFragment findRootFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // An unset tag, as before any setRootFragment, gives null.
            if (!TextUtils.isEmpty(rootTag)) {
                Fragment fragment = fm.findFragmentByTag(rootTag);
                if (fragment instanceof BaseFragment) {
                    return (BaseFragment) fragment;
                }
            }
        }
        return null;
    }

    protected BaseFragment findTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        // With entries [A, B], the top is the fragment tagged B; with no entries, the root.
        if (backStackCount > 0) {
            FragmentManager.BackStackEntry last = fm.getBackStackEntryAt(backStackCount - 1);
            if (last != null) {
                String key = last.getName();
                Fragment fragment = fm.findFragmentByTag(key);
                if (fragment instanceof BaseFragment) {
                    return (BaseFragment) fragment;
                }
                // A top entry whose tag does not resolve to a BaseFragment gives null, not the
                // root.
                return null;
            } else {
                return findRootFragment();
            }
        } else {
            return findRootFragment();
        }
    }

    public boolean hasBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        return backStackCount > 0;
    }

    protected abstract int getBackIconRes();

    public void pushFragmentWithBackStack(BaseFragment fragment) {
        pushFragment(fragment, fragment.getFragmentTag(), true);
    }

    public void navigateTo(BaseFragment from, BaseFragment to) {
        // The result is keyed by the source's class name, not its tag, so two instances of one
        // class share a slot.
        String fromTag = from.getClass().getName();
        pendingResults.put(fromTag, null);
        to.setPendingTag(fromTag);
        pushFragmentWithBackStack(to);
    }

    public void navigateAndReplace(BaseFragment from, BaseFragment to) {
        String fromTag = from.getClass().getName();
        pendingResults.put(fromTag, null);
        to.setPendingTag(fromTag);
        pushReplacing(to);
    }

    public void pushReplacing(BaseFragment fragment) {
        replaceFragment(fragment, fragment.getFragmentTag(), true);
    }

    protected void commitFragmentAnimated(BaseFragment fragment, String tag, int animEnter, int animExit, int animPop, int animPopExit) {
        // Unlike commitFragment, the transaction is never added to the back stack, so the custom
        // animations apply to the replace itself.
        if (fragment != null && tag != null) {
            clearBackStack();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(animEnter, animExit, animPop, animPopExit);
            transaction.replace(getContainerId(), fragment, tag);
            transaction.commit();
            fragmentManager.executePendingTransactions();
            hideActionBarContent();
            showActionBarContent();
            invalidateOptionsMenu();
        }
    }

    public abstract BaseFragment getRootFragment();

    public void clearBackStack() {
        animationsEnabled = false;
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            // Popping inclusively by the first entry's name removes every entry in a single
            // request.
            fm.popBackStack(first.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        animationsEnabled = true;
        // Runs the queued pop now, so callers see an empty stack straight away; with no entries
        // only the refresh runs.
        fm.executePendingTransactions();
        hideActionBarContent();
        showActionBarContent();
        invalidateOptionsMenu();
    }

    public void popToRoot() {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        // Pops only the top entry, synchronously; an empty stack just gets the title and
        // action-bar refresh.
        if (backStackCount > 0) {
            fm.popBackStackImmediate();
        }
        fm.executePendingTransactions();
        updateToolbarTitle();
        hideActionBarContent();
        showActionBarContent();
        invalidateOptionsMenu();
    }

    public void resetToRootFragment() {
        // Asks the subclass for a new root and installs it; onPostCreate uses this on a start with
        // nothing on screen.
        BaseFragment rootFragment = getRootFragment();
        setRootFragment(rootFragment);
    }

    public void putResult(String tag, Object result) {
        // Called through a target fragment's setActivityResult with its pendingTag as the key.
        pendingResults.put(tag, result);
    }

    public void updateToolbarTitle() {
        BaseFragment fragment = findTopFragment();
        if (fragment != null && actionBarView != null) {
            Resources r = getResources();
            String subtitle = fragment.getSubtitle(r);
            String title = fragment.getTitle(r);
            // Without a subtitle only the title is set; otherwise both texts are set.
            if (TextUtils.isEmpty(subtitle)) {
                actionBarView.setTitle(title);
            } else {
                actionBarView.setTexts(title, subtitle, -1, -1);
            }
        }
    }

    @Override
    public boolean hasLeftItems() {
        BaseFragment fragment = findTopFragment();
        if (fragment != null) {
            // A top fragment reporting no left items vetoes. Otherwise the result is true when the
            // stack has entries or the fragment reports left items.
            if (!fragment.hasLeftItems()) {
                return false;
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        int backstackEntryCount = fm.getBackStackEntryCount();
        return backstackEntryCount > 0 || (fragment != null && fragment.hasLeftItems());
    }

    @Override
    public void onBackPressed() {
        // An open alert uses up the Back press before any navigation happens.
        boolean dismissAlert = dismissCurrentAlert();
        if (dismissAlert) {
            return;
        }
        BaseFragment fragment = findTopFragment();
        if (fragment != null) {
            fragment.prepareForBack();
        }
        // With no top fragment, Back goes to the default handling. A fragment can block it through
        // isPopAllowed, though prepareForBack has already run by then.
        if (fragment == null || fragment.isPopAllowed()) {
            super.onBackPressed();
            hideActionBarContent();
            showActionBarContent();
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // The activity listens to its own back stack to refresh the title, deliver pending results
        // and match the action bar's visibility.
        fm.addOnBackStackChangedListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        // rootTag has already been restored by onRestoreInstanceState here, so restored content is
        // found and kept; only a start with nothing on screen installs a new root.
        if (backStackCount > 0 || findTopFragment() != null) {
            updateToolbarTitle();
            hideActionBarContent();
            showActionBarContent();
            onNavigationContentChanged();
        } else {
            resetToRootFragment();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        rootTag = state.getString("com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity.STATE_ROOT_TAG", null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity.STATE_ROOT_TAG", rootTag);
    }

    @Override
    public void onBackStackChanged() {
        updateToolbarTitle();
        BaseFragment top = findTopFragment();
        // Example: A navigates to B, so A maps to null. The change with B on top clears the map,
        // B's setActivityResult puts data under A, and popping B calls A.onPendingResult(data)
        // before the map is cleared again.
        if (top != null && pendingResults != null) {
            String fragmentTag = top.getClass().getName();
            if (pendingResults.containsKey(fragmentTag)) {
                Object result = pendingResults.get(fragmentTag);
                top.onPendingResult(result);
            }
            pendingResults.clear();
        }
        ActionBar action = getActionBar();
        if (top != null && action != null) {
            boolean actionShown = top.isActionBarShown();
            boolean actionVisible = action.isShowing();
            // The bar is toggled only when the two values differ, so its visibility follows
            // isActionBarShown.
            if (actionShown != actionVisible) {
                if (actionShown) {
                    action.show();
                } else {
                    action.hide();
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Shows the title in the custom action bar without calling the superclass; nothing happens
        // without that bar.
        if (actionBarView != null) {
            actionBarView.setTitle(title);
        }
    }

    @Override
    public void onItemSelected(ContextualOption item) {
        BaseFragment fragment = findTopFragment();
        if (fragment != null) {
            // The item reaches the top fragment only when that fragment reports left items.
            if (fragment.hasLeftItems()) {
                fragment.onItemSelected(item);
            }
        }
        // Identificador de la opción de regreso.
        if (item.getCategory() == -198273981) {
            // For the back option, the fragment prepares first, then popToRoot pops one entry.
            if (fragment != null) {
                fragment.prepareForBack();
            }
            popToRoot();
        }
    }

    @Override
    public ContextualOptions getLeftItems() {
        BaseFragment fragment = findTopFragment();
        ContextualOptions options = fragment != null && fragment.hasLeftItems() ? fragment.getLeftItems() : null;
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0) {
            if (options == null) {
                options = new ContextualOptions();
            }
            // This fixed category links the option to the check in onItemSelected, so the two
            // values must stay equal.
            ContextualOption back = options.addOption(-198273981);
            back.setLabel(getString(R.string.back));
            // Gets the lowest order value any option can have.
            back.setOrder(Integer.MIN_VALUE);
            back.setIconResId(getBackIconRes());
        }
        return options;
    }

    /**
     * Hook run after setRootFragment and after onPostCreate keeps restored content; the default
     * does nothing.
     */
    protected void onNavigationContentChanged() {
    }
}
