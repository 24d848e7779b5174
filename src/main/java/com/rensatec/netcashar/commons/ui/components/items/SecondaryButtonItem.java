/*
 * Builds the item_secondary_button row, which is filled with the inherited bindPrimaryButton. Its
 * tag differs, so isPrimaryButtonItem returns false for it.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;

public class SecondaryButtonItem extends PrimaryButtonItem {

	public static View createSecondaryButtonItem(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "SecondaryButtonItem", R.layout.item_secondary_button);
	}
}
