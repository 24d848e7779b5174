/*
 * Resets the collapsible area of a movement row on each bind. It collapses the component, removes
 * its old children, and adds two new vertical layouts: a visible summary and a hidden detail. The
 * launcher image gets its drawable but stays hidden.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.components.CollapsibleComponent;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.BankAccountMovement;

public class MovementCollapsibleItem extends BaseViewHelper {

	/**
	 * Does nothing for a null movement. Otherwise rootView must hold the collapsible component and
	 * the launcher image.
	 */
	public static void bind(View rootView, final BankAccount account, final BankAccountMovement movement, boolean isAlternate, View.OnClickListener listener) {

		if (null != movement) {
			final Context context = rootView.getContext();

			CollapsibleComponent layout = (CollapsibleComponent) rootView.findViewById(R.id.collapsibleComponent);

			ImageView buttonLauncher = (ImageView) rootView.findViewById(R.id.buttonLauncher);

			buttonLauncher.setImageResource(R.drawable.leng01_sball);
			buttonLauncher.setVisibility(View.GONE);

			LinearLayout summaryLayout = new LinearLayout(context);
			summaryLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout detailLayout = new LinearLayout(context);
			detailLayout.setOrientation(LinearLayout.VERTICAL);
			detailLayout.setVisibility(View.GONE);

			// Rebuilding the children from scratch keeps repeated binds on a recycled row from
			// piling up views. The summary is added first and the detail second.
			layout.collapseIfExpanded();

			layout.removeAllViews();
			layout.addView(summaryLayout);
			layout.addView(detailLayout);
		}
	}

}
