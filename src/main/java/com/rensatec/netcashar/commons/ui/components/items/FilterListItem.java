/*
 * Inflates the item_layout_filter row under the string tag FilterListItem and sets its single text
 * view.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

/**
 * Helper class to work the item_layout_filter layout.
 */
public class FilterListItem extends BaseViewHelper {


    public static boolean isFilterListItem(final View view){
        // Matches when the tag equals the string FilterListItem, the same string passed to
        // inflateWithTag below.
        return "FilterListItem".equals(view.getTag());
    }

    public static View inflateFilterListItem(final Context context, final ViewGroup parent) {
        return inflateWithTag(context, parent, "FilterListItem", R.layout.item_layout_filter);
    }

    public static void bindFilterText(
            final View view, final String text) {

        if(view != null) {
            final TextView textView = (CustomTextView) view.findViewById(R.id.textView);
            // Null or empty text leaves the previous text in place, so a reused row keeps its old
            // label.
            if(!TextUtils.isEmpty(text)){
                textView.setText(text);
            }

        }
    }
}
