/*
 * Fills a reused row view with one confirming client. The client's name becomes the main text, the
 * account number a secondary line, and the amount is shown in its currency. The shared row
 * layout's day and month views are hidden. When the name is empty, the account number moves up
 * into the main line in masked form. The amount is drawn in one color when negative and in another
 * otherwise.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;

public class ConfirmingClientItem extends TransactionItem {

	/**
	 * Returns without touching the view when either argument is null. Otherwise the view must
	 * contain the day, month, description, sub-description and amount views, because each lookup
	 * is cast to a concrete widget type.
	 */
	public static void bindConfirmingClient(View itemView, ConfirmingClient record) {
        
        if (itemView == null || record == null) {
            return;
        }
        
        final Resources res = itemView.getResources();
        
        String description = record.getName();
        String subDescription   = record.getAccountNumber();
        final BigDecimal amount = record.getAmount();
        final String currency   = record.getCurrency();
        
        TextView dayTextView 			= (CustomTextView)itemView.findViewById(R.id.dayTextView);
        TextView monthTextView 			= (CustomTextView)itemView.findViewById(R.id.monthTextView);
        TextView descTextView 			= (CustomTextView)itemView.findViewById(R.id.descTextView);
        TextView subDescTextView 		= (CustomTextView)itemView.findViewById(R.id.subDescTextView);
        DecimalTextView amountTextView 	= (DecimalTextView)itemView.findViewById(R.id.amountTextView);
        
        //Invisibilidad de lo que no se requiere
        dayTextView.setVisibility(View.GONE);
		monthTextView.setVisibility(View.GONE);
        
        // Without a name, the masked account number is shown as the description
        if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(subDescription)) {
        	subDescTextView.setVisibility(View.GONE);
        	description = res.getString(R.string.account_number_text, Tools.maskTail(subDescription));
		} else {
			subDescTextView.setText(subDescription);
			subDescTextView.setVisibility(View.VISIBLE);
		}
        
        descTextView.setText(description);
        
        amountTextView.setBigDecimalAmount(amount, currency);
        
        // Only a non-null amount with signum -1 gets rm2; a null, zero or positive amount gets
        // km1.
        amountTextView.setTextColor(res.getColor(
            ((amount != null) && (amount.signum()==-1) )? R.color.rm2 : R.color.km1));
	}
}
