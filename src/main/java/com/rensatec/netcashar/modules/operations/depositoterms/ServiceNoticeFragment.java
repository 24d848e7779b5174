/*
 * Shows a notice for one service and, when acceptance is required, lets the user accept its terms
 * and conditions. onCreate reads the title, subtitle, button text, terms URL, service code and
 * flags from the fragment arguments. prepareView then shapes the view and wires the button, whose
 * click picks a save operation by service code and runs it with this fragment as
 * RecipientSaveListener. For the eCheq service the user first picks a company in
 * AccountSelectorDialogFragment, which fills clientNumber and cuitNumber and starts a terms lookup
 * for that company. The callbacks either set a result on the host activity and finish it, or
 * switch the view between the accept state and the not-admin state.
 */
package com.rensatec.netcashar.modules.operations.depositoterms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.PdfWebViewComponent;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.deposit.digital.operations.TermsConditionsSaveOperation;
import com.rensatec.netcashar.modules.echeq.AccountSelectorDialogFragment;
import com.rensatec.netcashar.modules.echeq2.EcheqCompaniesProcess;
import com.rensatec.netcashar.modules.echeq2.ListStateListener;
import com.rensatec.netcashar.modules.echeq.operations.EcheqTermsConditionSaveOperation;
import com.rensatec.netcashar.modules.echeq.operations.EcheqTermsConditionsFindOperation;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.debin.DebinTermsConditionsSaveOperation;
import com.rensatec.netcashar.modules.operations.discount.DiscountTermsSaveOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

public class ServiceNoticeFragment extends ComponentOperationFragment implements RecipientSaveListener, ListStateListener {

    /**
     * Returned by getTitle; comes from the "title" argument.
     */
    private String title;
    /**
     * Raw subtitle text from the "sub" argument; underlineTermsLink builds its underlined copy
     * from this field, so it must be non-null when that method runs.
     */
    private String subtitle;
    /**
     * From the "tyc" argument; when false, the button just finishes the activity and nothing is
     * saved.
     */
    private boolean acceptanceRequired;
    private String buttonText;
    private String tycUrl;
    /**
     * From the "sercode" argument (0 when absent); chooses the save operation in the button
     * handler and turns on the eCheq company selector.
     */
    private int serviceCode;
    private boolean showHeaderText;
    /**
     * When false, prepareView shows the not-admin message and hides the button.
     */
    private boolean isAdmin;
    /**
     * Client number of the company picked in the CUIT selector; null until a company is chosen,
     * and the eCheq save refuses to run while it is null.
     */
    private String clientNumber;
    /**
     * Document number of the picked company; returned with clientNumber in the result intent.
     */
    private String cuitNumber;

    @BindView(R.id.subtitle)
    private TextView subtitleTextView;
    @BindView(R.id.txt_header)
    private TextView headerTextView;
    @BindView(R.id.txt_header_extra)
    private TextView headerTextViewExtra;
    @BindView(R.id.txt_subtitle_extra)
    private TextView subtitleTextViewExtra;

    @BindView(R.id.button)
    private Button button;

    /**
     * Company selector row, made visible only for the eCheq service.
     */
    @BindView(R.id.selectable_cuit)
    private LinearLayout linearLayoutCurt;

    /**
     * Tapping this view opens the company selector.
     */
    @BindView(R.id.cuit_select)
    private View cuitSelectProgress;

    @BindView(R.id.cuit_field)
    private TextView cuitField;


    @Override
    protected int getLayoutResId() {
        return R.layout.service_notice_fragment;
    }

    @Override
    public String getTitle(Resources resources) {
        return title;
    }

    /**
     * The toolbar gets no subtitle; the subtitle argument is shown in subtitleTextView instead.
     */
    @Override
    public String getSubtitle(Resources resources) {
        return null;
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
    public void initializeFragment() {

    }

    /**
     * Shows the loading overlay and runs the eCheq terms lookup for the chosen enterprise number,
     * passing this fragment as its listener; onStateChanged hides the overlay again.
     */
    private void startOperation(String enterpriseNumber){
        showLoading();
        executeOperation(new EcheqTermsConditionsFindOperation(getToolbox(),
                "7052", this, enterpriseNumber));
    }

    /**
     * Asks the company process to load its companies; does nothing when getEnterpriseProcess
     * yields null.
     */
    private void refreshEnterpriseProcess(){
        EcheqCompaniesProcess enterpriseProcess=getEnterpriseProcess();
        if(enterpriseProcess!=null){
            enterpriseProcess.loadCompanies();
        }
    }


    /**
     * Runs after onCreate has read the arguments, so every flag used here is already set.
     */
    @Override
    public void prepareView() {
        if (showHeaderText) {
            headerTextView.setVisibility(View.VISIBLE);
        }

        if(!isAdmin){
            showNotAdminMessage();
        }

        if(serviceCode==UserServicesUtils.SERVICE_ECHEQ){
            linearLayoutCurt.setVisibility(View.VISIBLE);
        }

        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With acceptance required the click saves the acceptance; otherwise it
                        // only closes the screen.
                        if (acceptanceRequired){

                            String platform = "android";
                            // This is the Android OS release string, not the app version.
                            String version = Build.VERSION.RELEASE;
                            NetcashRecipientOperation operation = null;
                            // Only the eCheq branch sets this, when no company has been chosen
                            // yet; the warning is then shown and no operation runs.
                            Boolean hasErrors=false;

                            // A service code not listed here leaves operation null.
                            switch(serviceCode){

                                case UserServicesUtils.SERVICE_ECHEQ:{

                                    if(clientNumber==null){
                                        hasErrors=true;
                                        showWarningMessage(null,getString(R.string.echeq_tyc_not_selected_enterprise));
                                    }else{
                                        operation = new EcheqTermsConditionSaveOperation(getToolbox(), serviceCode+"", platform, version, ServiceNoticeFragment.this,clientNumber);
                                    }

                                }break;
                                case UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES:{
                                    // Two different classes share the name
                                    // TermsConditionsSaveOperation: a multiple deposit uses the
                                    // one from the deposit.digital package, any other deposit uses
                                    // the one in this package.
                                    if (CurrentOperation.isDepositoMultiple()) {
                                        operation = new TermsConditionsSaveOperation(getToolbox(), serviceCode+"", platform, version, ServiceNoticeFragment.this);
                                    } else {
                                        operation = new com.rensatec.netcashar.modules.operations.depositoterms.TermsConditionsSaveOperation(getToolbox(), serviceCode+"", platform, version, ServiceNoticeFragment.this);
                                    }
                                }break;
                                case UserServicesUtils.SERVICE_ONLINE_DESCUENTO:{
                                    operation = new DiscountTermsSaveOperation(getToolbox(), serviceCode+"", platform, version, ServiceNoticeFragment.this);
                                }break;
                                case UserServicesUtils.SERVICE_DEBIN:{
                                    operation = new DebinTermsConditionsSaveOperation(getToolbox(), serviceCode+"", platform, version, ServiceNoticeFragment.this);
                                }break;
                            }

                            if(!hasErrors){

                                if(operation == null){
                                    Tools.logMessage("ServiceNoticeFragment","oFormViewCreated - opertaion == null - Sin operation");
                                    getActivity().finish();
                                }

                                // The loading overlay stays up until onRecipientSaved hides it on
                                // the UI thread.
                                executeOperation(operation);
                                showLoading();
                            }

                        }else{
                            getActivity().finish();
                        }
                    }
            });
        subtitleTextView.setText(subtitle);

        // The terms link is underlined and made clickable only when the user must accept and is an
        // admin.
        if (acceptanceRequired && isAdmin) {
            underlineTermsLink();
        }

        cuitSelectProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCuitSelector();
            }
        });
        // For eCheq, starts loading the company list as soon as the view is ready, so the selector
        // has data.
        if(serviceCode==UserServicesUtils.SERVICE_ECHEQ){
            if(getEnterpriseProcess()!=null){
                refreshEnterpriseProcess();
            }
        }

    }

    /**
     * Gets or creates the secondary process under the key "ECheqEnterpriseProcess"; any result
     * that is not an EcheqCompaniesProcess, including null, becomes null.
     */
    public EcheqCompaniesProcess getEnterpriseProcess(){
        BaseProcess process = this.createSecondaryProcess(EcheqCompaniesProcess.class, "ECheqEnterpriseProcess");
        if(process instanceof EcheqCompaniesProcess){
            return (EcheqCompaniesProcess)process;
        }else{
            return null;
        }
    }

    /**
     * Switches to the accept state: eCheq terms texts, extra header and subtitle lines hidden,
     * button shown.
     */
    private void showAcceptButton(){
        headerTextView.setText(R.string.tyc_accept);
        subtitleTextView.setText(R.string.echeq_tyc);
        headerTextViewExtra.setVisibility(View.INVISIBLE);
        subtitleTextViewExtra.setVisibility(View.INVISIBLE);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Opposite of showAcceptButton; INVISIBLE keeps the button's space in the layout.
     */
    private void showNotAdminMessage(){
        subtitleTextView.setText(R.string.echeq_tyc_not_admin);
        headerTextViewExtra.setVisibility(View.VISIBLE);
        subtitleTextViewExtra.setVisibility(View.VISIBLE);
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * Underlines the first spelling of the terms phrase found in subtitle and makes the whole
     * subtitle open tycUrl in a PdfWebViewComponent. Example: for "Acepte los Terminos y
     * Condiciones" the first three searches fail and the fourth finds index 11, so the span covers
     * 11 to 33 (the phrase is 22 characters).
     */
    private void underlineTermsLink() {
        SpannableString content = new SpannableString(subtitle);
        int underlineIndexSubtitle = 0;
        String underlinedSubtitle = "t\u00e9rminos y condiciones";

        // Look for the terms phrase with and without accent and capitals
        if ( (underlineIndexSubtitle = subtitle.indexOf(underlinedSubtitle.toLowerCase()) ) == -1  ){
            underlineIndexSubtitle = subtitle.indexOf( ( underlinedSubtitle = "terminos y condiciones" ).toLowerCase() );
            if ( underlineIndexSubtitle == -1 ){
                underlineIndexSubtitle =  subtitle.indexOf(underlinedSubtitle = "T\u00e9rminos y Condiciones");
            }
            if ( underlineIndexSubtitle == -1 ){
                underlineIndexSubtitle =  subtitle.indexOf(underlinedSubtitle = "Terminos y Condiciones");
            }
        }

        // If no spelling matched, the text stays plain but the subtitle is still clickable.
        if ( underlineIndexSubtitle != -1 ){
            content.setSpan(new UnderlineSpan(), underlineIndexSubtitle, underlineIndexSubtitle + underlinedSubtitle.length(), 0);
        }
        subtitleTextView.setText(content);
        subtitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfWebViewComponent pdf = new PdfWebViewComponent(ServiceNoticeFragment.this.getActivity());
                pdf.loadUrl(tycUrl);
            }
        });
    }

    /**
     * Without arguments every field keeps its default: null strings, false flags and service code
     * 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.buttonText = bundle.getString("BUTTON", null);
            this.title = bundle.getString("title", null);
            this.subtitle = bundle.getString("sub", null);
            this.acceptanceRequired = bundle.getBoolean("tyc");
            this.tycUrl = bundle.getString("tycUrl");
            this.serviceCode = bundle.getInt("sercode");
            this.showHeaderText = bundle.getBoolean("showHeaderText");
            this.isAdmin = bundle.getBoolean("isAdmin");
        }
    }


    @Override
    public void onRecipientSaved(String serviceCode, boolean accepted) {
        // serviceCode here is the response parameter and shadows the field. The callback comes on
        // the network thread, so the loading overlay and the toast go through runOnUiThread.
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (accepted) {
                    Toast.makeText(activity, R.string.tyc_aceptados, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // For eCheq the activity finishes with result code 4 carrying the company numbers,
        // whatever accepted is; for other services it finishes with 1010101 only when accepted is
        // true, and otherwise the screen stays open.
        if(serviceCode.equals(Integer.toString(UserServicesUtils.SERVICE_ECHEQ))){
            Intent result = new Intent();
            result.putExtra("clientAltamiraNumber", clientNumber);
            result.putExtra("nroCUIT", cuitNumber);
            activity.setResult(4, result);
            activity.finish();
        }else{
            if(accepted){
                activity.setResult( 1010101 );
                activity.finish();
            }
        }
    }



    /**
     * Receives the admin and acceptance state; all view work and the finish run through
     * runOnUiThread. If the terms were already accepted, it returns result 4 with the chosen
     * company, as in the eCheq path of onRecipientSaved. If not, an admin gets the accept button
     * and the underlined link, and any other user gets the not-admin message.
     */
    @Override
    public void onStateChanged(final boolean admin, final boolean tycAccepted) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                hideLoading();
            }
        });

        if(tycAccepted){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent result = new Intent();
                    result.putExtra("clientAltamiraNumber", clientNumber);
                    result.putExtra("nroCUIT", cuitNumber);
                    activity.setResult(4, result);
                    activity.finish();
                }
            });
        }else{
            if(admin){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showAcceptButton();
                        underlineTermsLink();
                    }
                });
            }else{
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showNotAdminMessage();
                    }
                });
            }
        }

    }


    /**
     * Does nothing when the company process cannot be obtained.
     */
    private void openCuitSelector(){

        if(getEnterpriseProcess()!=null){

            final AccountSelectorDialogFragment selector = AccountSelectorDialogFragment.newInstance(EcheqCompaniesProcess.class, "ECheqEnterpriseProcess", "CuitType", false);
            // On dismiss, a picked company replaces clientNumber and cuitNumber and starts a new
            // lookup; dismissing without a pick keeps the previous values.
            selector.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EmpresaAccountInput company = selector.getSelectedCompany();
                    if(company!=null){

                        clientNumber=company.getNroCliente();
                        cuitNumber=company.getNroDocumento();
                        startOperation(clientNumber);
                        cuitField.setText(ModelUtils.formatCUIT(company.getNroDocumento()));
                    }
                }
            });
            selector.show(getFragmentManager(),selector.getTag());
        }

    }

    /**
     * Tag under which the host keeps this fragment.
     */
    @Override
    public String getFragmentTag() {
        return "ServiceNoticeFragment";
    }
}
