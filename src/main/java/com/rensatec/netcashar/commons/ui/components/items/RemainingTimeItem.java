package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

/**
 * Helper class to work the remaining time item layout.
 */
public class RemainingTimeItem extends BaseViewHelper {

	/**
	 * Modifies the graphic weight layout
	 * @param containerBarsLinearLayout	The linear layout containing the proportional views inside.
	 * @param startLeftView The first of the proportional views whose width is proportional to its weight.
	 * @param endRightView The second of the proportional views whose width is proportional to its weight.
	 * @param weight The percentage of the left view; values outside 0..100 give the left view 100.
	 */
	public static void layoutBars(final LinearLayout containerBarsLinearLayout,
								  final View startLeftView, final View endRightView, double weight) {

		// Values outside 0..100 become 100, e.g. 150 or -5 both give 100.
		double clampedWeight;
		if (weight >= 0.0d && weight <= 100.0d) {
			clampedWeight = weight;
		} else {
			clampedWeight = 100.0d;
		}

		double rightWeight = 100.0d - clampedWeight;

		// Weights are fractions of 100, e.g. 25 gives the left bar 0.25 and the right 0.75.
		if(clampedWeight >= 0.0d && rightWeight >= 0.0d) {
			LinearLayout.LayoutParams leftViewLayoutParams = (LinearLayout.LayoutParams) startLeftView.getLayoutParams();
			if(leftViewLayoutParams != null) {
				leftViewLayoutParams.weight = (float) (clampedWeight / 100.0d);
			}
			containerBarsLinearLayout.updateViewLayout(startLeftView, leftViewLayoutParams);

			LinearLayout.LayoutParams rightViewLayoutParams = (LinearLayout.LayoutParams) endRightView.getLayoutParams();
			if(rightViewLayoutParams != null) {
				rightViewLayoutParams.weight = (float) (rightWeight / 100.0d);
			}
			containerBarsLinearLayout.updateViewLayout(endRightView, rightViewLayoutParams);

			startLeftView.setVisibility(View.VISIBLE);
			endRightView.setVisibility(View.VISIBLE);
		}else {
			startLeftView.setVisibility(View.GONE);
			endRightView.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the holder once and stores it in the tag for later binds on the same view.
	 */
	private static RemainingTimeItem.RemainingTimeHolder getHolder(final View view) {
		final RemainingTimeItem.RemainingTimeHolder holder;
		if(view.getTag() instanceof RemainingTimeItem.RemainingTimeHolder) {
			holder = (RemainingTimeItem.RemainingTimeHolder) view.getTag();
		}else {
			holder = new RemainingTimeItem.RemainingTimeHolder();
			
			holder.containerBarsLayout = (LinearLayout)view.findViewById(R.id.containerBarsLinearLayout);
			holder.leftView = view.findViewById(R.id.leftView);
			holder.rightView = view.findViewById(R.id.rightView);
			holder.remainingTimeTextView = (TextView) view.findViewById(R.id.remainingTimeTextView);

			view.setTag(holder);
		}
		
		return holder;
	}

	public static void bindRemainingTime(final View view,
										 final long endTime, final long currentTime,
										 final String remainingTimeText) {

		final RemainingTimeItem.RemainingTimeHolder holder = getHolder(view);

		// Long division truncates before the double conversion, e.g. endTime 3 and currentTime 7
		// give 300 / 7 = 42, not 42.86. Results above 100 are capped at 100.
		double currentTimePercentage = (endTime * 100L) / currentTime;
		currentTimePercentage = currentTimePercentage > 100.0d? 100.0d : currentTimePercentage;

		holder.remainingTimeTextView.setText(remainingTimeText);
		// A negative ratio, e.g. -20, reaches the bars as 20.
		double remainingTimePercentage = Math.abs(currentTimePercentage);
		layoutBars(holder.containerBarsLayout, holder.leftView, holder.rightView, remainingTimePercentage);
	}

	static class RemainingTimeHolder {
		LinearLayout containerBarsLayout;
		View leftView;
		View rightView;
		TextView remainingTimeTextView;
	}
}
