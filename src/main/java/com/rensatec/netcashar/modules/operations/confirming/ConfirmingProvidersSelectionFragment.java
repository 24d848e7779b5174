/*
 * Lists the provider identifiers held by the shared confirming process. A tap stores the chosen
 * provider in the process and replaces the navigation root with the advances screen. Providers are
 * reread into a field on every resume, and the inner adapter reads that field directly, so
 * notifyDataSetChanged is enough to redraw the list. Back navigation is refused, and
 * initializeFragment is empty, so this screen does not clear the process session as the base class
 * does.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.items.CompanyIdView;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.util.TagFormatter;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;

import app.inject.BindView;

import java.util.ArrayList;

public class ConfirmingProvidersSelectionFragment extends ConfirmingBaseFragment {
    @BindView(R.id.confirmingProvidersListView)
    private ListView providersListView;
    @BindView(R.id.mssg01)
    private View infoMessage;

    /**
     * Null until the first resume with a process; the adapter treats null as an empty list.
     */
    private ArrayList<String> providers;
    private ConfirmingProvidersAdapter providersAdapter;

    public static ConfirmingProvidersSelectionFragment newInstance() {
        ConfirmingProvidersSelectionFragment fragment = new ConfirmingProvidersSelectionFragment();

        return fragment;
    }

    /**
     * Looks the process up by the same key that getConfirmingProcess uses. It relies on
     * providersAdapter existing, which holds because onViewCreated runs before onResume.
     */
    private void loadProviders() {
        ConfirmingAnticipationProcess process = super.createProcess(ConfirmingAnticipationProcess.class, "ConfirmingProcess");
        if (process != null) {
            providers = process.getProviders();
        }

        providersAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_confirming_providers_selection;
    }

    @Override
    public String getFragmentTag() {
        return "ConfirmingProvidersSelectionFragment";
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.confirming_process_title);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public boolean canNavigateBack() {
        // Returning false keeps the user on this screen until a provider is chosen.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load providers
        loadProviders();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configure info message
        Mssg01Item.bind(infoMessage, TagFormatter.applyAllTags(getString(R.string.confirming_provider_selection_hint)), true);

        // Configure providers list
        providersAdapter = new ConfirmingProvidersAdapter();
        providersListView.setAdapter(providersAdapter);
        providersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is checked against the current list before it is used.
                if (providers != null && position >= 0 && position < providers.size()) {
                    // Get the selected provider
                    String provider = providers.get(position);

                    // Send the provider to the confirming process and navigate to the advances screen
                    ConfirmingAnticipationProcess process = createProcess(ConfirmingAnticipationProcess.class, "ConfirmingProcess");
                    if (process != null) {
                        process.setProvider(provider);
                        // Replaces the root rather than pushing, and the provider is set before
                        // the advances screen is created.
                        navigateToRoot(ConfirmingAdvancesFragment.newInstance());
                    }
                }
            }
        });
    }

    @Override
    public void initializeFragment() {

    }

    /**
     * Rows come straight from the providers field by position; getItem and getItemId return fixed
     * values.
     */
    class ConfirmingProvidersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return providers != null ? providers.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View recycledView, ViewGroup parent) {
            String provider = providers != null ? providers.get(position) : null;
            if (provider != null) {
                // Use a recycled view if possible
                CompanyIdView resultView;
                // A recycled view is reused only when it is already a CompanyIdView; otherwise a
                // new one is created for the context.
                if (recycledView instanceof CompanyIdView) {
                    resultView = (CompanyIdView)recycledView;
                } else {
                    resultView = new CompanyIdView(getContext());
                }

                resultView.setData(provider);
                return resultView;
            }

            return null;
        }
    }
}
