/*
 * Fills a shared row layout with either a bank account or a company record, through two static
 * binders that look up the same five views by id on each call. Both hide the day and month views,
 * put a primary line in desc and a secondary line in subDesc, and fall back to a single line when
 * the primary text is empty but the secondary is not. Only bindAccount writes the amount view;
 * bindCompany leaves it as it was.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.utils.ModelUtils;

import java.math.BigDecimal;

public class AccountItemHelper extends TransactionItem {
	
	/**
	 * Does nothing for a null view or account; otherwise the alias is the main line, the IBAN the
	 * second line, and the available balance goes to the amount view in the account's currency.
	 */
	public static void bindAccount( View convertView, BankAccount account ) {
		if( convertView == null || account == null ) {
			return;
		}

		Resources r = convertView.getResources();
		String descText = account.getAlias();
		String subDescText = account.getIban();
		BigDecimal amount = account.getAvailableBalance();
		String currency = account.getCurrency();

		CustomTextView day = (CustomTextView)convertView.findViewById( R.id.dayTextView );
		CustomTextView month = (CustomTextView)convertView.findViewById( R.id.monthTextView );
		CustomTextView desc = (CustomTextView)convertView.findViewById( R.id.descTextView );
		CustomTextView subDesc = (CustomTextView)convertView.findViewById( R.id.subDescTextView );
		DecimalTextView amountTextView = (DecimalTextView)convertView.findViewById( R.id.amountTextView );
		
		day.setVisibility( View.GONE );
		month.setVisibility( View.GONE );
		
		// Example: an empty alias with an IBAN present hides subDesc, and desc shows the IBAN
		// through maskTail inside account_number_text. Any other case, including both empty, shows
		// both lines.
		if( TextUtils.isEmpty( descText ) && !TextUtils.isEmpty( subDescText ) ) {
			subDesc.setVisibility( View.GONE );
			descText = r.getString( R.string.account_number_text, Tools.maskTail( subDescText ) );
		}
		else {
			subDesc.setText( subDescText );
			subDesc.setVisibility( View.VISIBLE );
		}
		
		desc.setText( descText );
		
		amountTextView.setBigDecimalAmount( amount, currency );
		// Only a balance below zero gets rm2; zero, positive or null balances get km1.
		amountTextView.setTextColor( r.getColor( amount != null && amount.signum() == -1 ? R.color.rm2 : R.color.km1 ) );
	}
	
	/**
	 * The main line is the document number formatted by formatCUIT and the second line is the
	 * getRazonSocial value, with the same empty-text fallback as bindAccount.
	 */
	public static void bindCompany( View convertView, EmpresaAccountInput account ) {
		if( convertView == null || account == null ) {
			return;
		}

		Resources r = convertView.getResources();
		String descText = ModelUtils.formatCUIT( account.getNroDocumento() );
		String subDescText = account.getRazonSocial();

		CustomTextView day = (CustomTextView)convertView.findViewById( R.id.dayTextView );
		CustomTextView month = (CustomTextView)convertView.findViewById( R.id.monthTextView );
		CustomTextView desc = (CustomTextView)convertView.findViewById( R.id.descTextView );
		CustomTextView subDesc = (CustomTextView)convertView.findViewById( R.id.subDescTextView );
		DecimalTextView amountTextView = (DecimalTextView)convertView.findViewById( R.id.amountTextView );
		
		day.setVisibility( View.GONE );
		month.setVisibility( View.GONE );
		
		if( TextUtils.isEmpty( descText ) && !TextUtils.isEmpty( subDescText ) ) {
			subDesc.setVisibility( View.GONE );
			descText = r.getString( R.string.account_number_text, Tools.maskTail( subDescText ) );
		}
		else {
			subDesc.setText( subDescText );
			subDesc.setVisibility( View.VISIBLE );
		}
		
		desc.setText( descText );
	}	
	
}
