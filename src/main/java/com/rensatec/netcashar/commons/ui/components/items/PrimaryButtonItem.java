/*
 * Builds the item_primary_button row tagged "PrimaryButtonItem" and fills its single button with a
 * title, a click listener and a tag.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;

public class PrimaryButtonItem extends BaseViewHelper {

	public static boolean isPrimaryButtonItem(View view) {
		Object tag = view.getTag();
		return "PrimaryButtonItem".equals(tag);
	}

	public static View createPrimaryButtonItem(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "PrimaryButtonItem", R.layout.item_primary_button);
	}

	public static void bindPrimaryButton(View view, String actionTitle, View.OnClickListener listener, Object tag) {
		if (null != view) {
			CustomButton primaryButton = (CustomButton) view.findViewById(R.id.button);
			primaryButton.setText(actionTitle);
			primaryButton.setOnClickListener(listener);
			// The tag goes on the button, not on the row. isPrimaryButtonItem therefore keeps
			// working, and a shared listener can read the tag from the clicked view.
			primaryButton.setTag(tag);
		}
	}
}
