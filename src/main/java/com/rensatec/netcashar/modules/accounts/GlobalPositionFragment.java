/*
 * Shows the user's accounts as a list grouped by currency, in either a favourites-only mode or an
 * all-accounts mode with a numeric search box, and rebuilds that list from the data held by the
 * GlobalPositionProcess. The fragment registers itself as the process listener in onResume, and
 * the process then reports back through onGlobalPositionReady, processError and workCancelled.
 * Each of these ends in refreshAccounts or showEmptyState, which clear and refill the shared
 * AccountsAdapter. Radio changes, search text edits and swipe-to-refresh feed into the same
 * rebuild path. Turning the device to landscape opens the chart screen when more than one account
 * is loaded and a login process exists.
 */
package com.rensatec.netcashar.modules.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.NotificationBubbleComponent;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.AggregateAccountItem;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSubHomeItemUi;
import com.rensatec.netcashar.commons.ui.components.items.MessageItem;
import com.rensatec.netcashar.commons.ui.components.items.ProductItem;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem2;
import com.rensatec.netcashar.notification.NotificationHandler;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.DrawableUtils;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.model.utils.NotificationUtils;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionListener;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionProcess;
import com.rensatec.netcashar.modules.dashboard.charts.GlobalPositionGraphicActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class GlobalPositionFragment extends AccountBaseFragment implements GlobalPositionListener,
			    AdapterView.OnItemClickListener, NotificationHandler, OrientationDetector.Listener,
                View.OnClickListener,
                TextView.OnEditorActionListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "GlobalPositionFragment";
	/**
	 * Sentinel row for the "no accounts" placeholder; createView detects it by reference with ==,
	 * which matches because this same object is the one added to the adapter.
	 */
	private static final Integer EMPTY_ITEM_MARKER = 1;

	@BindView(R.id.accountsListView)
	private PullDownListView accountsListView;
	@BindView(R.id.orientationMssg)
	private View orientationMessage;

	@BindView(R.id.favouriteAccountsRadioButton)
	private RadioButton favouriteAccountsRadioButton;
	@BindView(R.id.allAccountsRadioButton)
	private RadioButton allAccountsRadioButton;
	@BindView(R.id.accountsTypeRadioGroup)
	private RadioGroup accountsTypeRadioGroup;
	private AccountsAdapter accountsAdapter;
	@BindView(R.id.globalPositionNotificationBubble)
	private NotificationBubbleComponent notificationBubble;
	/**
	 * Blank spacer row whose height comes from R.dimen.collapsed_view; footerAdded records whether
	 * it is currently attached so it is never added twice or removed when absent.
	 */
	private View footerView;
	/**
	 * No-argument Handler, so it posts to the looper of the thread that builds the fragment; it is
	 * used only to delay hiding the orientation hint.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays null until showOrientationHint schedules it; onClick removes it so a dismissed hint is
	 * not faded out a second time.
	 */
	private Runnable orientationHideTask;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private OrientationDetector orientationHelper;
	/**
	 * Cleared and refilled by BankAccountUtils on each refreshAccounts call; its keys are currency
	 * codes that are matched against the process currencies.
	 */
	private Hashtable<String, ArrayList<BankAccount>> accountsByCurrency;
	private Hashtable<String, BigDecimal> balanceByCurrency;
	@BindView(R.id.searchListEditText)
	private EditText searchEditText;
	/**
	 * Allows refreshAccounts to switch from favourites to all accounts once, the first time the
	 * favourites list comes out empty; onViewCreated sets it back to true.
	 */
	private boolean autoSelectPending = true;

	private SwipeRefreshLayout swipeRefresh;
	private boolean footerAdded = false;

	 /**
	  * Returns null when no option applies. With three accounts only the transfers option is
	  * added; with exactly one account and a login process only the chart option is added; with
	  * zero accounts or no process the result is null.
	  */
	 @Override
	public ContextualOptions createOptionsModel(Resources res) {
        ArrayList<BankAccount> bankAccounts = null;
        GlobalPositionProcess accountsModel = getAccountsModel();
        if (accountsModel != null) {
            bankAccounts = accountsModel.getAccounts();
        }

        ContextualOptions options = null;
        if (bankAccounts != null && bankAccounts.size() > 1) {
        	 options = new ContextualOptions();

             ContextualOption option = options.addOption(R.id.quieroTransfers);
             option.setIconResId(R.drawable.icn_t_iconlib_c01_w);
             option.setOrder(0);
             option.setLabel(res.getString(R.string.operation_contextual_menu_title));
         }

         if (isSingleAccount() && hasLoginProcess()) {

             if (options == null) {
                 options = new ContextualOptions();
             }

             if (hasLoginProcess()) {
                 ContextualOption option = options.addOption(R.id.quieroGraphicGlobalPosition);
                 option.setIconResId(R.drawable.icn_t_iconlib_k01_w);
                 option.setOrder(1);
                 option.setLabel(res.getString(
                         R.string.available_consolidated_contextual_menu_title));
             }
		}

        return options;
    }

	@Override
	public void onOptionSelected(ContextualOptionsDialogFragment dialog, ContextualOption option) {
		Tools.logWarning(TAG, "onContextualOptionTouched ");

      if (option != null) {
    	 final int category = option.getCategory();
         if (category == R.id.quieroTransfers) {

        } else if (category == R.id.quieroGraphicGlobalPosition) {
            boolean fulfilled = this.hasLoginProcess();
            if (fulfilled) {
                this.openGraphicActivity();

            }
        }
      }
   }

	public static GlobalPositionFragment newInstance() {
		return new GlobalPositionFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_global_position;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter, animations, orientation detector and footer are built once per fragment
		// instance, so they survive view recreation and onViewCreated only has to attach them.
		accountsAdapter = new AccountsAdapter(getHostActivity());
		fadeInAnimation = AnimationUtils.loadAnimation(getHostActivity(), android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getHostActivity(), android.R.anim.fade_out);
		orientationHelper = new OrientationDetector(getContext(), this);
		accountsByCurrency = new Hashtable<String, ArrayList<BankAccount>>();
		balanceByCurrency = new Hashtable<String, BigDecimal>();
		footerView = new View(getContext());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view));
		footerView.setLayoutParams(params);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//MANAGE FOOTER
		accountsListView.addFooterView(footerView, null, false);
		footerAdded = true;
		
		accountsListView.setAdapter(accountsAdapter);
		accountsListView.setOnItemClickListener(this);

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.b1);
		
		// Favourites is checked before the group listener is registered, so this default does not
		// start a refresh while no data is loaded yet.
		allAccountsRadioButton.setChecked(false);
		favouriteAccountsRadioButton.setChecked(true);
		
		// Any mode change rebuilds the whole list, and refreshAccounts also switches the search
		// box visibility.
		this.accountsTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				refreshAccounts();
			}
		});
		
		// These click listeners only record analytics; the list itself is switched by the group's
		// checked-change listener.
		this.favouriteAccountsRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracing.trackCounted(getToolbox(), "SYM00003");
			}
		});
		
		this.allAccountsRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracing.trackCounted(getToolbox(), "SYM00004");
			}
		});
		
		String globalPositionMessage = this.getString(R.string.global_position_information_hint);
		Drawable icon = DrawableUtils.getDrawableCompat(this.getResources(), R.drawable.icn_t_iconlib_b27_b1);
		NotificationUtils.setSimpleNotificationData(this.notificationBubble, icon, globalPositionMessage, true, null, true);
		
		// The rotate hint is only relevant when rotating can open the chart: never with a single
		// account, and otherwise only with a login process. showOrientationHint then decides
		// whether it actually stays visible.
		boolean isSingle = this.isSingleAccount();
		if (isSingle) {
			this.orientationMessage.setVisibility(View.GONE);
		} else {
			this.orientationMessage.setVisibility(View.GONE);
			boolean isLogged = this.hasLoginProcess();
			if (isLogged) {
				this.orientationMessage.setVisibility(View.VISIBLE);
				showOrientationHint();
			}
		}
		
		if (this.searchEditText != null) {
			// Numeric input only, and every text change re-runs the filter through
			// afterTextChanged.
			this.searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			this.searchEditText.setOnEditorActionListener(this);
			this.searchEditText.addTextChangedListener(this);
		}
		
		this.autoSelectPending = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The listener is attached before resume() so that callbacks triggered by resuming reach
		// this fragment. If the data is already ready the list is rebuilt straight away; if it is
		// still loading, the loading view stays until onGlobalPositionReady.
		GlobalPositionProcess accountsModel = getAccountsModel();
		enableOrientationListener();
		BaseFragmentActivity hostActivity = getHostActivity();
		if (hostActivity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) hostActivity;
			mainActivity.showCurrentScreenBar();
		}
		
		//Mostrar caja de filtro
		if (this.allAccountsRadioButton.isChecked()) {
			this.searchEditText.setVisibility(View.VISIBLE);
		} else {
			//Ocultar caja de filtro
			this.searchEditText.setVisibility(View.GONE);
		}
		
		if (accountsModel != null) {
			accountsModel.attachListener(this);
			
			accountsModel.resume();
			
			/* retrieve global position data */
			if (accountsModel.isLoadingAccounts()) {
				showLoading();
			} else if (accountsModel.isReady()) {
				refreshAccounts();
			}
		}
	}
	
	@Override
	public void onPause() {
		// Disabling orientation events while paused keeps a rotation in the background from
		// opening the chart activity.
		disableOrientationListener();
		super.onPause();
	}

	@Override
	public void initializeFragment() {
		GlobalPositionProcess accountsModel = getAccountsModel();
		// Stops any account retrieval still in flight so the fragment starts from an idle process.
		if (accountsModel != null && accountsModel.isDoingWork()) {
			accountsModel.cancelAccountsRetrieval();
		}
	}	

	/**
	 * Deshabilitar el listener de orientacion.
	 */
	private void disableOrientationListener() {
		if (orientationHelper != null) {
			orientationHelper.disable();
		}
	}
	
	/**
	 * Habilitar el listener de orientacion.
	 */
	private void enableOrientationListener() {
		if (orientationHelper != null) {
			orientationHelper.enable();
		}
	}
	
	/**
	 * Comprobar si hay exactamente una cuenta cargada.
	 */
	private boolean isSingleAccount() {
		GlobalPositionProcess accountsModel = getAccountsModel();
		ArrayList<BankAccount> accounts = accountsModel != null ? accountsModel.getAccounts() : null;
		// Returns false when the process or its account list is null, so callers treat "unknown"
		// as "not single".
		return accounts != null && accounts.size() == 1;
	}

	/**
	 * Mostrar la barra de la pantalla actual cuando la actividad es MainActivity.
	 */
	private void showCurrentScreenBar() {
		BaseFragmentActivity hostActivity = getHostActivity();
		if (hostActivity instanceof MainActivity) {
			((MainActivity) hostActivity).showCurrentScreenBar();
		}
	}

	/**
	 * Obtener el proceso de posicion global.
	 * @return
	 */
	private GlobalPositionProcess getAccountsModel() {
		GlobalPositionProcess globalPositionProcess = getGlobalPositionProcess();
		
		return globalPositionProcess;
	}
	
	private void showOrientationHint() {
		if (this.orientationMessage != null) {
			MessageItem.showMessage(this.orientationMessage, getString(R.string.global_position_orientation_message), R.drawable.ico_girar);
			this.orientationMessage.setOnClickListener(this);
			
			// The session flag is cleared on first display, so the hint appears once until
			// something sets the flag again; when it is not pending the hint is hidden at once.
			boolean showMessages = getSession().isOrientationHintPending();
			if (showMessages) {
				//Mostrar mensaje de giro durante un tiempo
				getSession().setOrientationHintPending(false);
				this.orientationMessage.setVisibility(View.VISIBLE);
				
				this.orientationHideTask = new Runnable() {
					@Override
					public void run() {
						GlobalPositionFragment.this.orientationMessage.startAnimation(fadeOutAnimation);
						fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								GlobalPositionFragment.this.orientationMessage.setVisibility(View.GONE);
							}
						});
					}
				};
				// After 5000 ms the hint fades out, and the end-of-animation callback sets it to
				// GONE so it stops taking up layout space.
				this.handler.postDelayed(this.orientationHideTask, 5000L);
			} else {
				this.orientationMessage.setVisibility(View.GONE);
			}
		}
	}
	
	private void openGraphicActivity() {
		Context context = getContext();
		Intent intent = new Intent(context, GlobalPositionGraphicActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Filtrar las cuentas según texto.
	 */
	private void applyFilter() {
		this.refreshAccounts();
	}
	
	/**
	 * Filtrar las cuentas.
	 */
	private void refreshAccounts() {
		// The two radio buttons are in one group, so exactly one of these flags is normally true;
		// filter stays null in favourites mode so no text filtering applies there.
		boolean showFavorites = this.favouriteAccountsRadioButton.isChecked();
		boolean showSpecific = this.allAccountsRadioButton.isChecked();
		
		String filter = null;
		if (showSpecific) {
			this.searchEditText.setVisibility(View.VISIBLE);
			filter = this.searchEditText.getText().toString();
		} else {
			//Ocultar caja de filtro
			this.searchEditText.setVisibility(View.GONE);
		}
		
		GlobalPositionProcess accountsProcess = getAccountsModel();
		// While the process is busy the current rows are kept as they are; the rebuild only
		// happens once its work is finished.
		if (accountsProcess != null && !accountsProcess.isDoingWork()) {
			//Borrar listado
			this.accountsAdapter.clear();
			
			ArrayList<BankAccount> accounts = accountsProcess.getAccounts();
			if (accounts != null) {
				// The search text is passed to the classification call, which fills
				// accountsByCurrency keyed by currency code.
				BankAccountUtils.buildCurrencyClassifiedBankAccounts(accounts, accountsByCurrency, balanceByCurrency, null, filter);
				
				// Hashtable key order is unspecified, so codes are first mapped to Currency
				// objects and then sorted; a code with no matching entry in the process currencies
				// is left out and its accounts are not shown.
				Enumeration<String> currencyCodes = accountsByCurrency.keys();
				ArrayList<Currency> referencedCurrencies = new ArrayList<Currency>();
				ArrayList<Currency> allCurrencies = accountsProcess.getCurrencies();
				if (allCurrencies != null) {
					while (currencyCodes.hasMoreElements()) {
						String currencyCode = currencyCodes.nextElement();
						for (Currency currency : allCurrencies) {
							if (currency.getCode().equals(currencyCode)) {
								referencedCurrencies.add(currency);
								break;
							}
						}
					}
					
					//Ordenar
					Collections.sort(referencedCurrencies, new CurrencyComparator());
					
					for (Currency currency : referencedCurrencies) {
						ArrayList<BankAccount> currencyAccounts = new ArrayList<BankAccount>();
						BigDecimal balance = null;
						// The lookup cannot miss, because every code here came from this table's
						// own keys.
						for (BankAccount account : accountsByCurrency.get(currency.getCode())) {
							
							// In all-accounts mode every classified account is listed; in
							// favourites mode only those with isFavorite. For example, a currency
							// with three accounts of which one is a favourite gives one row in
							// favourites mode and three in all mode.
							if (showSpecific || (showFavorites && account.isFavorite())) {
								currencyAccounts.add(account);
								
								if (account.getAvailableBalance() != null) {
									if (balance == null) {
										balance = new BigDecimal(0);
									}
									balance = balance.add(account.getAvailableBalance());
								}
							}
						}
						
						//Situar la columna de tipo de moneda
						String currencyName = currency.getCode();
						if(currencyName!= null){
							currencyName = currencyName.toUpperCase(Locale.getDefault());
						}
						
						Currency headerCurrency = currency;
						if(showFavorites) {
							headerCurrency = null;
						}
						
						if (currencyAccounts.size() > 0) {
							// Si existen cuentas/tarjetas con asociadas con la moneda se muestra
							if (headerCurrency != null) {
								currencyName = headerCurrency.getCode();
							}
							
							//Agregar las cuentas
							this.accountsAdapter.addAll(currencyAccounts);
						}
					}
				}
			}
			
			// An empty result shows the placeholder row. On the first empty favourites result,
			// checking the all-accounts button fires the group listener, which re-enters
			// refreshAccounts in all mode; autoSelectPending is already false by then, so this
			// cannot loop.
			if (this.accountsAdapter != null && this.accountsAdapter.getCount() == 0) {
				//Agregar item vacio
				this.accountsAdapter.add(EMPTY_ITEM_MARKER);
				if (this.autoSelectPending && showFavorites) {
					this.autoSelectPending = false;
					this.allAccountsRadioButton.setChecked(true);
				}
			}
			
			//Actualizar tabla
			this.accountsAdapter.notifyDataSetChanged();
		}
		
		showCurrentScreenBar();
	}
	
	/**
	 * Inicializar el estado de la pantalla cuando no haya cuentas.
	 */
	private void showEmptyState() {
		// Used after errors and cancellations: the placeholder replaces any stale rows whatever
		// the radio mode.
		this.accountsAdapter.clear();
		this.accountsAdapter.add(EMPTY_ITEM_MARKER);
		
		this.accountsAdapter.notifyDataSetChanged();
		
		showCurrentScreenBar();
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.GLOBAL_POSITION;
	}

	@Override
	public String getTitle(Resources res) {
		return this.getString(R.string.global_position_literal);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public boolean canNavigateBack() {
		ArrayList<BankAccount> accounts = null;
		GlobalPositionProcess accountsModel = getAccountsModel();
		if (accountsModel != null) {
			accounts = accountsModel.getAccounts();
		}
		// True with exactly one account, or when hasAccounts holds and more than one is loaded;
		// zero accounts or no process gives false.
		return isSingleAccount() 
				|| (hasAccounts() && accounts != null && accounts.size() > 1);
	}

	@Override
	public int getDefaultPosition() {
		return R.drawable.icn_t_iconlib_d06_k3_left_margin;
	}
	
	
	//Eventos
	@Override
	public void onGlobalPositionReady() {
		hideLoading();
		// Clearing the search text fires afterTextChanged, which already runs one refresh; the
		// explicit refreshAccounts at the end still runs after the footer has been adjusted.
		this.searchEditText.setText("");
		
		GlobalPositionProcess accountsModel = getAccountsModel();
		ArrayList<BankAccount> accounts = null;
		if (accountsModel != null) {
			accounts = accountsModel.getAccounts();
		}
		
		// The spacer footer is kept only when more than one account exists, and added or removed
		// as the count changes; any failure in removal is logged and the flag is still reset.
		if (hasAccounts() && accounts != null && accounts.size() > 1) {
			if (!this.footerAdded) {
				this.accountsListView.addFooterView(this.footerView, null, false);
				this.footerAdded = true;
			}
		} else {
			if (this.footerAdded) {
				try {
					this.accountsListView.removeFooterView(footerView);
				} catch (Throwable throwable) {
					Tools.logError(TAG, throwable);
				}
				this.footerAdded = false;
			}
		}
		refreshAccounts();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Object item = parent.getItemAtPosition(position);
		// Only BankAccount rows react; the placeholder and header rows are also disabled in the
		// adapter.
		if (item instanceof BankAccount) {
			BankAccount account = (BankAccount) item;

			/* move to account detail */
			GlobalPositionProcess accountsModel = getAccountsModel();			
			if (accountsModel != null) {
				// The account is selected on the shared process before navigating, so the detail
				// fragment works on that selection.
				accountsModel.selectAccount(account);
				AnalyticsTracing.trackCounted(getToolbox(), "SYM00005");

				navigateToRoot(AccountDetailFragment.newInstance());
			}
		}
	}

	@Override
	public void processError(BaseProcess source, int operation, String body) {
		hideLoading();
		showWarningMessage(null, body);
		// The rows are cleared after the warning so old accounts do not stay on screen next to an
		// error.
		showEmptyState();
	}

	@Override
	public void workCancelled(BaseProcess source) {
		// The UI work is posted to the UI thread because this callback may arrive from elsewhere;
		// with no host activity it is skipped.
		Activity hostActivity = getHostActivity();
		if (hostActivity != null) {
			hostActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoading();
					GlobalPositionFragment.this.showEmptyState();
				}
			});
		}
	}

	@Override
	public void onMessage(Severity severity) {
		this.notificationBubble.setVisibility(View.VISIBLE);
		this.notificationBubble.startAnimation(this.fadeInAnimation);
	}

	@Override
	public void onPortToLand() {
		// The chart opens only when the data is ready, more than one account is loaded and a login
		// process exists; the process is fetched twice to avoid dereferencing a null.
		boolean fulfilled = !this.isSingleAccount() && this.hasLoginProcess() && getAccountsModel() != null && getAccountsModel().isReady();
		if (fulfilled) {
			//Controlar el uso de las graficas
			AnalyticsTracing.trackEvent(getToolbox(), "SYM00002");

			this.openGraphicActivity();
		}
	}

	@Override
	public void onLandToPort() {
	}

	@Override
	public void onClick(View v) {
		// Tapping the hint hides it at once and cancels the pending fade-out.
		if (v.equals(this.orientationMessage)) {
			//Ocultar el mensaje y cancelar temporizacion
			this.handler.removeCallbacks(this.orientationHideTask);
			this.orientationMessage.setVisibility(View.GONE);
		}
	}

	
	//Gestion del filtro de cuentas
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Tools.logWarning(TAG, "afterTextChanged");
		// Each edit, including the programmatic clear in onGlobalPositionReady, rebuilds the list
		// with the new text.
		this.applyFilter();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the default IME action handling in place.
		return false;
	}
	
	/**
	 * Each row is one of four kinds: the empty marker, an aggregate account, a BankAccount or a
	 * sort-key header. createView checks them in that order.
	 */
	class AccountsAdapter extends VectorBaseAdapter {

		public AccountsAdapter(Context context) {
			super(context);
		}

		@Override
		public boolean isEnabled(int position) {
			Object element = getItem(position);
			// Only real accounts are clickable; the placeholder, aggregate and header rows are
			// not.
			return  element instanceof BankAccount;
		}
		
		@Override
		protected View createView(int position, Object model, View itemView,
				ViewGroup parent) {
			
			// A recycled view is reused only when it is already of the needed kind; otherwise a
			// new one is inflated. The same check is repeated for every row kind below.
			if (model == EMPTY_ITEM_MARKER) {
				//Cuando no existe ninguna cuenta
				if (itemView == null 
						|| !EmptyItem.isEmptyItem(itemView)) {
					itemView = EmptyItem.createEmptyItem(GlobalPositionFragment.this.getContext(), parent);
				}
				String label;
				// The empty text is read from the radio state at bind time, so it matches the mode
				// that produced the empty list.
				if (GlobalPositionFragment.this.favouriteAccountsRadioButton.isChecked()) {
					label = GlobalPositionFragment.this.getString(R.string.no_favorite_accounts);
				} else {
					label = GlobalPositionFragment.this.getString(R.string.no_accounts);
				}
				EmptyItem.bindEmptyLabel(itemView, label, R.drawable.ico_info_special);
			} else if (model instanceof AggregateAccountItem.AggregateAccount) {
				//Cuentas de agregación
				if (itemView == null
						|| !AggregateAccountItem.isAggregateView(itemView)) {
					itemView = AggregateAccountItem.createView(GlobalPositionFragment.this.getContext(), parent);
				}
				AggregateAccountItem.bind(itemView, (AggregateAccountItem.AggregateAccount) model);
			} else if ((model instanceof BankAccount)) {
				//Cuentas bancarias
				if (itemView == null 
						|| !ProductItem.isProductItem(itemView)) {
					itemView = ProductItem.createProductItem(GlobalPositionFragment.this.getContext(), parent);
				}
				ProductItem.bindProduct(itemView, (BankAccount) model);
			} else if (model instanceof SortableItem2.SortKey) {
				
				if (itemView == null 
						|| !SortableItem.isSortable(itemView)) {
					itemView = HeaderSubHomeItemUi.createHeaderSubHomeItem(GlobalPositionFragment.this.getContext(), parent);
				}
				
				// Header rows need the process currency list to label themselves; it is passed as
				// null when no process exists.
				GlobalPositionProcess globalPositionProcess = GlobalPositionFragment.this.getGlobalPositionProcess();
				ArrayList<Currency> currencies = null;
				if (globalPositionProcess != null) {
					currencies = globalPositionProcess.getCurrencies();
				}
				HeaderSubHomeItemUi.bindHeaderSubHomeWithCurrency(itemView, (SortableItem2.SortKey) model, currencies);
			}
			return itemView;
		}
	}

	@Override
	public void onRefresh() {
		GlobalPositionProcess accountsProcess = getAccountsModel();
		// The swipe spinner is stopped right away, and the fragment's own loading view is shown
		// instead if work actually starts.
		swipeRefresh.setRefreshing(false);
		if (accountsProcess != null && !accountsProcess.isDoingWork()) {
			// resetIfIdle and resume run only when the process is idle. Loading is shown only if
			// resume really started work, and further pull-downs are then turned off.
			accountsProcess.resetIfIdle();
			accountsProcess.resume();
			if (accountsProcess.isDoingWork()) {
				this.accountsListView.setNotifyPullDowns(false);
				showLoading();
			}
		}
	}

	public class CurrencyComparator implements Comparator<Currency> {
		/**
		 * Metodo de comparacion de monedas.
		 *
		 * @param currency1
		 * @param currency2
		 * @return Valor de comparacion de monedas.
		 */
		@Override
		public int compare(Currency currency1, Currency currency2) {

			// Ordering depends only on the two currency codes, as decided by
			// Tools.compareCurrency.
			return Tools.compareCurrency(currency1.getCode(), currency2.getCode());
		}
	}
}
