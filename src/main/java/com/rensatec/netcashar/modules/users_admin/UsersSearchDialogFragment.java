/*
 * Builds a structured user filter from four spinners (status, type, signer and pending operations)
 * and hands it to UsersAdminProcess. Each spinner shows a placeholder at position 0, followed by
 * the labels of a label-to-value map. buildFilter turns the selected label back into its value,
 * and the placeholder, not being a key, becomes null, meaning that field is not restricted. On
 * resume, a filter already stored on the process is written back into the spinners by position.
 * Pressing search stores the filter, calls the target fragment's onActivityResult with RESULT_OK
 * and dismisses the dialog.
 */
package com.rensatec.netcashar.modules.users_admin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BaseUserAdminObject;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess.UserFilter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class UsersSearchDialogFragment extends ProcessActivity
        implements View.OnClickListener {

    /**
     * These two maps are static, so every instance shares them and they are replaced whenever
     * initOptions runs. The status and type maps below belong to each instance.
     */
    private static HashMap<String, BaseUserAdminObject.SignerType> signerTypeOptions;
    private static HashMap<String, Boolean> pendingOpsOptions;
    private HashMap<String, BaseUserAdminObject.UserStatus> userStatusOptions;
    private HashMap<String, BaseUserAdminObject.UserType> userTypeOptions;
    private Spinner userStatusSpinner;
    private Spinner userTypeSpinner;
    private Spinner signerSpinner;
    private Spinner pendingOpsSpinner;
    /**
     * onClick compares the clicked view against this button.
     */
    private Button searchButton;

    /**
     * The filter is stored on the process before the target is notified, because the target's
     * result handling reads that filter. With no target, nothing is stored and dismiss still runs.
     */
    private void applySearch() {
        // Get the target fragment and set the result
        Fragment target = getTargetFragment();
        if (target != null) {
            UsersAdminProcess process = getProcess();
            if (process != null) {
                process.setFilter(buildFilter());
            }

            // The target's own request code is passed through. UsersAdminFragment and
            // UsersSearchResultsFragment both set it to 0, the code their onActivityResult checks.
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        dismiss();
    }

    /**
     * Maps each selected label back to its value. The placeholder label is not a key, so it yields
     * null. A spinner that never got an adapter returns a null item, and the map also gives null
     * for that. Example: the blocked label selected with the other spinners at their placeholders
     * gives UserFilter(BLOCKED, null, null, null).
     */
    private UserFilter buildFilter() {
        BaseUserAdminObject.UserStatus userStatus =
                userStatusOptions.get((String)userStatusSpinner.getSelectedItem());

        BaseUserAdminObject.UserType userType =
                userTypeOptions.get((String)userTypeSpinner.getSelectedItem());

        BaseUserAdminObject.SignerType signerType =
                signerTypeOptions.get((String)signerSpinner.getSelectedItem());

        // Kept as a Boolean rather than a boolean so that null can stand for "all operations".
        Boolean pendingOps =
                pendingOpsOptions.get(pendingOpsSpinner.getSelectedItem());

        return new UserFilter(userStatus, userType, signerType, pendingOps);
    }

    /**
     * Keys are the displayed labels, so two options with identical text would collapse into one.
     * LinkedHashMap keeps insertion order, which fixes spinner positions 1..n, and onResume relies on
     * those positions.
     */
    private void initOptions() {

        // User status options.
        userStatusOptions = new LinkedHashMap<>();
        // This order must match onResume: ACTIVE 1, PENDING_ACTIVATION 2, HELPDESK_BLOCK 3, BLOCKED 4.
        userStatusOptions.put(getString(R.string.user_status_active_text),
                BaseUserAdminObject.UserStatus.ACTIVE);
        userStatusOptions.put(getString(R.string.user_status_pending_activation_text),
                BaseUserAdminObject.UserStatus.PENDING_ACTIVATION);
        userStatusOptions.put(getString(R.string.user_status_helpdesk_block_text),
                BaseUserAdminObject.UserStatus.HELPDESK_BLOCK);
        userStatusOptions.put(getString(R.string.user_status_blocked_text),
                BaseUserAdminObject.UserStatus.BLOCKED);

        // User type options.
        userTypeOptions = new LinkedHashMap<>();
        // ADMIN lands at position 1 and USER at 2, as onResume assumes.
        userTypeOptions.put(getString(R.string.admin),
                BaseUserAdminObject.UserType.ADMIN);
        userTypeOptions.put(getString(R.string.user),
                BaseUserAdminObject.UserType.USER);

        // Signer options.
        signerTypeOptions = new LinkedHashMap<>();
        // SIGNER lands at position 1 and NO_SIGNER at 2, as onResume assumes.
        signerTypeOptions.put(getString(R.string.user_type_signer),
                BaseUserAdminObject.SignerType.SIGNER);
        signerTypeOptions.put(getString(R.string.user_type_non_signer),
                BaseUserAdminObject.SignerType.NO_SIGNER);

        // Pending operations options.
        pendingOpsOptions = new LinkedHashMap<>();
        // "With pending" maps to true at position 1 and "without" to false at position 2, the
        // positions onResume uses for getPending.
        pendingOpsOptions.put(getString(R.string.with_pending_ops_spinner_text),
                true);
        pendingOpsOptions.put(getString(R.string.without_pending_ops_spinner_text),
                false);
    }

    public static UsersSearchDialogFragment newInstance() {
        return new UsersSearchDialogFragment();
    }

    /**
     * Looks up the shared process by class and name. The result can be null, and every caller in
     * this class checks for that.
     */
    protected UsersAdminProcess getProcess() {
        return (UsersAdminProcess) findProcess(UsersAdminProcess.class, "UsersAdminProcess");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class yields no view, all the setup below is skipped and null is returned.
        View dialogView = super.createViewWithContent(inflater, container, savedInstanceState, R.layout.dialogfragment_users_search);

        if (dialogView != null) {

            setTitleText(R.string.users_search_title);
            // Runs before the spinners are filled, so the key sets are ready for the adapters.
            initOptions();

            userStatusSpinner = dialogView.findViewById(R.id.userStatusSpinner);
            userTypeSpinner = dialogView.findViewById(R.id.userTypeSpinner);
            signerSpinner = dialogView.findViewById(R.id.signerSpinner);
            pendingOpsSpinner = dialogView.findViewById(R.id.pendingOpsSpinner);

            searchButton = dialogView.findViewById(R.id.searchButton);

            // The spinners are filled only when the process exists. Without it they keep no
            // adapter, and buildFilter reads a null item from each.
            if (getProcess() != null) {

                // User status spinner
                if (userStatusSpinner != null) {

                    BaseFragmentActivity baseActivity = getBaseActivity();
                    Set<String> userStatusOptionsSet = userStatusOptions.keySet();

                    if (userStatusOptionsSet != null) {
                        // The placeholder is added first at position 0, then the map keys in
                        // insertion order at positions 1 to n. onResume selects by these
                        // positions.
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(baseActivity,
                                com.rensatec.netcashar.R.layout.spinner_item_simple_line,
                                com.rensatec.netcashar.R.id.textView);
                        spinnerAdapter.setDropDownViewResource(com.rensatec.netcashar.R.layout.spinner_item_simple_line_dropdown);

                        spinnerAdapter.add(getString(R.string.select_user_status_spinner_text));
                        spinnerAdapter.addAll(userStatusOptionsSet);
                        userStatusSpinner.setAdapter(spinnerAdapter);
                    }
                }

                // User type spinner
                if (userTypeSpinner != null) {

                    BaseFragmentActivity baseActivity = getBaseActivity();
                    Set<String> userTypeOptionsSet = userTypeOptions.keySet();

                    if (userTypeOptionsSet != null) {
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(baseActivity,
                                com.rensatec.netcashar.R.layout.spinner_item_simple_line,
                                com.rensatec.netcashar.R.id.textView);
                        spinnerAdapter.setDropDownViewResource(com.rensatec.netcashar.R.layout.spinner_item_simple_line_dropdown);

                        // Same layout: placeholder at 0, admin label at 1, user label at 2.
                        spinnerAdapter.add(getString(R.string.select_user_type_spinner_text));
                        spinnerAdapter.addAll(userTypeOptionsSet);
                        userTypeSpinner.setAdapter(spinnerAdapter);
                    }
                }

                // Signers spinner
                if (signerSpinner != null) {

                    BaseFragmentActivity baseActivity = getBaseActivity();
                    Set<String> signerTypeOptionsSet = signerTypeOptions.keySet();

                    if (signerTypeOptionsSet != null) {
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(baseActivity,
                                com.rensatec.netcashar.R.layout.spinner_item_simple_line,
                                com.rensatec.netcashar.R.id.textView);
                        spinnerAdapter.setDropDownViewResource(com.rensatec.netcashar.R.layout.spinner_item_simple_line_dropdown);

                        // Placeholder at 0, signer label at 1, non-signer label at 2.
                        spinnerAdapter.add(getString(R.string.select_signer_spinner_text));
                        spinnerAdapter.addAll(signerTypeOptionsSet);
                        signerSpinner.setAdapter(spinnerAdapter);
                    }
                }

                // Pending operations spinner
                if (pendingOpsSpinner != null) {

                    BaseFragmentActivity baseActivity = getBaseActivity();
                    Set<String> pendingOpsOptionsSet = pendingOpsOptions.keySet();

                    if (pendingOpsOptionsSet != null) {
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(baseActivity,
                                com.rensatec.netcashar.R.layout.spinner_item_simple_line,
                                com.rensatec.netcashar.R.id.textView);
                        spinnerAdapter.setDropDownViewResource(com.rensatec.netcashar.R.layout.spinner_item_simple_line_dropdown);

                        // Position 0 means all operations, matching a null pending value in
                        // buildFilter and onResume.
                        spinnerAdapter.add(getString(R.string.all_pending_ops_spinner_text));
                        spinnerAdapter.addAll(pendingOpsOptionsSet);
                        pendingOpsSpinner.setAdapter(spinnerAdapter);
                    }
                }
            }

            // Registered even without a process. In that case applySearch stores no filter but
            // still notifies the target and dismisses.
            searchButton.setOnClickListener(this);
        }

        return dialogView;
    }

    @Override
    public void onClick(View view) {
        // Only the search button is handled. The analytics event is recorded after applySearch has
        // already dismissed the dialog.
        if (view.equals(searchButton)) {
            applySearch();
            AnalyticsTracing.trackCounted(sessionComponent, "ADMUSR00002");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UsersAdminProcess process = getProcess();

        if (process != null) {
            UserFilter usersFilter = process.getFilter();
            // Runs only when a filter already exists. Otherwise each spinner keeps the selection
            // it starts with after its adapter is set.
            if (usersFilter != null) {
                Tools.logWarning("UsersSearchDialogFragment", "Filter already exists");
                if (usersFilter.getStatus() != null) {
                    int option;
                    // Any status not handled by a case selects the placeholder at 0.
                    switch (usersFilter.getStatus()) {
                        case ACTIVE:
                            option = 1;
                            break;
                        case PENDING_ACTIVATION:
                            option = 2;
                            break;
                        case HELPDESK_BLOCK:
                            option = 3;
                            break;
                        case BLOCKED:
                            option = 4;
                            break;
                        default:
                            option = 0;
                            break;
                    }
                    userStatusSpinner.setSelection(option);
                }

                if (usersFilter.getType() != null) {
                    // Any type other than ADMIN selects position 2. A null type leaves the spinner
                    // untouched.
                    if (usersFilter.getType() == BaseUserAdminObject.UserType.ADMIN) {
                        userTypeSpinner.setSelection(1);
                    } else {
                        userTypeSpinner.setSelection(2);
                    }
                }

                if (usersFilter.getSignerType() != null) {
                    // Here the test is reversed: only NO_SIGNER selects position 2, and any other
                    // signer type selects 1.
                    if (usersFilter.getSignerType() == BaseUserAdminObject.SignerType.NO_SIGNER) {
                        signerSpinner.setSelection(2);
                    } else {
                        signerSpinner.setSelection(1);
                    }
                }

                Boolean pending = usersFilter.getPending();
                // Unlike the other fields, a null pending value explicitly resets the spinner to
                // 0. Example: a filter of (BLOCKED, null, null, false) selects status 4, leaves
                // type and signer untouched and selects pending position 2.
                if (pending != null) {
                    if (pending) {
                        pendingOpsSpinner.setSelection(1);
                    } else {
                        pendingOpsSpinner.setSelection(2);
                    }
                } else {
                    pendingOpsSpinner.setSelection(0);
                }
            }
        }
    }
}
