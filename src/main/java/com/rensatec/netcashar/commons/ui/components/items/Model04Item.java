/*
 * Creates the item_mdl04 row tagged "Mdl04Item"; MessageAttachmentItem binds attachment data onto
 * rows of this layout.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

public class Model04Item extends BaseViewHelper {

	public static View createModel04Item(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "Mdl04Item", R.layout.item_mdl04);
	}
}
