/*
 * Drives the destination part of a collapsible transfer form: the user either picks a saved agenda
 * recipient or types an account by hand, and the section turns that into a TransferRecipient that
 * callers read through getSelectedRecipient. Which manual fields appear is decided in bindViews by
 * matching the picker's toString text: domestic mode uses branch, account number and an
 * account-type spinner, while BankOfSpain mode uses CBU and CUIT with ownership and account-type
 * switches. Edits to CBU or CUIT ask the presenter for a server check, and the answer comes back
 * through onResult into cbuValidated and cbuError, which validateForm later reads. bindViews must
 * run before the other public methods, since it loads the session's company and identification
 * values and wires every listener.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import org.apache.commons.lang3.math.NumberUtils;

import app.inject.BindView;
import app.inject.SaveState;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.cheques.ItemSpinnerAdapter;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.widget.CustomCheckBox;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomRadioButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.BankingUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.model.utils.ItemSpinner;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.operations.confirmation.ConfirmationListener;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.selection.RecipientSelectionFragment.RecipientSelectionListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation.TransferKind;

/**
 * Receives the presenter's CBU check results through onResult, and clicks on the selector button
 * through onClick once bindViews registers it.
 */
public class TransferDestinationForm extends CollapsibleFieldBase implements View.OnClickListener, ConfirmationListener {
    /**
     * Target of every server request made here (sendTransferRequest, startOperationFragment,
     * sendInternalTransfer); the form also writes the beneficiary's company name into its
     * razonSocialOtroBanco field.
     */
    private final TransfersBaseFragment presenter;
    /**
     * Its text callback does nothing; it is kept so onValueChanged can clear its error state.
     */
    private final ValidatingTextWatcher helper;
    /**
     * Opens the agenda picker on selector clicks; its toString text is also matched against
     * fragment class names to choose domestic, BankOfSpain or internal behaviour, so a picker
     * whose toString contains none of those names gets no mode-specific setup.
     */
    private RecipientSelectionListener destinationPicker;
    /**
     * May be null; every call on it is guarded.
     */
    private DestinationListener listener;
    @BindView(R.id.tiposCuentaSpinner)
    private Spinner accountTypeSpinner;
    /**
     * Recipient built from typed input; the set*Recipient methods reuse the object instead of
     * replacing it, so fields written by one stay until overwritten. Set to null when an agenda
     * recipient is shown or a manual name is empty.
     */
    private TransferRecipient manualRecipient;
    /**
     * Created only by setupAccountTypeSpinner, which bindViews calls in domestic mode alone; any
     * method that reads spinner items needs that call to have happened.
     */
    private ItemSpinnerAdapter itemAdapter;
    @BindView(R.id.tipoTitularidadSpinner)
    private Spinner ownershipSpinner;
    @BindView(R.id.destinationCUIT)
    private CustomEditText cuitEditText;
    @BindView(R.id.destinationCBU)
    private CustomEditText cbuEditText;
    @BindView(R.id.destinationSucursal)
    private CustomEditText sucursalEditText;
    @BindView(R.id.destinationNumeroCta)
    private CustomEditText accountNumberEditText;
    @BindView(R.id.tipoTitularidadSwitch)
    private CustomCheckBox ownershipSwitch;
    @BindView(R.id.tipoCuentaSwitch)
    private CustomCheckBox accountTypeSwitch;
    /**
     * Set by setTransferType; it must be set before showAgendaRecipient runs for the NATIONAL
     * branch to be taken.
     */
    private TransferKind transferType;
    /**
     * Cleared on every CBU or CUIT edit and set only by onResult, so validateForm sees true only
     * after the server has answered for the CBU now in the field.
     */
    private boolean cbuValidated;
    /**
     * Message validateForm shows when the CBU is not validated; preset to the no-network text when
     * a 6 to 20 character request starts, then replaced by onResult.
     */
    private String cbuError;
    /**
     * Together with identification, loaded from the session's user configuration in bindViews and
     * left as empty strings when there is none; both are passed with every server request.
     */
    private String companyId;
    private String identification;
    /**
     * Together with depositMessage, supplied by the caller; for digital or multiple deposit
     * operations an unverified agenda destination makes validateForm return depositMessage.
     */
    private boolean depositVerified;
    private String depositMessage;
    @SaveState
    @BindView(R.id.accountTypeRadioGroup)
    private RadioGroup accountTypeGroup;
    @SaveState
    @BindView(R.id.agendaAccountsRadioButton)
    private CustomRadioButton agendaRadioButton;
    @SaveState
    @BindView(R.id.manualAccountsRadioButton)
    private CustomRadioButton manualRadioButton;
    @SaveState
    @BindView(R.id.agendaAccountsLayout)
    private LinearLayout agendaLayout;
    @SaveState
    @BindView(R.id.selectedAccountDetailLayout)
    private LinearLayout selectedDetailLayout;
    @SaveState
    @BindView(R.id.manualAccountsLayout)
    private LinearLayout manualLayout;
    @SaveState
    @BindView(R.id.aliasLayout)
    private LinearLayout aliasLayout;
    @SaveState
    @BindView(R.id.destinationAccountAgendaTextView)
    private CustomTextView destinationAccountAgendaText;
    @SaveState
    @BindView(R.id.beneficiaryNameTextView)
    private CustomTextView beneficiaryNameText;
    @SaveState
    @BindView(R.id.accountTypeTextView)
    private CustomTextView accountTypeText;
    @SaveState
    @BindView(R.id.destinationAccountEditText)
    private CustomEditText destinationAccountEdit;
    @SaveState
    @BindView(R.id.beneficiaryNameEditText)
    private CustomEditText beneficiaryNameEdit;
    @BindView(R.id.destinationAccountSelectorButton)
    private ImageButton destinationSelectorButton;
    @SaveState
    @BindView(R.id.aliasCheckBox)
    private CustomCheckBox aliasCheckBox;
    @SaveState
    @BindView(R.id.recipientAliasEditText)
    private CustomEditText aliasEdit;
    /**
     * Recipient chosen from the agenda; getSelectedRecipient prefers it over manualRecipient, so
     * any code that switches to the manual path sets it to null.
     */
    private TransferRecipient agendaRecipient;
    private Handler handler = new Handler();
    /**
     * Limits the BankOfSpain prefill in the manual radio listener to the first time manual is
     * checked.
     */
    private boolean firstLoadFlag = true;

    /**
     * Builds the section with collapsing enabled.
     */
    public TransferDestinationForm(int layoutId,
                                   BaseFragment host,
                                   TransfersBaseFragment presenter,
                                   RecipientSelectionListener destinationPicker,
                                   DestinationListener listener) {
        this(layoutId, host, presenter, destinationPicker, false, listener);
    }

    /**
     * Only stores collaborators and the no-op watcher; views are not used here, since listeners
     * and session values are set up in bindViews.
     */
    public TransferDestinationForm(int layoutId,
                                   BaseFragment host,
                                   TransfersBaseFragment presenter,
                                   RecipientSelectionListener destinationPicker,
                                   boolean disableCollapsibility,
                                   DestinationListener listener) {
        super(layoutId, host, disableCollapsibility);

        this.presenter = presenter;
        this.destinationPicker = destinationPicker;
        this.listener = listener;

        this.helper = new ValidatingTextWatcher(false) {
            @Override
            protected void onTextValueChanged(String newValue) {
            }
        };
    }

    /**
     * Takes the third entry of the array ModelUtils.getFormatoAmigable returns for the account as
     * its currency; a null array throws NullPointerException, which is caught, so the result is
     * then the empty string.
     */
    private String extractCurrency(String account) {

        String[] spanishAmount = ModelUtils.getFormatoAmigable(account);

        String currency = "";
        try {
            currency = spanishAmount[2];
        } catch (NullPointerException ignore) {
        }
        return currency;
    }

    /**
     * Validates user input for CBU and CUIT fields and triggers the matching validation request.
     */
    private void validateDestinationInput() {
        // Both fields are read fresh on each call, because the text watcher runs this for every
        // character typed in either field.
        String cbuText = cbuEditText.getText().toString();
        String cuitText = cuitEditText.getText().toString();
        // Any edit invalidates the previous server answer until onResult reports again for this
        // exact CBU.
        cbuValidated = false;
        // A zero-prefixed CBU locks the CUIT field (not focusable, disabled background); any other
        // value makes it focusable by touch again.
        if (BankingUtils.startsWithZeros(cbuText)) {
            cuitEditText.setFocusable(false);
            setInputBackground(R.drawable.txtf01_bkg_disabled);

        } else {
            cuitEditText.setFocusableInTouchMode(true);
            setInputBackground(R.drawable.txtf01_bkg);
        }

        // At most one request is made: a 22-character zero-prefixed value goes to the server
        // without waiting for a CUIT; 6 to 20 characters with an 11-character CUIT goes to
        // startOperationFragment; 22 characters without the zero prefix plus an 11-character CUIT
        // goes to sendTransferRequest. Example: a 10-character entry with an 11-digit CUIT takes
        // the second path, while a 22-character non-zero entry with a 10-character CUIT sends
        // nothing and cbuValidated stays false.
        if (cbuText.length() == 22 && BankingUtils.startsWithZeros(cbuText)) {
            presenter.sendTransferRequest(false, cbuText, cuitText, identification, companyId, this);

        } else if ((cbuText.length() >= 6 && cbuText.length() <= 20) && (cuitText.length() == 11)) {
            // Preset so that, if no result arrives, validateForm reports the no-network message
            // rather than an older error.
            cbuError = getSessionData().getString(R.string.communications_error_no_network);
            presenter.startOperationFragment(cbuText, cuitText, this);

        } else if ((cbuText.length() == 22 && cuitText.length() == 11)
                && !BankingUtils.startsWithZeros(cbuText)) {

            presenter.sendTransferRequest(false, cbuText, cuitText, identification, companyId, this);
        }

        // While a zero-prefixed value is still shorter than 22 characters, any CUIT is wiped. The
        // setText fires this watcher again, but with the CUIT now empty the second pass clears
        // nothing, so it does not loop.
        if (BankingUtils.startsWithZeros(cbuText)) {
            if (cbuText.length() < 22) {
                if (!cuitText.isEmpty()) {
                    cuitEditText.setText("");
                }
            }
        }
    }

    /**
     * Shows an agenda recipient's account and name, or with null only clears agendaRecipient and
     * the displayed value. The passed object itself becomes agendaRecipient and is modified (CBU
     * or currency), and choosing it drops any manual recipient.
     */
    private void showAgendaRecipient(TransferRecipient recipient) {
        // Clears an earlier empty-agenda error set by validateForm.
        destinationAccountAgendaText.setError(false);
        agendaRecipient = recipient;

        if (recipient != null) {
            manualRecipient = null;
            String cccAccount = recipient.getCCCAccount();
            String auxName = recipient.getName();

            String spanishAccount;
            // National transfers validate the agenda account on the server without a CUIT and copy
            // the IBAN into the CBU field; the agenda's name is the company. Other kinds take the
            // currency from the formatted account.
            if (transferType == TransferKind.NATIONAL) {
                // The label shows the raw account after a fixed prefix instead of the formatted
                // form used for other kinds.
                spanishAccount = "CBU/CVU/ALIAS: " + cccAccount;
                // Passes this form as the listener, so any reply to the agenda check arrives in
                // onResult.
                presenter.sendTransferRequest(true, cccAccount, null, identification, companyId, this);
                agendaRecipient.setCbu(recipient.getIban());
                presenter.razonSocialOtroBanco = auxName;
            } else {

                spanishAccount = ModelUtils.getFormatoAmigableConcat(cccAccount);
                agendaRecipient.setCurrency(extractCurrency(cccAccount));
            }
            // An empty name hides the name row instead of showing a blank line.
            if (TextUtils.isEmpty(auxName)) {
                beneficiaryNameText.setVisibility(View.GONE);
            } else {
                beneficiaryNameText.setVisibility(View.VISIBLE);
                beneficiaryNameText.setText(auxName);
            }

            destinationAccountAgendaText.setText(spanishAccount);
            // Blanks the manual entry fields so they do not contradict the agenda choice.
            destinationAccountEdit.setProgrammaticText("");
            beneficiaryNameEdit.setProgrammaticText("");
            selectedDetailLayout.setVisibility(View.VISIBLE);

            // Publishes the masked account as the section's value.
            updateAccountInfo(cccAccount);
        } else {
            updateAccountInfo(null);
        }
    }

    /**
     * Applies a drawable to the CUIT field only; before API 16 it uses the older
     * setBackgroundDrawable with this form's context, otherwise setBackground with the application
     * instance as context.
     */
    private void setInputBackground(int idRes) {
        // setBackground was introduced on SDK 16
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            cuitEditText.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), idRes));
        } else {
            cuitEditText.setBackground(ContextCompat.getDrawable(NetCashApplication.getInstance(), idRes));
        }
    }

    /**
     * Records a hand-typed account and name as manualRecipient and clears the agenda display.
     * agendaRecipient is dropped only when the agenda radio is unchecked, so validateForm can copy
     * an agenda choice into manualRecipient while the agenda one stays selected. An empty name
     * discards the manual recipient.
     */
    private void setManualRecipient(String iban, String name) {
        destinationAccountAgendaText.setText("");
        beneficiaryNameText.setText("");
        accountTypeText.setText("");
        // Hides the agenda detail so only manual data is shown.
        selectedDetailLayout.setVisibility(View.GONE);
        if (!agendaRadioButton.isChecked()) {
            agendaRecipient = null;
        }

        if (!TextUtils.isEmpty(name)) {
            if (manualRecipient == null) {
                manualRecipient = new TransferRecipient();
            }
            // Alias text and the sign-up flag are copied at this moment; later alias edits reach
            // the recipient because the alias listeners call this method again.
            manualRecipient.setIban(iban);
            manualRecipient.setName(name);
            manualRecipient.setFromAgenda(false);
            manualRecipient.setAlias(aliasEdit.getText().toString());
            manualRecipient.setSignUpRecipient(aliasCheckBox.isChecked());

            updateAccountInfo(iban);
        } else {
            manualRecipient = null;
            updateAccountInfo(null);
        }
    }

    /**
     * Fills the manual recipient with a domestic account.
     *
     * @param sucursal      the branch code.
     * @param nroCuenta     the account number.
     * @param tipoDeCuentas the account type.
     */
    private void setDomesticRecipient(String sucursal, String nroCuenta, String tipoDeCuentas) {
        // Creates the manual recipient if absent, otherwise keeps any IBAN and name already set on
        // it by setManualRecipient.
        if (manualRecipient == null) {
            manualRecipient = new TransferRecipient();
        }

        manualRecipient.setSucursal(sucursal);
        manualRecipient.setNroCuenta(nroCuenta);
        manualRecipient.setTipoCuenta(tipoDeCuentas);
        manualRecipient.setFromAgenda(false);
        // Clearing the agenda choice makes getSelectedRecipient return this recipient.
        agendaRecipient = null;
        manualRecipient.setAlias(aliasEdit.getText().toString());
        manualRecipient.setSignUpRecipient(aliasCheckBox.isChecked());
    }

    /**
     * Fills the manual recipient with a Bank of Spain transfer account.
     *
     * @param cbu       the Clave Bancaria Uniforme.
     * @param cuit      the Clave Única de Identificación Tributaria.
     * @param titular   the ownership flag.
     * @param cuentasPc the account type flag.
     */
    private void setBankOfSpainRecipient(String cbu, String cuit, boolean titular, boolean cuentasPc) {

        // Same object reuse as the domestic case; in validateForm titular and cuentasPc come from
        // the ownership and account-type switches.
        if (manualRecipient == null) {
            manualRecipient = new TransferRecipient();
        }
        manualRecipient.setCbu(cbu);
        manualRecipient.setCuit(cuit);
        manualRecipient.setTitularidad(titular);
        manualRecipient.setAsCC(cuentasPc);
        manualRecipient.setFromAgenda(false);
        agendaRecipient = null;
        manualRecipient.setAlias(aliasEdit.getText().toString());
        manualRecipient.setSignUpRecipient(aliasCheckBox.isChecked());
    }

    /**
     * Sets the information from the selected recipient account.
     *
     * @param cccAccount the recipient's account.
     */
    private void updateAccountInfo(String cccAccount) {
        // Null gives an empty value; otherwise the result of Tools.maskTail is used as both
        // arguments of setValue.
        String info = "";

        if (cccAccount != null) {
            info = Tools.maskTail(cccAccount);
        }
        setValue(info, info);
    }

    /**
     * Handles a server answer for a CBU check started by validateDestinationInput,
     * showAgendaRecipient or this method itself.
     */
    @Override
    public void onResult(boolean validated, String errorMsg, String cuil, String nombre, String cbu) {
        // Answers for a CBU the user has since changed are dropped, so a late reply cannot mark a
        // newer entry valid. Example: a request is sent for a 22-digit value, the user deletes a
        // digit, and the reply carrying the 22-digit value is ignored.
        String cbuValue = cbuEditText.getText().toString();
        if (!cbuValue.equals(cbu)) {
            return;
        }
        // Stored for validateForm; a failed check keeps its message as the error to show.
        cbuValidated = validated;
        cbuError = errorMsg;

        // On success the returned name goes to the presenter, and a follow-up request is made with
        // the returned cuil and the true flag also used for agenda checks; its reply comes back
        // through this method.
        if (validated) {
            presenter.razonSocialOtroBanco = nombre;
            presenter.sendTransferRequest(true, cuil, null, identification, companyId, this);
        }
    }

    /**
     * Changing the box runs its listener from bindViews, which rebuilds the manual recipient and
     * notifies the listener.
     */
    public void setAliasChecked(boolean aliasChecked) {
        aliasCheckBox.setChecked(aliasChecked);
    }

    /**
     * @return       either  {@link #agendaRecipient} or {@link #manualRecipient}.
     */
    public TransferRecipient getSelectedRecipient() {
        // An agenda choice always wins; the result is null when neither has been set.
        return (agendaRecipient == null) ? manualRecipient : agendaRecipient;
    }

    @Override
    protected void onValueChanged() {
        // Runs on any value change of the section to drop stale error marks.
        helper.clearErrorIfEnabled();
        clearError();
    }

    /**
     * Position 0 is a hint item with an empty id and no currency, followed by four types, each
     * with an id and currency. Code reading the selection treats position 0 as nothing chosen, and
     * item ids are sent to the presenter as strings.
     */
    public void setupAccountTypeSpinner() {

        ItemSpinner[] accounts = new ItemSpinner[5];
        ItemSpinner hint = new ItemSpinner();
        hint.setId("");
        hint.setName("Tipo Cuenta Destino");
        accounts[0] = hint;
        ItemSpinner pesos = new ItemSpinner();
        pesos.setId("10");
        pesos.setName("CC ARS");
        pesos.setCurrency("ARS");
        accounts[1] = pesos;
        ItemSpinner ahorro = new ItemSpinner();
        ahorro.setId("20");
        ahorro.setName("CA ARS");
        ahorro.setCurrency("ARS");
        accounts[2] = ahorro;

        ItemSpinner cuentaCorriente = new ItemSpinner();
        cuentaCorriente.setId("12");
        cuentaCorriente.setName("CC USD");
        cuentaCorriente.setCurrency("USD");
        accounts[3] = cuentaCorriente;
        ItemSpinner cuentaAhorro = new ItemSpinner();
        cuentaAhorro.setId("22");
        cuentaAhorro.setName("CA USD");
        cuentaAhorro.setCurrency("USD");
        accounts[4] = cuentaAhorro;
        // itemAdapter is kept so later code can map the selected position back to its item.
        itemAdapter = new ItemSpinnerAdapter(
                getContext(), android.R.layout.simple_list_item_activated_1, accounts);
        accountTypeSpinner.setAdapter(itemAdapter);
    }

    /**
     * @param cuit the CUIT value.
     */
    public void setCuit(String cuit) {
        // Once bindViews has added the watcher, this also runs validateDestinationInput.
        cuitEditText.setText(cuit);
    }

    /**
     * @param depositVerified if deposit account is already verified or not.
     */

    public void setDepositVerified(boolean depositVerified) {
        this.depositVerified = depositVerified;
    }

    public void setDepositMessage(String depositMessage) {
        this.depositMessage = depositMessage;
    }

    /**
     * Shows or hides the agenda selector button and the agenda/manual radios.
     */
    public void setRecipientSelectable(boolean selectable) {
        // Hides the agenda selector and the whole agenda/manual radio group together.
        int visibility = selectable ? View.VISIBLE : View.GONE;
        destinationSelectorButton.setVisibility(visibility);
        accountTypeGroup.setVisibility(visibility);
    }

    /**
     * Enables or disables the destination's inputs.
     */
    public void setEnabled(boolean enabled) {
        // Views that are missing from the layout or not yet bound are skipped.
        for (View input : new View[] {destinationSelectorButton, agendaRadioButton, manualRadioButton,
                destinationAccountEdit, beneficiaryNameEdit, cbuEditText, cuitEditText, aliasCheckBox, aliasEdit}) {
            if (input != null) {
                input.setEnabled(enabled);
            }
        }
    }

    public void setAccountTypeVisible(boolean visible) {
        // Shares the radio group with setRecipientSelectable, so whichever call comes last decides
        // its visibility.
        if (visible) {
            accountTypeGroup.setVisibility(View.VISIBLE);
        } else {
            accountTypeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a recipient given from outside: null clears both agenda and manual state; an agenda
     * recipient is shown and its radio checked; any other is stored as manual.
     * onDestinationChanged fires for agenda recipients and for manual ones that differ, and
     * refreshRecipient fires for every non-null call.
     */
    public void setRecipient(TransferRecipient recipient) {
        if (recipient == null) {
            showAgendaRecipient(null);
            setManualRecipient(null, null);
        } else {
            boolean isDifferent = true;
            if (recipient.isFromAgenda()) {
                showAgendaRecipient(recipient);
                agendaRadioButton.setChecked(true);
            } else {
                String cccAccount = recipient.getCCCAccount();
                String name = recipient.getName();
                String swiftCode = recipient.getSwiftCode();

                // Old values fall back to empty strings, but new ones are compared as given: an
                // old manual recipient with no swift code against a new null swift code still
                // counts as different, since "".equals(null) is false.
                String oldAccount = (manualRecipient != null && manualRecipient.getCCCAccount() != null)
                        ? manualRecipient.getCCCAccount() : "";
                String oldRecipient = (manualRecipient != null && manualRecipient.getName() != null)
                        ? manualRecipient.getName() : "";
                String oldSwiftCode = (manualRecipient != null && manualRecipient.getSwiftCode() != null)
                        ? manualRecipient.getSwiftCode() : "";

                isDifferent = !oldAccount.equals(cccAccount)
                        || !oldRecipient.equals(name)
                        || !oldSwiftCode.equals(swiftCode);

                // Cleared here because setManualRecipient keeps agendaRecipient while the agenda
                // radio is still checked, and the manual radio is only checked afterwards.
                agendaRecipient = null;
                setManualRecipient(cccAccount, name);
                manualRadioButton.setChecked(true);
            }
            if (isDifferent && listener != null) {
                listener.onDestinationChanged();
            }
            if (listener != null) {
                listener.refreshRecipient();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the selector button is wired to this listener.
        if (v == destinationSelectorButton) {
            destinationPicker.onRecipientSelected();
        }
    }

    public void setAliasLayoutVisible(boolean visible) {
        if (visible) {
            aliasLayout.setVisibility(View.VISIBLE);
        } else {
            aliasLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the selected spinner item's currency onto manualRecipient when no agenda recipient is
     * set and the hint is not selected. It needs itemAdapter from domestic-mode bindViews and a
     * non-null manualRecipient, which validateForm creates in that mode.
     */
    public void applyCurrencyToRecipient() {
        if (agendaRecipient == null && accountTypeSpinner.getSelectedItemPosition() != 0) {

            manualRecipient.setCurrency(itemAdapter.getItem(accountTypeSpinner.getSelectedItemPosition()).getCurrency());
        }
    }

    public void setTransferType(TransferKind transferKind) {
        this.transferType = transferKind;
    }

    /**
     * Pops the host's back stack before the base class handles the close; with no host only the
     * base handling runs.
     */
    @Override
    protected void notifyCloseRequested() {
        if (host != null) {
            host.popBackStack();
        }
        super.notifyCloseRequested();
    }

    @Override
    protected void onOpenFinished() {
        if (host != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        super.onOpenFinished();
    }

    /**
     * @param aTransferKindType transfer type
     * @return error message if there is validation error otherwise null.
     */
    public String validateForm(TransferKind aTransferKindType) {
        // Checks the inputs of the active mode and keeps the first error found; each failing check
        // marks and focuses its field. Whatever the result, it then rebuilds the recipient from
        // the current inputs so getSelectedRecipient reflects them.
        String errorMessage = null;
        AppComponents components = getSessionData();

        // Agenda mode only needs a chosen recipient with an account; the message text differs in
        // company mode.
        if (agendaRadioButton.isChecked()) {
            if (agendaRecipient == null || TextUtils.isEmpty(agendaRecipient.getCCCAccount())) {

                if (CurrentOperation.isEmpresaMode()) {
                    errorMessage = components.getString(R.string.transfer_validation_empty_recipient_message_dd);
                }  else {
                    errorMessage = components.getString(R.string.transfer_validation_empty_recipient_message);
                }
                destinationAccountAgendaText.setError(true);
            }

        } else if (destinationPicker.toString().contains("DomesticTransfersFormFragment")) {
            // Error marks are reset first so only the field failing now stays marked; checks run
            // in order: branch, branch length, account number, type, account-number validity,
            // alias.
            sucursalEditText.setError(false);
            accountNumberEditText.setError(false);
            aliasEdit.setError(false);

            // Transfers manual form.
            // Branch validation.
            if (TextUtils.isEmpty(sucursalEditText.getText().toString())) {
                // An empty branch is caught before the length test, so it gets its own message;
                // "12" or "1234" fail on the length test instead.
                sucursalEditText.setError(true);
                sucursalEditText.requestFocus();
                errorMessage = components.getString(R.string.transfer_validation_empty_manual_sucursal_message);

                // Branch must have exactly 3 digits
            } else if (sucursalEditText.getText().toString().length() != 3) {
                sucursalEditText.setError(true);
                sucursalEditText.requestFocus();
                errorMessage = components.getString(R.string.transfer_validation_empty_manual_sucursal_length_message);

                // Account number validation
            } else if (TextUtils.isEmpty(accountNumberEditText.getText().toString())) {
                accountNumberEditText.setError(true);
                sucursalEditText.setError(false);
                accountNumberEditText.requestFocus();
                errorMessage = components.getString(R.string.transfer_validation_empty_manual_nro_cuenta_message);

            } else if (accountTypeSpinner.getSelectedItemId() == 0) {
                accountTypeSpinner.requestFocus();
                accountNumberEditText.setError(false);
                errorMessage = components.getString(R.string.transfer_validation_empty_manual_tipo_cuenta_message);

            } else if (!BankingUtils.isValidAccountNumber(
                    BankingUtils.mapAccountCode(itemAdapter.getItem(accountTypeSpinner.getSelectedItemPosition()).getId().toString()),
                    sucursalEditText.getText().toString(),
                    accountNumberEditText.getText().toString())) {
                // Reached when BankingUtils.isValidAccountNumber rejects the mapped type code
                // together with the branch and account number.
                accountNumberEditText.setError(true);
                errorMessage = components.getString(R.string.transfer_validation_invalid_manual_nro_cuenta_message);

            } else if (aliasCheckBox.isChecked() && TextUtils.isEmpty(aliasEdit.getText().toString())) {
                aliasEdit.setError(true);
                aliasEdit.requestFocus();
                errorMessage = components.getString(R.string.transfer_validation_empty_recipient_alias_message);
            }

        } else if (destinationPicker.toString().contains("BankOfSpainTransfersFormFragment")) {
            // Transfers manual form.
            // CBU/CUIL validation.
            cbuEditText.setError(false);
            cuitEditText.setError(false);

            // CBU validation.
            if (TextUtils.isEmpty(cbuEditText.getText().toString())) {
                // An empty CBU fails first; next, a CBU without the zero prefix needs a CUIT,
                // while a zero-prefixed one may go without, matching the locked CUIT field in
                // validateDestinationInput.
                cbuEditText.setError(true);
                cbuEditText.requestFocus();
                errorMessage = components.getString(R.string.transfer_validation_empty_manual_cbu_message);

            } else if (!BankingUtils.startsWithZeros(cbuEditText.getText().toString())
                    && TextUtils.isEmpty(cuitEditText.getText().toString())) {
                cuitEditText.setError(true);
                cuitEditText.requestFocus();
                errorMessage = components.getString(R.string.transfer_validation_empty_manual_cuit_message);
            } else {

                // Classifies the CBU text: exactly 22 digits is the long account form; 5
                // characters or fewer, or 21 or more that are not 22 digits, gets the alias-format
                // error; 6 to 20 characters go on to the CUIT and server checks. Example: "12345"
                // gets the alias error, and so does a 22-character value containing a letter,
                // since its length is at least 21.
                boolean isCbu22Chars = cbuEditText.getText().length() == 22
                        && NumberUtils.isDigits(cbuEditText.getText().toString());

                boolean isCbuInvalidChars = cbuEditText.getText().length() <= 5
                        || cbuEditText.getText().length() >= 21;

                // A 22-digit CBU is rejected when its first three characters are "017" or
                // BankingUtils.isValidLongAccount fails; when it passes, this chain ends with no
                // CUIT, server or alias check.
                if (isCbu22Chars) {
                    if (cbuEditText.getText().toString().substring(0, 3).contains("017")
                            || !BankingUtils.isValidLongAccount(cbuEditText.getText().toString())) {
                        cbuEditText.setError(true);
                        cbuEditText.requestFocus();
                        errorMessage = components.getString(R.string.transfer_validation_empty_manual_cbu_otrobanco_message);
                    }
                } else if (isCbuInvalidChars) {
                    cbuEditText.setError(true);
                    cbuEditText.requestFocus();
                    errorMessage = components.getString(R.string.invalid_alias_message);
                    // When the CUIT check digit also fails, the combined message replaces the
                    // alias one and focus moves to the CUIT.
                    if (!BankingUtils.isValidCheckDigit(cuitEditText.getText().toString())) {
                        cuitEditText.setError(true);
                        cuitEditText.requestFocus();
                        errorMessage = components.getString(R.string.invalid_alias_and_cuit_message);
                    }

                } else if (!BankingUtils.isValidCheckDigit(cuitEditText.getText().toString())) {
                    // For 6 to 20 characters, a bad CUIT check digit is reported before the server
                    // result is looked at.
                    cuitEditText.setError(true);
                    cuitEditText.requestFocus();
                    cbuEditText.setError(false);
                    errorMessage = components.getString(R.string.transfer_validation_empty_manual_cuit_incorrecto_message);
                } else if (!cbuValidated) {
                    // Uses the stored server message, so the text comes from onResult or from the
                    // preset in validateDestinationInput.
                    cbuEditText.setError(true);
                    cbuEditText.requestFocus();
                    errorMessage = cbuError;
                } else if (TextUtils.isEmpty(cuitEditText.getText().toString())) {
                    cuitEditText.setError(true);
                    cuitEditText.requestFocus();
                    cbuEditText.setError(false);
                    errorMessage = components.getString(R.string.transfer_validation_empty_manual_cuit_message);

                } else if (cuitEditText.getText().toString().length() < 11) {
                    // Fewer than 11 characters is reported as a length error.
                    cuitEditText.setError(true);
                    cuitEditText.requestFocus();
                    errorMessage = components.getString(R.string.transfer_validation_empty_manual_cuit_length_message);

                } else if (!BankingUtils.isValidCheckDigit(cuitEditText.getText().toString())) {
                    cuitEditText.setError(true);
                    cuitEditText.requestFocus();
                    cbuEditText.setError(false);
                    errorMessage = components.getString(R.string.transfer_validation_empty_manual_cuit_incorrecto_message);
                } else if (aliasCheckBox.isChecked() && TextUtils.isEmpty(aliasEdit.getText().toString())) {
                    // An alias name is required only when the sign-up box is checked.
                    aliasEdit.setError(true);
                    aliasEdit.requestFocus();
                    errorMessage = components.getString(R.string.transfer_validation_empty_recipient_alias_message);
                }
            }
        }

        // Runs whether or not an error was found, so in these manual modes the recipient always
        // mirrors the current inputs.
        if (destinationPicker.toString().contains("BankOfSpainTransfersFormFragment") && !agendaRadioButton.isChecked()) {
            setBankOfSpainRecipient(cbuEditText.getText().toString(),
                    cuitEditText.getText().toString(),
                    ownershipSwitch.isChecked(),
                    accountTypeSwitch.isChecked());
        } else if (destinationPicker.toString().contains("DomesticTransfersFormFragment") && !agendaRadioButton.isChecked()) {
            // Stores the selected item's type name, which is the hint's name while position 0 is
            // still selected.
            setDomesticRecipient(sucursalEditText.getText().toString(),
                    accountNumberEditText.getText().toString(),
                    itemAdapter.getItem(accountTypeSpinner.getSelectedItemPosition()).getName().toString());
        } else if (agendaRecipient != null && !CurrentOperation.isDescuentos()) {
            // Copies the agenda account into manualRecipient too; while the agenda radio is
            // checked agendaRecipient stays and remains the selected one. Skipped for discount
            // operations.
            setManualRecipient(agendaRecipient.getCCCAccount(), agendaRecipient.getName());
            //  depósito digital
            if ((CurrentOperation.isDepositoDigital() || CurrentOperation.isDepositoMultiple())
                    && !depositVerified) {
                // This overrides any error found above.
                errorMessage = depositMessage;
                destinationAccountAgendaText.setError(true);
            }
        }
        // Any non-empty error collapses the section; an empty string counts as no error.
        if (!TextUtils.isEmpty(errorMessage)) {
            collapseComponent();
        }
        return errorMessage;
    }

    /**
     * Binds the base views, then loads session values, applies the mode chosen from the picker's
     * toString, and registers all listeners. The agenda radio is checked only after its listeners
     * exist, so the initial layout visibility comes from that listener.
     */
    @Override
    public void bindViews(String title, String buttonLabel) {
        super.bindViews(title, buttonLabel);

        // Empty defaults keep requests going when there is no session or user configuration.
        companyId = "";
        identification = "";
        Session session = NetCashApplication.getSession();
        if (session != null) {
            UserConfiguration userConfig = session.getUserConfiguration();
            if (userConfig != null) {
                companyId = userConfig.getCompanyId();
                identification = userConfig.getIdentification();
            }
        }

        if (destinationSelectorButton != null) {
            destinationSelectorButton.setOnClickListener(this);
        }

        // Internal or company mode hides the agenda/manual radios; BankOfSpain hides the domestic
        // fields; domestic builds the account-type spinner and hides the CBU fields. Company mode
        // takes the first branch even for a BankOfSpain or domestic picker, so those modes' setup
        // is then skipped.
        if (destinationPicker.toString().contains("InternalTransfersFormFragment") || CurrentOperation.isEmpresaMode()) {
            agendaRadioButton.setVisibility(View.GONE);
            manualRadioButton.setVisibility(View.GONE);

        } else if (destinationPicker.toString().contains("BankOfSpainTransfersFormFragment")) {
            accountTypeSpinner.setVisibility(View.GONE);
            ownershipSpinner.setVisibility(View.GONE);
            sucursalEditText.setVisibility(View.GONE);
            accountNumberEditText.setVisibility(View.GONE);

        } else if (destinationPicker.toString().contains("DomesticTransfersFormFragment")) {
            setupAccountTypeSpinner();
            cbuEditText.setVisibility(View.GONE);
            cuitEditText.setVisibility(View.GONE);
            ownershipSpinner.setVisibility(View.GONE);
            ownershipSwitch.setVisibility(View.GONE);
            accountTypeSwitch.setVisibility(View.GONE);
        }

        if (CurrentOperation.isEmpresaMode()) {
            destinationAccountAgendaText.setHint(R.string.select_destination_account_dd_2);
        }

        // Ownership on: the CUIT is replaced by the origin account's company id and made
        // unfocusable; a company id of "0" or blank also enables and activates the field.
        // Ownership off: the CUIT is cleared and made focusable by touch again. Each setText here
        // runs validateDestinationInput through the CUIT watcher.
        ownershipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    cuitEditText.setText("");
                    cuitEditText.setFocusable(false);
                    OriginAccountSelector originAccountSelector = presenter.getSourceComponent();

                    if (originAccountSelector != null) {
                        String addressCompanyId = "";

                        if (originAccountSelector.getSelectedAccount() != null) {
                            addressCompanyId = originAccountSelector.getSelectedAccount().getCompanyId();
                            boolean cuentasPc = "0".equals(addressCompanyId.trim()) || addressCompanyId.trim().isEmpty();
                            if (cuentasPc) { //  no company id available: let the user type the CUIT
                                cuitEditText.setEnabled(true);
                                cuitEditText.setActivated(true);
                            }
                        }
                        cuitEditText.setText(addressCompanyId);
                    }
                } else {
                    cuitEditText.setText("");
                    cuitEditText.setFocusableInTouchMode(true);
                }
            }
        });

        // Choosing agenda shows its layout and hides manual entry; unchecking an alias box that
        // was checked runs the alias listener, which notifies a destination change.
        agendaRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agendaLayout.setVisibility(View.VISIBLE);
                    manualLayout.setVisibility(View.GONE);
                    aliasCheckBox.setChecked(false);
                    destinationAccountAgendaText.setError(false);
                }
            }
        });
        manualRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agendaLayout.setVisibility(View.GONE);
                    manualLayout.setVisibility(View.VISIBLE);
                    aliasEdit.setError(false);
                    sucursalEditText.setError(false);
                    accountNumberEditText.setError(false);
                    // The first time manual is chosen in BankOfSpain mode, the CUIT gets the
                    // origin account's company id (empty if none) and both switches are turned on;
                    // if ownership was off, turning it on runs its listener, which sets the CUIT
                    // again.
                    if (destinationPicker.toString().contains("BankOfSpainTransfersFormFragment") && firstLoadFlag) {

                        TransfersBaseFragment transferForm = presenter;
                        OriginAccountSelector originAccountSelector = transferForm.getSourceComponent();
                        String companyIdClave = "";

                        if (originAccountSelector != null && originAccountSelector.getSelectedAccount() != null) {
                            companyIdClave = originAccountSelector.getSelectedAccount().getCompanyId();
                        }
                        cuitEditText.setText(companyIdClave);

                        accountTypeSwitch.setChecked(true);
                        ownershipSwitch.setChecked(true);
                        firstLoadFlag = false;
                    }
                }
            }
        });
        // Checked after the listeners above are attached, so the agenda listener sets the initial
        // layouts.
        agendaRadioButton.setChecked(true);

        // Toggling shows or hides the alias field and rebuilds the manual recipient from the
        // account and name fields, which also refreshes its alias and sign-up flag.
        aliasCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                aliasEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                setManualRecipient(destinationAccountEdit.getText().toString(), beneficiaryNameEdit.getText().toString());
                if (listener != null) {
                    listener.onDestinationChanged();
                }
            }
        });
        aliasEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each alias edit clears the alias error mark and rebuilds the manual recipient so
                // the stored alias follows the text.
                aliasEdit.setError(false);
                setManualRecipient(destinationAccountEdit.getText().toString(), beneficiaryNameEdit.getText().toString());
                if (listener != null) {
                    listener.onDestinationChanged();
                }
            }
        });

        // Runs on both gaining and losing focus in branch or account number; once both hold text
        // it asks the presenter to look the account up. Unlike the spinner listener it does not
        // skip position 0, so the hint's empty id can be sent.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(accountNumberEditText.getText())
                        && !TextUtils.isEmpty(sucursalEditText.getText())) {

                    presenter.sendInternalTransfer(itemAdapter.getItem(accountTypeSpinner.getSelectedItemPosition()).getId().toString(),
                            sucursalEditText.getText().toString(),
                            accountNumberEditText.getText().toString(),
                            identification, companyId);
                }
            }
        };

        // Every character change in CBU or CUIT reruns validateDestinationInput, which resets
        // cbuValidated and may start a request.
        TextWatcher charValidation = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateDestinationInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        cuitEditText.addTextChangedListener(charValidation);
        cbuEditText.addTextChangedListener(charValidation);
        sucursalEditText.setOnFocusChangeListener(focusListener);
        accountNumberEditText.setOnFocusChangeListener(focusListener);

        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // Posted to the view's queue so it runs after this callback returns; it needs a
                // real type (not position 0) plus both branch and account number.
                parent.post(new Runnable() {
                    @Override
                    public void run() {

                        if (accountTypeSpinner.getSelectedItemPosition() != 0
                                && !TextUtils.isEmpty(accountNumberEditText.getText())
                                && !TextUtils.isEmpty(sucursalEditText.getText())) {

                            presenter.sendInternalTransfer(itemAdapter.getItem(accountTypeSpinner.getSelectedItemPosition()).getId().toString(),
                                    sucursalEditText.getText().toString(),
                                    accountNumberEditText.getText().toString(),
                                    identification, companyId);
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        // After each selection the ownership spinner takes focus through requestFocusFromTouch,
        // posted so it runs after the callback returns.
        ownershipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        ownershipSpinner.requestFocusFromTouch();
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    /**
     * Callbacks to the owning screen: onDestinationChanged when the chosen destination or alias
     * changes, refreshRecipient after every non-null setRecipient.
     */
    public interface DestinationListener {
        void onDestinationChanged();

        void refreshRecipient();
    }

}
