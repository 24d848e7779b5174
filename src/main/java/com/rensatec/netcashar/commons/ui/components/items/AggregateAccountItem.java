/*
 * Creates and fills a summary row for an aggregate account: createView inflates
 * item_accounts_agregate tagged with this class's simple name, isAggregateView checks for that
 * tag, and bind writes the title and the amount.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class AggregateAccountItem extends BaseViewHelper {

	/**
	 * Compares the tag with equals, so a recycled view tagged with anything else, including a
	 * Holder or null, returns false.
	 */
	public static boolean isAggregateView(View convertView) {
		return AggregateAccountItem.class.getSimpleName().equals( convertView.getTag() );
	}
	
	public static View createView( Context context, ViewGroup parent ) {
		return inflateWithTag( context, parent, AggregateAccountItem.class.getSimpleName(), R.layout.item_accounts_agregate );
	}	
	
	//--- Data 
	
	public static class AggregateAccount {
		private String title;
		private Double amount;
		private String currency;

		public Double getAmount() {
			return amount;
		}
		public String getCurrency() {
			return currency;
		}
		public String getTitle() {
			return title;
		}
	}

	/**
	 * Has no null checks, so the view must contain both text views and account must not be null.
	 * The Double amount is passed to setDoubleAmount together with the currency.
	 */
	public static void bind( View convertView, AggregateAccount account ) {
		
		CustomTextView availableTitle = (CustomTextView)convertView.findViewById(R.id.availableTitleTextView);
		DecimalTextView availableAmount = (DecimalTextView)convertView.findViewById(R.id.availableAmountTextView);
		
		availableTitle.setText(account.getTitle());
		availableAmount.setDoubleAmount( account.getAmount(), account.getCurrency() );
	}
}
