/*
 * Fills a list row that holds four text fields, two titles and two values, by showing one title
 * and one value and hiding the other two. Rows come from createListDat03Item, which builds
 * item_lst_dat03 with the tag "LstDat03Item". ListDat01Item subclasses this class to reuse the
 * same show methods on its own layout. Each show method looks the four views up again, sets all
 * four visibilities, optionally colors the visible value, and then writes the text. A null view
 * makes any show method do nothing.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class ListDat03Item extends BaseViewHelper {

	/**
	 * The show methods need a layout that contains shortTitleTextView, variableTitleTextView,
	 * shortValueTextView and variableValueTextView. The title ids must be CustomTextView and the
	 * value ids DecimalTextView, because every lookup is cast to those types.
	 */
	public static View createListDat03Item(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "LstDat03Item", R.layout.item_lst_dat03);
	}

	/**
	 * Shows the short title with the variable value. The value view's text color is not touched,
	 * so a row earlier bound by a Colored method keeps that color.
	 */
	public static void showShortTitleVariableValue(View view, String shortTitle, String variableValue) {
		if (null != view) {

			TextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
			TextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);
			TextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
			TextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

			// All four visibilities are set on every call because a reused row may have been shown
			// in another combination before. Skipping the GONE calls would leave the old pair
			// visible as well.
			variableTitleTextView.setVisibility(View.GONE);
			shortValueTextView.setVisibility(View.GONE);

			shortTitleTextView.setVisibility(View.VISIBLE);
			variableValueTextView.setVisibility(View.VISIBLE);

			shortTitleTextView.setText(shortTitle);
			variableValueTextView.setText(variableValue);
		}
	}

	/**
	 * Same as showShortTitleVariableValue, plus a color on the value view. The color is a resolved
	 * color int for setTextColor, not a color resource id.
	 */
	public static void showShortTitleVariableValueColored(View view, String shortTitle, String variableValue, int color) {
		if (null != view) {

			TextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
			TextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);
			TextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
			TextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

			variableTitleTextView.setVisibility(View.GONE);
			shortValueTextView.setVisibility(View.GONE);

			shortTitleTextView.setVisibility(View.VISIBLE);
			variableValueTextView.setVisibility(View.VISIBLE);

			variableValueTextView.setTextColor(color);

			shortTitleTextView.setText(shortTitle);
			variableValueTextView.setText(variableValue);
		}
	}

	/**
	 * Shows the variable title with the short value, the mirror of showShortTitleVariableValue:
	 * shortTitleTextView and variableValueTextView become GONE.
	 */
	public static void showVariableTitleShortValue(View view, String variableTitle, String shortValue) {
		if (null != view) {

			TextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
			TextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);
			TextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
			TextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

			shortTitleTextView.setVisibility(View.GONE);
			variableValueTextView.setVisibility(View.GONE);

			variableTitleTextView.setVisibility(View.VISIBLE);
			shortValueTextView.setVisibility(View.VISIBLE);

			variableTitleTextView.setText(variableTitle);
			shortValueTextView.setText(shortValue);
		}
	}

	public static void showVariableTitleShortValueColored(View view, String variableTitle, String shortValue, int color) {
		if (null != view) {

			TextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
			TextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);
			TextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
			TextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

			shortTitleTextView.setVisibility(View.GONE);
			variableValueTextView.setVisibility(View.GONE);

			variableTitleTextView.setVisibility(View.VISIBLE);
			shortValueTextView.setVisibility(View.VISIBLE);

			// Only the value view is colored; the title keeps whatever color it already had.
			shortValueTextView.setTextColor(color);

			variableTitleTextView.setText(variableTitle);
			shortValueTextView.setText(shortValue);
		}
	}

	/**
	 * Shows both variable views. No method shows both short views together.
	 */
	public static void showVariableTitleAndValue(View view, String variableTitle, String variableValue) {
		if (null != view) {

			TextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
			TextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);
			TextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
			TextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

			shortTitleTextView.setVisibility(View.GONE);
			shortValueTextView.setVisibility(View.GONE);

			variableTitleTextView.setVisibility(View.VISIBLE);
			variableValueTextView.setVisibility(View.VISIBLE);

			variableTitleTextView.setText(variableTitle);
			variableValueTextView.setText(variableValue);
		}
	}

	/**
	 * Colored form of showVariableTitleAndValue; the color lands on variableValueTextView.
	 */
	public static void showVariableTitleAndValueColored(View view, String variableTitle, String variableValue, int color) {
		if (null != view) {

			TextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
			TextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);
			TextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
			TextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

			shortTitleTextView.setVisibility(View.GONE);
			shortValueTextView.setVisibility(View.GONE);

			variableTitleTextView.setVisibility(View.VISIBLE);
			variableValueTextView.setVisibility(View.VISIBLE);

			variableValueTextView.setTextColor(color);

			variableTitleTextView.setText(variableTitle);
			variableValueTextView.setText(variableValue);
		}
	}
}
