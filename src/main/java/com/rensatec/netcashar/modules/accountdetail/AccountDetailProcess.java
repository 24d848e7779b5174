/*
 * Drives the account detail screen: it fetches an account's movements page by page, in plain
 * browse mode or filtered search mode, and also fetches filtering concepts, a movement's PDF data
 * and per-type movement details. Each retrieve method builds an operation and invokes it. The
 * reply arrives in onNotificationPosted, which checks it with processResponse and forwards the
 * result under a work name that workCompleted handles, updating the active state and telling the
 * AccountDetailListener. Two BrowseState instances hold the movements, sort order and pagination
 * keys for each mode, and the mode field decides which one every accessor reads. Product ids of
 * viewed accounts are read from session preferences on start and written back on pause.
 */
package com.rensatec.netcashar.modules.accountdetail;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.FilteringConcept;
import com.rensatec.netcashar.modules.movement.AccountDetailOperation;
import com.rensatec.netcashar.modules.movement.Bt19MovementDetailOperation;
import com.rensatec.netcashar.modules.movement.Cu5cMovementDetailOperation;
import com.rensatec.netcashar.modules.movement.DataNetMovementDetailOperation;
import com.rensatec.netcashar.modules.movement.FilteringConceptsOperation;
import com.rensatec.netcashar.modules.movement.MovementDetailOperation;
import com.rensatec.netcashar.modules.movement.MovementDetailPdfOperation;
import com.rensatec.netcashar.modules.movement.TransactionDetailPdfOperation;
import com.rensatec.netcashar.util.SortableList;
import com.rensatec.netcashar.util.Tools;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;
import app.crypto.HexDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proceso de gestión de la pantalla de detalle de cuenta.
 */
public class AccountDetailProcess extends BaseNetCashProcess implements SortableList.SelectionListener<BankAccountMovement> {

	public enum ViewMode {
		/**
		 * Modo de navegación sin filtros.
		 */
		BROWSE,
		/**
		 * Modo de búsqueda.
		 */
		SEARCH
	}
	
	/**
	 * Per-mode holder of the loaded movements and how they are sorted and paged. Movements from
	 * successive pages are appended to the same list, so reset must run before a new account or
	 * query starts.
	 */
	private static class BrowseState {
		
		/**
		 * Null until set, and notifyActiveState does not sort while it is null.
		 */
		private SortableList.SortOption<BankAccountMovement> sortOption;
		
		private boolean ascending;
		
		/**
		 * Keys from the last response. retrieveTransactions sends them with the next request to
		 * continue from there; a null value asks for the first page.
		 */
		private PaginationState pageState;
		
		/**
		 * Set once a response, successful or failed, has been handled, so an empty list with
		 * loaded true means no movements came back.
		 */
		private boolean loaded;

		private List<BankAccountMovement> movements = new ArrayList<BankAccountMovement>();
		
		/**
		 * Sort option and direction survive a reset, so a reloaded list keeps the order that was
		 * chosen.
		 */
		public void reset(){
			pageState = null;
			movements.clear();
			loaded = false;
		}
	}
	
	private class PaginationState {
		
		private String lastKey;
		private String currentKey;
		private JSONObject pageInfo;
		private String cursor;

		/**
		 * Reports whether the server has more movements. It is false only when lastKey is empty
		 * and both currentKey and the claveReposicionamiento value in pageInfo are empty too; any
		 * non-empty key means another page. If that JSON value is missing, the exception is
		 * printed and claveRepo stays empty, so the answer then depends only on the two keys.
		 */
		public boolean isRepositionRequired() {
			boolean required = true;
			String claveRepo = "";
			try {
				claveRepo = pageInfo.getString("claveReposicionamiento");
			}catch (JSONException e) {
				e.printStackTrace();
			}
			if( lastKey.equals("") &&
				lastKey.equals(currentKey) &&
				lastKey.equals(claveRepo) ) {

				required = false;
			}
			return required;
		}
	}

	/**
	 * Account whose movements are shown; with it null, retrieveTransactions invokes nothing and
	 * hasMorePages and needsBrowseLoad return false.
	 */
	private BankAccount account;

	private BankAccountMovement selectedMovement;

	/**
	 * Position of selectedMovement in the active movement list, or -1 when it is not there.
	 */
	private int selectedIndex;

	/**
	 * Concept taken from the last non-null search filter; cleared by resetState.
	 */
	private FilteringConcept concept;

	private ViewMode mode;

	private SearchFilter searchFilter;

	/**
	 * Browse and search lists share the same sort options but keep their own selection, and both
	 * report changes to onSelectionChanged.
	 */
	private SortableList<BankAccountMovement> browseList;
	
	private SortableList<BankAccountMovement> searchList;
	
	private List<SortableList.SortOption<BankAccountMovement>> sortOptions;
	
	private BrowseState browseState;
	
	private BrowseState searchState;
	
	/**
	 * Product ids of accounts already opened; null until start loads them or rememberViewedAccount
	 * creates the list.
	 */
	private ArrayList<String> viewedProductIds;
	
	/**
	 * Null until concepts load; after that its first entry is the all-movements choice with a null
	 * code.
	 */
	private ArrayList<FilteringConcept> filteringConcepts;
	
	/**
	 * Constructor.
	 */
	public AccountDetailProcess() {
		browseState = new BrowseState();
		searchState = new BrowseState();
		
		sortOptions = new ArrayList<SortableList.SortOption<BankAccountMovement>>();
		
		// Sorts by operation time; a missing date counts as 0, so such movements come first in
		// ascending order. For t0 = 2000 and t1 = 1000 the result is 1, putting the first movement
		// after the second.
		sortOptions.add(new SortableList.SortOption<BankAccountMovement>(R.string.operation_date, new Comparator<BankAccountMovement>() {
			
			public int compare(BankAccountMovement account0, BankAccountMovement account1) {
				long t0 = 0;
				if( account0.getOperationDate() != null )
					t0 = account0.getOperationDate().getTime();
				long t1 = 0;
				if( account1.getOperationDate() != null )
					t1 = account1.getOperationDate().getTime();
				if( t1 < t0 )
					return 1;
				if( t1 > t0 )
					return -1;
				return 0;
			}
		}));

		// Compares normalized type descriptions first and, when those are equal or both missing,
		// the normalized concept descriptions; in each pair a null value sorts before a present
		// one.
		sortOptions.add(new SortableList.SortOption<BankAccountMovement>(R.string.concept, new Comparator<BankAccountMovement>() {
			
			public int compare(BankAccountMovement account0, BankAccountMovement account1) {
				
				String subject0 = account0.getTypeDescription();
				String subject1 = account1.getTypeDescription();
				String type0 = account0.getConceptDescription();
				String type1 = account1.getConceptDescription();
				subject0 = Tools.normalizeUpper(subject0, Tools.getDefaultLocale());
				subject1 = Tools.normalizeUpper(subject1, Tools.getDefaultLocale());
				type0 = Tools.normalizeUpper(type0, Tools.getDefaultLocale());
				type1 = Tools.normalizeUpper(type1, Tools.getDefaultLocale());
				
				int c = 0;
				if( subject0 == null && subject1 == null ) {
					
					if( type0 == null && type1 == null )
						return 0;
					if( type0 == null )
						return -1;
					if( type1 == null )
						return 1;
				} else
				if( subject0 == null )
					return -1;
				else
				if( subject1 == null )
					return 1;
				
				// Reached only when both type descriptions are null or both are present; in the
				// null case c stays 0 and the concept descriptions decide.
				if( subject1 != null )
					c = subject0.compareTo(subject1);
				if( c == 0 )
					c = type0 == null ? (type1 == null ? 0 : -1) : (type1 == null ? 1 : type0.compareTo(type1));
				return c;
			}
		}));

		// Compares amounts with BigDecimal.compareTo, so 10.0 and 10.00 count as equal; a missing
		// amount sorts first.
		sortOptions.add(new SortableList.SortOption<BankAccountMovement>(R.string.amount, new Comparator<BankAccountMovement>() {
			
			public int compare(BankAccountMovement account0, BankAccountMovement account1) {
				BigDecimal b0 = account0.getAmount();
				BigDecimal b1 = account1.getAmount();
				if( b0 == null && b1 == null )
					return 0;
				if( b0 == null )
					return -1;
				if( b1 == null )
					return 1;
				return b0.compareTo(b1);
			}
		}));

		id = "AccountDetailProcess";
		mode = ViewMode.BROWSE;
		
		// Both lists start descending, matching the ascending value copied into the browse state
		// below.
		this.browseList = new SortableList<BankAccountMovement>(sortOptions);
		this.browseList.setAscending(false);
		this.browseList.setListener(this);

		this.searchList = new SortableList<BankAccountMovement>(sortOptions);
		this.searchList.setAscending(false);
		this.searchList.setListener(this);

		// mode was set to BROWSE above, so this returns the browse state; with mode still null
		// getActiveState would return null here. The search state's sort option stays null until
		// setSortOrder runs in search mode.
		BrowseState browseState = getActiveState();
		browseState.ascending = browseList.isAscending();
		browseState.sortOption = browseList.getSelectedItem();
		filteringConcepts = null;
	}

	/**
	 * Establece el estado de la búsqueda.
	 */
	private void switchToSearchState(){

		// Entering search mode makes the search sort descending, selects the first sort option of
		// the search list and empties earlier results, so the next retrieveTransactions asks for
		// the first page.
		mode = ViewMode.SEARCH;
		if (searchState != null) {
			searchState.ascending = false;
		}
		searchList.setSelectedIndex(0);
		// borramos todo lo relativo a busquedas anteriores
		clearSearchState();
	}

	/**
	 * Reads the stored JSON array of product ids, skipping empty entries. Returns null when there
	 * is no session, no stored value, or the JSON cannot be parsed.
	 */
	private ArrayList<String> loadViewedAccounts() {
		
		ArrayList<String> accounts = null;
		Session session = getSession();
		if( session != null) {
			
			String jsonString = session.readPref("ViewedAccountsKey");
			if( jsonString != null ) {
				
				try {
					
					JSONArray array = new JSONArray(jsonString);
					int len = array.length();
					accounts = new ArrayList<String>();
					for( int i = 0; i < len; i++ ) {
						
						String jsonAccount = array.optString(i);
						if( !TextUtils.isEmpty(jsonAccount) )
							accounts.add(jsonAccount);
					}
				} catch( JSONException e ) {
					
					Tools.logError(AccountDetailProcess.class.getSimpleName(), e);
				}
			}
		}
		return accounts;
	}

	/**
	 * Devuelve el listener registrado en el proceso.
	 * @return AccountDetailListener con el listener.
	 */
	private AccountDetailListener getListener() {
		// Any other listener type yields null, which makes workCompleted and onSelectionChanged
		// skip their work.
		ProcessListener listener = this.listener;
		return listener instanceof AccountDetailListener? (AccountDetailListener)listener: null;
	}
	
	/**
	 * Devuelve el estado de búsqueda activo.
	 * @return BrowseState: estado de búsqueda.
	 */
	private BrowseState getActiveState() {
		
		// A null mode yields no state; each caller checks for null.
		BrowseState state = null;
		if( mode != null ) {
			switch( mode ) {
			case BROWSE:
				
				state = browseState;
				break;
			case SEARCH:
				
				state = searchState;
				break;
			}
		}
		return state;
	}

	/**
	 * Ordena los movimientos del estado activo.
	 */
	private void notifyActiveState(){

		// Re-sorts the active movements in place with the state's option and direction.
		BrowseState state = getActiveState();
		if( state != null && state.sortOption != null )
			state.sortOption.sortItems(state.ascending, state.movements);
	}

	/**
	 * Adds the account's product id once; repeated calls for the same account leave the list
	 * unchanged.
	 */
	private void rememberViewedAccount(BankAccount account){
		
		if (account != null) {
			String account_id = account.getProductId();
			// añadimos a la lista
			if (viewedProductIds == null) {
				viewedProductIds = new ArrayList<>();
			}
			if (!viewedProductIds.contains(account_id)){
				viewedProductIds.add(account_id);
			}
		}
	}

	/**
	 * Empties the search results and drops their pagination keys, so the next search request
	 * starts from the first page and isLoaded reports false until it answers.
	 */
	private void clearSearchState(){
		if (searchState != null && searchState.movements != null) {
			searchState.movements.clear();
			searchState.movements.clear();
			searchState.pageState = null;
			searchState.loaded = false;
		}
	}

	/**
	 * Writes the ids as a JSON array under the key string loadViewedAccounts reads. An empty or
	 * null list writes nothing, so the stored value is left as it was.
	 */
	private void saveViewedAccounts(){
		if( viewedProductIds != null && viewedProductIds.size() > 0 ) {

			JSONArray array = new JSONArray();
			for( String account : viewedProductIds)
				array.put(account);
			String jsonString = array.toString();
			Session session = getSession();
			if( session != null )
				session.putString("ViewedAccountsKey", jsonString);
		}
	}

	/**
	 * Saves viewed accounts before the base class pauses.
	 */
	@Override
	public void pause() {
		
		// Guardamos las cuentas vistas 
		saveViewedAccounts();
		super.pause();
	}
	
	@Override
	public void resume() {
		super.resume();
	}

	/**
	 * Replaces the in-memory viewed list with the stored one each time the process starts; a null
	 * result leaves it null.
	 */
	@Override
	public void start(AppComponents components) {

		super.start(components);
		
		// Cargamos las cuentas ya visitadas
		viewedProductIds = loadViewedAccounts();
	}

	@Override
	public void stop() {
		
		super.stop();
	}

	/**
	 * Routes each finished operation by its id. Every branch looks up the handler, passes it to
	 * resetCurrentOperation and checks it with processResponse before passing the result on under
	 * a work name that workCompleted recognises.
	 */
	@Override
	protected void onNotificationPosted(String operationId, Object operationData) {
		
		if( "AccountDetailOperation".equals(operationId) ) {
			
			JsonResponseBase handler = JsonParserResponse.findHandler(operationData);
			if( handler instanceof AccountDetailOperation ) {
				
				AccountDetailOperation operation = (AccountDetailOperation)handler;
				resetCurrentOperation(operation);
				if( processResponse(operation, null, "RetrieveTransactions", true) ) {
					
					// Movements and the new pagination keys travel together as a two-element
					// array; workCompleted reads index 0 as the list and index 1 as the page
					// state.
					ArrayList<BankAccountMovement> movements = operation.getMovements();
					PaginationState pageState = new PaginationState();
					pageState.lastKey = operation.getPaginationTlsmt016();
					pageState.currentKey = operation.getPaginationTlsmt017();
					pageState.pageInfo = operation.getPaginationMovDia();
					pageState.cursor = operation.getDescription();
					Object[] data = new Object[] {
							movements, pageState
					};
					notifyWorkCompleted("RetrieveTransactions", data);
				} else {
					
					// On failure the active list is emptied and marked loaded, so isLoaded and
					// hasEmptySearchResults report true with no movements while the error is
					// reported.
					BrowseState state = getActiveState();
					if( state != null ) {
						
						if( state.movements == null )
							state.movements = new ArrayList<BankAccountMovement>();
						state.movements.clear();
						state.loaded = true;
					}
					notifyWorkError("RetrieveTransactions", NO_ERROR_CODE, getString(R.string.communications_error));
				}
			}
		} else
		if( "RetrieveTransactionFilteringConceptsOperation".equals(operationId) ) {
			
			JsonResponseBase handler = JsonParserResponse.findHandler(operationData); 
			if( handler instanceof FilteringConceptsOperation) {
				
				FilteringConceptsOperation operation = (FilteringConceptsOperation)handler;
				resetCurrentOperation(operation);
				if( processResponse(operation, null, "RetrieveConcepts", true) ) {
					
					// The received list is kept and an all-movements entry with a null code is put
					// in front; choosing it makes retrieveTransactions send no concept code.
					filteringConcepts = operation.getConcepts();

					if(filteringConcepts != null) {
						filteringConcepts.add(0, new FilteringConcept(null, getString(R.string.all_movements_search_filter)));
					}
					notifyWorkCompleted("RetrieveConcepts", filteringConcepts);
				} else 
					notifyWorkError("RetrieveConcepts", NO_ERROR_CODE, getString(R.string.communications_error));
			}
		} else
		if( "RetrieveTransactionDetailPDFOperation".equals(operationId) ) {
			
			JsonResponseBase handler = JsonParserResponse.findHandler(operationData); 
			if( handler instanceof TransactionDetailPdfOperation) {
				
				TransactionDetailPdfOperation operation = (TransactionDetailPdfOperation)handler;
				resetCurrentOperation(operation);
				// Completion is reported whatever processResponse returns, so onPdfDetailLoaded is
				// reached on success and on failure.
				processResponse(operation, null, "RetrievePDFDetail", false);
				notifyWorkCompleted("RetrievePDFDetail", null);
			}
		} else
		// DataNet
		if( "DataNetMovementDetailOperation".equals(operationId) ) {
			JsonResponseBase handler = JsonParserResponse.findHandler(operationData);
			if( handler instanceof DataNetMovementDetailOperation) {
				DataNetMovementDetailOperation operation = (DataNetMovementDetailOperation)handler;
				resetCurrentOperation(operation);
				// When processResponse returns false nothing is forwarded here; the same holds for
				// the other detail branches below.
				if(processResponse(operation, null, "RetrieveDataNetMovementDetail", false)) {
					// The raw notification data is passed on, and workCompleted finds the handler
					// again from it. A failure is reported through processError.
					notifyWorkCompleted("RetrieveDataNetMovementDetail", operationData);
				}
			}
		} else
		// Cu5c
		if( "Cu5CMovementDetailOperation".equals(operationId) ) {
			JsonResponseBase handler = JsonParserResponse.findHandler(operationData);
			if( handler instanceof Cu5cMovementDetailOperation) {
				Cu5cMovementDetailOperation operation = (Cu5cMovementDetailOperation)handler;
				resetCurrentOperation(operation);
				if(processResponse(operation, null, "RetrieveCu5cMovementDetail", false)) {
					notifyWorkCompleted("RetrieveCu5cMovementDetail", operationData);
				}
			}
		} else
		// Omf3
		if( "Omf3MovementDetailOperation".equals(operationId) ) {
			JsonResponseBase handler = JsonParserResponse.findHandler(operationData);
			if( handler instanceof MovementDetailOperation) {
				MovementDetailOperation operation = (MovementDetailOperation)handler;
				resetCurrentOperation(operation);
				if(processResponse(operation, null, "RetrieveOmf3MovementDetail", false)) {
					notifyWorkCompleted("RetrieveOmf3MovementDetail", operationData);
				}
			}
		} else
		// Bt19
		if( "Bt19MovementDetailOperation".equals(operationId) ){
			JsonResponseBase handler = JsonParserResponse.findHandler(operationData);
			if( handler instanceof Bt19MovementDetailOperation) {
				Bt19MovementDetailOperation operation = (Bt19MovementDetailOperation)handler;
				resetCurrentOperation(operation);
				if(processResponse(operation, null, "RetrieveBt19MovementDetail", false)) {
					notifyWorkCompleted("RetrieveBt19MovementDetail", operationData);
				}
			}
		} else
		// U5fn
		if( "U5fnMovementDetailOperation".equals(operationId) ) {
			JsonResponseBase handler = JsonParserResponse.findHandler(operationData);
			if (handler instanceof MovementDetailPdfOperation) {
				MovementDetailPdfOperation operation = (MovementDetailPdfOperation) handler;
				resetCurrentOperation(operation);
				if (processResponse(operation, null, "RetrieveU5fnMovementDetail", false)) {
					notifyWorkCompleted("RetrieveU5fnMovementDetail", operationData);
				}
			}
		}
	}

	/**
	 * Comprueba si la cuenta seleccionada es una cuenta no revisada.
	 * @return True/False si es una cuenta no revisada
	 */
	public boolean isNotViewed() {
		
		// True when there is no account, no product id, no viewed list, or the id is not in that
		// list; false only for an account already remembered.
		String productId = null;
		if( account != null )
			productId = account.getProductId();
		return productId != null && viewedProductIds != null && viewedProductIds.contains(productId) ? false: true;
	}

	/**
	 * Comprueba si los resultados de la búsqueda ya se han cargado.
	 * @return True/False.
	 */
	public boolean hasEmptySearchResults() {

		// Outside search mode the answer is false. In search mode it is true once the search
		// response was handled, whether or not any movement came back.
		if( mode == ViewMode.SEARCH ) {

			BrowseState state = getActiveState();
			return state != null && state.movements != null && state.loaded;
		}
		return false;
	}

	/**
	 * Obtiene los devuelve los concepts de filtrado.
	 * @return ArrayList de FilteringConcepts.
	 */
	public ArrayList<FilteringConcept> getFilteringConcepts(){
		return filteringConcepts;
	}

	/**
	 * Comprueba si ya estan cargados los movimientos.
	 * @return True/False.
	 */
	public boolean isLoaded() {

		BrowseState state = getActiveState();
		return state != null? state.loaded: false;
	}

	/**
	 * Obtiene los movimientos.
	 * @return Lista de BankAccountMovement.
	 */
	public List<BankAccountMovement> getMovements(){

		BrowseState state = getActiveState();
		return state != null? state.movements: null;
	}
	
	/**
	 * Applies finished work to the process state and notifies the listener. Everything, including
	 * storing downloaded movements, is skipped while no AccountDetailListener is attached, so a
	 * page that arrives then is not added to the state.
	 */
	@Override
	protected void workCompleted(String operationName, Object operationData) {
		
		AccountDetailListener listener = getListener();
		if( listener != null && operationName != null ) {
			
			if( "RetrieveTransactions".equals(operationName) ) {
				
				BrowseState state = getActiveState();
				if( state != null ) {
					
					// New movements are appended to those already loaded, so each page extends the
					// list, which is then re-sorted with the current option.
					state.loaded = true;
					if( state.movements == null )
						state.movements = new ArrayList<BankAccountMovement>();
					
					if( operationData instanceof Object[] ) {
						
						Object[] data = (Object[])operationData;
						Object objList = data[0];
						Object objPage = data[1];
						if( objList instanceof ArrayList ) {
							
							ArrayList<BankAccountMovement> movements = (ArrayList<BankAccountMovement>)objList;
							state.movements.addAll(movements);
							notifyActiveState();
						}
						// The new keys replace the old ones only when present, so hasMorePages and
						// the next retrieveTransactions use the latest page's keys.
						if( objPage instanceof PaginationState )
							state.pageState = (PaginationState)objPage;
					}
				}
				listener.onTransactionsLoaded();
			} else
			if( "RetrieveConcepts".equals(operationName) ) {
				listener.onConceptsLoaded();
			}else
			if( "RetrievePDFDetail".equals(operationName) ) {
				listener.onPdfDetailLoaded();
			} else
			// DataNet
			if( "RetrieveDataNetMovementDetail".equals(operationName) ) {
				// operationData is the raw notification data forwarded by onNotificationPosted;
				// the handler is looked up again to read the parsed movement. The following detail
				// branches work the same way.
				DataNetMovementDetailOperation operation = (DataNetMovementDetailOperation) JsonParserResponse.findHandler(operationData);
				listener.onMovementDetailLoaded(operation.getMovement());
			} else
			// Cu5c
			if( "RetrieveCu5cMovementDetail".equals(operationName) ) {
				Cu5cMovementDetailOperation operation = (Cu5cMovementDetailOperation) JsonParserResponse.findHandler(operationData);
				listener.onMovementDetailLoaded(operation.getMovement());
			} else
			// Omf3
			if( "RetrieveOmf3MovementDetail".equals(operationName) ){
				MovementDetailOperation operation = (MovementDetailOperation)JsonParserResponse.findHandler(operationData);
				listener.onMovementDetailLoaded(operation.getMovement());
			} else
			// Bt19
			if( "RetrieveBt19MovementDetail".equals(operationName) ){
				Bt19MovementDetailOperation operation = (Bt19MovementDetailOperation)JsonParserResponse.findHandler(operationData);
				listener.onMovementDetailLoaded(operation.getMovement());
			} else
			// U5fn
			if( "RetrieveU5fnMovementDetail".equals(operationName)){
				MovementDetailPdfOperation operation = (MovementDetailPdfOperation) JsonParserResponse.findHandler(operationData);
				listener.onMovementDetailLoaded(operation.getMovement());
			}

		}
	}

	/**
	 * Añade la cuenta actual a la llista de cuentas vistas
	 */
	public void rememberAccount() {

		// Marks the current account as viewed in memory; the list reaches preferences only on
		// pause.
		rememberViewedAccount(account);
	}

	/**
	 * Obtiene el concepto de filtrado.
	 * @return FilteringConcept.
	 */
	public FilteringConcept getConcept() {

		return concept;
	}

	/**
	 * Obtiene el Movimiento seleccionado.
	 * @return BankAccountMovement con los datos.
	 */
	public BankAccountMovement getSelectedMovement() {
		return selectedMovement;
	}

	/**
	 * Devuelve la posición del movimiento seleccionado.
	 * @return entero con la posición del movimiento.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Obtiene el id del movimiento
	 * @return Un hex string
	 */
	public String getMovementId() {

		// Builds an id from the trimmed IBAN, the formatted operation date and the trimmed code of
		// the selected movement, each missing part adding nothing, and hex-encodes the bytes of
		// that text in the platform default charset.
		StringBuilder builder = new StringBuilder();
		if( selectedMovement != null ) {
			builder.append(selectedMovement.getIban() == null ? "" : selectedMovement.getIban().trim());
			builder.append(selectedMovement.getOperationDate() == null ? "" : Tools.formatDate(selectedMovement.getOperationDate()).trim());
			builder.append(selectedMovement.getCode() != null ? selectedMovement.getCode().trim() : "");
		}
		return HexDigest.toHex(builder.toString().getBytes());
	}

	/**
	 * Establece el orden de la lista de movimientos.
	 * @param sortOption: indica el orden de la lista de movimientos.
	 * @param ascending: indica el orden de la lista.
	 */
	public void setSortOrder(SortableList.SortOption<BankAccountMovement> sortOption, boolean ascending) {

		// Only the active mode's state changes; the other mode keeps its own order until it
		// becomes active.
		BrowseState state = getActiveState();
		if( state != null ) {

			state.sortOption = sortOption;
			state.ascending = ascending;
			notifyActiveState();
		}
	}

	/**
	 * Obtiene la lista activa de movimientos.
	 * @return SortableList<BankAccountMovement>
	 */
	@SuppressWarnings("unchecked")
	public SortableList<BankAccountMovement> getActiveList() {

		// Any mode other than SEARCH falls through to the browse list.
		SortableList<BankAccountMovement> list = null;
		switch( mode ) {
		case SEARCH:

			list = this.searchList;
			break;
		case BROWSE:
		default:

			list = this.browseList;
			break;
		}
		return list;
	}

	/**
	 * Comprueba si hay mas paginas a mostrar según la MovDia.
	 * @return True/False si requiere reposicionamiento.
	 */
	public boolean hasMorePages() {
		// True only with an account, at least one loaded movement in the active state and page
		// keys that still ask for repositioning; an empty list never offers more pages.
		boolean needMorePages = false;
		if (account != null) {
			BrowseState state = getActiveState();
			if( state != null && state.movements != null && state.movements.size() > 0 ) {
				PaginationState pageState = state.pageState;
				if( pageState != null && pageState.isRepositionRequired()){
					needMorePages = true;
				}
			}
		}
		return needMorePages;
	}

	/**
	 * Comprueba si es necesaria una carga inicial de movimientos.
	 */
	public boolean needsBrowseLoad() {

		// Looks only at the browse state, regardless of the current mode.
		return account != null && browseState != null && !browseState.loaded;
	}

	/**
	 * Comprueba si la cuenta tiene servicio de transferencias.
	 *
	 * @return True/False
	 */
	public boolean canTransfer() {
		return account != null && account.canDoTransfers();
	}

	/**
	 * Borra el filtro de búsqueda y restaura la vista a su estado inicial.
	 */
	public void backToBrowse(){

		// The browse state is kept while searching, so coming back reloads only when browse
		// movements were never loaded for this account.
		mode = ViewMode.BROWSE;
		searchFilter = null;
		if( needsBrowseLoad() )
			retrieveTransactions();
	}

	/**
	 * Recupera la lista de transacciones.
	 */
	public void retrieveTransactions() {

		// With a null account no operation is invoked after startWork.
		startWork("RetrieveTransactions", null);
		if( account != null ) {

			AppComponents components = getToolBox();
			String cccAccount = account.getCCCAccount();
			BrowseState state = getActiveState();
			String lastMovementDate = null;
			String repoTlsmt17 = null;
			JSONObject repoMovDia = null;
			if( state != null ) {

				// Keys from the previous page continue the listing; after a reset they are null
				// and the first page is requested.
				PaginationState pageState = state.pageState;
				if( pageState != null ) {
					lastMovementDate = pageState.lastKey;
					repoTlsmt17 = pageState.currentKey;
					repoMovDia = pageState.pageInfo;
				}
			}
			// A missing bank code is sent as an empty string.
			Integer bankCode = account.getBankCode();
			String sBankCode = bankCode != null ? String.valueOf(bankCode) : "";
			if( mode == ViewMode.BROWSE ) {

				// Accedemos sin filtrar
				String currency = account.getCurrency(); //Divisa de la cuenta
				AccountDetailOperation operation = new AccountDetailOperation(components, sBankCode, cccAccount, lastMovementDate, repoTlsmt17, repoMovDia, currency);
				invokeOperation(operation);
			} else
			if( mode == ViewMode.SEARCH && searchFilter != null ) {

				// Accedemos filtrado
				Date toDate = null;
				Date fromDate = null;
				int days = searchFilter.getDays();
				// A days value of -1 selects the filter's explicit from and to dates; any other
				// value counts back from now. For days = 7, fromDate is now minus 604800000 ms,
				// and both ends then go through Tools.truncateToDay.
				if( days == -1 ) {
					// Recuperamos las fechas filtradas
					fromDate = searchFilter.getFromDate();
					toDate = this.searchFilter.getToDate();
				} else {
					// Recuperamos con el filtro de los últimos días
					toDate = new Date();
					// The product is computed in long: for days = 30 it is 2592000000 ms, above
					// Integer.MAX_VALUE.
					long time = toDate.getTime() - ((long)days * 86400000L);
					fromDate = new Date(time);
				}
				if( toDate != null )
					toDate = Tools.truncateToDay(toDate);
				if( fromDate != null )
					fromDate = Tools.truncateToDay(fromDate);

				Double amountFrom = searchFilter.getMinAmount();
				Double amountTo = searchFilter.getMaxAmount();

				String keyword = searchFilter.getKeyword();
				FilteringConcept concept = searchFilter.getConcept();
				// A null concept, or the leading all-movements entry whose code is null, sends no
				// concept code.
				String conceptCode = concept != null ? concept.getCode() : null;

				AccountDetailOperation operation = new AccountDetailOperation(components, sBankCode, cccAccount, lastMovementDate, repoTlsmt17, repoMovDia, fromDate, toDate, amountFrom, amountTo, keyword, conceptCode);
				invokeOperation(operation);
			}
		}
	}
	/**
	 * Registra el listener en el proceso.
	 * @param listener: listener a registrar en el proceso.
	 */
	public synchronized void attachListener(AccountDetailListener listener) {
		
		super.attachToListener(listener);
	}

	/**
	 * Obtiene la lista de conceptos de filtrado.
	 */
	public void retrieveConcepts() {

		// The bank code comes from the session and is empty when there is no session.
		startWork("RetrieveConcepts", null);
		
		String bankCode = "";
		Session session = getSession();
		if( session != null )
			bankCode = session.getBankCodeString();
		
		FilteringConceptsOperation operation = new FilteringConceptsOperation(getToolBox(), bankCode);
		invokeOperation(operation);
	}

	/**
	 * Establece el filtro de búsqueda.
	 * @param filter: filtro de transacciones.
	 */
	public void setSearchFilter(SearchFilter filter){
		// A null filter keeps the previous concept. Both branches below empty earlier search
		// results, so the next retrieveTransactions runs the new query from its first page.
		this.searchFilter = filter;
		if(searchFilter != null) {
			concept = searchFilter.getConcept();
		}
		// Si no estamos en el estado busqueda lo ponemos
		if( mode != ViewMode.SEARCH ) {
			switchToSearchState();
		} else {
			clearSearchState();
		}
	}

	/**
	 * Obtiene el criterio o filtro de transacciones.
	 * @return  SearchFilter:  filtro de busqueda.
	 */
	public SearchFilter getSearchFilter(){
		return this.searchFilter;
	}

	/**
	 * Comprueba si el movimiento seleccionado tiene documento PDF.
	 * @return True/False.
	 */
	public boolean hasPdfDetail() {
		return selectedMovement != null && !TextUtils.isEmpty(selectedMovement.getDocumentId());
	}

	/**
	 * Trae los datos PDF del movimiento seleccionado.
	 */
	public void retrievePdfDetail(){

		// Downloads only when the movement has a document id and no base64 detail yet; otherwise
		// completion is reported at once, so the caller goes through the same completion path
		// either way.
		if( selectedMovement != null &&
				TextUtils.isEmpty(selectedMovement.getBase64Detail()) &&
				!TextUtils.isEmpty(selectedMovement.getDocumentId())) {
			
			startWork("RetrievePDFDetail", null);
			AppComponents components = getToolBox();
			TransactionDetailPdfOperation operation = new TransactionDetailPdfOperation(components, selectedMovement);
			invokeOperation(operation);
		} else
			notifyWorkCompleted("RetrievePDFDetail", null);
	}

	/**
	 * Carga los datos de detalle de DataNet del movimiento seleccionado.
	 * @param movement: movimiento con sus datos.
	 */
	public void retrieveDataNetDetail(BankAccountMovement movement){

		// Each detail request below is answered in onNotificationPosted under its own operation id
		// and hands the parsed movement to onMovementDetailLoaded.
		AppComponents components = getToolBox();
		DataNetMovementDetailOperation operation = new DataNetMovementDetailOperation(components, movement);
		invokeOperation(operation);
	}

	/**
	 * Carga los datos de detalle del movimiento Seleccionado.
	 * @param movement: movimiento con sus datos.
	 */
	public void retrieveCu5cDetail(BankAccountMovement movement){

		AppComponents components = getToolBox();
		Cu5cMovementDetailOperation operation = new Cu5cMovementDetailOperation(components, movement);
		invokeOperation(operation);
	}

	/**
	 * Carga los datos de detalle del movimiento Seleccionado.
	 * @param movement: movimiento con sus datos.
	 */
	public void retrieveOmf3Detail(BankAccountMovement movement){

		AppComponents components = getToolBox();
		MovementDetailOperation operation = new MovementDetailOperation(components, movement);
		invokeOperation(operation);
	}

	/**
	 * Carga los datos de detalle del movimiento Seleccionado.
	 * @param movement: movimiento con sus datos.
	 */
	public void retrieveBt19Detail(BankAccountMovement movement){

		AppComponents components = getToolBox();
		Bt19MovementDetailOperation operation = new Bt19MovementDetailOperation(components, movement);
		invokeOperation(operation);
	}

	/**
	 * Carga los datos de detalle del movimiento Seleccionado.
	 * @param movement: movimiento con sus datos.
	 */
	public void retrieveU5fnDetail(BankAccountMovement movement){
		AppComponents components = getToolBox();
		MovementDetailPdfOperation operation = new MovementDetailPdfOperation(components, movement);
		invokeOperation(operation);

	}

	/**
	 * Obtiene la cuenta seleccionada.
	 *
	 * @return BankAccount
	 */
	public BankAccount getAccount() {
		return account;
	}

	/**
	 * Obtiene el titulo del proceso.
	 *
	 * @return int con el identificador del titulo del layout
	 */
	@Override
	public int getProcessTitle() {
		return R.string.global_position_process_title;
	}

	/**
	 * Obtiene el layout del proceso.
	 *
	 * @return int con el identificador del layout
	 */
	@Override
	public int getProcessResource() {
		return 0;
	}

	/**
	 * Establecer la cuenta que será visualizada.
	 */
	public void setAccount(BankAccount account) {
		// Reiniciamos el estado
		resetState();
		// resetState runs first so movements and keys of the previous account are dropped;
		// needsBrowseLoad is then true for any non-null account.
		this.account = account;
	}

	/**
	 * Establece el movimiento seleccionado.
	 * @param movement: movimiento con sus datos.
	 */
	public void setSelectedMovement(BankAccountMovement movement) {
		
		// indexOf relies on BankAccountMovement.equals; a movement missing from the active list
		// gives -1, and with no active state the old index is kept.
		this.selectedMovement = movement;
		BrowseState state = getActiveState();
		if( state != null && state.movements != null )
			selectedIndex = state.movements.indexOf(movement);
	}

	/**
	 * Reinicia el estado del proceso.
	 */
	public void resetState(){
		
		// Clears both modes but keeps the current mode and each state's sort choice.
		searchFilter = null;
		concept = null;
		browseState.reset();
		searchState.reset();
		// Borramos todo del estado activo
		BrowseState state = getActiveState();
		if( state != null )
			state.reset();
	}

	/**
	 * Fired by either list; it applies to whichever state is active, then asks the listener to
	 * redraw through onTransactionsLoaded.
	 */
	@Override
	public void onSelectionChanged(boolean oldAscending, boolean ascending, SortableList.SortOption<BankAccountMovement> oldOption, SortableList.SortOption<BankAccountMovement> newOption) {

		setSortOrder(newOption, ascending);
		AccountDetailListener listener = getListener();
		if( listener != null )
			listener.onTransactionsLoaded();
	}

	/**
	 * Search criteria passed to setSearchFilter. A days value of -1 means fromDate and toDate are
	 * used; any other value means the last that many days, and both dates are ignored.
	 */
	public static class SearchFilter implements Serializable {

		private Date fromDate;
		
		private Date toDate;

		private Double minAmount;

		private Double maxAmount;

		private FilteringConcept concept;

		private int days;

		private String keyword;
		
		public SearchFilter(int days, Double minAmount, Double maxAmount, String keyword, Date fromDate, Date toDate, FilteringConcept concept) {
			this.days = days;
			this.minAmount = minAmount;
			this.maxAmount = maxAmount;
			this.fromDate = fromDate;
			this.toDate = toDate;
			this.concept = concept;
			this.keyword = keyword;
		}
		
		public String getKeyword() {
			return keyword;
		}
		
		public FilteringConcept getConcept(){
			return concept;
		}

		public Double getMaxAmount(){
			return maxAmount;
		}

		public Date getFromDate(){
			return fromDate;
		}
		public Double getMinAmount(){
			return minAmount;
		}

		public int getDays(){
			return days;
		}
		
		public Date getToDate() {
			return toDate;
		}
	}
}
