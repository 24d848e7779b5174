/*
 * Binds a BankAccount to the item_pnl01c row: available and current balances as formatted text, an
 * account number string in the pan view, and a red text colour for negative values. getHolder
 * looks up the child views once, records the two amount views' original text colours and stores
 * everything in the root view's tag. bindBankAccount first resets every view it touches to a
 * default state, because a reused row keeps whatever the previous bind left. Only then does it
 * fill in values, and only when the account is non-null.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.model.utils.ModelUtils;

import java.math.BigDecimal;

/**
 * Helper class to work the item_pnl01c layout.
 */
public class BankAccountItem extends PlaceholderItem {
	/**
	 * Returns whether an item has the same type as this.
	 * @param view The item do compare the type.
	 * @return true if the item is from this type.
	 */
	public static boolean isPnl01cItem(final View view) {
		// True only once getHolder has stored a BankAccountHolder in the tag; a null view gives
		// false.
		return view != null && view.getTag() instanceof BankAccountItem.BankAccountHolder;
	}
	
	private static BankAccountItem.BankAccountHolder getHolder(final View view) {
		final BankAccountItem.BankAccountHolder holder;
		if(view.getTag() instanceof BankAccountItem.BankAccountHolder) {
			holder = (BankAccountItem.BankAccountHolder) view.getTag();
		}else {
			holder = new BankAccountItem.BankAccountHolder();
			
			holder.title01TextView = (CustomTextView) view.findViewById(R.id.title01TextView);
			holder.amount01TextView = (DecimalTextView) view.findViewById(R.id.amount01TextView);
			
			holder.title02TextView = (CustomTextView) view.findViewById(R.id.title02TextView);
			holder.amount02TextView = (DecimalTextView) view.findViewById(R.id.amount02TextView);
			// Text colours are captured at the first lookup, before any bind can recolour them, so
			// every later bind can restore the layout defaults.
			holder.amount01DefaultColors = holder.amount01TextView.getTextColors();
			holder.amount02DefaultColors = holder.amount02TextView.getTextColors();

			holder.imageViewGroup = (ViewGroup) view.findViewById(R.id.imageViewGroup);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.zoomView = (ImageView) view.findViewById(R.id.zoomView);
			holder.panTextView = (CustomTextView) view.findViewById(R.id.panTextView);
			holder.inactiveViewGroup = (ViewGroup) view.findViewById(R.id.inactiveViewGroup);
			final CustomTextView inactiveTextView = (CustomTextView) view.findViewById(R.id.inactiveTextView);
			holder.lockedViewGroup = (ViewGroup) view.findViewById(R.id.lockedViewGroup);
			final CustomTextView lockedTextView = (CustomTextView) view.findViewById(R.id.lockedTextView);
			holder.linesContainerLayout = (LinearLayout) view.findViewById( R.id.linesContainerLayout );
			holder.dotLineView = view.findViewById( R.id.dot_line );
			
			view.setTag(holder);
		}
		
		return holder;
	}

	/**
	 * Inflates the item properly for this type.
	 * @param context The context to inflate the layout.
	 * @param parent The parent to bind the new view to.
	 * @return The properly inflated view.
	 */
	public static View inflatePnl01cItem(final Context context, final ViewGroup parent) {
		// The tag string is the package name joined with "Pnl01cItem".
		return inflateWithTag(context, parent, "com.rensatec.netcashar.commons.ui.components.items." + "Pnl01cItem", R.layout.item_pnl01c);
	}

	/**
	 * Binds the values to the item.
	 * @param bankAccount The bank account information.
	 * @param onClickListener The onClickListener to be setup when the item is tapped.
	 */
	public static void bindBankAccount(final View containerView, final BankAccount bankAccount,
									   final View.OnClickListener onClickListener) {
		final BankAccountHolder holder = getHolder(containerView);
		
		// Reset step: empties and hides the lines container, hides the dot line and both status
		// groups, shows the zoom and pan views, resets the image and pan text, and returns both
		// amounts to their default colours. Without it a recycled row could keep state from an
		// earlier bind.
		holder.linesContainerLayout.removeAllViews();
		holder.linesContainerLayout.setVisibility(View.GONE);
		holder.dotLineView.setVisibility(View.GONE);

		holder.zoomView.setVisibility(View.VISIBLE);
		holder.inactiveViewGroup.setVisibility(View.GONE);
		holder.lockedViewGroup.setVisibility(View.GONE);
		holder.panTextView.setVisibility(View.VISIBLE);
		holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b07_b1_r2_c2);
		holder.panTextView.setText("");
		holder.amount01TextView.setTextColor(holder.amount01DefaultColors);
		holder.amount02TextView.setTextColor(holder.amount02DefaultColors);
		// The click listener is attached on every call, even when bankAccount is null.
		holder.imageViewGroup.setOnClickListener(onClickListener);


		// With a null account the row shows only the reset state above; the titles and amounts
		// keep their previous text.
		if(bankAccount != null) {
			final String formattedAvailableBalance = BankAccountUtils.getFormattedAvailableBalance(bankAccount);
			final String formattedCurrentBalance = BankAccountUtils.getFormattedCurrentBalance(bankAccount);


				holder.title01TextView.setText(R.string.available_balance);
				holder.amount01TextView.setDecimal(formattedAvailableBalance);

			holder.title02TextView.setText(R.string.current_balance);
			holder.amount02TextView.setDecimal(formattedCurrentBalance);


			// The pan text is what ModelUtils returns for the CCC account number and 4.
			holder.panTextView.setText(ModelUtils.obfuscateAccountNumber(bankAccount.getCCCAccount(), 4));

			// A negative available balance paints the first amount with rm2. Zero or positive
			// keeps the layout's default color.
			BigDecimal amountValue = bankAccount.getAvailableBalance();
			if (amountValue!=null && containerView!=null && amountValue.signum() == -1) {
				int textColor = containerView.getResources().getColor(R.color.rm2);
				holder.amount01TextView.setTextColor(textColor);
			}

			// The second amount shows the current balance, but its colour follows
			// getBalancingItem: a balancing item of -10 paints it rm2 whatever the current balance
			// is.
			amountValue = bankAccount.getBalancingItem();
			if (amountValue!=null && containerView!=null && amountValue.signum() == -1) {
				int textColor = containerView.getResources().getColor(R.color.rm2);
				holder.amount02TextView.setTextColor(textColor);
			}

		}

	}


	/**
	 * References found once per root view and kept in its tag, plus the default colour lists used
	 * to undo rm2 tinting.
	 */
	static class BankAccountHolder {
		ViewGroup imageViewGroup;
		ImageView imageView;
		ImageView zoomView;
		CustomTextView panTextView;
		ViewGroup inactiveViewGroup;
		ViewGroup lockedViewGroup;
		CustomTextView title01TextView;
		DecimalTextView amount01TextView;
		CustomTextView title02TextView;
		DecimalTextView amount02TextView;
		ColorStateList amount01DefaultColors;
		ColorStateList amount02DefaultColors;
		LinearLayout linesContainerLayout;
		View dotLineView;
	}
}
