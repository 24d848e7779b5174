/*
 * Collapsible form field for choosing the account a transfer is paid from. Tapping the selector
 * button asks the presenter to start a selection. The result comes back through setSelectedAccount
 * or setSelectedEmpresaAccount, depending on mode; each stores it, fills the text view, sets the
 * field value and notifies the AccountSelectionListener. validateOriginAccount checks the
 * selection that the current mode requires, and values reported by the text callback become the
 * field value.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.DrawableUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.operations.selection.PayerAccountSelectionFragment;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import app.inject.BindView;
import app.inject.SaveState;

public class OriginAccountSelector extends CollapsibleFieldBase implements View.OnClickListener {

    @BindView(R.id.originAccountSelectorButton) private ImageButton selectorButton;
    @SaveState @BindView(R.id.originAccountTextView) private CustomTextView accountTextView;

    public interface AccountSelectionListener {
        void onAccountSelected();
    }

    private AccountSelectionListener accountSelectionListener;
    private BankAccount selectedAccount;
    private EmpresaAccountInput selectedEmpresaAccount;
    /**
     * Reports text changes through onTextValueChanged, which become the field value through
     * setDisplayedAccount; its error is cleared in onValueChanged.
     */
    private ValidatingTextWatcher textCallback;
    private PayerAccountSelectionFragment.SelectionListener operationPresenter;

    /**
     * Bound to the thread that builds the selector; only onOpenFinished posts to it.
     */
    private Handler handler = new Handler();

    /**
     * Delegates with optional set to false.
     */
    public OriginAccountSelector(int layoutId, BaseFragment host, PayerAccountSelectionFragment.SelectionListener selectionListener, AccountSelectionListener listener) {
        this(layoutId, host,selectionListener, false, listener);
    }

    public OriginAccountSelector(int layoutId, BaseFragment host, PayerAccountSelectionFragment.SelectionListener selectionListener, boolean optional, AccountSelectionListener listener) {
        super(layoutId, host, optional);
        this.operationPresenter = selectionListener;
        this.accountSelectionListener = listener;
        this.textCallback = new ValidatingTextWatcher(false) {
            @Override protected void onTextValueChanged(String newValue) {
                setDisplayedAccount(newValue);
            }
        };
    }

    final void setDisplayedAccount(String originAccount){
        setValue(originAccount, originAccount);
    }

    @Override
    protected void onValueChanged() {
        textCallback.clearErrorIfEnabled();
        clearError();
    }

    public BankAccount getSelectedAccount() {
        return selectedAccount;
    }

    public EmpresaAccountInput getSelectedEmpresaAccount() {
        return selectedEmpresaAccount;
    }

    /**
     * The text view shows the full IBAN in the friendly format, while setValue receives the
     * tail-masked form. A null account leaves both as empty strings, and the listener is notified
     * even then.
     */
    public void setSelectedAccount(BankAccount selectedAccount) {
        accountTextView.setError(false);
        this.selectedAccount = selectedAccount;
        String accountNumber = "";
        String enmascarada = "";
        if (selectedAccount != null) {
            accountNumber = selectedAccount.getIban();
            enmascarada = Tools.maskTail(accountNumber);
        }
        accountTextView.setText(ModelUtils.getFormatoAmigableConcat(accountNumber));
        setValue(enmascarada, enmascarada);
        if (accountSelectionListener != null) {
            accountSelectionListener.onAccountSelected();
        }
    }

    /**
     * The CUIT is formatted from the document number and used both for the label, prefixed with
     * "CUIT: ", and for the value. A null account leaves only the prefix and still notifies the
     * listener.
     */
    public void setSelectedEmpresaAccount(EmpresaAccountInput selectedEmpresaAccount) {
        accountTextView.setError(false);
        this.selectedEmpresaAccount = selectedEmpresaAccount;
        String cuit = "";
        if (selectedEmpresaAccount != null) {
            cuit = ModelUtils.formatCUIT(selectedEmpresaAccount.getNroDocumento());
        }
        accountTextView.setText("CUIT: " + cuit);
        setValue(cuit, cuit);
        if (accountSelectionListener != null) {
            accountSelectionListener.onAccountSelected();
        }
    }

    /**
     * Returns null when the selection required by the current mode is present. Otherwise it flags
     * the text view, collapses the field and returns that mode's error string. Company mode checks
     * only the company account, and the other mode checks only the bank account.
     */
    public String validateOriginAccount(NetcashRecipientOperation.TransferKind transferKind) {

        AppComponents appComponents = this.getSessionData();

        String validationErrorMessage = null;

        if(CurrentOperation.isEmpresaMode()){
            if(selectedEmpresaAccount == null) {
                accountTextView.setError(true);
                validationErrorMessage = appComponents.getString(R.string.transfer_validation_empty_payer_account_error_message_dd);
            }
        } else {
            if(selectedAccount == null) {
                accountTextView.setError(true);
                validationErrorMessage = appComponents.getString(R.string.transfer_validation_empty_payer_account_error_message);
            }
        }

        if (!TextUtils.isEmpty(validationErrorMessage)) {
            collapseComponent();
        }

        return validationErrorMessage;
    }

    @Override
    public void onClick(View view) {
        // Only the selector button starts a selection; clicks on other views are ignored.
        if(view == selectorButton) {
            operationPresenter.onSelectionChanged();
        }
    }

    @Override protected void notifyCloseRequested() {
        if (host != null) {
            // Any failure while popping the host's back stack is swallowed so the base close
            // handling still runs.
            try {
                host.popBackStack();
            } catch (Throwable t) {
                // ignored
            }
        }
        super.notifyCloseRequested();
    }

    @Override protected void onOpenFinished() {
        if (host != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        super.onOpenFinished();
    }

    @Override public void bindViews(String title, String value) {
        // The base binding runs first; the button gets its listener and icon only when both the
        // context and the button exist.
        super.bindViews(title, value);
        Context context = getContext();
        if (context != null) {
            if (selectorButton != null) {
                selectorButton.setOnClickListener(this);
                selectorButton.setImageDrawable(DrawableUtils.getDrawableCompat(context.getResources(), R.drawable.icn_t_iconlib_b07_b1_r2_c2_2));
            }
        }

        // In company mode the text view shows the company-specific hint while empty.
        if(CurrentOperation.isEmpresaMode()){
            accountTextView.setHint(R.string.select_the_origin_account_dd);
        }
    }
}
