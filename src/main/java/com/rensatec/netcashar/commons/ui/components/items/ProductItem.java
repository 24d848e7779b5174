/*
 * Shows a bank account as a list row. createProductItem builds the item_product row, and
 * bindProductDetails fills it through a ProductHolder that caches five child views in the row's
 * tag. The balance is colored by sign and shown formatted, the account number is split into title
 * and subtitle, and the title color and focusability follow the active flag. isProductItem only
 * recognizes rows that have been bound at least once, because the holder replaces the string tag
 * set at creation.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.model.utils.ModelUtils;

import java.math.BigDecimal;

public class ProductItem extends BaseViewHelper {

	static class ProductHolder {
		DecimalTextView amountView;

		CustomTextView titleView;

		CustomTextView subtitleView;

		ImageView iconView;
		
		LinearLayout containerLayout;

		private void hideIcon() {
			if (iconView != null) {
				iconView.setVisibility(View.GONE);
			}
		}
	}

	public static boolean isProductItem(View view) {
		return view != null && view.getTag() instanceof ProductHolder;
	}

	private static ProductHolder getHolder(View view) {
		ProductHolder holder;

		// A row still carrying its creation tag, or any other tag, gets a new holder. Later binds
		// reuse that holder and skip the lookups.
		if (view.getTag() instanceof ProductHolder) {
			holder = (ProductHolder) view.getTag();
		} else {
			holder = new ProductHolder();
			holder.iconView = (ImageView) view.findViewById(R.id.imageView);
			holder.amountView = (DecimalTextView) view.findViewById(R.id.amountTextView);
			holder.titleView = (CustomTextView) view.findViewById(R.id.titleTextView);
			holder.subtitleView = (CustomTextView) view.findViewById(R.id.subtitle1TextView);
			holder.containerLayout = (LinearLayout) view.findViewById(R.id.containerLayout);
			view.setTag(holder);
		}

		// Runs on every call, so the icon is hidden on each bind, whether the holder is cached or
		// new.
		holder.hideIcon();

		return holder;
	}

	public static View createProductItem(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "ProductItem", R.layout.item_product);
	}

	private static void applyTextColors(ProductHolder holder, Context context, boolean active) {
		if (context != null) {
			Resources res = context.getResources();
			// Active rows use color b1 and are not focusable; inactive ones use km1 and become
			// focusable. A null context skips both.
			if (active) {
				holder.titleView.setTextColor(res.getColor(R.color.b1));
				holder.containerLayout.setFocusable(false);
			} else {
				holder.titleView.setTextColor(res.getColor(R.color.km1));
				holder.containerLayout.setFocusable(true);
			}
		}
	}

	/**
	 * Binds a model line to the property item view. <br />
	 * Writes the data of the model in the field of the view.
	 * 
	 * @param view
	 * @param bankAccount
	 */
	public static void bindProduct(View view, BankAccount bankAccount) {

		bindProductDetails(view, bankAccount, true);
	}

	/**
	 * Binds a model line to the property item view. <br />
	 * Writes the data of the model in the field of the view.
	 * 
	 * @param view
	 * @param bankAccount
	 */
	public static void bindProductDetails(View view, BankAccount bankAccount, boolean isActive) {

		ProductHolder holder = getHolder(view);

		if (bankAccount != null && view != null) {

			BigDecimal amountDigit = bankAccount.getAvailableBalance();

			if (null != amountDigit) {
				int colorAmount = R.color.km1;

				// Example: a balance of -12.50 has signum -1 and takes rm4, while 0 or 12.50 keep
				// km1.
				if (amountDigit.signum() == -1) {
					colorAmount = R.color.rm4;
					int color = view.getResources().getColor(colorAmount);
					holder.amountView.setTextColor(color);
				} else {
					int color = view.getResources().getColor(colorAmount);
					holder.amountView.setTextColor(color);
				}

				holder.amountView.setVisibility(View.VISIBLE);
				holder.amountView.setDecimal(BankAccountUtils.getFormattedAvailableBalance(bankAccount));
			} else {
				// INVISIBLE rather than GONE keeps the amount's space in the layout.
				holder.amountView.setVisibility(View.INVISIBLE);
			}

			String[] name = ModelUtils.getFormatoAmigable(bankAccount.getCCCAccount());

			// Index 1 becomes the title and index 0 the subtitle. A null result leaves both texts
			// as they were.
			if (name != null) {
				holder.titleView.setText(name[1]);
				holder.subtitleView.setText(name[0]);
			}

			applyTextColors(holder, view.getContext(), isActive);
		}
	}
}
