/*
 * Hosts the screens available before login. LoginFragment is the root, a sliding menu switches to
 * contact, manager, location, app information, token and language screens, and a contextual
 * options bar sits at the bottom. onCreate lays out the view, moves the options bar, binds the
 * menu buttons and records the current language. onResume attaches to ChangeLanguageProcess and
 * resets to the root when the language has changed; onPause detaches. The checked menu button
 * follows the section type of the fragment shown. A ForcedLogout intent extra makes the first root
 * login fragment open in its forced-logout form.
 */
package com.rensatec.netcashar.modules.public_area;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.ContextualBarActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.commons.ui.components.CheckableButton;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.commons.token.TokenSoftwareFragment;
import com.rensatec.netcashar.modules.manager.ContactManagerFragment;
import com.rensatec.netcashar.modules.manager.ContactUsFragment;
import com.rensatec.netcashar.modules.manager.process.ContactManagerProcess;
import com.rensatec.netcashar.modules.language.process.ChangeLanguageListener;
import com.rensatec.netcashar.modules.language.process.ChangeLanguageProcess;
import com.rensatec.netcashar.modules.login.LoginFragment;
import com.rensatec.netcashar.modules.poi.PoiMapFragment;
import com.rensatec.netcashar.modules.slidingmenu.PublicSlidingMenu;

public class PublicActivity extends ContextualBarActivity implements ChangeLanguageListener {

    /**
     * Set only in getMenuView. bindClickListeners checks it for null, but other methods
     * dereference it directly and need the menu view to exist.
     */
    private PublicSlidingMenu binding;
    /**
     * Read from the ForcedLogout extra in onCreate and consumed once by getRootFragment, so later
     * returns to the root show the normal login.
     */
    private boolean forcedLogout = false;

    /**
     * Recorded in onCreate and again after each reload; compared on resume to detect a change.
     */
    private String currentLanguage;

    //region Initialization.

    private void initHockeyApp() {
        // Runs on every resume while AppConfig.productionMode is set.
        net.hockeyapp.android.CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    /**
     * Null against null counts as unchanged; a null new value against a recorded currentLanguage
     * counts as a change.
     */
    private boolean hasLanguageChanged() {
        boolean modifiedLanguage = false;
        ChangeLanguageProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            String newLanguage = process.getCurrentLanguage();
            modifiedLanguage = (((newLanguage == null) && (currentLanguage != null)) ||
                    ((newLanguage != null) && !newLanguage.equals(currentLanguage)));
        }

        return modifiedLanguage;
    }

    private void initDebugTools() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppConfig.productionMode) {
            initDebugTools();
        }

        // The layout must be set before findViewById and setupContextualOptions can find their
        // views.
        setContentView(R.layout.activity_public);

        contextualOptionsView = (TextView) findViewById(R.id.contextualOptionsView);
        setupContextualOptions();
        // The options bar starts hidden; onMenuClick shows it again only for the token screen.
        contextualOptionsView.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.addOnBackStackChangedListener(this);
        }

        // Does nothing unless getMenuView has already created binding.
        bindClickListeners();

        ChangeLanguageProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            currentLanguage = process.getCurrentLanguage();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent.
            forcedLogout = intent.getBooleanExtra("ForcedLogout", false);
        }
    }
    //endregion

    //region Lifecycle.
    @Override
    public void onPause() {
        BaseProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            process.detachFromListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppConfig.productionMode) {
            initHockeyApp();
        }

        ChangeLanguageProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            // Attached before the comparison, so later language callbacks reach this activity
            // while it is resumed.
            process.attachListener(this);

            if (hasLanguageChanged()) {
                reloadLanguage();
            }
        }
    }

    /**
     * currentLanguage is updated first so the next resume no longer sees a change. The stack then
     * returns to the root login screen and the menu closes, which needs binding to exist.
     */
    private void reloadLanguage() {
        ChangeLanguageProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            currentLanguage = process.getCurrentLanguage();
        }

        resetToRootFragment();
        binding.hideMenu();
    }

    @Override
    public BaseFragment getRootFragment() {
        // The flag is cleared before returning, so only the first root request after a forced
        // logout gets the forced-logout login.
        if (forcedLogout) {
            forcedLogout = false;
            return LoginFragment.newInstanceForcedLogout(true);
        }
        else {
            return LoginFragment.newInstance();
        }
    }
    //endregion

    //region Language selected callbacks.
    @Override
    public void onLanguageChangeError() {
        // Runs the same reload as a detected change, then sets the options bar text.
        reloadLanguage();
        contextualOptionsView.setText(R.string.i_want_to_up);
    }

    /**
     * Resets the top fragment while it is updating instead of navigating back.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getTopContentFragment();
        if (fragment != null && fragment.isUpdating()) {
            // Loading is hidden before initializeFragment, so the fragment resets without its
            // loading view still showing.
            fragment.hideLoading();
            fragment.initializeFragment();
        }
        else {
            super.onBackPressed();
        }
    }
    //endregion

    //region Process callbacks.
    @Override
    public void workCancelled(BaseProcess process) {

    }

    @Override
    public void processError(BaseProcess process, int processId, String message) {

    }
    //endregion

    //region Main layout.
    @Override
    protected ActionBarComponent createActionBarView(Context context) {
        return new ActionBarComponent(context, R.layout.actionbar_main);
    }

    @Override
    protected int getBackIconRes() {
        return R.drawable.icon_nav01_icn1;
    }

    @Override
    protected int getContainerId() {
        return R.id.rootLayout;
    }

    /**
     * Each call builds a new menu and replaces binding. Listeners set by bindClickListeners apply
     * to the buttons of whichever menu existed when it ran.
     */
    @Override
    protected View getMenuView() {
        // Creates the public sliding menu
        binding = new PublicSlidingMenu(this, getLogger());
        return binding;
    }

    /**
     * All seven menu buttons share the base class's menuClickListener, and contact visibility is
     * set right after binding.
     */
    private void bindClickListeners() {
        if (binding != null) {
            binding.contactUsButton.setOnClickListener(menuClickListener);
            binding.poisLocatorButton.setOnClickListener(menuClickListener);
            binding.appInfoButton.setOnClickListener(menuClickListener);
            binding.loginButton.setOnClickListener(menuClickListener);
            binding.tokenButton.setOnClickListener(menuClickListener);
            binding.contactManagerButton.setOnClickListener(menuClickListener);
            binding.languageButton.setOnClickListener(menuClickListener);

            updateContactVisibility();
        }
    }

    @Override
    protected void onMenuClick(View v) {
        BaseFragment topFragment = getTopContentFragment();
        // Menu clicks are ignored while no content fragment is on top.
        if (topFragment == null) { return; }

        // Buttons are matched by identity. Contact, manager, location and token replace the root
        // fragment; app information uses resetToFragment; login resets to the root built by
        // getRootFragment. Only the contact, manager and location choices send an analytics event.
        if (v == binding.contactUsButton) {
            BaseFragment newFragment = ContactUsFragment.newInstance();
            setRootFragment(newFragment);
            binding.hideMenu();

            AnalyticsTracing.trackEvent(getComponent(), "MENUPUB00001");
        } else if (v == binding.contactManagerButton) {
            BaseFragment newFragment = ContactManagerFragment.newInstance();
            setRootFragment(newFragment);
            binding.hideMenu();

            AnalyticsTracing.trackEvent(getComponent(), "MENUPUB00003");
        } else if (v == binding.poisLocatorButton) {
            BaseFragment newFragment = PoiMapFragment.newInstance();
            setRootFragment(newFragment);
            binding.hideMenu();

            AnalyticsTracing.trackEvent(getComponent(), "MENUPUB00008");
        } else if (v == binding.appInfoButton) {
            BaseFragment newFragment = AppInfoFragment.newInstance();
            resetToFragment(newFragment);
            binding.hideMenu();
        } else if (v == binding.loginButton) {
            resetToRootFragment();
            binding.hideMenu();
        } else if (v == binding.tokenButton) {
            BaseFragment newFragment = TokenSoftwareFragment.newInstance();
            setRootFragment(newFragment);
            binding.hideMenu();
            // The token screen is the only choice that makes the options bar visible again.
            contextualOptionsView.setVisibility(View.VISIBLE);
        } else if (v == binding.languageButton) {
            // Language opens a separate activity. On return, onResume compares the languages and
            // reloads if the language changed.
            startActivity(new Intent(this, LanguageSelectionActivity.class));
            binding.hideMenu();
        }
    }

    @Override
    protected void onMenuFragmentChanged(BaseFragment newFragment) {
        if (newFragment == null) { return; }
        MenuItemType menuItemType = newFragment.getSectionType();
        // Maps each section type to its button. The language button is never selected here, and
        // any type not listed clears every button.
        switch (menuItemType) {
            case LOCATION:
                selectButton(binding.poisLocatorButton);
                break;
            case CONTACT_US:
                selectButton(binding.contactUsButton);
                break;
            case CONTACT_MANAGER:
                selectButton(binding.contactManagerButton);
                break;
            case ABOUT:
                selectButton(binding.appInfoButton);
                break;
            case TOKEN_SOFTWARE:
                selectButton(binding.tokenButton);
                break;
            default:
                clearSelection();
                break;
        }
    }

    /**
     * Clearing first keeps at most one button checked.
     */
    private void selectButton(CheckableButton button) {
        clearSelection();
        button.setChecked(true);
    }

    /**
     * Unchecks six buttons; the login button is left as it is.
     */
    public void clearSelection() {
        binding.appInfoButton.setChecked(false);
        binding.poisLocatorButton.setChecked(false);
        binding.contactUsButton.setChecked(false);
        binding.contactManagerButton.setChecked(false);
        binding.languageButton.setChecked(false);
        binding.tokenButton.setChecked(false);
    }

    public void hideTokenButton(){
        binding.tokenButton.setVisibility(View.GONE);
    }

    /**
     * Exactly one of the two contact buttons stays visible. The manager button shows when
     * ContactManagerProcess reports a manager; otherwise contact us shows, including when no
     * process is available.
     */
    public void updateContactVisibility() {
        ContactManagerProcess process = getOrCreateProcess(ContactManagerProcess.class, "ContactManagerProcess");
        boolean hasManager = (process != null) && process.hasManager();
        if (hasManager) {
            binding.contactUsButton.setVisibility(View.GONE);
            binding.contactManagerButton.setVisibility(View.VISIBLE);
        }
        else {
            binding.contactManagerButton.setVisibility(View.GONE);
            binding.contactUsButton.setVisibility(View.VISIBLE);
        }

    }
    //endregion

    //region Contextual options.
    private TextView contextualOptionsView;
    /**
     * Set the first time a fragment that cannot navigate back refreshes the bar, so that refresh
     * runs only once.
     */
    private boolean contextualShown = false;

    @Override
    protected ContextualOptions getOptionsModel() {
        // Null unless the top fragment is a ProcessFragment, which builds its own options from the
        // resources.
        ContextualOptions ret = null;

        BaseFragment topFragment = getTopContentFragment();
        if (topFragment instanceof ProcessFragment) {
            ret = ((ProcessFragment) topFragment).createOptionsModel(getResources());
        }

        return ret;
    }

    private void setupContextualOptions() {
        // Moves the options layout out of mainLayout into rootContainer, pinned to the bottom at
        // full width with side margins from margin_contextual_options. rootContainer must already
        // exist when onCreate calls this.
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.mainLayout);
        View contextualView = findViewById(R.id.contextualOptionsLayout);
        rootLayout.removeView(contextualView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int sides = (int) getResources().getDimension(R.dimen.margin_contextual_options);
        params.setMargins(sides, 0, sides, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

        rootContainer.addView(contextualView, params);
    }

    @Override
    protected View getBarView() {
        return contextualOptionsView;
    }

    @Override
    public synchronized void refreshBar() {
        // Only a ProcessFragment on top affects the bar. When that fragment can navigate back, the
        // bar refreshes unless the menu is open. Otherwise the bar refreshes the first time only
        // and is hidden on every call.
        BaseFragment topFragment = getTopContentFragment();
        if (topFragment instanceof ProcessFragment) {
            boolean showContextualBar = ((ProcessFragment) topFragment).canNavigateBack();
            if (showContextualBar) {
                if (!isMenuOpen()) {
                    super.refreshBar();
                }
            }
            else {
                if (!contextualShown) {
                    super.refreshBar();
                    contextualShown = true;
                }
                hideBar();
            }
        }
    }
    //endregion

    @Override
    public void onOptionSelected(ContextualOptionsDialogFragment dialog, ContextualOption option) {
        BaseFragment topFragment = getTopContentFragment();
        if (topFragment instanceof ProcessFragment) {
            ProcessFragment fragment = (ProcessFragment)topFragment;

            // The dialog is dismissed before the fragment handles the option.
            dismissContextualOptions();

            fragment.onOptionSelected(dialog, option);
        }
    }

    @Override
    public void doSessionExpiration() {

    }

    public void goHome() {
        // Returns to the root fragment, which is the login screen from getRootFragment.
        resetToRootFragment();
    }
}
