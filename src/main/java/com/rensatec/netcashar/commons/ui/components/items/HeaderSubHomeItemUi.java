/*
 * Inflates and fills a section header that shows a reference, an optional subtitle and an optional
 * amount taken from a SortKey. createHeaderSubHomeItem tags the inflated view. The two bind
 * methods differ only in the left text, which bindHeaderSubHomeWithCurrency replaces with a
 * currency description when the reference matches a code in the supplied catalogue. In both
 * methods, the amount and subtitle views are hidden when their values are null and shown
 * otherwise, so a recycled header never keeps stale visibility.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Currency;

import java.util.ArrayList;

public class HeaderSubHomeItemUi extends SortableItem2 {


    // ================================================================================================================
    // CONSTANTS
    // ================================================================================================================
    private static final String HEADER_SUBHOME_TAG = "HeaderSubHomeItem";


    // ================================================================================================================
    // CREATE METHODS
    // ================================================================================================================

    public static View createHeaderSubHomeItem(Context context, ViewGroup parent) {
        // HEADER SUBHOME
       return BaseViewHelper.inflateWithTag(context, parent, HEADER_SUBHOME_TAG, R.layout.item_header_subhome);
    }


    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================
    /**
     * Llena la información de un Header
     * @param view La vista del header
     * @param data El sortKey que contiene la informacion del header
     */
    public static void bindHeaderSubHome(View view, SortKey data) {
        // Views are looked up on every call and cast to their custom types, so the layout must
        // provide all three ids with those classes.
        CustomTextView textView01 = (CustomTextView) view.findViewById(R.id.leftTextView);
        CustomTextView textView02 = (CustomTextView) view.findViewById(R.id.subtitleTextView);
        DecimalTextView textView03 = (DecimalTextView) view.findViewById(R.id.amountTextView);

        textView01.setText(data.getReference());


        // Visibility is set in both branches so a view reused from a header that had an amount
        // hides it correctly; the amount is shown with the key's currency through
        // DecimalTextView.setBigDecimalAmount.
        if (data.getAmount() == null) {
            textView03.setVisibility(View.GONE);
        } else {
            textView03.setVisibility(View.VISIBLE);
            textView03.setBigDecimalAmount(data.getAmount(), data.getCurrency());
        }

        //se despliega la descripción
        if (data.getDescription() == null) {
            // Only null hides the subtitle; an empty description keeps it visible with no text.
            textView02.setVisibility(View.GONE);
        } else {
            textView02.setVisibility(View.VISIBLE);
            textView02.setText(data.getDescription());
        }

    }


    /**
     * Llena la información de un Header, renombra la divisa cuando encuentra esta informaciòn en el catálogo
     * @param view La vista del header
     * @param data El sortKey que contiene la informacion del header
     * @param currencies catálago de divisas
     */
    public static void bindHeaderSubHomeWithCurrency(View view, SortKey data, ArrayList<Currency> currencies) {
        CustomTextView textView01 = (CustomTextView) view.findViewById(R.id.leftTextView);
        CustomTextView textView02 = (CustomTextView) view.findViewById(R.id.subtitleTextView);
        DecimalTextView textView03 = (DecimalTextView) view.findViewById(R.id.amountTextView);

        // When a catalogue is given, the reference must be non-null, because equalsIgnoreCase is
        // called on it; with a null catalogue the reference is shown as it is.
        String refValue = data.getReference();
        //Localiza el currency name
        if (currencies != null) {
            Currency auxCurrency;
            // Linear scan in which the first entry whose code matches the reference, ignoring
            // case, wins: a reference "usd" with an entry code "USD" shows that entry's
            // description. Null entries are skipped, and with no match the reference is kept.
            for (int i = 0; i < currencies.size(); i++) {
                auxCurrency = currencies.get(i);
                if (auxCurrency != null && refValue.equalsIgnoreCase(auxCurrency.getCode())) {
                    refValue = auxCurrency.getDescription();
                    break;
                }
            }
        }
        textView01.setText(refValue);


        // The amount and subtitle are handled the same way as in bindHeaderSubHome.
        if (data.getAmount() == null) {
            textView03.setVisibility(View.GONE);
        } else {
            textView03.setVisibility(View.VISIBLE);
            textView03.setBigDecimalAmount(data.getAmount(), data.getCurrency());
        }

        //se despliega la descripción
        if (data.getDescription() == null) {
            textView02.setVisibility(View.GONE);
        } else {
            textView02.setVisibility(View.VISIBLE);
            textView02.setText(data.getDescription());
        }

    }

}
