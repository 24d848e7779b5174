/*
 * Builds the operations menu screen. On view creation it asks the accounts process which transfer,
 * debin, confirming and digital-deposit buttons to show, and hides a section header when its group
 * ends up empty. When the screen is opened from a shortcut, it also shows a hint naming the
 * preselected account. Clicks start flows through MainActivity, except confirming, which asks the
 * confirming process for providers and carries on in onProvidersLoaded once they arrive. Both
 * processes are looked up by tag on each use, attached as listeners in onResume and detached in
 * onDestroy. Popping the fragment is refused while the confirming process reports work.
 */
package com.rensatec.netcashar.modules.operations;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent.ButtonItem;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.TagFormatter;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.operations.confirming.ConfirmingAdvancesFragment;
import com.rensatec.netcashar.modules.operations.confirming.ConfirmingProvidersSelectionFragment;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingProcessListener;
import com.rensatec.netcashar.modules.operations.transfers.AccountsProcessListener;
import com.rensatec.netcashar.modules.operations.transfers.RetrieveAccountsProcess;

import java.util.ArrayList;
import java.util.List;

import app.inject.BindView;

public class OperationsFragment extends ProcessFragment implements OnClickListener, AccountsProcessListener, ConfirmingProcessListener {

	/**
	 * Argument key read in onViewCreated. When true, the preselected account is kept and shown as
	 * a hint instead of being cleared.
	 */
	public static final String FROM_SHORTCUT_EXTRA = "FromShortcut";

	@BindView(R.id.transfersHeader)
	private LinearLayout transfersHeader;

	@BindView(R.id.transfersTypesGroupsComponent)
	private ViewGroup transfersTypesGroups;

	@BindView(R.id.depositosDigitalesHeader)
	private LinearLayout depositosDigitalesHeader;

	@BindView(R.id.depositosDigitalesGroupsComponent)
	private ViewGroup depositosDigitalesGroups;

	@BindView(R.id.mssg01)
	private View infoMessage;

	/**
	 * Looks up the accounts process under the "OperationsProcess" tag. Callers must handle null,
	 * which skips both button building and listener wiring.
	 */
	private RetrieveAccountsProcess getOperationsProcess() {
		return this.createProcess(RetrieveAccountsProcess.class, "OperationsProcess");
	}

	/**
	 * The buttons start the same flows as the side menu: transfers open OperationActivity, while
	 * debin and digital deposits first check their terms through the host.
	 */
	@Override
	public void onClick(View button) {
		// Confirming is handled before the MainActivity test, so it starts from any host activity.
		// The loading indicator stays until onProvidersLoaded, processError or workCancelled hides
		// it.
		if (button.getId() == R.id.confirmingButton) {
			// The providers decide the entry screen, see onProvidersLoaded.
			ConfirmingAnticipationProcess confirmingProcess = createProcess(
					ConfirmingAnticipationProcess.class, "ConfirmingProcess");
			if (confirmingProcess != null) {
				confirmingProcess.attachListener(this);
				showLoading();
				confirmingProcess.requestProviders();
			}
			return;
		}
		// The remaining flows call MainActivity methods, so clicks in any other host do nothing.
		if (!(getActivity() instanceof MainActivity)) {
			return;
		}
		MainActivity activity = (MainActivity) getActivity();
		switch (button.getId()) {
			case R.id.internalTransfersButton:
				// Each transfer button records its type in CurrentOperation before starting
				// OperationActivity. All three use request code 1001.
				CurrentOperation.setIsInternalTransfer();
				OperationActivity.startInternalTransfer(activity, 1001);
				break;
			case R.id.domesticTransfersButton:
				CurrentOperation.setIsDomesticTransfer();
				OperationActivity.startDomesticTransfer(activity, 1001);
				break;
			case R.id.bankOfSpainTransfersButton:
				CurrentOperation.setIsBankOfSpainTransfer();
				OperationActivity.startBankOfSpainTransfer(activity, 1001);
				break;
			case R.id.debinFeatureButton:
				activity.startDebinOperation();
				break;
			case R.id.internalTransfersDepositosDigitalesButton:
				activity.startDepositOperation();
				break;
		}
	}

	
	/**
	 * Adds a single digital-deposit button when the accounts process allows it, and otherwise
	 * hides the section header; with no process, neither happens. Unless the screen was opened
	 * from a shortcut, it clears the selected account, as addTransferButtons does.
	 */
	private void addDepositosDigitalesButton(boolean fromwidget){
		List<ButtonItem> buttons = new ArrayList<ButtonItem>();
		RetrieveAccountsProcess operationsProcess = getOperationsProcess();
		if (operationsProcess != null) {
			if (!fromwidget) {
				operationsProcess.setSelectedAccount(null);
			}
			if (operationsProcess.canDoDigitalDeposit()) {
				String depositosDigitales=getString(R.string.depositos_digitales_title);
				buttons.add(new ButtonItem(R.id.internalTransfersDepositosDigitalesButton, this, depositosDigitales,R.drawable.icn_t_iconlib_b33_b1,null,3));
				ButtonGroupComponent.addButtons(depositosDigitalesGroups, buttons);
			}else {
				depositosDigitalesHeader.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Adds one button for each flag that is true, always in this order: debin, internal, domestic,
	 * Bank of Spain, confirming. For example, if only isProcessCompletable and isEnabled are true,
	 * the group holds internal then Bank of Spain. If no flag is true, the header is hidden and an
	 * empty list is still passed to the group.
	 */
	private void addTransferButtons(boolean fromwidget) {
		List<ButtonItem> buttons = new ArrayList<ButtonItem>();
		RetrieveAccountsProcess operationsProcess = getOperationsProcess();
		if (operationsProcess != null) {
			if (!fromwidget) {
				operationsProcess.setSelectedAccount(null);
			}
			if (operationsProcess.isAccountsServiceAllowed()) {
				String debinLabel = getString(R.string.debin_feature_button_label);
				buttons.add(new ButtonItem(R.id.debinFeatureButton, this, debinLabel, R.drawable.icn_t_iconlib_g02_b1, null, 3));
			}

			if (operationsProcess.isProcessCompletable()) {
				String internalLabel = getString(R.string.internal_transfers_label);
				buttons.add(new ButtonItem(R.id.internalTransfersButton, this, internalLabel, R.drawable.icn_t_iconlib_g02_b1, null, 3));
			}
			
			if (operationsProcess.isAccountsRefreshable()) {
				String domesticLabel = getString(R.string.domestic_transfers_button_label);
				buttons.add(new ButtonItem(R.id.domesticTransfersButton, this, domesticLabel, R.drawable.icn_t_iconlib_b33_b1, null, 3));
			}
			if (operationsProcess.isEnabled()) {
				String bankOfSpainLabel = getString(R.string.bank_of_spain_transfers_label);
				buttons.add(new ButtonItem(R.id.bankOfSpainTransfersButton, this, bankOfSpainLabel, R.drawable.icn_t_iconlib_a16_b1, null, 3));
			}
			// Confirming advances need service 8204.
			LoginProcess loginProcess = createProcess(LoginProcess.class, "LoginProcess");
			// The login process alone decides the confirming button, and a missing login process
			// leaves it out.
			if (loginProcess != null && loginProcess.canAccessServices(UserServicesUtils.SERVICE_CONFIRMING)) {
				String confirmingLabel = getString(R.string.confirming_process_title);
				buttons.add(new ButtonItem(R.id.confirmingButton, this, confirmingLabel, R.drawable.icn_t_iconlib_a16_b1, null, 3));
			}
			

			if (buttons.size() == 0) {
				transfersHeader.setVisibility(View.GONE);
			}

			ButtonGroupComponent.addButtons(transfersTypesGroups, buttons);
		}
	}

	/**
	 * Chooses the confirming entry screen from the providers already loaded. With exactly one
	 * provider, that provider is stored and the advances list becomes the new root. With two or
	 * more, provider selection opens. With none, or a null list, an error is shown. The analytics
	 * counter is sent after every call, even when no process is found.
	 */
	private void openConfirmingFlow() {
		ConfirmingAnticipationProcess confirmingAnticipationProcess = createProcess(
				ConfirmingAnticipationProcess.class, "ConfirmingProcess");

		if (confirmingAnticipationProcess != null) {
			ArrayList<String> providers = confirmingAnticipationProcess.getProviders();
			if (providers != null && providers.size() > 0) {
				// A single provider is selected automatically
				if (providers.size() == 1) {
					confirmingAnticipationProcess.setProvider(providers.get(0));
					navigateToRoot(ConfirmingAdvancesFragment.newInstance());
				} else {
					navigateToRoot(ConfirmingProvidersSelectionFragment.newInstance());
				}
			} else {
				showErrorMessage(null, getString(R.string.confirming_no_providers_error));
			}
		}
		AnalyticsTracing.trackCounted(getToolbox(),"CONF00001");
	}
	
	@Override
	public void onDetailLoaded() {}

	@Override
	public void onRequestProcessed(String referenceNumber) {}

	/**
	 * Messages coming from the processes are shown as errors, whereas processError shows a
	 * warning.
	 */
	@Override
	public void showMessage(String message) {
		showErrorMessage(null, message);
	}

	public OperationsFragment() {

	}

	/**
	 * Same as newInstance(false), used when the screen is not opened from a shortcut.
	 */
	public static OperationsFragment newInstance() {
		return newInstance(false);
	}
	
	/**
	 * Stores the shortcut flag in the fragment arguments, so it survives recreation and is read
	 * back in onViewCreated.
	 */
	public static OperationsFragment newInstance(boolean fromWidgetActivity) {
		OperationsFragment fragment = new OperationsFragment();
		Bundle data = new Bundle();
		data.putBoolean(FROM_SHORTCUT_EXTRA,fromWidgetActivity);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.OPERATIONS;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_operations;
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.operations_title);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public boolean canNavigateBack() {
		return false;
	}

	@Override
	public void onAccountsRetrieved(ArrayList<BankAccount> accounts) {}

	@Override
	public String getFragmentTag() {
		return "OperationsFragment";
	}

	/**
	 * A missing confirming process never blocks leaving the screen; only one that reports work in
	 * progress does.
	 */
	@Override
	public boolean isPopAllowed() {
		ConfirmingAnticipationProcess confirmingProcess = createProcess(ConfirmingAnticipationProcess.class,
				"ConfirmingProcess");

		return confirmingProcess == null || !confirmingProcess.isDoingWork();
	}
	
	/**
	 * Second half of the confirming click: hides the loading shown in onClick, then navigates
	 * according to the loaded providers.
	 */
	@Override
	public void onProvidersLoaded() {
		hideLoading();
		openConfirmingFlow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Detaches from both processes before super.onDestroy, undoing the attach done in
		// onResume.
		BaseProcess operationsProcess = getOperationsProcess();
		if (operationsProcess != null) {
			operationsProcess.detachFromListener(this);
		}

		BaseProcess confirmingProcess = createProcess(ConfirmingAnticipationProcess.class,
				"ConfirmingProcess");
		if (confirmingProcess != null) {
			confirmingProcess.detachFromListener(this);
		}

		super.onDestroy();
	}

	@Override
	public void processError(BaseProcess process, final int processStep, final String errorMessage) {
		// Any error, from either process and at any step, ends loading and shows the message as a
		// warning. processStep is not used.
		hideLoading();
		showWarningMessage(null, errorMessage);
	}

	@Override
	public void initializeFragment() {}
	
	@Override
	public void onResume() {
		super.onResume();

		// Listeners are re-attached on every resume. The accounts process is also resumed here.
		RetrieveAccountsProcess operationsProcess = getOperationsProcess();
		if (operationsProcess != null) {
			operationsProcess.attachListener(this);
			operationsProcess.resume();
		}

		ConfirmingAnticipationProcess confirmingProcess = createProcess(ConfirmingAnticipationProcess.class,
				"ConfirmingProcess");
		if(null!=confirmingProcess){
			confirmingProcess.attachListener(this);	
		}
	}

	@Override
	public void workCancelled(final BaseProcess process) {
		hideLoading();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Missing arguments count as not opened from a shortcut. The buttons are added before the
		// hint lookup because both add methods clear the selected account unless fromwidget is
		// true.
		Bundle args = getArguments();
		boolean fromwidget = false;
		if(args!=null) fromwidget = args.getBoolean(FROM_SHORTCUT_EXTRA, false);
		addTransferButtons(fromwidget);
		addDepositosDigitalesButton(fromwidget);
		
		// When opened from a shortcut, show a hint with the selected account
		String hint = null;
		if(fromwidget){
			RetrieveAccountsProcess process = createProcess(RetrieveAccountsProcess.class, "OperationsProcess");
			if (process != null) {
				BankAccount selectedAccount = process.getSelectedAccount();
				if(selectedAccount!=null){
					String cccAccount = selectedAccount.getCCCAccount();
					if(cccAccount!=null){
						// The CCC account is formatted by ModelUtils, inserted into the hint
						// string, then passed through TagFormatter. Any null along the way leaves
						// hint null.
						hint=getString(R.string.operations_account_hint, ModelUtils.getFormatoAmigableConcat(cccAccount));
						hint=TagFormatter.applyAllTags(hint);
					}
				}
			}
		}

		LoginProcess loginProcess = createProcess(LoginProcess.class, "LoginProcess");
		// The info message is shown only when a hint was built; otherwise it is removed from the
		// layout.
		if(hint==null){
			infoMessage.setVisibility(View.GONE);	
		}
		else{
			infoMessage.setVisibility(View.VISIBLE);
			Mssg01Item.bind(infoMessage, hint, true);	
		}
		
	}

	@Override
	public void onDisclaimersLoaded(List<Disclaimer> disclaimers) {
		
	}

	@Override
	public void onClientsLoaded(ArrayList<ConfirmingClient> clients) {}

	@Override
	public void onAnticipationsLoaded() {}
}
