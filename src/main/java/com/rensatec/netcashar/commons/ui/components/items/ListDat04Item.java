/*
 * Drives a four-field list row built from item_lst_dat04 and tagged "LstDat04Item", where each
 * call leaves one title and one value visible and hides the rest. The show methods match those of
 * ListDat03Item in name, parameters and behavior. This class extends BaseViewHelper directly,
 * though, so an edit to one class does not reach the other. Every method repeats the lookups, the
 * visibility switch, an optional color and then the text, and it does nothing when given a null
 * view.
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

public class ListDat04Item extends BaseViewHelper {

	/**
	 * Rows from this factory must carry the four ids used below, with the title ids as
	 * CustomTextView and the value ids as DecimalTextView, or the casts in every show method fail.
	 */
	public static View createListDat04Item(Context context, ViewGroup parent) {
		return inflateWithTag(context, parent, "LstDat04Item", R.layout.item_lst_dat04);
	}

	/**
	 * Visible pair: shortTitleTextView and variableValueTextView. A null text only empties the
	 * field through setText; it does not hide it.
	 */
	public static void showShortTitleVariableValue(View view, String shortTitle, String variableValue) {
		if (null != view) {

			TextView shortTitleTextView = (CustomTextView) view.findViewById(R.id.shortTitleTextView);
			TextView variableTitleTextView = (CustomTextView) view.findViewById(R.id.variableTitleTextView);
			TextView shortValueTextView = (DecimalTextView) view.findViewById(R.id.shortValueTextView);
			TextView variableValueTextView = (DecimalTextView) view.findViewById(R.id.variableValueTextView);

			// Resetting all four views makes the result independent of how a recycled row was last
			// shown.
			variableTitleTextView.setVisibility(View.GONE);
			shortValueTextView.setVisibility(View.GONE);

			shortTitleTextView.setVisibility(View.VISIBLE);
			variableValueTextView.setVisibility(View.VISIBLE);

			shortTitleTextView.setText(shortTitle);
			variableValueTextView.setText(variableValue);
		}
	}

	/**
	 * Adds a color to showShortTitleVariableValue. The plain variant never resets color, so mixing
	 * colored and plain calls on a reused row carries the last color over.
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
	 * Visible pair: variableTitleTextView and shortValueTextView. The other two become GONE, so
	 * they take no layout space.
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

	/**
	 * The color goes on shortValueTextView, the only value view visible in this combination.
	 */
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

			shortValueTextView.setTextColor(color);

			variableTitleTextView.setText(variableTitle);
			shortValueTextView.setText(shortValue);
		}
	}

	/**
	 * Visible pair: both variable views; the short ones are removed from layout.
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
	 * Colors variableValueTextView with the given color int, as in the other Colored methods.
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
