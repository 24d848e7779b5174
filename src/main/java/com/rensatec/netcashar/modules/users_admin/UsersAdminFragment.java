/*
 * Lists the administered users held by UsersAdminProcess, with a search box that filters the list
 * locally and a contextual search option that opens UsersSearchDialogFragment for a structured
 * filter. On a normal resume the fragment registers as the process listener and asks it to load
 * users. The loaded list then arrives in onUsersLoaded, which resets the search box, filters the
 * list and rebuilds the contextual bar. When the processing shortcut is consumed instead, nothing
 * is loaded and the user whose id was stored in the arguments is selected. Row taps and shortcut
 * selection both set the selected user on the process and navigate to UserDetailFragment. A
 * confirmed search dialog navigates forward to UsersSearchResultsFragment.
 */
package com.rensatec.netcashar.modules.users_admin;

import app.inject.BindView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.UserItem;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.User;
import com.rensatec.netcashar.modules.users_admin.credentials.UserAdminListener;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;

import java.util.ArrayList;

public class UsersAdminFragment extends UserAdminBaseFragment
        implements UserAdminListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, TextWatcher,
        SwipeRefreshLayout.OnRefreshListener {

    // Marker item shown when there are no users to list.
    private static final Integer noUsersMarker = 1;
    @BindView(R.id.listView)
    private PullDownListView pullDownListView;
    @BindView(R.id.searchUsersEditText)
    private EditText searchEditText;
    /**
     * Created in onViewCreated. Until then updateAdapter does nothing, so results that arrive
     * earlier are not shown.
     */
    private UsersAdminAdapter adapter;
    /**
     * Looked up in onViewCreated. onRefresh uses it only to stop the platform refresh spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Only sets the shortcut flag. onResume reads it back through consumeProcessingShortcut to
     * choose between loading users and selecting one.
     */
    public static UsersAdminFragment newInstance(boolean processingShortcut) {
        UsersAdminFragment fragment = new UsersAdminFragment();
        ProcessFragment.setProcessingShortcut(fragment, processingShortcut);
        return fragment;
    }

    /**
     * Keeps any arguments Bundle already attached by the shortcut setter, so the flag and the user
     * id travel in the same Bundle.
     */
    public static UsersAdminFragment newInstance(boolean processingShortcut, String userId) {
        UsersAdminFragment fragment = new UsersAdminFragment();
        ProcessFragment.setProcessingShortcut(fragment, processingShortcut);
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        // Read back under the same key in onResume when the shortcut is consumed.
        args.putString("UserId", userId);
        return fragment;
    }

    /**
     * Replaces the whole list. A null or empty list becomes a single noUsersMarker row, which
     * createView renders as the empty message.
     */
    private void updateAdapter(ArrayList<User> users) {
        if (adapter != null) {
            adapter.clear();
            if (users != null && users.size() != 0) {
                adapter.addAll(users);
            } else {
                adapter.add(noUsersMarker);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Performs the filter using the current filter user input text.
     */
    private void filterUsers() {
        UsersAdminProcess process = getUsersAdminProcess();
        // Stays null when there is no process, and updateAdapter turns null into the empty-message
        // row.
        ArrayList<User> filteredList = null;

        if (process != null) {
            filteredList = process.filterUsers(searchEditText.getText().toString());
        }

        updateAdapter(filteredList);
        // Re-enables pull-down notifications, which onRefresh turns off while a refresh is
        // running.
        pullDownListView.setNotifyPullDowns(true);
    }

    @Override
    public boolean canNavigateBack() {
        // Back navigation is allowed only when the process holds at least one user. A missing
        // process, a null list or an empty list all give false.
        UsersAdminProcess usersAdminProcess = getUsersAdminProcess();
        boolean hasUsers = false;
        if (usersAdminProcess != null) {
            ArrayList<User> userList = usersAdminProcess.getUsers();
            hasUsers = userList != null && userList.size() > 0;
        }
        return hasUsers;
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.users_admin_title);
    }

    @Override
    public void onOptionSelected(ContextualOptionsDialogFragment contextualMenuBottomSheetDialogFragment, ContextualOption contextualOption) {
        int category = contextualOption.getCategory();
        // The dialog reports back through onActivityResult using request code 0, the value checked
        // there.
        if (category == R.id.quieroSearch) {
            UsersSearchDialogFragment dialog = UsersSearchDialogFragment.newInstance();
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), dialog.getTag());
        }

    }

    @Override
    public void initializeFragment() {

    }

    @Override
    public void onUsersLoaded(ArrayList<User> users) {
        hideLoading();
        // Clearing the text can fire afterTextChanged, which filters only when the process is
        // idle. The explicit filterUsers call below rebuilds the list either way.
        searchEditText.setText("");

        // The search box is hidden when nothing was loaded, since there is nothing to filter.
        if (users == null || users.size() == 0) {
            searchEditText.setVisibility(View.GONE);
        } else {
            searchEditText.setVisibility(View.VISIBLE);
        }
        // createOptionsModel depends on the user list, so the contextual bar is rebuilt after every load.
        filterUsers();

        // Recreate the Contextual Menu
        refreshContextualBar();
    }

    /**
     * Selects the user using its id
     *
     * @param userId The user's id.
     */
    public void selectUserById(String userId) {
        // A null or empty id is ignored, and this list stays on screen.
        if (!TextUtils.isEmpty(userId)) {
            UsersAdminProcess process = getUsersAdminProcess();
            if (process != null) {
                process.selectUserById(userId);
                navigateToRoot(UserDetailFragment.newInstance());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the code onOptionSelected gives the dialog. The dialog stores its
        // filter on the process before signalling RESULT_OK, so the results screen can read that
        // filter.
        if (requestCode == 0 &&
                resultCode == Activity.RESULT_OK) {
            navigateForwardWithSelf(UsersSearchResultsFragment.newInstance());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_users_administration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        BaseProcess process = getUsersAdminProcess();
        // Skipped while the process is busy loading or refreshing. onUsersLoaded filters again
        // once the data arrives.
        if (process != null && !process.isDoingWork()) {
            filterUsers();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onRefresh() {
        // The swipe indicator is dismissed at once, and progress is shown through showLoading
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null && !process.isDoingWork()) {
            process.refreshUsers();
            // Checked again after the call to learn whether a refresh actually started. Only then
            // are pull-downs disabled and the loading view shown. filterUsers re-enables
            // pull-downs once onUsersLoaded runs.
            if (process.isDoingWork()) {
                pullDownListView.setNotifyPullDowns(false);
                showLoading();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popBackStack();
        if (view != null) {
            // createView sets a User tag on every user row, and only a User tag is acted on here.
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
        super.processError(process, resultCode, message);
        // After the base error handling, the list falls back to the single empty-message row.
        updateAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the normal path the fragment re-attaches as listener, resumes the process and starts
        // loading. onUsersLoaded later hides the loading view.
        if (!consumeProcessingShortcut()) {
            // Attach listener
            UsersAdminProcess process = getUsersAdminProcess();
            if (process != null) {
                process.attachListener(this);
                process.resume();
                showLoading();
                process.loadUsers();
            }
            // Recreate the Contextual Menu
            refreshContextualBar();
        } else {
            // Jump to selected, once the resume is over (the detail opens by a fragment transaction)
            final Bundle args = getArguments();
            if (args != null) {
                // Posting to the view's message queue runs the selection only after this onResume
                // has returned.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        selectUserById(args.getString("UserId"));
                    }
                });
            }
        }
    }

    @Override
    public ContextualOptions createOptionsModel(Resources resources) {
        // Returns null when there is no process or no users, which leaves the contextual bar
        // without the search option.
        UsersAdminProcess process = getUsersAdminProcess();
        ContextualOptions contextualOptions = null;
        if (process != null) {
            ArrayList<User> users = process.getUsers();
            if (users != null && users.size() > 0) {
                ContextualOption contextualOption;
                contextualOptions = new ContextualOptions();
                contextualOption = contextualOptions.addOption(R.id.quieroSearch);
                contextualOption.setIconResId(R.drawable.icn_t_iconlib_n08_w);
                contextualOption.setOrder(0);
                contextualOption.setLabel(resources.getString(R.string.users_filter_contextual_action));

            }
        }

        return contextualOptions;
    }

    @Override
    public void workCancelled(BaseProcess process) {
        hideLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Add empty footer.
        View footerView = new View(getActivity());
        // The blank footer is one collapsed_view tall and pads the bottom of the list. Passing
        // false to addFooterView makes it non-selectable, so it is not treated as a user row.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        pullDownListView.addFooterView(footerView, null, false);

        adapter = new UsersAdminAdapter(getHostActivity());
        pullDownListView.setAdapter(adapter);

        pullDownListView.setOnItemClickListener(this);
        // Pull-downs start enabled. onRefresh disables them while a refresh is running.
        pullDownListView.setNotifyPullDowns(true);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.b1);

        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(this);
            searchEditText.addTextChangedListener(this);
        }
    }

    @Override
    public String getFragmentTag() {
        return "UsersAdminFragment";
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    /**
     * Adapter definition.
     */
    public class UsersAdminAdapter extends VectorBaseAdapter {

        public UsersAdminAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(int viewType, Object object, View convertView, ViewGroup parent) {
            // The marker is compared by reference, so only rows added as noUsersMarker show the
            // empty message. A recycled view is reused only if it is already an empty item.
            if (object == noUsersMarker) {
                if (convertView == null || !EmptyItem.isEmptyItem(convertView)) {
                    convertView = EmptyItem.createEmptyItem(getActivity(), parent);
                }
                EmptyItem.bindEmptyLabel(convertView,
                        UsersAdminFragment.this.getString(R.string.no_users_message),
                        R.drawable.ico_info_special);
            } else if (object instanceof User) {
                // A recycled row is rebound only if it is already a user item; otherwise a new one
                // is created.
                if (convertView == null || !UserItem.isLst24Item(convertView)) {
                    convertView = UserItem.createLst24Item(getActivity(), parent);
                }
                User user = (User) object;
                UserItem.bindUser(convertView, user, getImageManager());
                // onItemClick reads this tag to find the clicked user.
                convertView.setTag(user);
            }

            // Any other object type returns convertView unchanged, which may be null.
            return convertView;
        }
    }
}
