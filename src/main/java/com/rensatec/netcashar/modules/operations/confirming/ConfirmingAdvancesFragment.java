/*
 * Shows the confirming advances list loaded by the confirming process, on top of the adapter and
 * list from ConfirmingListBaseFragment. The process state is reset when the fragment is created.
 * On each resume the fragment re-attaches as listener and either shows loading or redraws the
 * list. A search action, offered only when the list has more than one row, clears the filter and
 * loads the provider's clients. onClientsLoaded then opens ConfirmingSearchFragment with request
 * code 0, and a RESULT_OK back in onActivityResult moves on to the search results. Pull-to-refresh
 * empties the list and requests the advances again.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;

import java.util.ArrayList;

public class ConfirmingAdvancesFragment extends ConfirmingListBaseFragment implements OnRefreshListener {

	private SwipeRefreshLayout swipeRefreshLayout;

	public static ConfirmingAdvancesFragment newInstance() {
		return new ConfirmingAdvancesFragment();
	}

	/**
	 * Back is offered only when the adapter has more than one row and the process, if found, holds
	 * at least one advance. For example, two rows with an empty anticipations list gives false.
	 */
	@Override
	public boolean canNavigateBack() {
		boolean canNavigate = false;
		if (adapter != null && adapter.size() > 1) {
			canNavigate = true;
		}

		ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
		if (confirmingProcess != null) {
			ArrayList<ConfirmingAdvance> anticipations = confirmingProcess.getAnticipations();
			if (anticipations == null || anticipations.size() == 0) {
				canNavigate = false;
			}
		}
		return canNavigate;
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.confirming_advance_selection_title);
	}

	/**
	 * Every category reaches the base handling. The search category gets there after starting the
	 * clients request, which answers in onClientsLoaded.
	 */
	@Override
	public void onOptionSelected(ContextualOptionsDialogFragment dialog, ContextualOption option) {
		if (option.getCategory() == R.id.quieroSearch) {
			ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
			if (confirmingProcess != null) {
				confirmingProcess.clearFilter();
				showLoading();
				confirmingProcess.loadProviderClients();
			}
		}
		super.onOptionSelected(dialog, option);
	}

	@Override
	public void prepareForBack() {
		super.prepareForBack();

		// Drops any selected advances before going back, then rebuilds the contextual bar to
		// match.
		ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
		if (confirmingProcess != null) {
			confirmingProcess.clearSelection();
		}

		refreshContextualBar();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the target set on the search dialog in onClientsLoaded. The bar
		// is refreshed whatever the result.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			navigateForwardWithSelf(ConfirmingSearchResultsFragment.newInstance());
		}
		refreshContextualBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
		if (confirmingProcess != null) {
			confirmingProcess.resetCurrentState();
		}
	}

	@Override
	public void onClientsLoaded(ArrayList<ConfirmingClient> clients) {
		hideLoading();
		ConfirmingSearchFragment fragment = ConfirmingSearchFragment.newInstance();
		fragment.setTargetFragment(this, 0);
		fragment.show(getFragmentManager(), fragment.getTag());
	}

	@Override
	public void onRefresh() {
		// The swipe spinner is stopped at once, since showLoading takes over as the indicator.
		swipeRefreshLayout.setRefreshing(false);

		ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
		// A refresh while the process is busy is ignored. Otherwise pull-down paging is switched
		// off and the list is emptied before the advances are requested again.
		if (confirmingProcess != null && !confirmingProcess.isProcessing()) {
			confirmingProcess.resetCurrentState();
			pullDownEnabled = false;
			if (listView != null) {
				listView.setNotifyPullDowns(false);
			}
			adapter.clear();
			adapter.notifyDataSetChanged();
			confirmingProcess.requestAnticipations();
			showLoading();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The isDoingWork check comes after browseAnticipations, so work that is still running
		// shows loading. Otherwise the pulling flag is cleared and the list is redrawn from the
		// process data.
		ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
		if (confirmingProcess != null) {
			confirmingProcess.attachListener(this);
			confirmingProcess.browseAnticipations();
			if (confirmingProcess.isDoingWork()) {
				showLoading();
			} else {
				isPullingDown.set(false);
				refreshList();
			}
		}
	}

	@Override
	public ContextualOptions createOptionsModel(Resources res) {
		ContextualOptions options = super.createOptionsModel(res);
		// The search option is added only when there is more than one row, creating the options
		// model if the base returned none.
		if (adapter != null && adapter.size() > 1) {
			if (options == null) {
				options = new ContextualOptions();
			}
			ContextualOption option = options.addOption(R.id.quieroSearch);
			option.setIconResId(R.drawable.icn_t_iconlib_n09_w);
			option.setOrder(1);
			option.setLabel(res.getString(R.string.confirming_search_contextual_action));
		}
		return options;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);

		swipeRefreshLayout.setColorSchemeResources(R.color.b1);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_confirming_advances;
	}

	@Override
	public String getFragmentTag() {
		return "ConfirmingAdvancesFragment";
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public void onClick(View view) {}

}
