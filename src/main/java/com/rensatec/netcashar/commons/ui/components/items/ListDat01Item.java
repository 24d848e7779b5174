package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;

public class ListDat01Item extends ListDat03Item {

	/**
	 * Hides ListDat03Item.createListDat03Item when called through this class. It inflates
	 * item_lst_dat01 with tag "LstDat01Item", and the show methods are inherited.
	 */
	public static View createListDat03Item(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "LstDat01Item", R.layout.item_lst_dat01);
	}
}
