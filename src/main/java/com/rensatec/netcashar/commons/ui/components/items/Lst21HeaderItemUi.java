/*
 * Inflates and binds the header of an expandable service-detail entry: the account number and an
 * indicator image that reflects whether the entry is expanded. The view is tagged on creation so
 * isLst21HeaderItem can recognise it. The caller passes the current expansion state on every bind,
 * because the class stores none.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.ServiceDetail;

public class Lst21HeaderItemUi extends BaseViewHelper {


    // ================================================================================================================
    // CONSTANTS
    // ================================================================================================================
  private static final String LST21_HEADER_TAG = "Lst21HeaderItem";


    // ================================================================================================================
    // BASIC METHODS
    // ================================================================================================================

    public static boolean isLst21HeaderItem(View view) {
        // The constant is on the left of equals, so an untagged view gives false instead of
        // throwing.
        return LST21_HEADER_TAG.equals(view.getTag());
    }


    // ================================================================================================================
    // CREATE METHODS
    // ================================================================================================================

    public static View createLst21HeaderItem(Context context, ViewGroup parent) {
        // LST 21 HEADER
        return BaseViewHelper.inflateWithTag(context, parent, LST21_HEADER_TAG, R.layout.item_lst21_header);
    }


    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================

    /**
     * Binds the account number and the expansion indicator of a service detail.
     * @param view
     * @param serviceDetail
     * @param isExpanded
     */
    public static void bindHeaderItem(View view, ServiceDetail serviceDetail, boolean isExpanded) {
        // With a null detail nothing changes, so a recycled header keeps the previous account
        // number and indicator.
        if (serviceDetail != null) {

            // Get elements
            CustomTextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
            ImageView buttonLauncher = (ImageView) view.findViewById(R.id.buttonLauncher);

            // Set values
            textView01.setText(serviceDetail.getAccountNumber());

            // Show/hide buttons for expansion
            if (isExpanded) {
                // The indicator is set in both branches (mball when expanded, sball when
                // collapsed), so it always matches the isExpanded value of the latest bind that
                // had a detail.
                buttonLauncher.setImageResource(R.drawable.lst21_mball);
            } else {
                buttonLauncher.setImageResource(R.drawable.lst21_sball);
            }
        }
    }

}
