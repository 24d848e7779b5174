/*
 * Lets the user pick one confirming client from the list held by the confirming process, grouped
 * under header rows and narrowed by a search field. onCreateView binds the views. onViewCreated
 * then builds the adapter, fills it through loadClients and attaches a text watcher that refilters
 * on every edit. Filtering always starts from the process's full client list and rebuilds the
 * adapter through populateList, which adds a placeholder row when nothing remains. Tapping a
 * client row stores it for getSelectedClient and dismisses the dialog.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.ClearAutoCompleteTextView;
import com.rensatec.netcashar.commons.ui.components.items.AggregateAccountItem;
import com.rensatec.netcashar.commons.ui.components.items.AggregateAccountItem.AggregateAccount;
import com.rensatec.netcashar.commons.ui.components.items.ConfirmingClientItem;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSubHomeItemUi;
import com.rensatec.netcashar.commons.ui.components.items.Mssg03Item;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem2;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem2.SortKey;
import com.rensatec.netcashar.commons.ui.components.items.TransactionItem;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class ConfirmingClientSelectionDialogFragment extends ProcessActivity implements OnItemClickListener {

	// Placeholder item shown when the list has no clients
	private static final Integer noResultsItem = 1;

	private ClientAdapter adapter;
	private ListView listView;
	private View infoView;
	private ClearAutoCompleteTextView searchField;
	/**
	 * Set only by onItemClick, so it stays null until a client row is tapped.
	 */
	private ConfirmingClient selectedClient;

	/**
	 * Renders a mixed list of placeholder, aggregate account, client and SortKey header rows. It
	 * reuses convertView only when that view already is the matching kind.
	 */
	class ClientAdapter extends VectorBaseAdapter {

		public ClientAdapter(Context context) {
			super(context);
		}

		/**
		 * Only client rows are enabled, so headers and the placeholder cannot be clicked.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean isItemEnabled = false;
			Object item = getItem(position);
			if (item != null && item instanceof ConfirmingClient) {
				isItemEnabled = true;
			}
			return isItemEnabled;
		}

		@Override
		protected View createView(int position, Object item, View convertView, ViewGroup parent) {
			View result = convertView;

			// The placeholder is matched by reference. This works because populateList adds this
			// same boxed constant.
			if (item == noResultsItem) {
				if (result == null || !EmptyItem.isEmptyItem(convertView)) {
					result = EmptyItem.createEmptyItem(getActivity(), parent);
				}
				EmptyItem.bindEmptyLabel(result, getString(R.string.no_clients_filter_result), R.drawable.ico_info_special);
			} else if (item instanceof AggregateAccount) {
				if (result == null || !AggregateAccountItem.isAggregateView(convertView)) {
					result = AggregateAccountItem.createView(getActivity(), parent);
				}
				AggregateAccountItem.bind(result, (AggregateAccount) item);
			} else if (item instanceof ConfirmingClient) {
				if (result == null || !TransactionItem.isTransactionItem(convertView)) {
					result = TransactionItem.create(getActivity(), parent);
				}
				ConfirmingClientItem.bindConfirmingClient(result, (ConfirmingClient) item);
			} else if (item instanceof SortKey) {
				if (result == null || !SortableItem2.isSortable(convertView)) {
					result = HeaderSubHomeItemUi.createHeaderSubHomeItem(getActivity(), parent);
				}
				HeaderSubHomeItemUi.bindHeaderSubHome(result, (SortKey) item);
			}

			return result;
		}
	}

	public static ConfirmingClientSelectionDialogFragment newInstance() {
		return new ConfirmingClientSelectionDialogFragment();
	}

	/**
	 * Shows the full client list, and hides the search field when the process has no clients. A
	 * null list still reaches populateList, which shows the placeholder. Without a process,
	 * nothing changes.
	 */
	private void loadClients() {
		ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();

		if (confirmingProcess != null) {
			ArrayList<ConfirmingClient> clients = confirmingProcess.getClients();
			refreshList(clients);

			if (clients == null || clients.size() == 0) {
				searchField.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Always clears the adapter first. It then groups the clients into a Hashtable with
	 * BankAccountUtils; because Hashtable key order is unspecified, the keys are copied and sorted
	 * before rows are built. Each non-empty group adds an upper-cased SortKey header followed by
	 * its clients. For example, keys "b" and "a" give: A, its clients, B, its clients. Sorting
	 * happens before upper-casing, so the order follows the keys' original case.
	 */
	private void populateList(ArrayList<ConfirmingClient> list) {
		adapter.clear();
		if (list != null) {
			Hashtable<String, ArrayList<ConfirmingClient>> distributed = new Hashtable<String, ArrayList<ConfirmingClient>>();
			BankAccountUtils.buildCurrencyClassifiedClients(list, distributed, null);

			Enumeration<String> keys = distributed.keys();
			ArrayList<String> keysList = new ArrayList<String>();
			
			while(keys.hasMoreElements()) {
				String key = keys.nextElement();
				keysList.add(key);
			}
			
			Collections.sort(keysList);
			
			for (String dividedKey : keysList) {
				ArrayList<Object> itemsForList = new ArrayList<Object>();

				for (ConfirmingClient con : distributed.get(dividedKey)) {
					itemsForList.add(con);
				}

				if (dividedKey != null) {
					dividedKey = dividedKey.toUpperCase(Locale.getDefault());
				}

				if (itemsForList.size() > 0) {
					adapter.add(new SortKey(dividedKey, null, null));
					adapter.addAll(itemsForList);
				}
			}

			// If every group was empty, the placeholder becomes the only row.
			if (adapter != null && adapter.getCount() == 0) {
				adapter.add(noResultsItem);
			}

		} else if (adapter != null && adapter.getCount() == 0) {
			adapter.add(noResultsItem);
		}

		adapter.notifyDataSetChanged();
	}

	private void refreshList(ArrayList<ConfirmingClient> list) {
		populateList(list);
	}

	/**
	 * The query and each name both go through Tools.removeAccents and lower-casing in the default
	 * locale, then a substring test. For example, "me s" matches a client named "ACME SA". Clients
	 * with empty names never match a non-empty query. An empty query reloads the full list
	 * instead.
	 */
	protected void filterClients(String text) {
		Locale defaultLocale = Locale.getDefault();
		if (!TextUtils.isEmpty(text)) {
			text = Tools.removeAccents(text).toLowerCase(defaultLocale);
		}

		ConfirmingAnticipationProcess process = getConfirmingProcess();
		if (process != null) {			
			List<ConfirmingClient> clients = process.getClients();
			if (!TextUtils.isEmpty(text)) {
				ArrayList<ConfirmingClient> filteredClients = new ArrayList<ConfirmingClient>();
				// Iterates while holding the client list's own monitor, which excludes any other
				// code that synchronizes on the same list.
				synchronized (clients) {
					for (ConfirmingClient client : clients) {
						String name = client.getName();
						if (!TextUtils.isEmpty(name)) {
							name = Tools.removeAccents(name).toLowerCase(defaultLocale);
							if (name.indexOf(text) >= 0) {
								filteredClients.add(client);
							}
						}
					}
				}
				refreshList(filteredClients);
			} else {
				loadClients();
			}
		}
	}

	/**
	 * Looks the process up by the same "ConfirmingProcess" tag the fragments use. Every caller
	 * treats a null result as nothing to do.
	 */
	protected ConfirmingAnticipationProcess getConfirmingProcess() {
		return (ConfirmingAnticipationProcess) findProcess(ConfirmingAnticipationProcess.class, "ConfirmingProcess");
	}

	public ConfirmingClient getSelectedClient() {
		return selectedClient;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up only when the base returns a layout. onViewCreated then relies on
		// listView and searchField being set.
		View result = super.createViewWithContent(inflater, container, savedInstanceState, R.layout.dialogfragment_client_selection);
		if (null != result) {
			setTitleText(R.string.client_selection_dialog_title);
			infoView = result.findViewById(R.id.infoMssg);
			Mssg03Item.bind(infoView, getString(R.string.select_the_client));
			searchField = (ClearAutoCompleteTextView) result.findViewById(R.id.clearEditText);
			listView = (ListView) result.findViewById(R.id.listView);

			listView.setOnItemClickListener(this);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// Only a ConfirmingClient row sets the selection and then closes the dialog.
		Object item = adapter.getItemAt(position);
		if (item != null && item instanceof ConfirmingClient) {
			selectedClient = (ConfirmingClient) item;
			Tools.logWarning("ClientSelectionDialogFragment", "Item click: " + selectedClient.getName());
			dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter must exist before loadClients, because populateList clears and fills it.
		adapter = new ClientAdapter(getBaseActivity());
		listView.setAdapter(adapter);
		loadClients();

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// A null Editable counts as empty text, which reloads the full list.
				String filter = "";
				if (s != null) {
					filter = s.toString();
				}

				Tools.logWarning("ClientSelectionDialogFragment", "Filter text: " + filter);
				filterClients(filter);
			}
		});
	}
}
