/*
 * Fills a row with a title, a value and a remaining-time display. The two texts are written
 * directly, and the itemWeightGraphicTime child is handed to RemainingTimeItem.bindRemainingTime
 * along with both millisecond values and the remaining-time text.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class TimeWeightItem extends BaseViewHelper {

	public static void bindTimeWeightItem(View convertView, String titleText, String valueText, String remainingTimeText, long millisFromStart, long millisToEnd) {

		CustomTextView titleTextView = (CustomTextView) convertView.findViewById(R.id.textView01);
		CustomTextView valueTextView = (CustomTextView) convertView.findViewById(R.id.textView02);
		
		// Adding data to title and value
		titleTextView.setText(titleText);
		valueTextView.setText(valueText);

		RemainingTimeItem.bindRemainingTime(convertView.findViewById(R.id.itemWeightGraphicTime), millisFromStart, millisToEnd, remainingTimeText);
	}
}
