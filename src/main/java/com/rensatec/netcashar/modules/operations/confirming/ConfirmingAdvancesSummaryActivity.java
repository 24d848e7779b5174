/*
 * Hosts the confirming advances summary in a navigable activity whose root fragment is
 * ConfirmingAdvancesSummaryFragment. It slides in from the bottom on creation and slides toward
 * the top on finish, and it blocks screenshots. It offers one right-hand close option. Back and
 * close both end the activity through finish, so the exit slide runs on either path.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;

public class ConfirmingAdvancesSummaryActivity extends BaseNavigableActivity {

	/**
	 * Category id of the close option, matched in onItemSelected.
	 */
	public static final int CLOSE_ACTION = 7854;
	@Override
	public BaseFragment getRootFragment() {
		return ConfirmingAdvancesSummaryFragment.newInstance();
	}

	public boolean isAnimationsEnabled() {
		return true;
	}
	
	/**
	 * The top slide is applied after super.finish on every exit path.
	 */
	@Override
	public void finish() {
		super.finish();
		Tools.slideInFromTop(this);
	}
	

	/**
	 * Back closes the whole activity and never calls the base navigable handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tools.slideInFromBottom(this);
		super.onCreate(savedInstanceState);
		// Prevents screenshots of the summary screen
		getWindow().setFlags(LayoutParams.FLAG_SECURE,
                LayoutParams.FLAG_SECURE);
		
		setContentView(R.layout.activity_confirming_advances_summary);
	}

	@Override
	protected ActionBarComponent createActionBarView(Context context) {
		return new ActionBarComponent(context, R.layout.actionbar_operation);
	}

	@Override
	protected int getBackIconRes() {
		return 0;
	}

	@Override
	protected int getContainerId() {
		return R.id.rootLayout;
	}

	@Override
	public ContextualOptions getRightItems() {
		ContextualOptions options = new ContextualOptions();
		ContextualOption option = options.addOption(CLOSE_ACTION);
		option.setLabel(getString(R.string.close));
		// Integer.MAX_VALUE gives the close option the largest possible order value among the
		// right items.
		option.setOrder(Integer.MAX_VALUE);
		option.setIconResId(R.drawable.icon_icn_t_iconlib_g14);
		return options;
	}

	@Override
	public void onItemSelected(ContextualOption option) {
		if (option.getCategory() == CLOSE_ACTION) {
			finish();
		} else {
			super.onItemSelected(option);
		}	
	}
	
}
