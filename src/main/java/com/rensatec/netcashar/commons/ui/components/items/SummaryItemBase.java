/*
 * Binds three summary rows that share one layout shape (a title text, a decimal amount, a second
 * text and an icon): a service header, a confirming-advances total and an orders total. Each
 * method looks up the four views, hides the one it does not use, fills the rest and sets a fixed
 * icon. Subclasses such as OrdersSummaryItemUi and Pnl21SmallItemUi inherit these static helpers.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.ConfirmingAdvanceDetail;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.Service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SummaryItemBase extends BaseViewHelper {


    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================

    public static void bindServiceHeader(View view, Service service) {
        // Get elements
        TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
        DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
        TextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // Set layout configuration
        textView02.setVisibility(View.GONE);

        // Get resources
        Resources resources = view.getResources();


        if (resources != null) {
          // The title is enlarged to 18, in scaled pixels as TextView.setTextSize(float) uses, and
          // shows the service label.
          textView01.setTextSize(18);
          textView01.setText(resources.getString(R.string.service));
        }

        if (service != null) {
            String serviceDescription = service.getDescription();
            // The service code replaces a null or empty description; because the condition also
            // checks resources, an empty description is shown as it is when resources are null.
            textView03.setText(TextUtils.isEmpty(serviceDescription) && (resources != null) ? service.getCode() : serviceDescription);
        }

        // Set icon
        imageView.setImageResource(R.drawable.icn_t_iconlib_b31_wedited);
    }

    public static void bindConfirmingAdvances(View view, String currency, ArrayList<ConfirmingAdvanceDetail> confirmingList, String invoicesCounter) {
        // Get elements
        TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
        DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
        TextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // Set layout configuration
        textView01.setVisibility(View.GONE);

        // Set initial values
        if (confirmingList != null) {
            // The nominal amounts of the non-null items are summed and then formatted with the
            // given currency and two digits: 100 and 250.75 give 350.75. With a null list the
            // amount view is left untouched.
            BigDecimal emptyValue = new BigDecimal(0);
            for (ConfirmingAdvanceDetail item : confirmingList) {
                if (item != null) {
                    // Every non-null item must have a non-null nominal amount, because it is
                    // passed directly to BigDecimal.add.
                    emptyValue = emptyValue.add(item.getNominalAmount());
                }
            }

            textView02.setDecimal(Tools.formatBigCurrencyDigits(emptyValue, currency, 2));
        }

        // Set initial values
        textView03.setText(invoicesCounter);

        // Set icon
        imageView.setImageResource(R.drawable.icn_t_iconlib_c33_b1);
    }

    /**
     * Unlike OrdersSummaryItemUi.bindOrders, this version always sets the amount, so a null or
     * empty list still shows zero.
     */
    public static void bindOrders(View view, List<Order> ordersList, String ordersCounter) {
        // Get elements
        TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
        DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
        TextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // Set initial values
        String imported = "EUR";
        // The currency starts as "EUR" and is overwritten by each non-null order, so the last such
        // order decides it; a null or empty list formats 0 with that default.
        BigDecimal emptyValue = new BigDecimal(0);
        if (ordersList != null) {
            for (Order item : ordersList) {
                if (item != null) {
                    imported = item.getCurrency();
                    emptyValue = emptyValue.add(item.getAmount());
                }
            }
        }

        textView01.setVisibility(View.GONE);
        textView02.setDecimal(Tools.formatBigCurrencyDigits(emptyValue, imported, 2));
        textView03.setText(ordersCounter);

        // Set icon
        imageView.setImageResource(R.drawable.icn_t_iconlib_l04_b1_xl);
    }
}
