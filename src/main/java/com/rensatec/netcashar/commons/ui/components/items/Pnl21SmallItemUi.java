/*
 * Inflates and fills a compact row for a bank account movement: the concept description, an amount
 * coloured by its sign, and an icon chosen from the movement type. The view is tagged on creation
 * with a fully qualified string. The class extends SummaryItemBase, so the summary bind methods
 * can also be reached through it. bindMovement hides the third text on every call, even when the
 * movement is null; in that case the other views keep their previous content.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.utils.BankAccountUtils;

import java.math.BigDecimal;

public class Pnl21SmallItemUi extends SummaryItemBase {


    // ================================================================================================================
    // CONSTANTS
    // ================================================================================================================

  private static final String PNL21_SMALL_TAG = "com.rensatec.netcashar.commons.ui.components.items.Pnl21SmallItem";


    // ================================================================================================================
    // CREATE METHODS
    // ================================================================================================================

    public static View createPnl21SmallItem(Context context, ViewGroup parent) {
        return BaseViewHelper.inflateWithTag(context, parent, PNL21_SMALL_TAG, R.layout.item_pnl21_small);
    }

    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================

    public static void bindMovement(View view, BankAccountMovement movement) {
        // Get elements
        TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
        DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
        TextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // Set layout configuration
        textView03.setVisibility(View.GONE);

        // Set initial values
        if (movement != null) {
            // Get resources
            Resources resources = view.getResources();

            // Set values
            String description = movement.getConceptDescription();
            // A null or empty description hides the first line; any other description is shown.
            if (!TextUtils.isEmpty(description)) {
                textView01.setText(description);
                textView01.setVisibility(View.VISIBLE);
            } else {
                textView01.setVisibility(View.GONE);
            }

            // Set amount, negative amounts in a different color
            BigDecimal amount = movement.getAmount();
            // The amount is formatted with two digits and the movement's currency; if formatting
            // gives empty text, the amount view is hidden.
            String formattedAmount = Tools.formatBigCurrencyDigits(amount, movement.getCurrency(), 2);
            if (!TextUtils.isEmpty(formattedAmount)) {
                textView02.setDecimal(formattedAmount);
                // A negative amount (signum -1) uses colour rm2, and zero or positive amounts use
                // km1: -12.50 is drawn in rm2 and 0 in km1. A null amount that still formats to
                // non-empty text also gets km1.
                textView02.setTextColor(resources.getColor((amount != null && amount.signum() == -1) ? R.color.rm2 : R.color.km1));
                textView02.setVisibility(View.VISIBLE);
            } else {
                textView02.setVisibility(View.GONE);
            }

            // Update icon
            imageView.setImageResource(BankAccountUtils.getIconResourceIdForTypeCode(movement.getTypeCode()));
        }
    }
}
