/*
 * Inflates item_header_search under the string tag HeaderSearchItem and binds it. The text view is
 * filled through the inherited setBulletList, and the image button gets the caller's click
 * listener.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

/**
 * Helper class to load the layout item_header_search.
 */
public class HeaderSearchItem extends BulletListItem {

    public static boolean isHeaderSearchItem(final View view){
        return "HeaderSearchItem".equals(view.getTag());
    }

    public static View inflateHeaderSearchItem(final Context context, final ViewGroup viewGroup) {
        return BaseViewHelper.inflateWithTag(context, viewGroup, "HeaderSearchItem", R.layout.item_header_search);
    }

    /**
     * Binds the values to the item.
     * @param containerView The view that will contain our item.
     */public static void bindHeaderSearch(final View containerView, BulletListItem.BulletList bulletList,final View.OnClickListener clickListener) {
        // Views are looked up by id on every bind; no holder is kept in the tag.
        CustomTextView tvText = (CustomTextView)containerView.findViewById(R.id.textView);
        ImageButton btnSearch = (ImageButton)containerView.findViewById(R.id.imageButton);
        setBulletList(bulletList, tvText);

        // A null listener leaves any listener already on the button in place.
        if (clickListener != null)
        btnSearch.setOnClickListener(clickListener);
    }
}
