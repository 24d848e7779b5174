/*
 * Shows the confirmation step of a cheque discount: the total of valid cheques, the destination
 * account, a read-only list of the cheques, a notice when two tickets will be issued, and a
 * legal-terms checkbox. The process is rebuilt on demand from the class and id that newInstance
 * stores in the arguments, and this fragment listens to it only between onResume and onPause.
 * Pressing accept with the terms checked calls registerDiscount; its reply arrives in
 * onDiscountsConfirmed, which either finishes the host activity or moves on to
 * DiscountSignFragment. Cheque data and the list's edit flags come from static ChequesManager
 * calls, which onViewCreated and prepareForBack both change.
 */
package com.rensatec.netcashar.modules.census;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.cheques.ChequeListAdapter;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.components.PdfWebViewComponent;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Cedente;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.OperationActivity;
import com.rensatec.netcashar.modules.operations.discount.process.DiscountProcess;
import com.rensatec.netcashar.modules.operations.domestic.process.DomesticTransfersFormListener;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;

import app.inject.BindView;
import app.inject.SaveState;

public class DiscountConfirmationFragment extends ComponentOperationFragment implements View.OnClickListener,
      TermsItem.TermsListener, DomesticTransfersFormListener {

   @BindView(R.id.descuentosListaCheques)
   private ListView chequesList;

   @BindView(R.id.txtViewAmount)
   private DecimalTextView amountView;

   @BindView(R.id.txtViewNroCuenta)
   private CustomTextView accountNumberView;

   @BindView(R.id.dobleBoletaNotice)
   private View doubleTicketNotice;

   @BindView(R.id.txtViewDobleBoleta)
   private CustomTextView doubleTicketText;

   @SaveState
   @BindView(R.id.acceptButton)
   private CustomButton acceptButton;

   @BindView(R.id.disclaimersItem)
   protected View disclaimersItem;

   private String processId;
   private Class<? extends BaseTransfersProcess> processClass;
   /**
    * Set only by onTermsChecked; onClick refuses to register the discount while it is false.
    */
   private boolean legalTermsAccepted;

   private ChequeListAdapter chequesAdapter;

   public DiscountConfirmationFragment() {
      super();
   }

   /**
    * The two keys must match the ones onCreate reads. The process class travels as a Serializable,
    * so getProcess can ask for the same process again after the fragment is recreated from its
    * arguments.
    */
   public static DiscountConfirmationFragment newInstance(Class<? extends BaseTransfersProcess> pProcessClass,
                                                          String pProcessId) {
      DiscountConfirmationFragment fragment = new DiscountConfirmationFragment();
      Bundle bundle = new Bundle();
      bundle.putString("ProcessIdKey", pProcessId);
      bundle.putSerializable("ProcessClassKey", pProcessClass);
      fragment.setArguments(bundle);
      return fragment;
   }

   // Sizes the list to the sum of its rows so that it shows every row without scrolling.
   public static void fitListHeight(ListView myListView) {
      ListAdapter myListAdapter = myListView.getAdapter();
      if (myListAdapter == null) {
         return;
      }
      // One row view is passed back as convertView for every position, so the adapter can reuse
      // it; each row is measured before the next getView call can overwrite it.
      View listItem = null;
      int totalHeight = 0;
      // Rows wrap at the list's width once it has one; before its first layout the width is 0.
      int listWidth = myListView.getWidth();
      int desiredWidth = View.MeasureSpec.makeMeasureSpec(listWidth, listWidth > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
      for (int size = 0; size < myListAdapter.getCount(); size++) {
         listItem = myListAdapter.getView(size, listItem, myListView);
         if (size == 0) {
            listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
         }
         listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
         totalHeight += listItem.getMeasuredHeight();
      }
      ViewGroup.LayoutParams params = myListView.getLayoutParams();
      // Adds one divider between each pair of rows: three rows of 100 px with 2 px dividers give
      // 300 + 2 × 2 = 304.
      params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
      myListView.setLayoutParams(params);
   }

   @Override
   public String getTitle(Resources resources) {
      return resources.getString(R.string.descuento_process_title);
   }

   /**
    * Cast to DiscountProcess because onClick needs registerDiscount. It is not cached, so every
    * caller passes the same class and id to createSecondaryProcess.
    */
   protected DiscountProcess getProcess() {
      return (DiscountProcess) createSecondaryProcess(this.processClass, this.processId);
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.descuentos_confirmation;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = getArguments();
      // Without arguments, processClass and processId stay null and getProcess is asked for a null
      // class.
      if (arguments != null) {
         this.processId = arguments.getString("ProcessIdKey");
         this.processClass = (Class<? extends BaseTransfersProcess>) arguments.getSerializable("ProcessClassKey");
      }
   }

   @Override
   public void onConfirm() {
      // Stops the process before the base confirm logic runs.
      BaseTransfersProcess process = getProcess();
      if (process != null) {
         process.stop();
      }
      super.onConfirm();

   }

   @Override
   public String getFragmentTag() {
      return "DescuentosConfirmationFragment";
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

   /**
    * The loading indicator shown here is hidden by whichever ActionHandler method the permission
    * request ends up calling.
    */
   @Override
   public void onTermsClick() {
      this.showLoading();
      ((OperationActivity) this.getActivity()).requestStoragePermission(1, new ActionHandler());
   }

   /**
    * Detaching before super.onPause() and attaching after super.onResume() means this fragment receives
    * process callbacks only between the two.
    */
   @Override
   public void onPause() {
      BaseProcess process = getProcess();
      if (process != null) {
         process.detachFromListener(this);
      }
      super.onPause();
   }

   /**
    * Only acceptButton is wired to this listener. The loading shown here is hidden again in
    * onDiscountsConfirmed, processError or workCancelled.
    */
   @Override
   public void onClick(View view) {
      if (this.legalTermsAccepted) {
         if (this.getProcess() != null) {
            showLoading();
            getProcess().registerDiscount();
         }
      } else {
         showWarningMessage(null, getString(R.string.must_accept_legal_terms));
      }
   }

   @Override
   public void onDiscountsConfirmed(DescuentosOperationResult remoteOperationResult) {
      hideLoading();
      boolean finishOperation = false;
      String trackingCode;
      boolean success = remoteOperationResult.isSuccess();

      if (success) {
         if (getToolbox().getSession().getUserConfiguration().isSigner()
               && (ChequesManager.getPropuestasAsJsonArray().length() == 2)) {
            finishOperation = true;
         } else {
            navigateToRoot(DiscountSignFragment.newInstance(processClass, processId));
         }
         trackingCode = "TRASDCH02";
      } else {
         showWarningMessage(null, remoteOperationResult.getErrorMessage());
         trackingCode = "TRASDCH03";
      }
      // The tracking code differs between success and failure.
      AnalyticsTracing.trackCounted(getToolbox(), trackingCode);

      if (finishOperation) {
         Activity activity = getHostActivity();

         activity.setResult(30303030, null);
         activity.finish();
      } else {
         validateDescuentos(remoteOperationResult);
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
   public void doSessionExpiration() {

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.acceptButton.setOnClickListener(this);
      // The amount covers only the valid cheques, the same total that the sign and receipt screens
      // show.
      this.amountView.setBigDecimalAmount(ChequesManager.totalAmountOfValidChecks(), "$");
      this.accountNumberView.setText("Cuenta destino: " + ModelUtils.getFormatoAmigableConcat(ChequesManager.getRecipientAccount()));
      TermsItem.setTerms(this.disclaimersItem, getString(R.string.disclaimers_title), this);
      TermsItem.setChecked(this.disclaimersItem, false);
      this.chequesAdapter = new ChequeListAdapter(getActivity());
      this.chequesList.setAdapter(this.chequesAdapter);
      // Puts the shared cheque list into read-only mode for this screen; prepareForBack turns the
      // status icons and removal back on.
      ChequesManager.setStatusIconsEnabled(false);
      ChequesManager.setListAcceptsAdding(false);
      ChequesManager.setListAcceptsRemoval(false);
      // This first pass runs before layout, with the list still at zero width.
      fitListHeight(this.chequesList);
      // Sized again once the list is laid out, so rows that wrap at its width count in full.
      this.chequesList.post(new Runnable() {
         @Override
         public void run() {
            fitListHeight(chequesList);
         }
      });

      // Two proposals mean two tickets. The notice then reads the maximum term of the first two
      // cedentes, so getCedentes must hold at least two entries in that case.
      if ((ChequesManager.getPropuestasAsJsonArray() != null)
            && (ChequesManager.getPropuestasAsJsonArray().length() == 2)) {
         Cedente caedente1 = ChequesManager.getCedentes().get(0);
         Cedente caedente2 = ChequesManager.getCedentes().get(1);

         this.doubleTicketText.setText("Para esta solicitud generaremos dos boletas. "
               + "Una con todos tus cheques a " + caedente1.getPlazoMaximo() + " días "
               + "y otra con los cheques a " + caedente2.getPlazoMaximo() + " días. "
               + "Es por esto que en el próximo paso te pediremos firmar dos veces, " + "una por cada boleta.");
      } else {
         // With no proposals array, or any count other than two, the notice is hidden.
         this.doubleTicketNotice.setVisibility(View.GONE);
      }
   }

   @Override
   public void prepareForBack() {
      super.prepareForBack();
      ChequesManager.setStatusIconsEnabled(true);
      ChequesManager.setListAcceptsAdding(false);
      ChequesManager.setListAcceptsRemoval(true);
   }

   @Override
   public void onTermsChecked(boolean checked) {
      this.legalTermsAccepted = checked;
   }

   /**
    * Both methods hide the loading indicator that onTermsClick shows. One shows a toast about the
    * missing storage permission, the other opens the discount terms PDF from
    * TYC_URL_DESCUENTO_PREVIOUS_TO_OPERATION.
    */
   public class ActionHandler {

      public void showStorageError() {
         hideLoading();
         final String message = getActivity().getString(
               R.string.permission_external_storage_error);
         Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
      }

      public void openTermsPage() {
         hideLoading();
         new PdfWebViewComponent(getActivity()).loadUrl(
               UserServicesUtils.TYC_URL_DESCUENTO_PREVIOUS_TO_OPERATION);
      }
   }
}
