/*
 * Binds a transfer recipient into a transaction row. The alias is the main text, falling back to
 * the masked account number when it is empty. The holder's name is the secondary line, hidden when
 * empty. The amount appears only when present and requested, colored by sign. Without an amount, a
 * third line shows the account number.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;

public class TransferRecipientItem extends TransactionItem {

    
	/**
	 * conAmount is unboxed only when amount is non-null, so it must be non-null in that case.
	 */
	public static void bindRecipient(View itemView, TransferRecipient record, Boolean conAmount) {
    	
    	if (itemView == null || record == null) {
            return;
        }
    	
    	final Resources res = itemView.getResources();
        
    	String description = record.getAlias();
    	final String subDescription   = record.getName();
    	
    	TextView dayTextView = (CustomTextView) itemView
                .findViewById(R.id.dayTextView);
        TextView monthTextView = (CustomTextView) itemView
                .findViewById(R.id.monthTextView);
        TextView descTextView = (CustomTextView) itemView
                .findViewById(R.id.descTextView);
        TextView subDescTextView = (CustomTextView) itemView
                .findViewById(R.id.subDescTextView);
        DecimalTextView amountTextView = 
            (DecimalTextView) itemView
                .findViewById(R.id.amountTextView);
        
        TextView subSubDescTextView = (CustomTextView) itemView
                .findViewById(R.id.thirdLevelsubDescTextView);
        
        //Invisibilidad de lo que no se requiere
        dayTextView.setVisibility(View.GONE);
		monthTextView.setVisibility(View.GONE);
		subSubDescTextView.setVisibility(View.GONE);
		
		// Detalle descripcion
		
		if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(record.getCCCAccount())) {
    		description = res.getString(R.string.account_number_text, Tools.maskTail(record.getCCCAccount()));
        }
		if (TextUtils.isEmpty(subDescription)) {
			subDescTextView.setVisibility(View.GONE);
		} else {
			subDescTextView.setVisibility(View.VISIBLE);
		}
		BigDecimal amount = record.getAmount();
		final String currency = record.getCurrency();
        if (amount != null && conAmount) {
            amountTextView.setVisibility(View.VISIBLE);
            amountTextView.setBigDecimalAmount(amount, currency);
            // Negative amounts use rm4; zero and positive use km1.
            if (amount.compareTo(BigDecimal.ZERO) < 0) {
            	amountTextView.setTextColor(itemView.getResources()
                    .getColor(R.color.rm4));
			}
            else {
            	amountTextView.setTextColor(itemView.getResources()
                        .getColor(R.color.km1));
			}
        } else {
            amountTextView.setVisibility(View.GONE);
        }
        
        // Here the account number must be non-null and non-empty, because substring(0, 1) reads
        // its first character. Example: "0123…" starts with a digit and is shown as is, while
        // "AB12…" is replaced by element [1] of getFormatoAmigable's result. The third line was
        // hidden earlier in this bind, so rows with an amount never show it.
        if(amount == null){
			
			String accountNumber = record.getCCCAccount();
			String textoCCCDest = TextUtils.isDigitsOnly(accountNumber.substring(0, 1)) ?
					accountNumber : ModelUtils.getFormatoAmigable(accountNumber)[1];
			
			subSubDescTextView.setVisibility(View.VISIBLE);
            subSubDescTextView.setText(textoCCCDest);
		}
        
        // The texts are set last, after all the visibility choices.
        descTextView.setText(description);
        subDescTextView.setText(subDescription);
        
    }
}
