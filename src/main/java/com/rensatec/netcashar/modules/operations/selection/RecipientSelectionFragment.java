package com.rensatec.netcashar.modules.operations.selection;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.ClearAutoCompleteTextView;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSubHomeItemUi;
import com.rensatec.netcashar.commons.ui.components.items.Mssg03Item;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem2;
import com.rensatec.netcashar.commons.ui.components.items.TransactionItem;
import com.rensatec.netcashar.commons.ui.components.items.TransferRecipientItem;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.discount.process.DiscountProcess;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A dialog fragment that allows the user to select a transfer recipient
 * from a filterable list.
 * 
 * @see TransferRecipient
 * @see RecipientSelectionListener
 */
public class RecipientSelectionFragment extends ProcessActivity 
                               implements AdapterView.OnItemClickListener {

    /**
     * The TAG used for windows of this type.
     */
    private static final String DIALOG_TAG = "RecipientSelectionDialogFragment";
	
	/**
	 * The argument key for the {@link BaseProcess} identifier.
	 */
	private static final String PROCESS_ID_KEY = "ProcessIdKey";
	
	/**
	 * The argument key for the {@link BaseProcess} class.
	 */
	private static final String PROCESS_CLASS_KEY = "ProcessClassKey";
	
	/**
	 * The interface used to inform a selection has been made.
	 */
	public interface RecipientSelectionListener {
		
		/**
		 * This method is called when a recipient has been selected.
		 */
		void onRecipientSelected();
	}
	
	/**
	 * The value to be displayed when there are no results for a filter.
	 */
	private static final Integer NO_RESULTS_MARKER = 1;
	
	/**
	 * The identifier for the process instance. 
	 */
	private String processId;
	
	/**
	 * The class of the process we bind to.
	 */
	private Class<? extends BaseTransfersProcess> processClass;
	
	/**
	 * This flag indicates if recipient details should be shown or not.
	 */
	private boolean showDetails;
	
	/**
	 * The component that provides the account number field to be filtered.
	 */
	private ClearAutoCompleteTextView searchField;
	
	/**
	 * The component to display the filtered list of recipients.
	 */
	private ListView listView;
	
	/**
	 * The source data for the recipient list.
	 */
	private RecipientAdapter adapter;
	
	/**
	 * The view that shows the instructions to select the destination account.
	 */
	private View infoView;
	
	/**
	 * The recipient selected by the user.
	 */
	private TransferRecipient selectedRecipient;	
	/**
	 * The text used to filter the list.
	 */
	private String filterText;
	
	/**
	 * Creates the fragment; recipient details are shown by default.
	 */
	public RecipientSelectionFragment() {
		// Details are on unless onCreateView finds the bound process is a DiscountProcess.
		super();
		showDetails = true;
	}

	/**
	 * Creates a new instance bound to the given process.
	 */
	public static RecipientSelectionFragment newInstance(Class<? extends BaseTransfersProcess> processClass, 
													String processId) {
		// The process class and id go into the arguments so onCreate can restore them when
		// the fragment is recreated.
		RecipientSelectionFragment fragment = new RecipientSelectionFragment();
		Bundle arguments = new Bundle();
		arguments.putString(PROCESS_ID_KEY, processId);
		arguments.putSerializable(PROCESS_CLASS_KEY, processClass);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	/**
	 * This method is called to display all the information about the existing recipients.
	 */
	private void showAllRecipients() {
		// Does nothing if the process cannot be found. An empty or null recipient list hides the
		// search field, and nothing here shows it again.
		BaseTransfersProcess process = getProcess();
		if (process != null) {
			ArrayList<TransferRecipient> recipients = process.getRecipients();		
			populateAdapter(recipients);
			if (recipients==null || recipients.size() == 0) {
				searchField.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds the given recipients to the adapter.
	 *
	 * @param recipients The recipients retrieved.
	 */
	private void populateAdapter(ArrayList<TransferRecipient> recipients) {
		// The adapter is always cleared first. With a null list nothing is added and the
		// no-results marker is not shown.
		adapter.clear();
		if (recipients != null) {

			//Filter recipients by currency
			ArrayList<TransferRecipient> filteredRecipients = new ArrayList<>();
			BankAccount bankAccount;
			BaseTransfersProcess process = getProcess();
			// Only the "InternalTransfersProcess" id filters by origin account. Every other
			// process shows its recipients unfiltered.
			if (process != null && "InternalTransfersProcess".equals(processId))
				bankAccount = process.getSelectedPayerAccount();
			else
				bankAccount = null;
			if (bankAccount != null) {
				for (TransferRecipient recipient: recipients) {
					// Drops the origin account itself (its IBAN is compared ignoring case) and
					// keeps only recipients in the origin account's currency.
					if ((recipient.getCCCAccount() == null
							|| !recipient.getCCCAccount().equalsIgnoreCase(bankAccount.getIban()))
							&& recipient.getCurrency().equals(bankAccount.getCurrency())) {
						filteredRecipients.add(recipient);
					}
				}

				//Order by currency
				Collections.sort(filteredRecipients, new Comparator<TransferRecipient>() {
					@Override
					public int compare(TransferRecipient recipient1, TransferRecipient recipient2) {
						return Tools.compareCurrency(recipient1.getCurrency(), recipient2.getCurrency());
					}
				});

				// Add a currency header before each group of recipients
				String currencyName = null;
				// A header is added each time the currency changes, which relies on the sort above
				// grouping equal currencies. For example, EUR, EUR, USD gives a EUR header, two
				// rows, a USD header and one row. Because the filter keeps a single currency, at
				// most one header appears here.
				for (TransferRecipient recipient: filteredRecipients) {
					if(!recipient.getCurrency().equals(currencyName)){
						currencyName = recipient.getCurrency();
						SortableItem2.SortKey sortkey = new SortableItem2.SortKey(currencyName,null, null);
						adapter.add(sortkey);
					}
					adapter.add(recipient);
				}
			} else
				adapter.addAll(recipients);

			// The marker is added when nothing survived the filter, so the list shows a "not
			// found" row instead of being blank.
			if (adapter != null && adapter.getCount() == 0) {
				adapter.add(NO_RESULTS_MARKER);
			}

			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * This method is called when recipients should be shown in the list.
	 * @param recipients The recipients to show.
	 */
	private void showRecipients(ArrayList<TransferRecipient> recipients) {
		populateAdapter(recipients);
	}
	
	/**
	 * Asks for the filtered recipients and shows them.
	 * @param rawFilter The filter text.
	 */
	protected void filterRecipients(String rawFilter) {
		Locale locale = Locale.getDefault();
		
		String filter = rawFilter;
		// Clean the filter
		if (!TextUtils.isEmpty(filter)) {
			filter = Tools.removeAccents(filter);
			filter = filter.toLowerCase(locale);
		}
		this.filterText = filter;
		
		BaseTransfersProcess process = getProcess();
		if (process != null) {
			List<TransferRecipient> recipients = process.getRecipients();

			if (!TextUtils.isEmpty(filter)) {
				ArrayList<TransferRecipient> filteredRecipients = new ArrayList<TransferRecipient>();
				// Filter the recipients
				synchronized (recipients) {
					for (TransferRecipient recipient : recipients) {

						// Only the account number is matched, as a substring, after the same
						// accent removal and lower-casing as the filter. For example, "123"
						// matches "0001234". Recipients without an account number never match.
						String accountNumber = recipient.getCCCAccount();
						// Clean the account number
						if (!TextUtils.isEmpty(accountNumber)) {
							String cleannicknameNumber = Tools.removeAccents(accountNumber);
							cleannicknameNumber = cleannicknameNumber.toLowerCase(locale);

							int index = cleannicknameNumber.indexOf(filter);
							if (index >= 0) {
								filteredRecipients.add(recipient);
							}
						}
					}
				}
				// Matches still go through populateAdapter, so internal transfers are also limited
				// by origin account and currency.
				this.showRecipients(filteredRecipients);
			} else { // Without filter, show all
				this.showAllRecipients();
			}
		}
	}
	
	/**
	 * This method retrieves the process this fragment is bound to.
	 * @return The process, or null if it is not found.
	 */
	protected BaseTransfersProcess getProcess() {
		return (BaseTransfersProcess) findProcess(processClass, processId);
	}
	
	/**
	 * This method retrieves the selected recipient.
	 * @return The selected recipient, or null if none.
	 */
	public TransferRecipient getSelectedRecipient() {
		return selectedRecipient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle parameters = getArguments();
		if (parameters != null) {
			processId = parameters.getString(PROCESS_ID_KEY);
			// Unchecked cast; newInstance stored this value with putSerializable.
			processClass = (Class<? extends BaseTransfersProcess>) parameters.getSerializable(PROCESS_CLASS_KEY);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.createViewWithContent(inflater, container, savedInstanceState,
												R.layout.dialogfragment_recipient_selection);
		
		BaseProcess process = getProcess();
		if (process != null) {
			setTitleText(process.getProcessTitle());
			// Recipient rows for a discount process are bound without details.
			if (process instanceof DiscountProcess) {
				showDetails = false;
			}
		}
		if (view != null) {
			infoView = view.findViewById(R.id.infoMssg);
			int message = R.string.select_destination_account;
			if (CurrentOperation.isEmpresaMode()){
				message = R.string.select_destination_account_dd_2;
			}
			Mssg03Item.bind(infoView, getString(message));
			searchField = (ClearAutoCompleteTextView) 
										view.findViewById(R.id.clearEditText);
			// Numeric keyboard, since the filter only matches account numbers.
			searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
			listView = (ListView) view.findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
		}

		return view;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Object data = adapter.getItemAt(position);
		// Headers and the no-results marker are ignored; only recipient rows set a selection.
		if (data!= null && data instanceof TransferRecipient) {
			TransferRecipient recipient = (TransferRecipient) data;
			this.selectedRecipient = recipient;
			Tools.logWarning(DIALOG_TAG, "Item click: " + recipient.getAlias() + " " + recipient.getCCCAccount());

			// The selection is stored before this call, so getSelectedRecipient already returns
			// it.
			dismiss();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		// Any previous selection is discarded each time the view is created.
		selectedRecipient = null;
		
		// The adapter must exist before showAllRecipients, because populateAdapter writes into it.
		adapter = new RecipientAdapter(getActivity());
		
		listView.setAdapter(adapter);
		
		// Show all
		showAllRecipients();

		/**
		 * Add a text listener to the search field.
		 */
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A null Editable is treated as an empty filter, which shows all recipients.
				String filter = "";
				if (s != null) {
					filter = s.toString();
				}
				Tools.logWarning(DIALOG_TAG, "Filter text: " + filter);
				
				filterRecipients(filter);
			}
		});		
	}

	/**
	 * A list adapter for recipients.
	 */
	class RecipientAdapter extends VectorBaseAdapter {

		/**
		 * Default constructor.
		 * @param context The context to inflate views.
		 */
		public RecipientAdapter(Context context) {
			super(context);
		}
		
		/**
		 * Only recipient rows can be selected.
		 */
		@Override
		public boolean isEnabled(int position) {
			// Headers and the no-results row cannot be clicked.
			return getItem(position) instanceof TransferRecipient;
		}
		
		/**
		 * Creates or reuses the row view for the given item and binds it.
		 */
		@Override
		protected View createView(int position, Object data, View convertView, ViewGroup parent) {
			
			// Identity comparison works because the same NO_RESULTS_MARKER object is the one added
			// to the adapter.
			if (data == NO_RESULTS_MARKER) {
				
				//create empty item
				if (!(convertView != null && EmptyItem.isEmptyItem(convertView))) {

					convertView = EmptyItem.createEmptyItem(getActivity(), parent);
				}

				String resultsFor = getString(R.string.no_results_for);
				String labelText = getString(R.string.account_not_found);
				// With a stored filter, the label reads "no results for" plus that filter;
				// otherwise it shows the generic not-found text.
				if (filterText != null && filterText.length() > 0) {
					labelText = resultsFor + " " + filterText;
				}

				EmptyItem.bindEmptyLabel(convertView, labelText, R.drawable.ico_info_special);

			} else if (data instanceof TransferRecipient) {

				// create the cell if necessary
				if (!(convertView != null && TransactionItem.isTransactionItem(convertView))) {
					convertView = TransactionItem.create(getActivity(), parent);
				}
				// bind the data
				TransferRecipient recipient = (TransferRecipient) data;
				TransferRecipientItem.bindRecipient(convertView, recipient, showDetails);
			}

			else if (data instanceof SortableItem2.SortKey) {
					// create the cell if necessary
					if (!(convertView != null && SortableItem2.isSortable(convertView))) {
						convertView = HeaderSubHomeItemUi.createHeaderSubHomeItem(getActivity(), parent);
					}

					// bind the data
					SortableItem2.SortKey sortKey = (SortableItem2.SortKey) data;

					HeaderSubHomeItemUi.bindHeaderSubHome(convertView, sortKey);
				}

			// Items of any other type return convertView unchanged.
			return convertView;
		}
	}
}
