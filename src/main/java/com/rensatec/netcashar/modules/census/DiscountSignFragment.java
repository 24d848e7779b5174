/*
 * Handles the signing step of a discount. onCreate reads whether the session user is a signer, and
 * both getLayoutResId and onViewCreated branch on that flag. Signers see the rate, the amount,
 * password and token fields, and sign and pending buttons; other users see only an accept button.
 * Signing builds one pending order for ChequesManager's order id, gives it to the signatures
 * process and signs with the typed password and token. showSignResult then stores the first signed
 * component and moves to DiscountPostSignatureFragment, or shows the error and clears both fields.
 */
package com.rensatec.netcashar.modules.census;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.ChequeSimulado;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.PendingOrder;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.SignedComponent;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.domestic.process.DomesticTransfersFormListener;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesListener2;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesProcess2;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.inject.BindView;
import app.inject.SaveState;

public class DiscountSignFragment extends ComponentOperationFragment implements View.OnClickListener,
      TermsItem.TermsListener, DomesticTransfersFormListener, SignFilesListener2 {

   @SaveState
   @BindView(R.id.acceptButton)
   private CustomButton acceptButton;

   @SaveState
   @BindView(R.id.signButton)
   private CustomButton signButton;

   @SaveState
   @BindView(R.id.pendingButton)
   private CustomButton pendingButton;

   /**
    * Found only in the signer layout; they stay null for other users, who cannot start signing
    * because signButton is wired only for signers.
    */
   private CustomEditText passwordField;
   private CustomEditText tokenField;

   /**
    * Stays false when the fragment has no arguments, which selects the non-signer layout.
    */
   private boolean isSigner;
   private String processId;
   private Class<? extends BaseTransfersProcess> processClass;
   private CustomTextView rateView;
   private DecimalTextView amountView;

   public DiscountSignFragment() {
      super();
   }

   public static DiscountSignFragment newInstance(Class<? extends BaseTransfersProcess> pProcessClass,
                                                  String pProcessId) {
      DiscountSignFragment fragment = new DiscountSignFragment();
      Bundle bundle = new Bundle();
      bundle.putString("ProcessIdKey", pProcessId);
      bundle.putSerializable("ProcessClassKey", pProcessClass);
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public String getTitle(Resources resources) {
      return resources.getString(R.string.descuento_process_title);
   }

   protected BaseTransfersProcess getProcess() {
      return (BaseTransfersProcess) createSecondaryProcess(this.processClass, this.processId);
   }

   /**
    * Uses a fixed process id, so every call refers to the same signatures process.
    */
   protected SignaturesAndFilesProcess getSignaturesProcess() {
      return (SignaturesAndFilesProcess) createSecondaryProcess(SignaturesAndFilesProcess.class,
            "SignaturesAndFilesProcess");
   }

   // Rate of the last valid cheque of the simulation.
   BigDecimal calculateRate() {
      BigDecimal rate = new BigDecimal(0.0);

      for (ChequeSimulado ch: ChequesManager.getSimulacionDescuento().getChequesSimulados()) {
         if (ch.isChequeValido()) {
            rate = ch.getTasa();
         }
      }
      return rate;
   }

   @Override
   protected int getLayoutResId() {
      return this.isSigner
            ? R.layout.descuentos_firmante
            : R.layout.descuentos_no_firmante;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = getArguments();

      if (arguments != null) {
         // The signer flag is read here, before the view is built, because the layout choice
         // depends on it.
         this.isSigner = this.getToolbox().getSession()
               .getUserConfiguration().isSigner();
         this.processId = arguments.getString("ProcessIdKey");
         this.processClass = (Class<? extends BaseTransfersProcess>) arguments
               .getSerializable("ProcessClassKey");
      }
   }

   @Override
   public void onConfirm() {
      BaseTransfersProcess process = getProcess();

      if (process != null) {
         process.stop();
      }
      super.onConfirm();

   }

   @Override
   public String getFragmentTag() {
      return "DescuentosSignFragment";
   }

   @Override
   public void initializeFragment() {

   }

   @Override
   public boolean hasLeftItems() {
      return true;
   }

   @Override
   public boolean hasRightItems() {
      return false;
   }

   @Override
   public boolean shouldConfirm() {
      return false;
   }

   @Override
   public void onTermsClick() {

   }

   @Override
   public void onPause() {
      BaseProcess process = getProcess();
      if (process != null) {
         process.detachFromListener(this);
      }
      super.onPause();
   }

   @Override
   public void onClick(View view) {
      if (this.getProcess() != null) {
         // signButton exists only in the signer layout, so this branch is reached only by signers.
         if (view.getId() == R.id.signButton) {
            showLoading();

            SignaturesAndFilesProcess signaturesProcess = getSignaturesProcess();
            SignFilesProcess2 signProcess = signaturesProcess.signFilesProcess();

            ArrayList<Order> pendingOrdersList = new ArrayList<Order>();

            // Only the order id and the constructor's fixed codes are filled in; every other field
            // is null or false.
            pendingOrdersList.add(new PendingOrder(ChequesManager.getOrderIdToSign(), null, null, null, null, null, null,
                  "DCM", null, null, null, "S", null, null, null, Boolean.FALSE,
                  Boolean.FALSE));

            // Both listeners are attached and the order list is set before signFilesWithToken
            // starts, so the reply reaches showSignResult and is tied to this order.
            signaturesProcess.attachToListener(this);
            signProcess.attachListener(this);
            signaturesProcess.setSignedSearchResults(pendingOrdersList);
            signProcess.signFilesWithToken(this.passwordField.getText().toString(), this.tokenField.getText().toString());

         } else {
            // Both the pending button and the non-signer accept button leave the flow with
            // RESULT_OK, without signing.
            if ((view.getId() == R.id.pendingButton) || (view.getId() == R.id.acceptButton)) {
               Activity activity = getHostActivity();

               activity.setResult(Activity.RESULT_OK, null);
               activity.finish();
            }
         }
      }

   }

   @Override
   public void processError(BaseProcess process, int remoteErrorCode, String message) {
      hideLoading();
      showWarningMessage(null, message);
   }

   @Override
   public void workCancelled(BaseProcess process) {
      hideLoading();
   }

   @Override
   public void onResume() {
      super.onResume();
      BaseProcess process = getProcess();
      if (process != null) {
         process.attachToListener(this);
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if (this.isSigner) {
         this.signButton.setOnClickListener(this);
         this.pendingButton.setOnClickListener(this);
         this.passwordField = (CustomEditText) view.findViewById(R.id.txtViewClaveDeFirma);
         this.tokenField = (CustomEditText) view.findViewById(R.id.txtViewClaveDeToken);
         this.rateView = (CustomTextView) view.findViewById(R.id.txtViewTasa);
         this.amountView = (DecimalTextView) view.findViewById(R.id.txtViewImporte);
         BigDecimal rate = calculateRate();

         // Shows the rate as plain BigDecimal text, such as "Tasa: 2.9%"; it reads "Tasa: 0%" when
         // no cheque is valid.
         this.rateView.setText("Tasa: "+rate+"%");
         this.amountView.setBigDecimalAmount(ChequesManager.totalAmountOfValidChecks(), "$");

      } else {
         this.acceptButton.setOnClickListener(this);
      }
   }

   @Override
   public void onTermsChecked(boolean checked) {

   }

   @Override
   public void showSignResult(SignFileOperationResult remoteResult, List<SignedComponent> remoteSignedComponents) {
      hideLoading();
      boolean success = remoteResult.isSuccessGlobalExecution();
      // Success needs both a global success and at least one signed component (a refusal carries
      // none). Only the first component's reference, ticket and day count are kept.
      boolean hasComponents60 = success && (remoteSignedComponents.size() > 0);

      if (success && hasComponents60) {
         SignedComponent signed = remoteSignedComponents.get(0);

         // DiscountPostSignatureFragment later reads the operation number, ticket and day count
         // from ChequesManager.
         ChequesManager.setPostSignInfo(signed.getNumRef(), signed.getBoleta(), signed.getCantDays());
         navigateToRoot(DiscountPostSignatureFragment.newInstance(this.processClass, this.processId));

      } else {
         String m = remoteResult.getGlobalSignedErrorMessage();
         // Prefers the global signing error message and falls back to the general error message
         // when it is null.
         showWarningMessage(null, (m == null) ? remoteResult.getErrorMessage() : m);
         // Clears both credentials so that a new attempt needs them typed again.
         this.tokenField.setText("");
         this.passwordField.setText("");
      }
   }

   /**
    * The discount flow does nothing with disclaimer, OTP or exchange-rate callbacks.
    */
   @Override
   public void showDisclaimers(List<Disclaimer> remoteDisclaimers) {

   }

   @Override
   public void onOtpRequesting() {

   }

   @Override
   public void onOtpSent() {

   }

   @Override
   public void showExchangeRateChange(ExchangeRateChange remoteRate) {


   }

   @Override
   public void doSessionExpiration() {
   }
}
