/*
 * Fills a transfer summary header: a title chosen by transfer kind, the day, month and year of the
 * given date, and the amount with its currency. The date is passed separately from the Transfer,
 * and the day and month texts come from formatters the caller supplies.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.res.Resources;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Transfer;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation.TransferKind;
import com.rensatec.netcashar.util.MonthNameFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransferSummaryItem extends BaseViewHelper {

	public static void bindTransferSummary(View transferSummaryResultView, SimpleDateFormat dayFormat, MonthNameFormatter monthFormat, Date transferDate, Transfer transferResult) {
		if (transferSummaryResultView != null && transferResult != null) {
			
			Resources res = transferSummaryResultView.getResources();
			String description = "";
			TransferKind kind = transferResult.getTransferType();
			// A switch on a null enum throws NullPointerException, so getTransferType must be
			// non-null. The default branch leaves the title empty.
			switch (kind) {
				case INTERNAL:
					description = res.getString(R.string.internal_transfer_summary_header_title);
					break;
				case DOMESTIC:
					description = res.getString(R.string.domestic_transfer_summary_header_title);
					break;
				case INTERNATIONAL:
					description = res.getString(R.string.international_transfer_summary_header_title);
					break;
				case NATIONAL:
					description = res.getString(R.string.bank_of_spain_transfer_summary_header_title);
					break;
				default:
					break;
			}
			// The currency and amount are handed unchanged to DecimalTextView.setBigDecimalAmount,
			// which formats them.
			String currency = transferResult.getCurrency();
			BigDecimal amount = transferResult.getAmount();
			
			
			CustomTextView dayTextView = (CustomTextView) transferSummaryResultView.findViewById(R.id.dayTextView);
			CustomTextView monthTextView = (CustomTextView) transferSummaryResultView.findViewById(R.id.monthTextView);
			CustomTextView descTextView = (CustomTextView) transferSummaryResultView.findViewById(R.id.descTextView);
			DecimalTextView amountTextView = (DecimalTextView) transferSummaryResultView.findViewById(R.id.amountTextView);
			CustomTextView yearTextView = (CustomTextView) transferSummaryResultView.findViewById(R.id.yearTextView);


			descTextView.setText(description);
			// A null date shows "--" for the day and month, and the year view keeps its earlier
			// text.
			dayTextView.setText(transferDate != null ? dayFormat.format(transferDate) : "--");
			// The short month name is uppercased with the device's default locale.
			monthTextView.setText(transferDate != null ? monthFormat.formatShortMonth(transferDate).toUpperCase(Locale.getDefault()) : "--");
			amountTextView.setBigDecimalAmount(amount,currency);
			
			if(transferDate != null) {
				// The year comes from a Calendar set to transferDate in the default time zone and
				// is shown as plain digits.
				Calendar date = Calendar.getInstance();
				date.setTime(transferDate);
				yearTextView.setText( String.valueOf(date.get(Calendar.YEAR)));
			}

		}
	}

}
