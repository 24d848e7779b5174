/*
 * Form screen for a DEBIN request: the user picks a source account, types an operations key and a
 * token key, and the accept button then chains two network operations. The token list arrives in
 * the launching intent as JSON. Once the form and that list pass their checks,
 * DebinValidateTokenOperation runs with the first available token. Its success triggers
 * DebinAddPkcs7Operation with the selected empresa account's document number, and that success
 * opens the DEBIN web client with the returned data. Each result is kept in a field, and error
 * results become warning messages shown on the UI thread.
 */
package com.rensatec.netcashar.modules.operations.forms.debin;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeCaptureField;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.DebinAddPkcs7OperationResult;
import com.rensatec.netcashar.model.DebinTokenInfo;
import com.rensatec.netcashar.model.DebinTokenListAvailableResult;
import com.rensatec.netcashar.model.DebinValidateTokenOperationResult;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.OperationActivity;
import com.rensatec.netcashar.modules.operations.debin.DebinAddPkcs7Listener;
import com.rensatec.netcashar.modules.operations.debin.DebinAddPkcs7Operation;
import com.rensatec.netcashar.modules.operations.debin.DebinOperationAdapter;
import com.rensatec.netcashar.modules.operations.debin.DebinValidateTokenListener;
import com.rensatec.netcashar.modules.operations.debin.DebinValidateTokenOperation;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.google.gson.Gson;

/**
 * Acts as its own listener for both chained operations, so the result type each operation delivers
 * selects which overloaded onSuccess or onError runs.
 */
public class DebinFormFragment extends TransfersBaseFragment implements OperationResultListener, DebinValidateTokenListener, DebinAddPkcs7Listener{

    private CustomEditText operationKeyInput;
    private CustomEditText tokenKeyInput;
    /**
     * Parsed from the intent in onCreate. It stays null when no params bundle was passed, and
     * checkTokenResult then stops the accept flow without a message.
     */
    private DebinTokenListAvailableResult tokenListResult;
    private DebinValidateTokenOperationResult validateTokenResult;
    private DebinAddPkcs7OperationResult addPkcs7Result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers DebinOperationAdapter as the process class under DebinProcess;
        // getOperationProcess later casts to that same class.
        super.init(savedInstanceState, DebinOperationAdapter.class, "DebinProcess");

        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();

        Bundle paramsBundle = (Bundle) extras.get("com.rensatec.netcashar.modules.transfers.OperationActivity.PARAMS_FRAGMENT");
        if(paramsBundle != null) {
            // The list travels as a JSON string and is rebuilt with Gson into the result type.
            String tokenListStr = paramsBundle.getString("tokenListResult");
            Gson gson = new Gson();
            tokenListResult = gson.fromJson(tokenListStr,DebinTokenListAvailableResult.class);
        }

        // The cheque capture component is created only if none exists yet.
        if (chequeCaptureComponent == null) {
            chequeCaptureComponent = new ChequeCaptureField(R.id.capturaChequeComponent,  this, null);
        }
    }

    @Override
    public void prepareView() {
        super.prepareView();
        // The destination is always treated as an internal transfer on this screen.
        destinationComponent.setTransferType(NetcashRecipientOperation.TransferKind.INTERNAL);

        if (sourceComponent != null) {
            sourceComponent.bindViews("TransfersBaseFragment.Source", getString(R.string.origin_account_dd));
        }

        if (chequeCaptureComponent != null) {
            chequeCaptureComponent.bindViews("TransfersBaseFragment.Amount", getString(R.string.debin_clave_operaciones));
        }

        // Both key fields are looked up through the activity; onStart repeats this when they are
        // still null.
        operationKeyInput = (CustomEditText)getActivity().findViewById(R.id.operationsKeyEditText);
        tokenKeyInput = (CustomEditText)getActivity().findViewById(R.id.tokenKeyEditText);
    }

    @Override
    public void onServiceSelected(Service selectedService) {
        hideLoading();
        destinationComponent.setEnabled(false);
    }

    @Override
    public void refreshRecipient() {
        TransferRecipient recipient = destinationComponent.getSelectedRecipient();
        if (recipient != null) {
            BaseTransfersProcess process = this.getOperationProcess();
            if (process != null) {
                // The process checks the recipient's CCC account; nothing happens when no
                // recipient or process is available.
                process.checkAllowedDd(recipient.getCCCAccount());
            }
        }
    }

    @Override
    public void onDestinationChanged() {
        TransferRecipient recipient = destinationComponent.getSelectedRecipient();
        if (recipient != null) {
            BaseTransfersProcess process = getOperationProcess();
            if (process != null) {
                process.setSelectedRecipient(recipient);
            }
        }
    }

    @Override
    public String getFragmentTag()
    {
        return "DebinFormFragment";
    }

    @Override
    public String getTitle(Resources resources) {
        return  getString(R.string.debin_feature_titule_label);
    }

    @Override
    protected boolean validateForm() {
        return validateFields(NetcashRecipientOperation.TransferKind.INTERNAL);
    }

    @Override
    protected boolean validateFields(NetcashRecipientOperation.TransferKind operationKind) {
        // Errors from the previous attempt are cleared first, so only the current failure stays
        // marked.
        clearFieldErrors();

        String message;
        boolean valid = true;
        // The checks run in order and stop at the first failure: source account, then operations
        // key, then token key. Example: with a valid account and both keys empty, only the
        // operations key is flagged and its message shown.
        message = sourceComponent.validateOriginAccount(operationKind);

        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(operationKeyInput.getText())) {
            message = getResources().getString(R.string.debin_ingrese_clave_operaciones);
            operationKeyInput.setError(true);
        }
        else if (TextUtils.isEmpty(message) && TextUtils.isEmpty(tokenKeyInput.getText())) {
            message = getResources().getString(R.string.debin_ingrese_clave_firmas);
            tokenKeyInput.setError(true);
        }

        // A non-empty message means one check failed; it is shown and the form is reported
        // invalid.
        if(!TextUtils.isEmpty(message)) {
            valid = false;
            showWarningMessage(null,message);
        }

        return valid;
    }

    @Override
    public void onRecipientSelected() {
        BaseTransfersProcess process = getOperationProcess();

        // DEBIN operations load recipients from the selected empresa account. Other operations
        // load them by the CCC account of the selected bank account, and each branch has its own
        // empty-account message.
        if(CurrentOperation.isDebin()) {
            EmpresaAccountInput account = this.sourceComponent.getSelectedEmpresaAccount();
            if (account != null) {
                if (process != null) {
                    showLoading();
                    process.loadRecipients(account, true);
                }
            } else {
                showWarningMessage(null, getToolbox().getString(R.string.transfer_validation_empty_payer_account_error_message_dd));
            }
        } else {
            BankAccount account = this.sourceComponent.getSelectedAccount();
            if (account != null) {
                if (process != null) {
                    showLoading();
                    process.loadRecipientsByCif(account.getCCCAccount());
                }
            } else {
                showWarningMessage(null, getToolbox().getString(R.string.transfer_validation_empty_payer_account_error_message));
            }
        }
    }

    @Override
    public void onAccountSelected() {
        BankAccount account = this.sourceComponent.getSelectedAccount();
        if (account != null) {
            BaseTransfersProcess process = getOperationProcess();
            if (process != null) {
                process.setSelectedPayerAccount(account);
            }
        }
    }
    
	@Override
	public void clearChequeState() {
	}

    @Override
    public void refreshOperationView() {
        
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_form_debin;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both keys are emptied whenever the screen resumes, so previously typed keys are not
        // kept.
        tokenKeyInput.setText("");
        operationKeyInput.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, which reads these fields, so they are looked up again if
        // they are still null.
        if(operationKeyInput == null)
            operationKeyInput = (CustomEditText)getActivity().findViewById(R.id.operationsKeyEditText);
        if(tokenKeyInput == null)
            tokenKeyInput = (CustomEditText)getActivity().findViewById(R.id.tokenKeyEditText);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(acceptButton)) {
            // validateForm runs first; checkTokenResult then stops the flow when the token list is
            // missing or reports a failure.
            if(validateForm() && checkTokenResult()) {
                if(hasAvailableTokens()) {
                    String clave = operationKeyInput.getText().toString();
                    String tokenKey = tokenKeyInput.getText().toString();
                    // Only the first available token's serial number is used.
                    String numeroSerieToken = tokenListResult.getAvailableTokensList().get(0).getNumeroSerieToken();
                    String idGlobal = tokenListResult.getDatosUsuarioAvailableTokenList().getIdGlobal();
                    showLoading();
                    // Passing this as listener routes the outcome to onSuccess or onError for
                    // DebinValidateTokenOperationResult.
                    executeOperation(new DebinValidateTokenOperation(getToolbox(), clave, tokenKey, numeroSerieToken, idGlobal, "", this));
                } else {
                    showWarningMessage(null,getResources().getString(R.string.debin_user_without_token));
                }
            }
        }
    }

    private void clearFieldErrors() {
        operationKeyInput.setError(false);
        tokenKeyInput.setError(false);
    }

    private DebinOperationAdapter getOperationProcess() {
        return (DebinOperationAdapter) this.getOperation();
    }

    @Override
    public void onSuccess(DebinValidateTokenOperationResult opResult) {
        // Unlike the other handlers, this one does not switch to the UI thread, and the loading
        // indicator stays on until the second operation's handler hides it.
        validateTokenResult = opResult;
        // An empresa account must be selected at this point, since its document number is read
        // directly.
        String numRif = sourceComponent.getSelectedEmpresaAccount().getNroDocumento();
        // Drop the leading "00" padding of the document number
        numRif = numRif.startsWith("00") ? numRif.substring(2) : numRif;
        // Example: 00123456 is sent as 123456, while 0123456 is sent unchanged; this fragment
        // again receives the outcome.
        executeOperation(new DebinAddPkcs7Operation(getToolbox(),numRif,this));
    }

    @Override
    public void onSuccess(final DebinAddPkcs7OperationResult opResult) {
        // The results come on the network thread, so the screen work goes through runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // The result is stored before openDebinWebView, which reads its fields.
                addPkcs7Result = opResult;
                Tools.logWarning("DebinFormFragment", "opening DEBIN");
                openDebinWebView();
            }
        });
    }

    @Override
    public void onError(final DebinValidateTokenOperationResult opResult) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                validateTokenResult = opResult;
                // Any non-null description is shown as it is; only a null one falls back to the
                // generic unavailable message.
                if(validateTokenResult.getDescripcion() != null) {
                    showWarningMessage(null,validateTokenResult.getDescripcion());
                } else {
                    showWarningMessage(null,getResources().getString(R.string.debin_servicio_no_disponible));
                }
            }
        });
    }

    @Override
    public void onError(final DebinAddPkcs7OperationResult opResult) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                addPkcs7Result = opResult;
                // Here an empty description also falls back, in this case to the credentials
                // generation message.
                if(addPkcs7Result.getDescripcion() != null && !addPkcs7Result.getDescripcion().isEmpty()){
                    showWarningMessage(null,addPkcs7Result.getDescripcion());
                } else {
                    showWarningMessage(null,getResources().getString(R.string.debin_error_generacion_credenciales));
                }
            }
        });
    }

    private boolean hasAvailableTokens() {
        // True only when the parsed list exists and holds at least one token.
        return  tokenListResult != null
                && tokenListResult.getAvailableTokensList() != null
                && tokenListResult.getAvailableTokensList().size() > 0;
    }

    private boolean checkTokenResult() {
        // A missing list ends the flow with no message shown.
        if(tokenListResult == null) {
            return false;
        }
        if(!tokenListResult.isOK()) {
            // A description of only whitespace counts as absent here, so the generic unavailable
            // message is shown instead.
            if(tokenListResult.getDescripcion() != null && !tokenListResult.getDescripcion().trim().isEmpty()) {
                showWarningMessage(null,tokenListResult.getDescripcion());
            } else {
                showWarningMessage(null,this.getResources().getString(R.string.debin_servicio_no_disponible));
            }
            return false;
        }
        return true;
    }

    private void openDebinWebView() {
        Bundle bundle = new Bundle();
        // The four values from the PKCS7 result are passed to the web client under these keys.
        bundle.putString("used_certified",addPkcs7Result.getUsedCertificate());
        bundle.putString("bufferIn",addPkcs7Result.getBufferIn());
        bundle.putString("encryptedMessage",addPkcs7Result.getMensajeCifradoFirmado());
        bundle.putString("urlPostFormDebin",addPkcs7Result.getUrlPostDebin());
        OperationActivity.startDebinWebClient(getHostActivity(), bundle, 1001);
    }

}
