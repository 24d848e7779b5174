/*
 * Lists the cheques held by the static ChequesManager in a RecyclerView and shows cedente info
 * with the remaining available amount. bindViews must run before refreshList, showChecksSection or
 * refreshSection, because it creates the adapter they notify. Item taps come back through
 * onChequeSelected, which forwards the cheque, its position and an end-marker flag to the
 * ChequeItemCallback. getValidationError checks the manager's counts and capture state before the
 * form can continue.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.cheques.ChequeRecyclerAdapter;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.model.descuento.ChequesRecyclerView;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

public class ChequeListField extends CollapsibleFieldBase
        implements ChequeRecyclerAdapter.ChequeSelectionListener {

    @BindView(R.id.iconsExplanation)
    private View explanationIcons;

    @BindView(R.id.txtViewCedenteMaxAmount)
    private CustomTextView maxAmountText;

    @BindView(R.id.viewCedenteInfo)
    private View cedenteInfoView;

    @BindView(R.id.titleAddChecks)
    private View addChecksTitle;

    @BindView(R.id.descuentosListaCheques)
    private ChequesRecyclerView checksList;

    /**
     * Receives cheque selections; it is also handed to the adapter in bindViews.
     */
    private final ChequeItemCallback callback;
    private Handler handler;
    private LinearLayoutManager layoutManager;
    private ChequeRecyclerAdapter adapter;

    public interface ChequeItemCallback {
        void onCheckSelected(Cheque cheque, int position, int endMarker) throws InterruptedException;
    }

    public ChequeListField(int viewId, BaseFragment host, ChequeItemCallback callback) {
        super(viewId, host,false);
        this.callback = callback;
        handler = new Handler();
    }

    private void updateMaxAmount() {
        // The amount string comes ready-made from ChequesManager; only a leading "$" is added
        // here.
        maxAmountText.setText("$" + ChequesManager.calcularMontoRestanteDisponibleStr());
    }

    /**
     * Reveals the explanation icons and hides the add-cheques title, then refreshes the cedente
     * info and the list. The icons start hidden from bindViews.
     */
    public void showChecksSection() {
        explanationIcons.setVisibility(View.VISIBLE);
        addChecksTitle.setVisibility(View.GONE);
        updateCedenteInfo();
        refreshSection();
    }

    public void refreshSection() {
        refreshList();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
        checksList.requestLayout();
    }

    public void updateCedenteInfo() {
        // A null or empty cedente list hides the whole info block, so updateMaxAmount runs only
        // when at least one cedente exists.
        if (ChequesManager.getCedentes() == null || ChequesManager.getCedentes().size() <= 0) {
            cedenteInfoView.setVisibility(View.GONE);
        } else {
            cedenteInfoView.setVisibility(View.VISIBLE);
            updateMaxAmount();
        }
    }

    public String getValidationError(NetcashRecipientOperation.TransferKind kind) {
        String errorStr = null;

        // Checks run in order. Having no real cheques is reported first. The capture state is
        // checked only when a simulation has run and at least one cheque is valid.
        if(ChequesManager.realChecksCount() < 1){
            errorStr = "No has validado ningún cheque todavía. Hazlo para poder continuar";
        } else{
            if (ChequesManager.simulacionRealizada() && ChequesManager.validChecksCount() > 0) {
                int firstIncompleteIndex = ChequesManager.getFirstUncapturedCheque();
                // -1 means every cheque has its photos. Otherwise the zero-based index is shown
                // one-based, so index 0 produces "cheque número 1".
                if (firstIncompleteIndex != -1) {
                    errorStr = "Debes tomar las fotos de frente y dorso del cheque número " +
                            (firstIncompleteIndex + 1) + " para continuar";
                }
            }
        }

        if (errorStr != null){
            // On any error the field calls collapseComponent, which asks the component to expand
            // if it is collapsed.
            this.collapseComponent();
        }

        return errorStr;
    }

    @Override
    public void onChequeSelected(int posicion) {
        // The flag is true only when the list still accepts new cheques and the tapped item is the
        // end-of-array marker; it is passed on as 1 or 0.
        boolean ultimoChequeCedente = ChequesManager.listAcceptsAdding() &&
                ChequesManager.getCheque(posicion).isEsChequeMarcadorDeFinDeArray();
        try {
            callback.onCheckSelected(ChequesManager.getCheque(posicion), posicion, ultimoChequeCedente == true ? 1 : 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onValueChanged() {
        clearError();
    }

    @Override
    protected void notifyCloseRequested() {
        BaseFragment host = this.host;
        if (host != null) {
            try {
                host.popBackStack();
            } catch (Throwable ignored) {}
        }
        super.notifyCloseRequested();
    }

    @Override
    protected void onOpenFinished() {
        final BaseFragment host = this.host;
        if (host != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        super.onOpenFinished();
    }

    @Override
    public void bindViews(String tag, String title) {
        super.bindViews(tag, title);

        // Cedente info is refreshed at bind time, and the explanation icons stay hidden until
        // showChecksSection.
        updateCedenteInfo();
        explanationIcons.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getContext());
        // Fixed size tells the RecyclerView that adapter changes do not alter its own size;
        // refreshList still calls requestLayout after notifying.
        checksList.setHasFixedSize(true);
        checksList.setLayoutManager(layoutManager);

        // The adapter gets both the item callback and this field as its selection listener, which
        // routes taps back into onChequeSelected.
        adapter = new ChequeRecyclerAdapter(host.getActivity(), callback, this);
        checksList.setAdapter(adapter);

    }

}
