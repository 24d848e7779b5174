/*
 * Hosts LanguageFragment for picking the app language and stays in step with the shared
 * ChangeLanguageProcess. onCreate records the process's current language. onResume attaches this
 * activity as listener and calls refreshLanguage when the language differs from the recorded one.
 * onPause detaches it, so callbacks arrive only while the activity is resumed. A language change
 * error hides the progress indicator and closes the screen.
 */
package com.rensatec.netcashar.modules.public_area;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.language.LanguageFragment;
import com.rensatec.netcashar.modules.language.process.ChangeLanguageListener;
import com.rensatec.netcashar.modules.language.process.ChangeLanguageProcess;

/**
 * Language selection activity.
 */
public class LanguageSelectionActivity extends BaseNavigableActivity implements
        ChangeLanguageListener {

    /**
     * Set only in onCreate, so every later check compares against the language active when the
     * activity was created.
     */
    private String selectedLanguage;

    //region Initialization.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.addOnBackStackChangedListener(this);
        }

        setTitle(R.string.select_your_language);

        ChangeLanguageProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            selectedLanguage = process.getCurrentLanguage();
        }
    }
    //endregion

    //region Lifecycle.
    @Override
    public void onPause() {
        // Detaching here pairs with the attach in onResume, so the process stops reporting to this
        // activity while it is paused.
        BaseProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            process.detachFromListener(this);
        }
        super.onPause();
    }

    /**
     * Null-aware comparison. Null against null counts as unchanged, a null new value against a
     * recorded one counts as a change, and "en" against "es" counts as a change.
     */
    private boolean hasLanguageChanged() {
        boolean modifiedLanguage = false;
        ChangeLanguageProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            String newLanguage = process.getCurrentLanguage();
            modifiedLanguage = (((newLanguage == null) && (selectedLanguage != null)) ||
                    ((newLanguage != null) && !newLanguage.equals(selectedLanguage)));
        }

        return modifiedLanguage;
    }

    @Override
    public void onResume() {
        super.onResume();

        ChangeLanguageProcess process = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (process != null) {
            // Attached before the comparison, so any change reported from now on reaches this
            // activity.
            process.attachListener(this);

            if (hasLanguageChanged()) {
                refreshLanguage();
            }
        }
    }

    private void refreshLanguage() {
    }

    @Override
    public BaseFragment getRootFragment() {
        return LanguageFragment.newInstance();
    }
    //endregion

    //region Language selected callbacks.
    @Override
    public void onLanguageChangeError() {
        // Runs the refresh and then closes the activity, returning to whichever screen started it.
        hideProgress();
        refreshLanguage();
        finish();
    }

    /**
     * Finishes the activity and then runs the default back handling.
     */
    @Override
    public void onBackPressed() {
        // finish is called before the default handling, so the activity closes even when its back
        // stack still holds fragments.
        finish();
        super.onBackPressed();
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
        return 0;
    }

    @Override
    protected int getContainerId() {
        return R.id.rootLayout;
    }

    @Override
    public void doSessionExpiration() {
        endSessionDueToExpiration();
    }

    @Override
    public boolean hasRightItems() {
        return false;
    }

    @Override
    public ContextualOptions getRightItems() {
        return null;
    }
    //endregion

}
