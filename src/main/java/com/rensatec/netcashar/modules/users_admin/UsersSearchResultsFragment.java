/*
 * Lists the users that match the filter stored on UsersAdminProcess, under a summary row
 * describing that filter. The list is rebuilt on each resume and again when a reopened
 * UsersSearchDialogFragment returns RESULT_OK: the summary row comes first, then the matching
 * users or a single empty-message row. The fragment itself is handed to the summary row binding,
 * and its onClick reopens the dialog while a filter exists. Tapping a user selects it on the
 * process and navigates to UserDetailFragment. Going back clears the filter from the process.
 */
package com.rensatec.netcashar.modules.users_admin;

import app.inject.BindView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.BulletListItem.BulletList;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.netcashar.commons.ui.components.items.UserItem;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BaseUserAdminObject;
import com.rensatec.netcashar.model.User;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess.UserFilter;

import java.util.ArrayList;

public class UsersSearchResultsFragment extends UserAdminBaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    // Marker item shown when no user matches the filter.
    private static final Integer noUsersMarker = 1;
    @BindView(R.id.listView)
    private PullDownListView listView;
    /**
     * Created in onViewCreated. updateResults does nothing until then.
     */
    private SearchResultsAdapter adapter;

    public static UsersSearchResultsFragment newInstance() {
        return new UsersSearchResultsFragment();
    }

    @Override
    public void initializeFragment() {
        // Only hides the loading view; the results themselves are loaded in onResume.
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load the results
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            // Read from the process on every resume rather than kept here, so the list reflects
            // the filter currently stored.
            ArrayList<User> users = process.getUsersMatchingFilter();
            updateResults(users);
        }
    }

    /**
     * The order matters: clear first, then add the filter summary (only when a filter exists),
     * then the users or the noUsersMarker row. This keeps the summary at position 0.
     */
    private void updateResults(ArrayList<User> users) {
        if (adapter != null) {
            adapter.clear();
            showFilterSummary();
            if (users != null && users.size() != 0) {
                adapter.addAll(users);
            } else {
                adapter.add(noUsersMarker);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_users_administration_results;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.search_results);
    }

    /**
     * Builds a four-line BulletList from the filter and appends it to the adapter, so the adapter
     * must already exist, as updateResults ensures. Nothing is added when there is no process or
     * no filter.
     */
    protected void showFilterSummary() {
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            UserFilter filter = process.getFilter();
            BulletList userFilterList;
            String status;
            String type;
            String signerType;
            String pending;
            String optionsTitle;

            if (filter != null) {
                userFilterList = new BulletList();
                // optionsTitle is reused as scratch text. It first holds the "all" wording for
                // status and then for type, and later each selected label.
                optionsTitle = getString(R.string.all_statuses);

                if (filter.getStatus() != null) {
                    // The status text's resource id comes from userStatusesTexts, keyed by the
                    // filter's status.
                    status = getString(BaseUserAdminObject.userStatusesTexts.get(filter.getStatus()).intValue());
                } else {
                    status = optionsTitle;
                }

                optionsTitle = getString(R.string.all_types);

                // Type always resolves to text: the admin or user label when set, otherwise the
                // all-types wording.
                if (filter.getType() != null) {
                    BaseUserAdminObject.UserType userType = filter.getType();
                    if (userType == BaseUserAdminObject.UserType.ADMIN) {
                        optionsTitle = getString(R.string.admin);
                    } else {
                        optionsTitle = getString(R.string.user);
                    }

                    type = optionsTitle;
                } else {
                    type = optionsTitle;
                }

                // The signer and pending lines are null when unfiltered, unlike status and type,
                // which fall back to "all" wording.
                if (filter.getSignerType() != null) {
                    BaseUserAdminObject.SignerType selectedSignerType = filter.getSignerType();
                    if (selectedSignerType == BaseUserAdminObject.SignerType.NO_SIGNER) {
                        optionsTitle = getString(R.string.no_signer_substring);
                    } else {
                        optionsTitle = getString(R.string.signer_substring);
                    }

                    signerType = optionsTitle;
                } else {
                    signerType = null;
                }

                if (filter.getPending() != null) {
                    if (filter.getPending()) {
                        optionsTitle = getString(R.string.with_pending_ops_filter_text);
                    } else {
                        optionsTitle = getString(R.string.without_pending_ops_filter_text);
                    }

                    pending = optionsTitle;
                } else {
                    pending = null;
                }


                // Example: a filter of (null, ADMIN, null, true) gives the items (all-statuses
                // text, admin text, null, with-pending text).
                userFilterList.setItems(status, type, signerType, pending);
                adapter.add(userFilterList);
            }
        }
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void prepareForBack() {
        super.prepareForBack();
        // Dropping the filter on the way back means a later search on the list screen starts
        // without it.
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            process.clearFilter();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the code onClick gives the dialog. The list is rebuilt in place
        // instead of navigating again.
        if (requestCode == 0 &&
                resultCode == Activity.RESULT_OK) {
            UsersAdminProcess process = getUsersAdminProcess();
            if (process != null) {
                ArrayList<User> filteredUsers = process.getUsersMatchingFilter();
                updateResults(filteredUsers);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SearchResultsAdapter(getHostActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pull-down notifications are turned off on this screen.
        listView.setNotifyPullDowns(false);


    }

    @Override
    public void onClick(View view) {
        UsersAdminProcess process = getUsersAdminProcess();
        // The dialog is reopened only while a filter is stored on the process.
        if (process != null && process.getFilter() != null) {
            UsersSearchDialogFragment searchDialogFragment = UsersSearchDialogFragment.newInstance();
            searchDialogFragment.setTargetFragment(this, 0);
            searchDialogFragment.show(getParentFragmentManager(), searchDialogFragment.getTag());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        popBackStack();
        if (view != null) {
            // Only a User tag, set by createView on user rows, leads to selection. Taps on the
            // summary or empty rows do nothing beyond the pop above.
            Object selectedObject = view.getTag();
            if (selectedObject instanceof User) {
                User user = (User) selectedObject;
                UsersAdminProcess process = getUsersAdminProcess();
                if (process != null) {
                    process.setSelectedUser(user, false);

                    navigateToRoot(UserDetailFragment.newInstance());
                    AnalyticsTracing.trackEvent(getToolbox(), "ADMUSR00003");
                }

            }
        }
    }

    @Override
    public void processError(BaseProcess process, int resultCode, String message) {
        // Does not call the base handler. It hides loading and shows the message as a warning,
        // leaving the current list as it is.
        hideLoading();
        showWarningMessage(null, message);
    }

    @Override
    public void workCancelled(BaseProcess process) {
        hideLoading();
    }

    @Override
    public String getFragmentTag() {
        return "UsersSearchResultsFragment";
    }

    /**
     * Users filter adapter, shows the User object items, empty message and header contexts.
     */
    public class SearchResultsAdapter extends VectorBaseAdapter {

        public SearchResultsAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(int viewType, Object object, View convertView, ViewGroup parent) {

            // The marker is compared by reference. A recycled view is reused only when it is
            // already an empty item.
            if (object == noUsersMarker) {
                if (convertView == null || !EmptyItem.isEmptyItem(convertView)) {
                    convertView = EmptyItem.createEmptyItem(getActivity(), parent);
                }
                EmptyItem.bindEmptyLabel(convertView,
                        UsersSearchResultsFragment.this.getString(R.string.no_users_message),
                        R.drawable.ico_info_special);
            } else if (object instanceof User) {
                if (convertView == null || !UserItem.isLst24Item(convertView)) {
                    convertView = UserItem.createLst24Item(getActivity(), parent);
                }
                User user = (User) object;
                UserItem.bindUser(convertView, user, getImageManager());
                // onItemClick reads this tag to find the clicked user.
                convertView.setTag(user);
            } else if (object instanceof BulletList) {
                // The BulletList is the summary added by showFilterSummary. It is bound with this
                // fragment, whose onClick reopens the search dialog.
                if (convertView == null || !HeaderSearchItem.isHeaderSearchItem(convertView)) {
                    convertView = HeaderSearchItem.inflateHeaderSearchItem(getActivity(), parent);
                }
                HeaderSearchItem.bindHeaderSearch(convertView, (BulletList) object, UsersSearchResultsFragment.this);
            }

            return convertView;
        }
    }
}
