/*
 * Inflates and binds the expanded body of a list entry that shows the permissions and limits of a
 * service detail. A caller first creates the row with createLst21ExpandableBody, which tags the
 * inflated view so isLst21ExpandableBodyItem can recognise it later. bindServiceDetails then
 * clears the body container and rebuilds it, so each bind replaces the rows instead of appending
 * to them. Rows are built by DetailRow.addRow into one new vertical inner LinearLayout, which is
 * attached to the container last.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.items.row.DetailRow;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.ServiceDetail;

public class ExpandableBodyItemUi extends BaseViewHelper {


    // ================================================================================================================
    // CONSTANTS
    // ================================================================================================================

  private static final String LST21_TAG = "Lst21ExpandableBodyItem";


    // ================================================================================================================
    // BASIC METHODS
    // ================================================================================================================

    public static boolean isLst21ExpandableBodyItem(View view) {
        // The constant is on the left of equals, so an untagged view gives false instead of
        // throwing; a view whose tag was replaced by another object is no longer recognised.
        return LST21_TAG.equals(view.getTag());
    }


    // ================================================================================================================
    // CREATE METHODS
    // ================================================================================================================

    public static View createLst21ExpandableBody(Context context, ViewGroup parent) {
        // LST 21
        return BaseViewHelper.inflateWithTag(context, parent, LST21_TAG, R.layout.item_lst21_expandable_body);
    }


    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================

    /**
     * Binds the permission and limit rows of a service detail.
     * @param view
     * @param serviceDetail
     */
    public static void bindServiceDetails(View view, ServiceDetail serviceDetail) {
        // A null detail leaves the view exactly as it was, including any rows from an earlier
        // bind.
        if (serviceDetail != null) {

            Context context = view.getContext();

            // Get elements
            LinearLayout layoutBody = (LinearLayout) view.findViewById(R.id.bodyLayout);

            // Removes all views
            layoutBody.removeAllViews();
            // Together with the removeAllViews call above, this runs on every bind, so a recycled
            // body never keeps rows from a previous detail.
            layoutBody.setOrientation(LinearLayout.VERTICAL);

            //Se crea el layoutEx
            LinearLayout layout = new LinearLayout(context);
            // Rows go into this fresh inner layout and the layout is added to the body only at the
            // end of the method.
            layout.setOrientation(LinearLayout.VERTICAL);

            // Access permission
            if (serviceDetail.hasAccessPermission()){
                // Each of the three boolean fields (access permission, sign permission, sign
                // power) always produces a row, showing the yes or the no string; the first
                // argument 1 is passed unchanged to every addRow call here.
                DetailRow.addRow(1, context, layout, context.getString(R.string.access_permission_key_text), context.getString(R.string.yes_string));
            }else{
                DetailRow.addRow(1, context, layout, context.getString(R.string.access_permission_key_text), context.getString(R.string.no_string));
            }


            String operationLimitKey = context.getString(R.string.operation_limit_key_text);
            // The limit is formatted with two decimals, and its row is added only when the
            // formatted text is non-empty, so whether an absent limit shows depends on what
            // Tools.formatDecimal returns for it.
            String operationLimitValue = Tools.formatDecimal(serviceDetail.getOperationLimit(), 2) ;
            if (!TextUtils.isEmpty(operationLimitValue)){
                DetailRow.addRow(1, context, layout, operationLimitKey, operationLimitValue );
            }

            String currencyKey = context.getString(R.string.currency_key_text);
            // The currency row appears only for a non-null, non-empty code. The resulting row
            // order is access permission, operation limit, currency, sign permission, sign power,
            // sign limit.
            String currencyValue = serviceDetail.getCurrency() ;
            if (!TextUtils.isEmpty(currencyValue)){
                DetailRow.addRow(1, context, layout, currencyKey, currencyValue );
            }

            if (serviceDetail.hasSignPermission()){
                DetailRow.addRow(1, context, layout, context.getString(R.string.sign_permission_key_text), context.getString(R.string.yes_string));
            }else{
                DetailRow.addRow(1, context, layout, context.getString(R.string.sign_permission_key_text), context.getString(R.string.no_string));
            }


            if (serviceDetail.hasSignPower()){
                DetailRow.addRow(1, context, layout, context.getString(R.string.sign_power_key_text), context.getString(R.string.yes_string));
            }else{
                DetailRow.addRow(1, context, layout, context.getString(R.string.sign_power_key_text), context.getString(R.string.no_string));
            }

            String signLimitKey = context.getString(R.string.sign_limit_key_text);
            String signLimitValue = Tools.formatDecimal(serviceDetail.getSignLimit(), 2) ;
            if (!TextUtils.isEmpty(signLimitValue)){
                DetailRow.addRow(1, context, layout, signLimitKey, signLimitValue );
            }


            // The body is given AbsListView layout params: full width, with a height that wraps
            // its rows.
            layoutBody.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            layoutBody.addView(layout);
        }
    }



}
