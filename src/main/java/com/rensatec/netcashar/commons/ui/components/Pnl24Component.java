/*
 * Row of step indicators: setStepLabels rebuilds one child view per label inside stepsLayout and
 * resets to the first step, setStep moves the current step, and updateSteps restyles every step
 * from currentStep. Steps before the current one get the green image. The current one gets the
 * blue image and the highlighted label, and later ones get the future image.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatec.netcashar.R;

import java.util.ArrayList;

public class Pnl24Component extends RelativeLayout {
	
	public Pnl24Component(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/* UI */
	private LinearLayout stepsLayout;
	
	/* Variables */
	protected ArrayList<View> steps;
	protected int currentStep;

	private void initView() {
		inflate(getContext(), R.layout.item_pnl24, this);
		stepsLayout = (LinearLayout) findViewById(R.id.stepsLayout);
	}
	
	public void setStepLabels(String... stepLabels) {
		Context context = getContext();
		steps = null;
		stepsLayout.removeAllViews();
		if (stepLabels != null && stepLabels.length > 0 && context != null) {
			steps = new ArrayList<View>();
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < stepLabels.length; i++) {
				// The first label uses the first layout, the last label the last layout, and the
				// others the middle one; three labels give first, middle, last, and a single label
				// gets only the first layout.
				int resId = i == 0 ? R.layout.item_pnl24_first : i == stepLabels.length - 1 ? R.layout.item_pnl24_last
						: R.layout.item_pnl24_middle;
				View v = mInflater.inflate(resId, this, false);
				
				// Set the weight on the layout
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Zero width with weight 1 splits the row equally among all steps; these params
				// replace the ones inflate derived from this RelativeLayout as parent.
				layoutParams.weight = 1;
				v.setLayoutParams(layoutParams);
				
				steps.add(v);
				stepsLayout.addView(v);
				TextView stepLabel = (TextView) v.findViewById(R.id.stepLabel);
				if (stepLabel != null) {
					stepLabel.setText(stepLabels[i]);
				}
			}
            
			currentStep = 0;
			// Update UI with current parameters
			updateSteps();
		}
	}

	public void setStep(int step) {
		// Out-of-range steps, or a call before any labels are set, are ignored.
		if (steps != null && step >= 0 && step < steps.size()) {
			currentStep = step;
			updateSteps();
		}
	}
	
	private void updateSteps() {
		if (steps != null && currentStep >= 0 && currentStep < steps.size()) {
			for (int i = 0; i < steps.size(); i++) {
				View stepView = steps.get(i);
				TextView stepLabel = (TextView) stepView.findViewById(R.id.stepLabel);
				ImageView stepImage = (ImageView) stepView.findViewById(R.id.stepImageView);
				
				// Text layout params
				if (stepLabel != null) {
					ViewGroup.LayoutParams layoutParams = stepLabel.getLayoutParams();
					
					// Manage the text color if it's the current item
					if (i == currentStep) {
						stepLabel.setTextColor(getResources().getColor(R.color.bm4));
						layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else {
						stepLabel.setTextColor(getResources().getColor(R.color.bm10_netcash));
					}
				}
				
				// Manage the image depending on the current item
				if (stepImage != null) {
					// With currentStep 1 of three steps, step 0 is green, step 1 blue and step 2
					// future.
					if (i < currentStep) {
						stepImage.setImageResource(R.drawable.pnl24_state_green);
					} else if (i == currentStep) {
						stepImage.setImageResource(R.drawable.pnl24_state_blue);
					} else {
						stepImage.setImageResource(R.drawable.pnl24_state_future);
					}
				}
			}
		}
	}
	
}
