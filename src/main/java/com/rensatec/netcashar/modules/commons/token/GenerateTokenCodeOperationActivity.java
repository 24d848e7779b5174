/*
 * Hosts the token-code screens. The root is a token-selection fragment when the shared
 * TokenProcess has no selected token, and a PIN-entry fragment otherwise. The action bar close
 * option, and a back press with an empty back stack, both go to the top fragment. If that fragment
 * implements ExitConfirmationStep, it decides whether a yes/no dialog comes before onConfirm and
 * finish; otherwise close just finishes. The window is marked secure so its content stays out of
 * screenshots. Returning while the code fragment is on top goes back to the root.
 */
package com.rensatec.netcashar.modules.commons.token;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;

public class GenerateTokenCodeOperationActivity extends BaseNavigableActivity 
{
	@Override
	protected void commitFragment(BaseFragment fragment, String tagName, boolean addToBackStack, int enter, int exit, int popEnter, int popExit)
	{
		super.commitFragment(fragment, tagName, addToBackStack, enter, exit, popEnter, popExit);
		// Runs after the base commit so that it applies to the fragment just committed.
		hideActionBarContent();
	}
	
	@Override
	public BaseFragment getRootFragment()
	{
		// A null process is treated like one with no selected token, so the selection fragment is
		// chosen.
		TokenProcess mTokenProcess = getOrCreateProcess(TokenProcess.class, "TokenProcess");
		return (mTokenProcess != null ? mTokenProcess.getSelectedToken() : null) == null
			?	GenerateTokenCodeSelectTokenFragment.newInstance()
			: 	GenerateTokenCodeEnterPinFragment.newInstance();
	}

	@Override
	public boolean hasRightItems()
	{
		return true;
	}
	
	@Override
	public ContextualOptions getRightItems()
	{
		ContextualOptions contextual = new ContextualOptions();
		// 7854 must match the category checked in onItemSelected.
		ContextualOption close = contextual.addOption(7854);
		close.setLabel(getString(R.string.close));
		// Largest int, so no other option can have a higher order value.
		close.setOrder(Integer.MAX_VALUE);
		close.setIconResId(R.drawable.icon_icn_t_iconlib_g14);
		return contextual;
	}

	@Override
	protected ActionBarComponent createActionBarView(Context context)
	{
		return new ActionBarComponent(context, R.layout.actionbar_operation);
	}

	@Override
	protected int getBackIconRes()
	{
		return R.drawable.nav01_icn1_w;
	}

	@Override
	protected int getContainerId()
	{
		return R.id.rootLayout;
	}

	@Override
	public void onItemSelected(ContextualOption option)
	{
		// Only the close option built in getRightItems is handled here; every other option goes to
		// the base class.
		if (option.getCategory() == 7854)
		{
			handleCloseRequest();
		}
		else
		{
    		super.onItemSelected(option);
		}
	 }
	
	/**
	 * Implemented by fragments that must approve closing: shouldConfirm picks whether a dialog is
	 * shown, and onConfirm runs just before finish.
	 */
	public interface ExitConfirmationStep 
	{
		boolean shouldConfirm();
		void onConfirm();		
	}
	
	public void handleCloseRequest() 
	{
		// A null top fragment fails the instanceof test, so the activity simply finishes.
		BaseFragment topFragment = findTopFragment();
		if(topFragment instanceof ExitConfirmationStep)
		{
			confirmExit((ExitConfirmationStep)topFragment);
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public void finish() 
	{
		super.finish();
		// Exit transition set after the base finish; it pairs with slideInFromBottom in onCreate.
		Tools.slideInFromTop(this);
	}
	
	private void confirmExit(final ExitConfirmationStep step)
	{
		boolean shouldConfirm = step.shouldConfirm();
		if(shouldConfirm)
		{
			// Only button 2 confirms; any other button just dismisses the dialog and leaves the
			// activity open.
			OnDialogButtonClickListener deleteItemListener = new OnDialogButtonClickListener() 
			{				
				@Override
				public void onButtonClick(BaseDialogFragment dialog, int button, View view) 
				{
					dialog.dismiss();        
			        if(button == 2)
			        {
			        	step.onConfirm();
			        	finish();
			        }
				}
			};
			NetCashAlertDialogFragment dialogFragment = NetCashAlertDialogFragment.newInstance(
				getString(R.string.warning)
			, 	getString(R.string.exit_confirmation) 
			, 	getString(R.string.yes_string)
			, 	getString(R.string.no_string)
			, 	deleteItemListener);
			dialogFragment.show(getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
		}
		else
		{
			step.onConfirm();
			finish();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// With no application object, the back press is ignored entirely.
		if(getNetCashApplication() != null)
		{
			androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
			if(fragmentManager != null)
			{
				// When getBackStackEntryCount() is 0, back never calls super.onBackPressed(). It asks a top
				// ExitConfirmationStep, and otherwise ignores the press.
				if(fragmentManager.getBackStackEntryCount() == 0)
				{
					BaseFragment topFragment = findTopFragment();
					if(topFragment instanceof ExitConfirmationStep)
					{
						confirmExit((ExitConfirmationStep)topFragment);
					}
				}
				else
				{
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{   
		// Entry transition; finish applies the matching exit transition.
		Tools.slideInFromBottom(this);
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_step_operation);
	}
	
	@Override
	protected void onResume() 
	{
		Tools.logWarning("GenerateTokenCodeOperationActivity", "onResume");
		super.onResume();
		
		BaseFragment topFragment = findTopFragment();
		
		// A code left on screen when the activity went to the background is not shown again; the
		// stack returns to the root that getRootFragment chose.
		if(topFragment instanceof GenerateTokenCodeShowCodeFragment)
		{
			popToRoot();
		}
	}

}
