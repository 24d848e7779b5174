/*
 * Factory and binder for a selected-order row. create inflates item_layout_selected_order tagged
 * with this class's simple name, and bindOrderSummary fills it through the inherited
 * bindOrderDetails.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.util.MonthNameFormatter;
import com.rensatec.netcashar.model.Order;

import java.text.SimpleDateFormat;

public class SelectedOrderItem extends OrderItem {

	public SelectedOrderItem() {
	}

	public static View create( Context context, ViewGroup parent ) {
		return BaseViewHelper.inflateWithTag( context, parent, SelectedOrderItem.class.getSimpleName(), R.layout.item_layout_selected_order );
	}
	
	public static void bindOrderSummary( View convertView, SimpleDateFormat dateFormat, MonthNameFormatter monthFormatter, Order order ) {
		// Passes the fixed values false and null for the last two parameters of bindOrderDetails.
		bindOrderDetails( convertView, dateFormat, monthFormatter, order, false, null );
	}

}
