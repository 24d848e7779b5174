/*
 * Shows the destinations held by the MessagesProcess in a filterable list, lets the user toggle
 * which ones are selected, and then confirm or cancel. The process is looked up rather than
 * created, and any step that needs it is skipped when it is absent. onCreate builds the adapter.
 * onViewCreated binds the adapter to the list, loads the full collection and adds a text watcher
 * whose changes run filterDestinations, which either rebuilds the rows from a filtered copy or
 * reloads everything. Rows flip Destination.isSelected directly. The accept button needs a
 * non-empty selection before it dismisses, while close hands back the selection list captured in
 * onResume.
 */
package com.rensatec.netcashar.modules.messages;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.ClearAutoCompleteTextView;
import com.rensatec.netcashar.commons.ui.components.items.DestinationItem;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.messages.inbox.MessagesProcess;
import com.rensatec.netcashar.model.Destination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class DestinationsSelectionDialogFragment extends ProcessActivity {

    /**
     * Marker row added when the adapter would otherwise be empty. createView recognises it by
     * reference to this same object and draws the no-destinations row.
     */
    private static final Integer EMPTY_VIEW_TYPE = 1;
    private ClearAutoCompleteTextView filterEditText;
    private ListView listView;
    private CustomButton acceptButton;
    private DestinationsAdapter adapter;
    /**
     * Selected-destinations list reference read from the process in onResume. The close button
     * gives this same reference back to the process before dismissing.
     */
    private ArrayList<Destination> selectedDestinations;

    public static DestinationsSelectionDialogFragment newInstance() {
        DestinationsSelectionDialogFragment fragment = new DestinationsSelectionDialogFragment();
        return fragment;
    }

    /**
     * Fills the list with the process's full destination collection. When that collection is null
     * or empty, the filter field is hidden because there is nothing to search.
     */
    private void loadDestinations() {
        MessagesProcess process = this.getMessagesProcess();
        if (process != null) {
            final Collection<Destination> destinations = process.getDestinations();
            this.showDestinations(destinations);

            if (destinations == null || destinations.size() == 0) {
                this.filterEditText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the adapter contents with the given collection. A null or empty input leaves a
     * single EMPTY_VIEW_TYPE entry, so the list shows the empty-state row rather than nothing.
     */
    private void showDestinations(Collection<Destination> destinations) {
        this.adapter.clear();
        if (destinations != null) {
            this.adapter.addAll(destinations);
        }

        if (this.adapter != null && this.adapter.getCount() == 0) {
            this.adapter.add(EMPTY_VIEW_TYPE);
        }

        this.adapter.notifyDataSetChanged();
    }

    private void refreshDestinations(Collection<Destination> destinations) {
        this.showDestinations(destinations);
    }

    /*
     * FILTERING
     */
    protected void filterDestinations(String text) {
        // Filters by substring, ignoring case and passing both sides through Tools.removeAccents.
        // The filter text and each username are lowercased in the default locale, and a
        // destination stays when its username contains the text. For example, the filter "ANA"
        // becomes "ana" and matches the username "Mariana". Destinations with an empty username
        // never match a non-empty filter.
        Locale current = Locale.getDefault();

        // Normalize filter text.
        if (!TextUtils.isEmpty(text)) {
            text = Tools.removeAccents(text).toLowerCase(current);
        }

        MessagesProcess process = this.getMessagesProcess();
        if (process != null) {
            Collection<Destination> destinations = process.getDestinations();

            if (!TextUtils.isEmpty(text)) {
                ArrayList<Destination> filteredList = new ArrayList<>();
                // Iterates while holding the collection's monitor, so code that changes it under
                // the same lock cannot do so mid-loop. Matches go into a new list, which leaves
                // the process's collection untouched.
                synchronized (destinations) {
                    for (Destination destination : destinations) {
                        String userName = destination.getUsername();

                        if (!TextUtils.isEmpty(userName)) {
                            // Normalize user name.
                            userName = Tools.removeAccents(userName).toLowerCase(current);

                            if (userName.indexOf(text) >= 0) {
                                filteredList.add(destination);
                            }
                        }
                    }
                }

                this.refreshDestinations(filteredList);

            } else {
                // Destinations should be refreshed.
                this.loadDestinations();
            }
        }
    }

    /*
     * HANDLE PROCESSES
     */
    protected MessagesProcess getMessagesProcess() {
        // The result of findProcess is cast and may be null, and every caller here checks it
        // before use.
        return (MessagesProcess) this.findProcess(MessagesProcess.class, "MessagesProcess");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before the view exists, because onViewCreated attaches it
        // to the list and loads data into it.
        this.adapter = new DestinationsAdapter(this.getBaseActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.createViewWithContent(inflater, container, savedInstanceState,
                R.layout.dialogfragment_destinations_selection);

        this.setTitleText(R.string.select_destinations_title);

        if (view != null) {
            this.filterEditText = (ClearAutoCompleteTextView) view.findViewById(R.id.clearEditText);
            this.listView = (ListView) view.findViewById(R.id.listView);

            this.acceptButton = (CustomButton) view.findViewById(R.id.acceptButton);
            // Both buttons route to this fragment's onClick, which tells them apart by identity.
            this.acceptButton.setOnClickListener(this);

            this.closeButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Accept dismisses only when the process reports at least one selected destination.
        // Otherwise an error dialog is shown and this dialog stays open.
        if (view.equals(this.acceptButton)) {
            MessagesProcess process = this.getMessagesProcess();
            if (process != null) {
                ArrayList<Destination> selectedDestinations = process.getSelectedDestinations();

                if (selectedDestinations == null || selectedDestinations.size() == 0) {
                    this.showDialogMessage(null, this.getString(R.string.must_select_destinations_error_message));

                } else {
                    super.dismissDialog();
                }
            }
        }

        // Close restores the selection reference captured in onResume and then dismisses. Every
        // other view, the accept button included, is also passed to super.onClick.
        if (view.equals(this.closeButton)) {
            MessagesProcess process = this.getMessagesProcess();
            if (process != null) {
                process.setSelectedDestinations(this.selectedDestinations);
                super.dismissDialog();
            }

        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MessagesProcess process = this.getMessagesProcess();
        if (process != null) {
            this.selectedDestinations = process.getSelectedDestinations();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.listView.setAdapter(this.adapter);
        // Loading runs after the adapter is attached, so notifyDataSetChanged updates a list that
        // is already bound.
        this.loadDestinations();

        this.filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable is treated as an empty filter, which makes filterDestinations
                // reload the full list.
                String filterText = editable != null ? editable.toString() : "";

                Tools.logWarning("DestinationsSelectionDialogFragment", "Filter text: " + filterText);
                filterDestinations(filterText);
            }
        });
    }

    /**
     * This class handles the list of destinations.
     */
    class DestinationsAdapter extends VectorBaseAdapter implements DestinationItem.DestinationListener {

        public DestinationsAdapter(final Context context) {
            super(context);
        }

        /**
         * DestinationItem.DestinationListener
         */

        @Override
        public void onSelected(Destination destination) {
            Tools.logWarning("DestinationsSelectionDialogFragment", "onCheckClick: " + destination.getUsername());
            MessagesProcess process = DestinationsSelectionDialogFragment.this.getMessagesProcess();
            if (process != null) {
                // Selection state lives on the Destination object itself. Each call flips it, and
                // no rows are rebuilt here.
                destination.setSelected(!destination.isSelected());
            }
        }

        @Override
        protected View createView(final int position, final Object itemObject,
                                  final View itemView, final ViewGroup parent) {
            View view = itemView;

            // A recycled view is reused only when it is of the matching kind, checked with
            // EmptyItem.isEmptyItem or DestinationItem.isDestinationItem; otherwise a fresh row is
            // created. Any other item type returns the recycled view unchanged.
            if (itemObject == DestinationsSelectionDialogFragment.EMPTY_VIEW_TYPE) {
                // Build empty view.
                if (itemView == null || !EmptyItem.isEmptyItem(itemView)) {
                    view = EmptyItem.createEmptyItem(DestinationsSelectionDialogFragment.this.getContext(), parent);
                }

                EmptyItem.bindEmptyLabel(view, DestinationsSelectionDialogFragment.this.getString(R.string.no_destinations_text),
                        R.drawable.ico_info_special);

            } else if (itemObject instanceof Destination) {
                // Build destination view.
                if (itemView == null || !DestinationItem.isDestinationItem(itemView)) {
                    view = DestinationItem.create(DestinationsSelectionDialogFragment.this.getContext(), parent);
                }

                DestinationItem.bind(view, (Destination) itemObject, this);
            }

            return view;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Every row reports disabled, so ListView does no item click or selection. Selection
            // goes through DestinationListener.
            return false;
        }
    }
}
