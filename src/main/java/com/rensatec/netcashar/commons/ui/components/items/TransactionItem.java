/*
 * Base helper for dated money rows, which other item classes extend while reusing the same view
 * ids. create inflates the transaction layout and tags it with a fixed string. bindMovementDetails
 * fills in the movement's description and concept, day, month and year from the operation date,
 * and the amount colored by sign. A null movement clears every text, so a recycled row shows
 * nothing stale.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.util.MonthNameFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransactionItem extends BaseViewHelper {

	/**
	 * Matches only the string tag set by create. The view must not be null.
	 */
	public static boolean isTransactionItem(View view) {
		return "TransactionItem".equals(view.getTag());
	}

	public static View create(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "TransactionItem", R.layout.item_layout_transaction);
	}

	/**
	 * Passes isAlternate true, so the description color is left untouched.
	 */
	public static void bind(View itemView, SimpleDateFormat dateFormat, MonthNameFormatter monthFormatter, BankAccountMovement movement) {

		bindMovementDetails(itemView, dateFormat, monthFormatter, movement, true);

	}
	/**
	 * Returns on a null view. The view must hold every id looked up below.
	 */
	public static void bindMovementDetails(View itemView, SimpleDateFormat dateFormat, MonthNameFormatter monthFormatter,
			BankAccountMovement movement, boolean isAlternate) {

		if (itemView == null) {
			return;
		}

		TextView dayTextView = (CustomTextView) itemView.findViewById(R.id.dayTextView);
		TextView monthTextView = (CustomTextView) itemView.findViewById(R.id.monthTextView);
		TextView yearTextView = (CustomTextView) itemView.findViewById(R.id.yearTextView);

		TextView descTextView = (CustomTextView) itemView.findViewById(R.id.descTextView);
		TextView subDescTextView = (CustomTextView) itemView.findViewById(R.id.subDescTextView);

		DecimalTextView amountTextView = (DecimalTextView) itemView.findViewById(R.id.amountTextView);

		ImageView documentImageView = (ImageView) itemView.findViewById(R.id.documentImageView);

		Resources res = itemView.getResources();

		// Only non-alternate rows force km1 on the description. Alternate rows keep whatever color
		// the view already had, including one set by an earlier non-alternate bind.
		if (!isAlternate) {
			descTextView.setTextColor(res.getColor(R.color.km1));
		}

		subDescTextView.setVisibility(View.VISIBLE);
		// The document image is hidden on every bind.
		documentImageView.setVisibility(View.GONE);

		if (movement != null && res != null) {

			BigDecimal amount = movement.getAmount();
			int color = (amount != null && amount.signum() == -1) ? res.getColor(R.color.rm2) : res.getColor(R.color.km1);

			amountTextView.setTextColor(color);

			descTextView.setText(movement.getDescription());
			
			subDescTextView.setText(movement.getConceptDescription());

			Date date = movement.getOperationDate();
			// Example: a dateFormat of "dd" and an operation date on the 7th give "07". A missing
			// date gives "--" for both day and month.
			String day = (date != null) ? dateFormat.format(date) : "--";
			String month = (date != null) ? monthFormatter.formatShortMonth(date).toUpperCase(Locale.getDefault()) : "--";

			dayTextView.setText(day);

			monthTextView.setText(month);

			// Without a date, the year view keeps its previous text.
			if (date != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				yearTextView.setText(String.valueOf(year));
			}

			amountTextView.setBigDecimalAmount(movement.getAmount(), movement.getCurrency());

		} else {
			// Null movement or resources: every field is blanked, including the year, and the
			// amount is cleared through setDecimal.
			descTextView.setText("");

			subDescTextView.setText("");

			dayTextView.setText("");

			monthTextView.setText("");

			yearTextView.setText("");

			amountTextView.setDecimal("");
		}

	}
}
