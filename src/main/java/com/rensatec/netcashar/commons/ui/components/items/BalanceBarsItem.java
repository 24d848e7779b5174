/*
 * Draws two side-by-side bars whose widths are proportional to two amounts, with a fallback view
 * when nothing can be drawn. bindBalance takes titles, amounts, colours and icon texts from two
 * AmountItem objects. It fills the views that getHolder looks up once and keeps in the root view's
 * tag, then hands the absolute amounts to layoutBalanceBars. That method turns the two amounts
 * into fractional LinearLayout weights and switches visibility between the bar pair and the empty
 * view. The second item feeds the left bar and the first item feeds the right bar.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.AmountItem;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

import java.math.BigDecimal;

/**
 * Helper class to work the balance bars item layout.
 */
public class BalanceBarsItem extends BaseViewHelper {

	/**
	 * Modifies the graphic weight layout
	 * @param containerBarsLinearLayout	The linear layout containing the proportional views inside.
	 * @param lhsView The first of the proportional views whose width is proportional to its weight.
	 * @param rhsView The second of the proportional views whose width is proportional to its weight.
	 * @param emptyView The view shown when the bars can not be drawn.
	 * @param weightLHS The weight of the left side bar.
	 * @param weightRHS The weight of the right side bar.
	 */
	public static void layoutBalanceBars(final LinearLayout containerBarsLinearLayout,
										 final View lhsView, final View rhsView, final View emptyView, BigDecimal weightLHS, BigDecimal weightRHS) {

		// Negative and zero weights both become 0, so a negative amount never shrinks or reverses
		// a bar.
		if (weightLHS.signum() !=1) {
			weightLHS = new BigDecimal(0);
		}

		if (weightRHS.signum() != 1) {
			weightRHS = new BigDecimal(0);
		}

		// After the clamping above both weights are at least 0, so the check below passes exactly
		// when the total is positive. Example: 30 and 10 give a total of 40 and weights 0.75 and
		// 0.25; 0 and 0 give a total of 0 and show the empty view instead.
		BigDecimal totalWeight = weightLHS.add(weightRHS);

		if((weightLHS.signum() == 1 || weightLHS.signum()==0 ) && (weightRHS.signum() == 1 || weightRHS.signum() == 0) && totalWeight.signum() == 1 ) {
			LinearLayout.LayoutParams leftViewLayoutParams = (LinearLayout.LayoutParams) lhsView.getLayoutParams();
			if (leftViewLayoutParams != null) {
				// Each weight is a fraction of the total, so the two bars together always have a
				// weight of 1.
				leftViewLayoutParams.weight = (weightLHS.floatValue() / totalWeight.floatValue());
			}
			// updateViewLayout reapplies the changed params so the container measures the bar
			// again.
			containerBarsLinearLayout.updateViewLayout(lhsView, leftViewLayoutParams);

			LinearLayout.LayoutParams rightViewLayoutParams = (LinearLayout.LayoutParams) rhsView.getLayoutParams();
			if (rightViewLayoutParams != null) {
				rightViewLayoutParams.weight = weightRHS.floatValue() / totalWeight.floatValue();
			}
			containerBarsLinearLayout.updateViewLayout(rhsView, rightViewLayoutParams);

			// Only one state is visible at a time: either both bars or the empty view.
			lhsView.setVisibility(View.VISIBLE);
			rhsView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}else{
			lhsView.setVisibility(View.GONE);
			rhsView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Returns the holder already stored in the view's tag. Otherwise it looks up every child once,
	 * stores the new holder in the tag and returns it, so later binds of a reused view skip
	 * findViewById.
	 */
	private static BalanceHolder getHolder(final View view) {
		final BalanceHolder holder;
		if(view.getTag() instanceof BalanceHolder) {
			holder = (BalanceHolder) view.getTag();
		}else {
			holder = new BalanceHolder();
			
			holder.containerBarsLayout = (LinearLayout)view.findViewById(R.id.containerBarsLinearLayout);
			holder.leftView = view.findViewById(R.id.leftView);
			holder.rightView = view.findViewById(R.id.rightView);
			holder.centerView = view.findViewById(R.id.centerView);

			holder.srcIconImageView = (ImageView) view.findViewById(R.id.srcIconImageView);
			holder.dstIconImageView = (ImageView) view.findViewById(R.id.dstIconImageView);

			holder.title01TextView = (CustomTextView) view.findViewById(R.id.title01TextView);
			holder.title02TextView = (CustomTextView) view.findViewById(R.id.title02TextView);

			holder.amount01TextView = (DecimalTextView) view.findViewById(R.id.amount01TextView);
			holder.amount02TextView = (DecimalTextView) view.findViewById(R.id.amount02TextView);

			holder.selectedCurrencyAccountsTextView = (CustomTextView) view.findViewById(R.id.availableAccountsInSelectedCurrencyTextView);
			holder.otherCurrenciesAccountsTextView = (CustomTextView) view.findViewById(R.id.availableAccountsInOtherCurrenciesTextView);
			view.setTag(holder);
		}
		
		return holder;
	}

	/**
	 * Binds two AmountItem objects to the inflated balance view. getTitle, getAmount and
	 * getSubtitle feed the text views, getColorRes the bar colours and getIcon the two account
	 * texts. Null amounts are shown as 0.
	 */
	public static void bindBalance(final View view, final AmountItem firstItem, final AmountItem secondItem) {

		final BalanceHolder holder = getHolder(view);

		String balanceTitle02 = secondItem.getTitle();
		BigDecimal amount02 = secondItem.getAmount();
		if(amount02==null){
			amount02 = new BigDecimal(0);
		}
		String balanceSub02 = secondItem.getSubtitle();

		String balanceTitle01 = firstItem.getTitle();
		BigDecimal amount01 = firstItem.getAmount();
		if(amount01==null){
			amount01 = new BigDecimal(0);
		}
		String balanceSub01 = firstItem.getSubtitle();


		holder.title01TextView.setText(balanceTitle01);
		holder.title02TextView.setText(balanceTitle02);

		holder.amount01TextView.setBigDecimalAmount(amount01, balanceSub01);
		holder.amount02TextView.setBigDecimalAmount(amount02, balanceSub02);

		// Both icons are fixed drawables and do not depend on the items.
		holder.srcIconImageView.setImageResource(R.drawable.icn_t_iconlib_b32_w_l);
		holder.dstIconImageView.setImageResource(R.drawable.icn_t_iconlib_c06_w_l);


		// Bars use absolute values, so an amount of -50 draws the same width as 50, while the
		// amount text views still show the signed value.
		BigDecimal balance01 = (amount01!=null)?amount01.abs(): new BigDecimal(0);
		BigDecimal balance02 = (amount02!=null)?amount02.abs():new BigDecimal(0);



			// The first item colours the right bar and the second item the left bar, matching the
			// argument order passed to layoutBalanceBars below.
			holder.rightView.setBackgroundColor(firstItem.getColorRes());
			holder.leftView.setBackgroundColor(secondItem.getColorRes());

			holder.selectedCurrencyAccountsTextView.setText(secondItem.getIcon());
			holder.otherCurrenciesAccountsTextView.setText(firstItem.getIcon());

		// balance02 goes in as the left weight and balance01 as the right weight.
		layoutBalanceBars(holder.containerBarsLayout, holder.leftView, holder.rightView, holder.centerView, balance02, balance01 );


	}
	
	/**
	 * View references found once per root view and kept in its tag.
	 */
	static class BalanceHolder {
		LinearLayout containerBarsLayout;
		View leftView;
		View rightView;
		View centerView;

		ImageView srcIconImageView;
		ImageView dstIconImageView;

		CustomTextView title01TextView;
		CustomTextView title02TextView;

		DecimalTextView amount01TextView;
		DecimalTextView amount02TextView;

		CustomTextView selectedCurrencyAccountsTextView;
		CustomTextView otherCurrenciesAccountsTextView;

	}
}
