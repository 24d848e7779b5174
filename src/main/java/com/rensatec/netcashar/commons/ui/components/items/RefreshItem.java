/*
 * Pairs a factory with a check for the refresh row. Both use the string "RefreshItem" as the row
 * tag, so the two must be changed together.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

/**
 * The RefreshItem class creates and recognizes the refresh row of a list.
 */
public class RefreshItem extends BaseViewHelper {

	public static boolean isRefreshItem(View convertView) {
		Object tag = convertView.getTag();
		return "RefreshItem".equals(tag);
	}

	public static View createRefreshItem(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "RefreshItem", R.layout.item_refresh);
	}

}
