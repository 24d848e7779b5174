/*
 * Splits a LinearLayout's space between two children in proportion to two weights. When neither
 * weight is positive, it hides both children and shows a placeholder view instead. The weights are
 * normalised to fractions of their sum before they are written to each child's
 * LinearLayout.LayoutParams.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

public class ProportionalLayoutItem extends BaseViewHelper {
	
	public static void setWeights(LinearLayout parentView, View itemA, View itemB, View hiddenView, double weightA, double weightB) {
		// !(w > 0) clamps negative values, zero and NaN to 0.
		if (!(weightA > 0.0f)) {
			weightA = 0.0d;
		}
		if (!(weightB > 0.0f)) {
			weightB = 0.0d;
		}
		// For example, weights 3 and 1 give a total of 4 and layout weights 0.75 and 0.25. If both
		// clamp to 0, the total is 0 and the placeholder branch runs.
		double total = weightA + weightB;
		if ((weightA < 0.0d) || (weightB < 0.0d) || (total <= 0.0f)) {
			itemA.setVisibility(View.GONE);
			itemB.setVisibility(View.GONE);
			hiddenView.setVisibility(View.VISIBLE);
		} else {
			LinearLayout.LayoutParams params;
			
			// The cast requires each child to sit in a LinearLayout, so its params are
			// LinearLayout.LayoutParams. updateViewLayout then reapplies the changed params.
			params = (LinearLayout.LayoutParams) itemA.getLayoutParams();
			if (params != null) {
				params.weight = (float) (weightA / total);
			}
			parentView.updateViewLayout(itemA, params);
			
			params = (LinearLayout.LayoutParams) itemB.getLayoutParams();
			if (params != null) {
				params.weight = (float) (weightB / total);
			}
			parentView.updateViewLayout(itemB, params);
			
			itemA.setVisibility(View.VISIBLE);
			itemB.setVisibility(View.VISIBLE);
			hiddenView.setVisibility(View.GONE);
		}
	}
	
	public static boolean hasTag(View view) {
		if (view != null) {
			view.getTag();
		}
		return false;
	}

}
