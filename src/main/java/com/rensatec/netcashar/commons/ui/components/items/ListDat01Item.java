package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;

public class ListDat01Item extends ListDat03Item {

	/**
	 * Inflates item_lst_dat01 with tag "LstDat01Item". The show methods are inherited from
	 * ListDat03Item.
	 */
	public static View createListDat01Item(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "LstDat01Item", R.layout.item_lst_dat01);
	}
}
