/*
 * Lists the companies held by the signatures-and-files process. When one is tapped, it stores that
 * company in the process and replaces the root fragment with SignaturesAndFilesFragment. On resume
 * the fragment attaches itself as listener and asks the process to fetch data if needed. While the
 * process is busy it shows a loader, and onCompaniesUpdated later hides it and reloads the list.
 * The adapter reads the companies field directly, so each reload replaces that field and then
 * notifies the adapter.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.items.CompanyIdView;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.AssociatedCompany;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesListener;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;
import com.rensatec.netcashar.util.TagFormatter;

import java.util.ArrayList;

public class AssociatedCompaniesSelectionFragment extends SignaturesAndFilesBaseFragment implements SignaturesAndFilesListener {

	@BindView(R.id.mssg01) private View messageView;
	@BindView(R.id.associatedCompaniesListView) private ListView companiesListView;
	private ArrayList<AssociatedCompany> companies;
	private CompanyAdapter adapter;

	/**
	 * The processing flag is kept by ProcessFragment and consumed when a company is chosen, which
	 * passes it on to the next fragment.
	 */
	public static AssociatedCompaniesSelectionFragment newInstance(boolean isProcessing) {
		AssociatedCompaniesSelectionFragment frag = new AssociatedCompaniesSelectionFragment();
		ProcessFragment.setProcessingShortcut(frag, isProcessing);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		SignaturesAndFilesProcess sfProcess =
			createProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
		if (sfProcess != null) {
			sfProcess.attachListener(this);
			sfProcess.retrieveSignableIfNeeded();
			// While data is still being retrieved, the list waits for onCompaniesUpdated;
			// otherwise it is filled at once.
			if (sfProcess.isDoingWork()) {
				showLoading();
			} else {
				loadCompanies();
			}
		}
	}

	/**
	 * Relies on onViewCreated having created the adapter, which the fragment lifecycle runs before
	 * onResume.
	 */
	private void loadCompanies() {
		SignaturesAndFilesProcess sfProcess =
				createProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
		if (sfProcess != null) {
			companies = sfProcess.getAssociatedCompanies();
			adapter.notifyDataSetChanged();
		}
	}

	class CompanyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (companies != null) ? companies.size() : 0;
		}

		/**
		 * Items are not exposed through the adapter; the click handler indexes companies by
		 * position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the recycled view when it is already a CompanyIdView, and fills it with the
		 * company at that position.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			AssociatedCompany company = (companies != null) ? companies.get(position) : null;
			CompanyIdView ciView = null;
			if (company != null) {
				ciView = (view instanceof CompanyIdView) ? (CompanyIdView) view : new CompanyIdView(getActivity());
				ciView.setData(company);
			}
			return ciView;
		}
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.signatures_and_files_literal);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.SIGNATURES_AND_FILES;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialogfragment_associated_companies_selection;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Mssg01Item.bind(messageView, TagFormatter.applyAllTags(getString(R.string.associated_companies_bubble_message)), true);

		adapter = new CompanyAdapter();
		companiesListView.setAdapter(adapter);
		companiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a position outside the current list before indexing it.
				if (companies != null && position >= 0 && position < companies.size()) {
					AssociatedCompany company = companies.get(position);
					SignaturesAndFilesProcess sfProcess = createProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
					if (sfProcess != null) {
						sfProcess.setAssociatedCompany(company);
						SignaturesAndFilesFragment fragment =
								SignaturesAndFilesFragment.newInstance(consumeProcessingShortcut());
						replaceRootFragment(fragment);
					}
				}
			}
		});
	}

	@Override
	public void initializeFragment() {
		// Do nothing
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void workCancelled(BaseProcess process) {
		hideLoading();
	}

	@Override
	public void processError(BaseProcess process, int errorCode, String message) {
		// Any process error stops the loader and shows the reported message as a warning.
		hideLoading();
		showWarningMessage(null, message);
	}

	@Override
	public void onCompaniesUpdated() {
		hideLoading();
		loadCompanies();
	}

	@Override
	public void onOrdersUpdated() {
		// Do nothing
	}

	@Override
	public String getFragmentTag() {
		return "com.rensatec.netcashar.modules.signatures_and_files.AssociatedCompaniesSelectionFragment";
	}
}
