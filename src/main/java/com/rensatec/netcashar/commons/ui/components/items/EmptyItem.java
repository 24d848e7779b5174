package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class EmptyItem extends BaseViewHelper {

	public static boolean isEmptyItem(View convertView) {
		Object tag = convertView.getTag();
		// This string must stay identical to the tag used in createEmptyItem.
		return "com.rensatec.netcashar.commons.ui.components.items.Mdl14Item".equals(tag);
	}

	public static View createEmptyItem(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "com.rensatec.netcashar.commons.ui.components.items.Mdl14Item", R.layout.mdl14_empty);
	}

	/**
	 * Binds a model line to the property item view. <br />
	 * Writes the data of the model in the field of the view.
	 * 
	 * @param view
	 * @param label
	 * @param icon
	 */
	public static void bindEmptyLabel(View view, String label, int icon) {

		CustomTextView emptyViewItemTextView = (CustomTextView) view.findViewById(R.id.emptyAdapterLabel);
		emptyViewItemTextView.setText(label);
		// The icon goes in the top drawable slot. Passing 0 shows no icon.
		emptyViewItemTextView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
	}

}
