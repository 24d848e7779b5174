/*
 * Shows the receipt after a discount has been signed: operation and ticket numbers read from
 * ChequesManager, the destination account, the total with its rate, the device's current date, and
 * a notice about picking up the cheques at a branch. The process is rebuilt from the class and id
 * in the arguments and is listened to only while the fragment is resumed. Both the accept button
 * and going back run finishWithResult, which stops the process, sets RESULT_OK and finishes the
 * host activity. Popping back to the sign step is not allowed.
 */
package com.rensatec.netcashar.modules.census;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.ChequeSimulado;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.OperationActivity;
import com.rensatec.netcashar.modules.operations.domestic.process.DomesticTransfersFormListener;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import app.inject.BindView;
import app.inject.SaveState;

public class DiscountPostSignatureFragment extends ComponentOperationFragment implements View.OnClickListener,
      TermsItem.TermsListener, DomesticTransfersFormListener, OperationActivity.ExitConfirmationListener {

   @SaveState
   @BindView(R.id.txtViewNroOperacion)
   private CustomTextView operationNumberView;

   @SaveState
   @BindView(R.id.txtViewNroBoleta)
   private CustomTextView ticketNumberView;

   @SaveState
   @BindView(R.id.txtViewCuentaDestino)
   private CustomTextView destinationAccountView;

   @SaveState
   @BindView(R.id.txtViewImporte)
   private CustomTextView amountView;

   @SaveState
   @BindView(R.id.txtViewFecha)
   private CustomTextView dateView;

   @SaveState
   @BindView(R.id.tvRetierieveInSucursal)
   private CustomTextView retrieveInBranchView;

   @SaveState
   @BindView(R.id.acceptButton)
   private CustomButton acceptButton;

   private String processId;
   private Class<? extends BaseTransfersProcess> processClass;

   public DiscountPostSignatureFragment() {
      super();
   }

   public static DiscountPostSignatureFragment newInstance(Class<? extends BaseTransfersProcess> pProcessClass,
                                                           String pProcessId) {
      DiscountPostSignatureFragment fragment = new DiscountPostSignatureFragment();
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

   @Override
   protected int getLayoutResId() {
      return R.layout.fragment_descuentos_post_firma;
   }

   // Rate of the last valid cheque of the simulation.
   BigDecimal calculateRate() {
      BigDecimal rate = new BigDecimal(0.0);

      // Later valid cheques overwrite earlier ones. Rates 3.1 (valid), 2.5 (invalid) and 2.9
      // (valid) give 2.9; with no valid cheque the result stays zero.
      for (ChequeSimulado ch: ChequesManager.getSimulacionDescuento().getChequesSimulados()) {
         if (ch.isChequeValido()) {
            rate = ch.getTasa();
         }
      }
      return rate;
   }

   @Override
   public void prepareForBack() {
      finishWithResult();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = getArguments();
      if (arguments != null) {
         this.processId = arguments.getString("ProcessIdKey");
         this.processClass = (Class<? extends BaseTransfersProcess>) arguments
               .getSerializable("ProcessClassKey");
      }
   }

   @Override
   public void onConfirm() {
      // Stops the process and sets RESULT_OK but does not finish the activity; finishWithResult
      // does that.
      BaseTransfersProcess process = getProcess();
      if (process != null) {
         process.stop();
      }
      getHostActivity().setResult(Activity.RESULT_OK, null);
      super.onConfirm();

   }

   @Override
   public String getFragmentTag() {
      return "DescuentosPostFirmaFragment";
   }

   @Override
   public void initializeFragment() {

   }

   @Override
   public boolean hasLeftItems() {
      return false;
   }

   @Override
   public boolean hasRightItems() {
      return true;
   }

   @Override
   public boolean shouldConfirm() {
      return false;
   }

   @Override
   public boolean isPopAllowed() {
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
      // Nothing happens if no process can be obtained.
      if (this.getProcess() != null) {
         finishWithResult();

      }

   }

   private void finishWithResult() {
      // onConfirm must come first, because the activity result has to be set before finish() for
      // the caller to receive it.
      onConfirm();
      getHostActivity().finish();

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
   public void doSessionExpiration() {
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Uses the device clock at the moment the view is built, not a date from the server.
      final Date p_date = Calendar.getInstance().getTime();
      final String date = Tools.formatDate(p_date);
      BigDecimal rate = calculateRate();

      this.operationNumberView.setText(ChequesManager.getSignInfoNroOperacion());
      this.ticketNumberView.setText(ChequesManager.getSignInfoNroBoleta());
      this.destinationAccountView.setText(ModelUtils.getFormatoAmigableConcat(ChequesManager.getRecipientAccount()));
      // Plain text concatenation: a total of 1500.50 with a rate of 3.2 gives "$ 1500.50 - tasa:
      // 3.2%". With no valid cheque the rate prints as "0".
      this.amountView.setText("$ " + ChequesManager.totalAmountOfValidChecks() + " - tasa: " + rate + "%");

      // A non-empty day count goes between the two halves of a sentence, so 5 gives subtitle2A + "
      // 5 " + subtitle2B. A null or empty count uses the generic sentence instead.
      if ((ChequesManager.getSignInfoCantDaysRetrieveCheque() != null)
            && !"".equalsIgnoreCase(ChequesManager.getSignInfoCantDaysRetrieveCheque())) {
         this.retrieveInBranchView.setText(getString(R.string.descuento_detail_subtitle2A) + " "
               + ChequesManager.getSignInfoCantDaysRetrieveCheque() + " "
               + getString(R.string.descuento_detail_subtitle2B));
      } else {
         this.retrieveInBranchView.setText(getString(R.string.descuento_detail_subtitle2));
      }
      this.dateView.setText(ChequesManager.getSignInfoNroBoleta());
      this.dateView.setText(date);
      this.acceptButton.setOnClickListener(this);
   }

   @Override
   public void onTermsChecked(boolean checked) {
   }
}
