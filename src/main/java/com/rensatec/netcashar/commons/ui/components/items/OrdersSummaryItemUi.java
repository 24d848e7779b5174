/*
 * Binds a summary row for a list of orders: the total amount, a counter text and a fixed icon. Its
 * static bindOrders has the same signature as SummaryItemBase.bindOrders, so a call through this
 * class reaches this version by hiding, not by overriding.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Order;

import java.math.BigDecimal;
import java.util.List;

public class OrdersSummaryItemUi extends SummaryItemBase {


    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================

    public static void bindOrders(View view, List<Order> ordersList, String ordersCounter) {
        // Obtiene los componentes
        TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
        DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
        TextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        //previene el error de datos nulos
        if (ordersList != null) {
            // Set initial values
            String imported = null;
            // The sum starts at zero and adds the amount of each non-null order, and the currency
            // shown is that of the last non-null order: orders of 10 and 5.5 give 15.5, formatted
            // with two digits. With a null list the amount text is left untouched; with an empty
            // list the formatter receives a null currency.
            BigDecimal emptyValue = new BigDecimal(0);
            Order ItemOrder;
            for (int i = 0; i < ordersList.size(); i++) {
                ItemOrder = ordersList.get(i);
                if (ItemOrder != null) {
                    imported = ItemOrder.getCurrency();
                    // Every non-null order must have a non-null amount, because it is passed
                    // directly to BigDecimal.add.
                    emptyValue = emptyValue.add(ItemOrder.getAmount());
                }
            }
            textView02.setDecimal(Tools.formatBigCurrencyDigits(emptyValue, imported, 2));
        }

        // The title line is hidden whether or not a list was given, and the counter text is set as
        // passed.
        textView01.setVisibility(View.GONE);

        // Set initial values
        textView03.setText(ordersCounter);

        // Set icon
        imageView.setImageResource(R.drawable.icn_t_iconlib_l04_b1_xl);
    }
}
