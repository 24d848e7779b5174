/*
 * Fills an item_echeq row from an Echeq: the amount with a dollar sign, an issuer or endorser
 * name, an expiration or deposit date, and warning lines. bindEcheq gets the child views through
 * getHolder, then picks one of two modes by filterSelected. Value 3 shows the deposit date and
 * status. Any other value shows the expiration date plus the soon-expiring, pending-return and
 * expired warnings. The name line shows either the issuer or one endorsement picked from
 * getEndorsements.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.ECheqEndorsement;
import com.rensatec.netcashar.model.Echeq;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;

/**
 * Helper class to work the item_echeq layout.
 */
public class EcheqItem extends BaseViewHelper {

    public static boolean isEcheqItem(final View view){
        return view != null && view.getTag() instanceof EcheqHolder;
    }

    /**
     * Uses the holder in the view's tag when there is one; otherwise it fills a new holder by
     * looking up each child view.
     */
    private static EcheqHolder getHolder(final View view) {
        final EcheqHolder echeqHolder;
        if (view.getTag() instanceof EcheqHolder) {
            echeqHolder = (EcheqHolder) view.getTag();
        } else {
            echeqHolder = new EcheqHolder();

            echeqHolder.nameTextView = (CustomTextView) view.findViewById(R.id.txtName);
            echeqHolder.endorserLabelTextView = (CustomTextView) view.findViewById(R.id.txtEndoser);
            echeqHolder.expirationTextView = (CustomTextView) view.findViewById(R.id.expirationTextView);
            echeqHolder.transmitterTextView= (CustomTextView) view.findViewById(R.id.transmitterTextView);
            echeqHolder.amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);
            echeqHolder.warningImageView= (ImageView) view.findViewById(R.id.warningImageView);
            echeqHolder.warningTextView = (CustomTextView) view.findViewById(R.id.warningTextView);
            echeqHolder.returnWarningImageView= (ImageView) view.findViewById(R.id.warningImageViewReturn);
            echeqHolder.returnWarningTextView= (CustomTextView) view.findViewById(R.id.warningTextViewReturn);
            echeqHolder.bottomRightTextView= (CustomTextView) view.findViewById(R.id.rigthBottomTextView);
        }

        return echeqHolder;
    }

    public static View inflateEcheqItem(final Context context, final ViewGroup viewGroup) {
        return inflateWithTag(context, viewGroup, "ECheqItem", R.layout.item_echeq);
    }

    public static void bindEcheq(final View view,
                                 final Echeq item, int position, int filterSelected) {
        EcheqHolder echeqHolder = getHolder(view);

        // The amount is formatted with 2 decimals and set as plain text with a leading $.
        String amountFormatted = Tools.formatDecimal(item.getAmout(), 2);
        echeqHolder.transmitterTextView.setText(view.getContext().getString(R.string.echeq_transmitter,item.getIssuedBy()));

        echeqHolder.amountTextView.setText("$" + amountFormatted);

        // The expiration text is shown by default; filter 3 replaces it with the deposit date
        // below, and the expired case hides it.
        echeqHolder.expirationTextView.setText(view.getContext().getString(R.string.echeq_expiration,item.getPaymentDate()));
        echeqHolder.expirationTextView.setVisibility(View.VISIBLE);


        ArrayList<ECheqEndorsement> endorsements = item.getEndorsements();
        // Issuer mode applies when there are no endorsements, or when filter 3 has exactly one
        // endorsement. INVISIBLE rather than GONE keeps the transmitter line's space in the
        // layout.
        if(endorsements.size()==0 || (filterSelected == 3 && endorsements.size() == 1)){
            echeqHolder.endorserLabelTextView.setText("Emitido por: ");
            echeqHolder.nameTextView.setText(item.getIssuedBy());
            echeqHolder.transmitterTextView.setVisibility(View.INVISIBLE);
        }else {

            echeqHolder.endorserLabelTextView.setText("Endosado por: ");

            ECheqEndorsement echeqEndorsement;

            // Filter 3 with more than one endorsement takes index 1; otherwise the last entry is
            // used. Example: with three endorsements, filter 3 picks index 1 and any other filter
            // picks index 2.
            if (filterSelected == 3 && endorsements.size() > 1) {
                echeqEndorsement = endorsements.get(1);
            } else {
                echeqEndorsement = endorsements.get(endorsements.size() - 1);
            }

            echeqHolder.nameTextView.setText(echeqEndorsement.getEmmiterBy());

            echeqHolder.transmitterTextView.setVisibility(View.VISIBLE);
            // The transmitter line always names the original issuer, even when the name line shows
            // an endorser.
            echeqHolder.transmitterTextView.setText(view.getContext().getString(R.string.echeq_transmitter, item.getIssuedBy()));
        }

        String messageExpiration = item.getMessageExpiration();
        // Filter 3 replaces the expiration line with the deposit date and shows the status in the
        // bottom-right text.
        if( filterSelected == 3){

            echeqHolder.expirationTextView.setText(view.getContext().getString(R.string.echeq_deposit_date,item.getDepositedDate()));
            echeqHolder.bottomRightTextView.setText(view.getContext().getString(R.string.echeq_deposit_status,item.getStatus()));
            echeqHolder.bottomRightTextView.setVisibility(View.VISIBLE);
        }else {

            // All four warning views start hidden, so each condition below only turns on what
            // applies.
            echeqHolder.warningImageView.setVisibility(View.GONE);
            echeqHolder.warningTextView.setVisibility(View.GONE);
            echeqHolder.returnWarningImageView.setVisibility(View.GONE);
            echeqHolder.returnWarningTextView.setVisibility(View.GONE);

            // getMessageExpiration is compared with fixed Spanish strings, so any change in that
            // text stops the matching warning from appearing.
            if (messageExpiration.equals( "El eCheq vence pronto")) {

                echeqHolder.warningImageView.setVisibility(View.VISIBLE);
                echeqHolder.warningTextView.setVisibility(View.VISIBLE);
                echeqHolder.warningTextView.setTextColor(view.getContext().getResources().getColor(R.color.echeq_warning_orange));
                echeqHolder.warningImageView.setColorFilter(view.getContext().getResources().getColor(R.color.echeq_warning_orange));
                echeqHolder.warningTextView.setText(R.string.echeq_soon_expired_message);

            }

            // The pending-return warning does not depend on the expiration checks and can appear
            // together with either of them.
            if (item.getStatus().equals("DEVOLUCION_PENDIENTE") ) {
                echeqHolder.returnWarningImageView.setVisibility(View.VISIBLE);
                echeqHolder.returnWarningImageView.setColorFilter(view.getContext().getResources().getColor(R.color.echeq_warning_yellow));
                echeqHolder.returnWarningTextView.setVisibility(View.VISIBLE);
                echeqHolder.returnWarningTextView.setTextColor(view.getContext().getResources().getColor(R.color.echeq_warning_yellow));
                echeqHolder.returnWarningTextView.setText(R.string.echeq_refund_message);

            }

            // Checked last, so the expired case hides the expiration date and overrides the
            // warning text and its colour with hockeyapp_text_light.
            if(messageExpiration.equals("El eCheq se encuentra vencido")){
                    echeqHolder.expirationTextView.setVisibility(View.GONE);
                    echeqHolder.warningImageView.setVisibility(View.VISIBLE);
                    echeqHolder.warningTextView.setVisibility(View.VISIBLE);
                    echeqHolder.warningTextView.setTextColor(view.getContext().getResources().getColor(R.color.hockeyapp_text_light));
                    echeqHolder.warningTextView.setText("El eCheq se encuentra vencido");
                }



        }
    }

    /**
     * View references for one echeq row.
     */
    static class EcheqHolder {
        CustomTextView nameTextView;
        DecimalTextView amountTextView;
        CustomTextView endorserLabelTextView;
        CustomTextView expirationTextView;
        CustomTextView transmitterTextView;
        CustomTextView warningTextView;
        ImageView warningImageView;
        CustomTextView returnWarningTextView;
        ImageView returnWarningImageView;
        CustomTextView bottomRightTextView;

    }
}
