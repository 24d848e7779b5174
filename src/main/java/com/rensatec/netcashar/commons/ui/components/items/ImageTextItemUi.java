/*
 * Fills an item that pairs a fixed image with two lines of text, and offers a separate method that
 * swaps only the image. Both methods do nothing when given a null view.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class ImageTextItemUi extends BaseViewHelper {


    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================

    public static void bindImageAndTexts(View view, String text1, String text2) {
        if (view != null) {
            // Get elements
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // The text views are held as TextView but cast to CustomTextView, so the layout must
            // use that class for both ids or the cast throws.
            TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
            TextView textView02 = (CustomTextView) view.findViewById(R.id.textView02);

            // Set values
            imageView.setImageResource(R.drawable.icn_t_iconlib_j03_b1_xl);
            // Texts are set as given; a null text leaves the view showing nothing.
            textView01.setText(text1);
            textView02.setText(text2);
        }
    }

    /**
     * Unlike Pnl11WithImageItemUi.setImageResource, the id is not filtered, so any value reaches the ImageView.
     */
    public static void setImageResource(View view, int imageResourceId) {
        if (view != null) {
            // Get elements
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

            // Set values
            imageView.setImageResource(imageResourceId);
        }
    }

}
