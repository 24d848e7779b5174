/*
 * Lets the user pick the origin account for a transfer: a bank account, or a company entry in
 * company mode. The process class and id come from the arguments, and each use looks the process
 * up through findProcess. onViewCreated creates the adapter and loads the full list. A text
 * watcher then filters again on every edit and reloads the full list when the text is empty. Bank
 * accounts are grouped under sorted currency headers and company entries sit under a single
 * header. When nothing matches, a no-results row is shown. Clicking an account row stores it and
 * dismisses the dialog, and the caller reads the choice through the getters.
 */
package com.rensatec.netcashar.modules.operations.selection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.ClearAutoCompleteTextView;
import com.rensatec.netcashar.commons.ui.components.items.AccountItemHelper;
import com.rensatec.netcashar.commons.ui.components.items.AggregateAccountItem;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSubHomeItemUi;
import com.rensatec.netcashar.commons.ui.components.items.Mssg03Item;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem2;
import com.rensatec.netcashar.commons.ui.components.items.TransactionItem;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Diálogo que permite al usuario seleccionar la cuenta de origen.
 */
public class PayerAccountSelectionFragment extends ProcessActivity implements AdapterView.OnItemClickListener {

    /**
     * Marcador del elemento que indica que no hay resultados.
     */
    private static final Integer emptyMarker = 1;
    
    /**
     * Interface que nos permite indicarle a la clase que llamo al dialogo.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }
    
    private ListView listView;
    
    private AccountsAdapter adapter;
    /**
     * Only one of these two is set by onItemClick, depending on the mode, and both are reset in
     * onViewCreated.
     */
    private BankAccount selectedBankAccount;
    private EmpresaAccountInput selectedEmpresaAccount;
    
    private View infoView;
    private ClearAutoCompleteTextView searchField;
    /**
     * Last non-empty company filter text; the adapter puts it in the no-results label.
     */
    private String filterText;
    
    private Class<? extends BaseTransfersProcess> processClass;
	private String processId;

	public static PayerAccountSelectionFragment newInstance(Class<? extends BaseTransfersProcess> processClass, String processId) {
		
		final PayerAccountSelectionFragment fragment = new PayerAccountSelectionFragment();
		Bundle args = new Bundle();
		
		args.putString("ProcessIdKey", processId);
		args.putSerializable("ProcessClassKey", processClass);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
    /**
     * Relies on searchField for the window token, so it must run after onCreateView has bound the
     * field.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
		if (activity != null) {
			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null) {
				mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			}
		}
    }
    
    /**
     * Picks the source list by CurrentOperation.isEmpresaMode and shows it unfiltered. It hides
     * the search field when that list is null or empty. Only the company branch also hides the
     * keyboard.
     */
    private void loadAccounts() {
    	BaseTransfersProcess process = getProcess();
    	if (process != null) {
			if (CurrentOperation.isEmpresaMode()) {
				ArrayList<EmpresaAccountInput> softTokenCompanys = process.getCompanyInputs();
				showEmpresaAccounts(softTokenCompanys);
				hideKeyboard();
				
				// Esconder el buscador.
				if (softTokenCompanys == null || softTokenCompanys.size() == 0) {
					searchField.setVisibility(View.GONE);
				}
			}
			else {
		    	ArrayList<BankAccount> accounts = process.getPayerAccounts();
		    	showBankAccounts(accounts);
		    	
		    	// Esconder el buscador.
				if (accounts == null || accounts.size() == 0) {
					searchField.setVisibility(View.GONE);
				}
			}
    	}
    }
    
    /**
     * Rebuilds the adapter from scratch. The accounts are split into per-currency lists and the
     * currency keys are sorted with Tools.compareCurrency. Then, for each currency that still has
     * accounts, a header row is added followed by those accounts. If no row was added, the empty
     * marker becomes the only row.
     */
    private void showBankAccounts(ArrayList<BankAccount> accounts) {
        adapter.clear();
        if (accounts != null) {
            
            BaseTransfersProcess process = getProcess();
            TransferRecipient recipient;
            // The selected recipient is excluded only for the internal transfers process id; for
            // any other process every account is listed.
            if (process != null && "InternalTransfersProcess".equals(processId)) {
            	recipient = process.getSelectedRecipient();
            }
            else {
            	recipient = null;
            }
            
    		Hashtable<String, ArrayList<BankAccount>> table = new Hashtable<String, ArrayList<BankAccount>>();
    		
    		// Crear tablas ...
    		BankAccountUtils.buildCurrencyClassifiedBankAccounts(accounts, table, null, null);
    		
    		// ordenar claves (monedas) ...
    		Enumeration<String> e = table.keys();
    		ArrayList<String> orderedKeys = new ArrayList<String>();
    		while (e.hasMoreElements()) {
    			orderedKeys.add(e.nextElement());
    		}
    		
    		// aplicar el ordenamiento por moneda.
    		Collections.sort(orderedKeys, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					return Tools.compareCurrency(lhs, rhs);
				}
    		});
    		
    		for ( String currency : orderedKeys ) {
    			ArrayList<BankAccount> items = table.get(currency);
    			ArrayList<BankAccount> cuentas = new ArrayList<BankAccount>();

    			// Quitar la cuenta del destinatario, si la hay.
    			for ( BankAccount ba : items ) {
    				// An account is kept unless its CCC matches the recipient's CCC; a recipient
    				// whose CCC is null excludes nothing.
    				if (recipient != null) {
    					// The recipient's CCC account is compared with the account CCC, ignoring
    					// case.
    					if (recipient.getCCCAccount() == null
    							|| !recipient.getCCCAccount().equalsIgnoreCase(ba.getCCCAccount()))  {
    						cuentas.add(ba);
    					}
    				}
    				else {
    					cuentas.add(ba);
    				}
    			}
    			
    			// The upper-cased currency is used only as the header label; the table lookup
    			// above already used the original key.
    			if (currency != null) {
    				currency = currency.toUpperCase(Locale.getDefault());
    			}
    			
    			// A currency whose only account was the recipient's gets no header, so no empty
    			// group appears.
    			if (cuentas.size() > 0) {
	    			// Crear un título "ficticio" que en realidad es la moneda.
	    			SortableItem2.SortKey currencyItem = new SortableItem2.SortKey(currency, null, null);
	    			adapter.add(currencyItem);
	    			adapter.addAll(cuentas);
    			}
    		}
    		
    		if (adapter != null && adapter.getCount() == 0) {
    			adapter.add(emptyMarker);
    		}
    		
        }
        else {
			// A null list ends with just the empty marker, since the adapter was cleared at the
			// start.
			if (adapter != null && adapter.getCount() == 0) {
				adapter.add(emptyMarker);
			}
        }
        
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Company entries are not grouped: one CUIT header comes before all entries, kept in the given
     * order. An empty list shows only the empty marker, while a null list leaves the adapter with
     * no rows at all.
     */
    private void showEmpresaAccounts(ArrayList<EmpresaAccountInput> accounts) {
        adapter.clear();
        if (accounts != null && adapter != null) {
        	
        	if (accounts.size() == 0) {
        		adapter.add(emptyMarker);
        	}
        	else {
        		SortableItem2.SortKey headerItem = new SortableItem2.SortKey("CUIT", null, null);
        		adapter.add(headerItem);
        		adapter.addAll(accounts);
        	}
        }
        
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Filtered results go through the same rendering as the full list, including the recipient
     * exclusion and the currency grouping.
     */
    private void showFilteredBankAccounts(ArrayList<BankAccount> accounts) {
        showBankAccounts(accounts);
    }
    
    private void showFilteredEmpresaAccounts(ArrayList<EmpresaAccountInput> accounts) {
        showEmpresaAccounts(accounts);
    }

    /**
     * Filtra las cuentas bancarias por el número de cuenta.
     */
    protected void filterBankAccounts(String text) {

        final Locale locale = Locale.getDefault();

        if (!TextUtils.isEmpty(text)) {
            text = Tools.removeAccents(text).toLowerCase(locale);
        }
        
        BaseTransfersProcess process = getProcess();
        if (process != null) {
            List<BankAccount> bankAccounts = process.getPayerAccounts();
            
            if (!TextUtils.isEmpty(text)) {
            	String accountText;
                ArrayList<BankAccount> filteredBankAccounts = new ArrayList<BankAccount>();
                
                // Holds the list's monitor during the scan, so code that locks the same list can't
                // change it midway.
                synchronized (bankAccounts) {
                    for (BankAccount staticAccount : bankAccounts) {                        
                    	accountText = Tools.maskTail(staticAccount.getCCCAccount());
                    	
                        accountText = getString(R.string.account) + ' ' + accountText;
                        accountText = Tools.removeAccents(accountText).toLowerCase(locale);
                        
                        if (accountText.indexOf(text) >= 0) {
                            filteredBankAccounts.add(staticAccount);
                        }
                    }
                }
                
                showFilteredBankAccounts(filteredBankAccounts);
            }
            else {
            	// Mostrar todas las cuentas originales.
            	loadAccounts();
            }
        }
    }
    
    /**
     * Filtra las empresas por el número de documento.
     */
    protected void filterEmpresaAccounts(String text) {

        final Locale locale = Locale.getDefault();

        if (!TextUtils.isEmpty(text)) {
            text = Tools.removeAccents(text).toLowerCase(locale);
            filterText = text;
        }
        
        BaseTransfersProcess process = getProcess();
        if (process != null) {
            List<EmpresaAccountInput> companyInputs = process.getCompanyInputs();
            
            if (!TextUtils.isEmpty(text)) {
            	String documentNumber;
                ArrayList<EmpresaAccountInput> filteredAccounts = new ArrayList<EmpresaAccountInput>();
                
                synchronized (companyInputs) {
                    for (EmpresaAccountInput account : companyInputs) {                        
                    	documentNumber = account.getNroDocumento();
                    	
                        if (documentNumber.indexOf(text) >= 0) {
                        	filteredAccounts.add(account);
                        }
                    }
                }
                
                showFilteredEmpresaAccounts(filteredAccounts);
            }
            else {
            	// Mostrar todas las compañias.
            	loadAccounts();
            }
        }
    }
    
    /**
     * Uses findProcess and returns null when no matching process exists; each caller here checks
     * for that.
     */
    protected BaseTransfersProcess getProcess() {
        return (BaseTransfersProcess) findProcess(processClass, processId);
    }
  
    public EmpresaAccountInput getSelectedEmpresaAccount() {
		return selectedEmpresaAccount;
	}
    
    public BankAccount getSelectedBankAccount() {
		return selectedBankAccount;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        if (args != null) {
            processId = args.getString("ProcessIdKey");
            processClass = (Class<? extends BaseTransfersProcess>) args.getSerializable("ProcessClassKey");
        }
	}
    
    /**
     * Binds listView here because onViewCreated needs it to set the adapter. The info message text
     * depends on company mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Entrega un objeto View cargando el contenido del "Fragment".
        View view = super.createViewWithContent(inflater, container, savedInstanceState, R.layout.dialogfragment_payer_account_selection);

        BaseProcess process = getProcess();
        if (process != null) {
            setTitleText(process.getProcessTitle());
        }
        
        if (view != null) {
        	
    		infoView = view.findViewById(R.id.infoMssg);
        	String mssgStr = CurrentOperation.isEmpresaMode() ?         			
						getString(R.string.select_the_origin_account_dd) : getString(R.string.select_the_origin_account);
        	Mssg03Item.bind(infoView, mssgStr);
        	
        	
            searchField = (ClearAutoCompleteTextView) view.findViewById(R.id.clearEditText);
            // Numeric input only, matching the account and document numbers that the filters
            // search.
            searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
            listView = (ListView) view.findViewById(R.id.listView);
            listView.setOnItemClickListener(this);
        }
        
        return view;
    }
    
    /**
     * Clears any earlier selection. The adapter has to exist before loadAccounts, which clears and
     * fills it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        selectedBankAccount = null;
        selectedEmpresaAccount = null;
        
    	adapter = new AccountsAdapter(getBaseActivity());
        listView.setAdapter(adapter);

        loadAccounts();
        
        searchField.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters from the process's full list, not from the rows already shown.
                String text = (s != null) ? s.toString() : "";
                
                Tools.logWarning("PayerAccountSelectionDialogFragment", "Filter text: " + text);
              
                if (CurrentOperation.isEmpresaMode()) {
                		filterEmpresaAccounts(text);
                }
                else {
                	filterBankAccounts(text);
                }
            }
        });
    }
    
    /**
     * isEnabled disables header and empty-marker rows, so clicks here come from account rows. The
     * cast follows the current mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {       
        Object object = adapter.getItemAt(position);
        if (object != null) {
        	if (CurrentOperation.isEmpresaMode()) {	
	            selectedEmpresaAccount = (EmpresaAccountInput) object;
	            Tools.logWarning("PayerAccountSelectionDialogFragment", "Item click: " + selectedEmpresaAccount.getNroDocumento());
        	}
        	else {
	            selectedBankAccount = (BankAccount) object;
	            Tools.logWarning("PayerAccountSelectionDialogFragment", "Item click: " + selectedBankAccount.getAlias());
        	}
        	
            dismiss();
        }
    }
    
    /**
     * Permite representar gráficamente un arreglo de <tt>BankAccount</tt> ó <tt>EmpresaAccountInput</tt>.
     */
    class AccountsAdapter extends VectorBaseAdapter {
        
        public AccountsAdapter(Context context) {
            super(context);
        }
        
        /**
         * Only bank account and company rows are selectable.
         */
        @Override
        public boolean isEnabled(int position) {
            Object item = getItem(position);
            
            return item instanceof BankAccount || item instanceof EmpresaAccountInput;
        }

        /**
         * Reuses convertView only when it is already the right kind of row; otherwise it creates a
         * new view with the matching create method and then binds the item.
         */
        @Override
        protected View createView(int position, Object item, View convertView, ViewGroup parent) {
        	View view = convertView;
        	
            // The marker is matched by reference, so only the emptyMarker constant produces the
            // no-results row.
            if ( item == emptyMarker ) {
                if (view == null || !EmptyItem.isEmptyItem(view)) {
                    view = EmptyItem.createEmptyItem(getActivity(), parent);
                }

                // With a filter text the label is the no-results text followed by that filter;
                // otherwise it is the generic account-not-found text.
                final String strNoResultState = (filterText != null && filterText.length() > 0) ? getString(R.string.no_results_for) + " " + filterText : getString(R.string.account_not_found);
                
                EmptyItem.bindEmptyLabel(view, strNoResultState, R.drawable.ico_info_special);
            }
            else if (item instanceof AggregateAccountItem.AggregateAccount) {
                if (view == null || !AggregateAccountItem.isAggregateView(view)) {
                    view = AggregateAccountItem.createView(getActivity(), parent);
                }
                
				AggregateAccountItem.bind(view, (AggregateAccountItem.AggregateAccount) item);
			}
            else if (item instanceof BankAccount) {
                BankAccount account = (BankAccount) item;
                
                if (view == null || !TransactionItem.isTransactionItem(view)) {
                    view = TransactionItem.create(getActivity(), parent);
                }
      
                AccountItemHelper.bindAccount(view, account);
            }
            else if (item instanceof EmpresaAccountInput) {
            	EmpresaAccountInput empresa = (EmpresaAccountInput) item;
                
                if (view == null || !TransactionItem.isTransactionItem(view)) {
                    view = TransactionItem.create(getActivity(), parent);
                }
                
                AccountItemHelper.bindCompany(view, empresa);
            }
            else if (item instanceof SortableItem2.SortKey) {
                if (view == null || !SortableItem2.isSortable(view)) {
                    view = HeaderSubHomeItemUi.createHeaderSubHomeItem(getActivity(), parent);
                }
                HeaderSubHomeItemUi.bindHeaderSubHome(view, (SortableItem2.SortKey) item);
            }

            return view;
        }
    }

}
