package com.rensatec.netcashar.commons.ui.base;

import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.OptionMenuComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity with a sliding menu. The right-most action bar item toggles the menu.
 */
public abstract class SlidingMenuActivity extends BaseNavigableActivity implements
        SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener, SlidingMenu.OnClosedListener {

    /**
     * True after onOpen() and false again after onClosed(), so it tracks whether the menu is open.
     */
    private AtomicBoolean menuOpen = new AtomicBoolean(false);
    protected View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            onMenuClick(v);
        }
    };

    /**
     * Called only when an action bar exists, so slidingMenu stays null on activities without one.
     */
    private void setupSlidingMenu() {

        View menuContent = getMenuView();
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(menuContent);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setTouchModeBehind(0);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setBehindScrollScale(0.0f);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setOnCloseListener(this);
        slidingMenu.setOnClosedListener(this);
        slidingMenu.setSecondaryOnOpenListner(this);

        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    }

    @Override
    public void onClosed() {

        menuOpen.set(false);
        BaseFragment fragment = findTopFragment();
        if (fragment != null) {
            fragment.onMenuClosed();
            onMenuFragmentChanged(fragment);
        }
    }

    /**
     * Resets only when the top fragment has a different class. Picking the current screen again
     * keeps its state.
     */
    @Override
    public void resetToFragment(BaseFragment fragment) {

        if (fragment != null) {
            BaseFragment currentFragment = getTopContentFragment();
            boolean setNew = currentFragment == null
                    || !currentFragment.getClass().equals(fragment.getClass());
            if (setNew) {

                super.resetToFragment(fragment);
            }
        }
    }

    @Override
    public void onClose() {

        hideKeyboard();
    }

    protected boolean isMenuOpen() {

        return menuOpen.get();
    }

    @Override
    public void onOpen() {

        menuOpen.set(true);
        BaseFragment fragment = findTopFragment();
        if (fragment != null) {
            fragment.onMenuOpened();
        }
    }

    /**
     * Requires slidingMenu, which exists only if an action bar was present in onCreate.
     */
    protected void showMenu() {

        slidingMenu.toggle(true);
    }


    @Override
    public void onBackPressed() {

        // Back goes to showMenu while slidingMenu.isMenuShowing() is true, and to normal back navigation
        // otherwise.
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            showMenu();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedState) {

        super.onCreate(savedState);
        if (getActionBar() != null) {
            setupSlidingMenu();
        }
    }

    protected SlidingMenu slidingMenu;
    protected ContextualOption menuItem;

    protected abstract void onMenuClick(View view);

    protected abstract void onMenuFragmentChanged(BaseFragment fragment);

    protected abstract View getMenuView();

    @Override
    public ContextualOptions getRightItems() {

        ContextualOptions menu = new ContextualOptions();
        // Category of the option that toggles the sliding menu
        ContextualOption item = menu.addOption(-1890);
        item.setLabel(getString(R.string.content_description_sliding_menu_toggle));
        // The maximum order keeps the toggle after every other right item.
        item.setOrder(Integer.MAX_VALUE);
        // Kept so subclasses can reach the toggle item.
        menuItem = item;

        item.setContainer(new OptionMenuComponent(
                getBaseContext()));
        return menu;
    }

    @Override
    public boolean hasRightItems() {

        return true;
    }

    @Override
    public void onItemSelected(ContextualOption option) {
        // Must match the category given in getRightItems; both uses of -1890 have to stay equal.
        if (option
                .getCategory() == -1890) {
            showMenu();
        } else {
            super.onItemSelected(option);
        }
    }
}
