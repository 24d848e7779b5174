/*
 * Sets up a two-bar proportion graphic with a centred title, a text below the left bar and an icon
 * below the right bar. getHolder looks up the views once and keeps them in the root view's tag.
 * bindWeightGraphic turns a single right-side percentage into two weights that add up to 100. It
 * fills the texts, colours and icon, then passes both weights to the inherited setWeights together
 * with the container and the centre view.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

/**
 * Helper class to work the item_weight_graphic_left_text layout.
 */
public class WeightGraphicLeftTextItem extends ProportionalLayoutItem {

	/**
	 * Returns the holder in the view's tag. On first use it looks up the bar and text views,
	 * stores the holder in the tag and returns it.
	 */
	private static WeightGraphicHolder getHolder(final View view) {
		final WeightGraphicHolder weightHolder;
		if( view.getTag() instanceof WeightGraphicHolder ) {
			weightHolder = (WeightGraphicHolder) view.getTag();
		} else {
			weightHolder = new WeightGraphicHolder();
			
			weightHolder.containerBarsLayout = (LinearLayout) view.findViewById( R.id.containerBarsLinearLayout );
			weightHolder.leftView = view.findViewById( R.id.leftView );
			weightHolder.rightView = view.findViewById( R.id.rightView );
			weightHolder.centerView = view.findViewById( R.id.centerView );

			weightHolder.sourceTextView = (CustomTextView) view.findViewById( R.id.srcTextView );
			weightHolder.destinationIconImageView = (ImageView) view.findViewById( R.id.dstIconImageView );
			weightHolder.centeredTextView = (CustomTextView) view.findViewById( R.id.centeredTextView );

			view.setTag( weightHolder );
		}
		
		return weightHolder;
	}

	public static View inflateWeightGraphicLeftTextItem( final Context context, final ViewGroup viewGroup ) {
		return BaseViewHelper.inflateWithTag( context, viewGroup, "WeightGraphicLeftTextItem", R.layout.item_weight_graphic_left_text );
	}

    /**
     * Modifies the graphic weight layout
     * @param view The item properly inflated.
     * @param weightRight The weight of the right graphic bar; the left bar takes the rest up to 100.
     * @param titleText The text between both graphic bars.
     * @param text The text below the left graphic bar.
     * @param iconResId The icon below the right graphic bar.
     */
    public static void bindWeightGraphic(final View view,
                                         Double weightRight, final String titleText, final String text,
                                         int iconResId) {

        WeightGraphicHolder weightGraphicHolder = getHolder(view);
        Resources res = view.getResources();
        // A null weight counts as 0, which gives the left bar the full 100.
        if(weightRight==null){
            weightRight = 0D;
        }

        // Example: weightRight 30 gives weightLeft 70; 120 gives -20, which the abs below turns
        // into 20.
        Double weightLeft = 100D - weightRight;


        weightGraphicHolder.centeredTextView.setText(titleText);
        weightGraphicHolder.destinationIconImageView.setImageResource(R.drawable.icn_t_iconlib_c06_w_l);
        // abs drops any sign, so a right weight of -25 becomes 25 while the left weight stays 125.
        weightLeft = (weightLeft!=null)?Math.abs(weightLeft):0;
        weightRight = (weightRight!=null)?Math.abs(weightRight):0;


        // Bar colours are fixed resources and do not depend on the weights.
        weightGraphicHolder.rightView.setBackgroundColor(res.getColor(R.color.om0_50percent_transparent));
        weightGraphicHolder.leftView.setBackgroundColor(res.getColor(R.color.b1_50percent_transparent));

            // Null or empty text becomes an empty string.
            weightGraphicHolder.sourceTextView.setText( TextUtils.isEmpty( text ) ? "" : text );
            // This replaces the fixed drawable set earlier, so the icon shown is always iconResId.
            weightGraphicHolder.destinationIconImageView.setImageResource(iconResId);

        // The right weight comes before the left weight in the setWeights call.
        setWeights( weightGraphicHolder.containerBarsLayout, weightGraphicHolder.leftView,
                weightGraphicHolder.rightView, weightGraphicHolder.centerView, weightRight, weightLeft);
    }


    /**
     * View references kept in the root view's tag.
     */
    static class WeightGraphicHolder {
		LinearLayout containerBarsLayout;
		View leftView;
		View rightView;
		View centerView;
		CustomTextView sourceTextView;
		ImageView destinationIconImageView;
		CustomTextView centeredTextView;
	}
}
