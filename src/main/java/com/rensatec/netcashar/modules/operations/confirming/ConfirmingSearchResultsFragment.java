/*
 * Shows the results of a confirming-advance search as a summary row describing the active filter
 * plus the rows the base list builds from the shared anticipation process. On resume, and after
 * the filter dialog returns, the fragment attaches itself as the process listener, asks the
 * process for data and shows or hides the loading state as work starts, fails or is cancelled.
 * Pulling down the list requests more pages, one request at a time. Tapping reopens the filter
 * dialog, and its result triggers a reload and an adapter rebuild.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.BulletListItem;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;
import java.util.Date;

public class ConfirmingSearchResultsFragment extends ConfirmingListBaseFragment {
	/**
	 * Created with no looper, so it binds to the looper of the thread that constructs the
	 * fragment; it only queues adapter rebuilds from the pull-down callback.
	 */
	private Handler handler = new Handler();

	public static ConfirmingSearchResultsFragment newInstance() {
		return new ConfirmingSearchResultsFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_confirming_search_results;
	}

	@Override
	public boolean canNavigateBack() {
		ConfirmingAnticipationProcess confirmingProcess;
		// Back navigation needs more than one adapter row. When a process exists, at least one
		// advance must also be selected; with no process, the row count alone decides. A null
		// adapter or a single row gives false.
		boolean listPresent = adapter != null && adapter.getCount() > 1;

		if (listPresent) {
			confirmingProcess = getConfirmingProcess();
			if (confirmingProcess != null) {
				ArrayList<ConfirmingAdvance> confirmingAdvances =
						getSelectedAdvances();
				int selectedAdvancesCount = confirmingAdvances != null ? confirmingAdvances.size() : 0;
				listPresent = selectedAdvancesCount > 0;
			}
		}
		return listPresent;
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.search_results);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	protected void onBeforeAdapterRebuild() {
		String dateText = null;
		String amountText = null;
		ConfirmingAnticipationProcess confirmingProcess;
		ConfirmingAnticipationProcess.SearchFilter searchFilter;

		confirmingProcess = getConfirmingProcess();
		if (confirmingProcess != null) {

			searchFilter = confirmingProcess.getFilter();
			if (searchFilter != null) {
				BulletListItem.BulletList bulletList = new BulletListItem.BulletList();

				// Date range
				int daysAgo = searchFilter.getDaysAgo();
				// -1 means no relative range, so the explicit start and end dates are used. 0
				// picks the last-processed-date label, and any other count fills the past-days
				// label; for example, 30 formats that label with 30.
				if (daysAgo != -1) {
					dateText = daysAgo == 0?
							getString(R.string.search_movements_date_last_processed_date) :
									getString(R.string.search_filter_past_days_label, daysAgo);
				} else {
					Date startDate = searchFilter.getStartDate();
					Date endDate = searchFilter.getEndDate();

					// A missing end shows "...": with only an end date the text is "... - <end>".
					// With neither date, dateText stays null and the bullet for it is passed as
					// null.
					if (startDate != null || endDate != null) {
						String startingDate = startDate != null ? Tools.formatDate(searchFilter.getStartDate()) : "...";
						String endingDate = endDate != null ? Tools.formatDate(searchFilter.getEndDate()) : "...";

						dateText = Tools.concat(startingDate, " - ");
						dateText = Tools.concat(dateText, endingDate);
					}
				}

				// Amount range
				Double minAmount = searchFilter.getMinAmount();
				Double maxAmount = searchFilter.getMaxAmount();
				Currency currency = searchFilter.getCurrency();
				String currencyCode = currency != null? currency.getCode(): null;

				// A missing bound uses the ellipsis resource instead. Both bounds are formatted
				// with the filter currency's code, or with a null code when no currency is set.
				// With no bounds, amountText stays null.
				if (minAmount != null || maxAmount != null) {
					amountText = Tools.concat(null, minAmount != null? Tools.formatWithSymbol(minAmount,
									currencyCode)
									: getString(R.string.ellipsis));
					amountText = Tools.concat(amountText, " - ");
					amountText = Tools.concat(amountText, maxAmount != null? Tools.formatWithSymbol(maxAmount,
									currencyCode)
									: getString(R.string.ellipsis));
				}

				ConfirmingClient confirmingClient = searchFilter.getClient();
				// A filter with no client is summarised as all clients.
				String clientRequested = confirmingClient == null?
						getString(R.string.confirming_client_all): confirmingClient.getName();
				bulletList.setItems(dateText, amountText, clientRequested);

				// The summary is added to the adapter in this pre-rebuild hook; nothing is added
				// when there is no process or no filter.
				adapter.add(bulletList);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used when opening the search filter
		if (requestCode == 0 &&
				resultCode == Activity.RESULT_OK) {

			ConfirmingAnticipationProcess confirmingAnticipationProcess = getConfirmingProcess();
			if (confirmingAnticipationProcess != null) {
				// The listener is attached again before the reload so the new search reports back
				// to this fragment; the adapter is then rebuilt with the new filter.
				confirmingAnticipationProcess.attachListener(this);
				reloadData();
				reconstructAdapter(true);
			}
		}
	}

	/**
	 * Starts a new anticipation request and shows the loading state only while the process reports
	 * work. refreshResults below makes the same request without touching the loading state, and
	 * the pull-down path uses it.
	 */
	protected void reloadData() {
		ConfirmingAnticipationProcess confirmingAnticipationProcess =
				getConfirmingProcess();
		if (confirmingAnticipationProcess != null) {
			confirmingAnticipationProcess.requestAnticipations();
			if (confirmingAnticipationProcess.isDoingWork()) {
				showLoading();
			}
		}
	}

	protected void refreshResults() {
		ConfirmingAnticipationProcess confirmingAnticipationProcess = getConfirmingProcess();
		if (confirmingAnticipationProcess != null) {
			confirmingAnticipationProcess.requestAnticipations();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		ConfirmingAnticipationProcess confirmingProcess =
				getConfirmingProcess();
		if (confirmingProcess != null && confirmingProcess.getFilter() != null) {
			ConfirmingSearchFragment fragment = ConfirmingSearchFragment.newInstance();
			// Opens the filter screen only when a filter already exists. Request code 0 is the one
			// onActivityResult checks to reload after the filter closes.
			fragment.setTargetFragment(this, 0);
			fragment.show(getParentFragmentManager(), fragment.getTag());
		}
	}

	@Override
	public void processError(BaseProcess process, int errCode, String errMessage) {
		// Any failure reported by the process ends the loading state and shows the process message
		// with no title.
		hideLoading();
		showWarningMessage(null, errMessage);
	}

	@Override
	public void initializeFragment() {
		hideLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		ConfirmingAnticipationProcess confirmingAnticipationProcess =
				getConfirmingProcess();
		if (confirmingAnticipationProcess != null) {
			confirmingAnticipationProcess.attachListener(this);
			// A search runs on every resume. If work is pending, the loading state shows and the
			// list waits. Otherwise the pull-down guard is released so another page can be
			// requested, and the list is refreshed from the current data.
			confirmingAnticipationProcess.searchAnticipations();
			if (confirmingAnticipationProcess.isDoingWork()) {
				showLoading();
			} else {
				isPullingDown.set(false);
				refreshList();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public String getFragmentTag() {
		return "ConfirmingSearchResultsFragment";
	}

	@Override
	public void workCancelled(BaseProcess process) {
		//TODO process whent the process is canceled
		hideLoading();
	}

	@Override
	public void onViewCreated(View view, Bundle arguments) {
		super.onViewCreated(view, arguments);

		listView.setAdapter(adapter);
		listView.setNotifyPullDowns(pullDownEnabled);
		listView.setOnPullDownListener(
				new PullDownListView.OnPullDownListener() {
					@Override
					public void onPullDown() {
						ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
						// isPullingDown lets only one page request run at a time. It is cleared in
						// onResume once the process has no work left.
						if (confirmingProcess != null && !isPullingDown.get() &&
								confirmingProcess.hasMorePages()) {
							isPullingDown.set(true);
							// postAtFrontOfQueue runs the rebuild after this callback returns,
							// ahead of any other messages already queued on the handler's looper.
							handler.postAtFrontOfQueue(new Runnable(){
								public void run() {
									reconstructAdapter(true);
								}
							});
							refreshResults();
						}
					}
				});
	}
}
