/*
 * Collapsible menu of transfer and related operation buttons. bindViews makes this view the click
 * listener of each button found in the layout. A click forwards the button's view id to the
 * OptionListener, which decides what to open. The view keeps no value of its own.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.content.Context;
import android.view.View;

import com.rensatec.netcashar.R;
import app.inject.BindView;
import app.inject.SaveState;

public class TransferOptionsView extends CollapsibleFieldBase implements View.OnClickListener {

    public interface OptionListener {
        void onOptionSelected(int id);
    }

    @SaveState @BindView(R.id.buttonCuentasPropias) private View ownAccountsButton;
    @SaveState @BindView(R.id.buttonOtroClienteBBVA) private View otherBbvaClientButton;
    @SaveState @BindView(R.id.buttonOtrosBancos) private View otherBanksButton;
    @SaveState @BindView(R.id.buttonDepositosDigitales) private View digitalDepositsButton;
    @SaveState @BindView(R.id.buttonDepositosMultiples) private View multipleDepositsButton;
    @SaveState @BindView(R.id.buttonDescuento) private View discountButton;
    @SaveState @BindView(R.id.buttonBuyDollars) private View buyDollarsButton;
    @SaveState @BindView(R.id.buttonBuyEuros) private View buyEurosButton;
    @SaveState @BindView(R.id.buttonECheqReceived) private View echeqReceivedButton;
    @SaveState @BindView(R.id.buttonECheqAccepted) private View echeqAcceptedButton;
    @SaveState @BindView(R.id.buttonECheqDeposited) private View echeqDepositedButton;

    private OptionListener optionListener;

    private Context context;

    /**
     * Passes a null host to the base and marks the field as not optional; the stored context
     * decides whether bindViews wires any buttons.
     */
    public TransferOptionsView(int layoutId, Context context,  OptionListener listener) {
        super(layoutId, null, false);
        this.optionListener = listener;
        this.context = context;
    }

    @Override
    protected void onValueChanged() {}

    /**
     * Buttons missing from the layout are skipped.
     */
    private void bindClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Shows or hides the collapsible content using a View visibility constant.
     */
    public void setContentVisibility(int visibility){
        this.collapsible.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Listeners tell options apart by view id; the listener given to the constructor must be
        // non-null by the time a button is clicked.
        optionListener.onOptionSelected(view.getId());
    }

    @Override protected void notifyCloseRequested() {
        if (host != null) {
            // Failures while popping the back stack are ignored so the base close handling still
            // runs.
            try {
                host.popBackStack();
            } catch (Throwable t) {
                // ignored
            }
        }
        super.notifyCloseRequested();
    }

    @Override
    public void bindViews(String title, String value) {
        // Collapsible state is reset before the base binding; with a null context no button gets a
        // listener.
        collapsible.reset();
        super.bindViews(title, value);
        if (context != null) {
            bindClickListener(ownAccountsButton);
            bindClickListener(otherBbvaClientButton);
            bindClickListener(otherBanksButton);
            bindClickListener(digitalDepositsButton);
            bindClickListener(multipleDepositsButton);
            bindClickListener(discountButton);
            bindClickListener(buyDollarsButton);
            bindClickListener(buyEurosButton);
            bindClickListener(echeqReceivedButton);
            bindClickListener(echeqAcceptedButton);
            bindClickListener(echeqDepositedButton);
        }
    }
}
