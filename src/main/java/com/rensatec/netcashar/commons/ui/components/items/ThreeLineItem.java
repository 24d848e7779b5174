/*
 * Fills a row of three text views and one image, looking the views up by id on every call.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

/**
 * Helper class to show a 3 line item.
 */
public class ThreeLineItem extends BaseViewHelper {

    public static void bindThreeLines(final View view, final Integer iconResource
            , final String textLeft, final String textCenter, final String textRight){

        CustomTextView textViewLeft = (CustomTextView)view.findViewById(R.id.textView01);
        CustomTextView textViewCenter = (CustomTextView)view.findViewById(R.id.textView02);
        CustomTextView textViewRight = (CustomTextView)view.findViewById(R.id.textView03);
        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

        textViewLeft.setText(textLeft);
        textViewCenter.setText(textCenter);
        textViewRight.setText(textRight);

        // A null icon clears the image with a null bitmap, so a reused row does not keep its old
        // icon.
        if(iconResource != null){
            imageView.setImageResource(iconResource);
        }else {
            imageView.setImageBitmap(null);
        }
    }

}
