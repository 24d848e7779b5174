/*
 * Runs token registration as four steps (register, PIN, name, final) and forwards any received SMS
 * to the top step if it handles SMS. onCreate resets the shared TokenProcess state. When launched
 * with the CheckInstallationActions extra, it reads the session's token status and may show one
 * status dialog. If no status dialog was shown, the session is busy, and the process holds a
 * session token, it shows a same-device notice instead. Dialog listeners can store a
 * never-show-again choice in the session, return a contact-us request as the activity result, and
 * finish. finish stops the TokenProcess before closing.
 */
package com.rensatec.netcashar.modules.commons.token;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.StepOperationActivity;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;

public class TokenRegistrationOperationActivity extends StepOperationActivity implements SMSHandler
{
	@Override
	protected BaseFragment createStep(int position)
	{
		// Positions outside 0..3 return null; getStepCount must stay in step with these cases.
		BaseFragment mStep = null;

		switch(position)
		{
			case 0:
				mStep = RegisterStepTokenFragment.newInstance();
				break;
			case 1:
				mStep = PinStepTokenFragment.newInstance();
				break;
			case 2:
				mStep = NameStepTokenFragment.newInstance();
				break;
			case 3:
				mStep = FinalStepTokenFragment.newInstance();
				break;
			default:
				break;
		}

		return mStep;
	}

	@Override
	protected int getStepCount()
	{
		// Must equal the number of cases handled in createStep.
		return 4;
	}

	@Override
	public void finish()
	{
		TokenProcess mTokenProcess = getOrCreateProcess(TokenProcess.class, "TokenProcess");

		if(mTokenProcess != null)
		{
			// Stopping here covers every way the activity closes, including the dialog listeners
			// that call finish.
			mTokenProcess.stop();
		}

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TokenProcess mTokenProcess = getOrCreateProcess(TokenProcess.class, "TokenProcess");

		if(mTokenProcess != null)
		{
			// Clears state left from an earlier run before any status or session-token check reads
			// the process.
			mTokenProcess.resetState();
		}

		Intent intent = getIntent();

		boolean statusDialogShown = false;

		if(intent != null)
		{
			// A missing extra defaults to false; the checks also need a process to exist.
			boolean checkInstallationActions = intent.getBooleanExtra("CheckInstallationActions", false);
			if(checkInstallationActions && mTokenProcess != null)
			{
				// Do checks now
				Session session = getSession();
				if(session != null)
				{
					UserConfiguration userConfig = session.getUserConfiguration();
					if(userConfig != null)
					{
						Integer tokenStatus = userConfig.getTokenStatus();
						// The null check comes first because switching on a null Integer throws
						// when it is unboxed.
						if(tokenStatus != null)
						{
							switch (tokenStatus)
							{
								case UserConfiguration.ACTIVATION_PENDING_STATUS:
									// Token pending confirmation first
									showPendingConfirmationDialog(getString(R.string.your_attention),getString(R.string.softoken_activation_pending_confirmation_message), getString(R.string.softoken_installation_accesibility_message), tokenStatus);
									statusDialogShown = true;
									break;
								case UserConfiguration.BLOCKED_STATUS:
									// General locked
									showBlockedInfoDialog(getString(R.string.your_attention),getString(R.string.softoken_blocked_info_message), tokenStatus);
									statusDialogShown = true;
									break;
								case UserConfiguration.BLOCKED_RETRIES_STATUS:
									// Request new blocked
									showBlockedRetriesDialog(getString(R.string.your_attention),getString(R.string.softoken_blocked_too_many_retries), tokenStatus);
									statusDialogShown = true;
									break;
								case UserConfiguration.ACTIVE_STATUS:
									// Already activated on different device
									showOtherDeviceDialog(getString(R.string.your_attention),getString(R.string.softoken_installed_on_other_device_confirmation_message), getString(R.string.softoken_installation_accesibility_message), tokenStatus, true);
									statusDialogShown = true;
									break;
								// Any other status leaves statusDialogShown false, so the
								// same-device check below still runs.
								default:
									// 0 or anyother status
							}
						}
					}
				}
			}
		}

		// Review if an activation could be on place...
		if(!statusDialogShown)
		{
			// Review if have a Process in place
			Session session = getSession();
			if(session != null)
			{
				// isBusy() is read here as "logged in"; if it is false, no dialog is shown.
				boolean hasLoggedIn = session.isBusy();
				if(hasLoggedIn)
				{
					// Same key as above, so this returns the process that was reset earlier in
					// onCreate.
					mTokenProcess = getOrCreateProcess(TokenProcess.class, "TokenProcess");
					if(mTokenProcess != null)
					{
						if(mTokenProcess.getSessionToken() != null)
						{
							showSameDeviceDialog(getString(R.string.your_attention),getString(R.string.softoken_installed_on_same_device_information_message), getString(R.string.to_continue), getString(R.string.cancel));
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * On button 1, the never-show-again choice is stored only when showNeverShowAgainCheck is
	 * true; then an accept dialog finishes on any button. Other buttons only dismiss.
	 */
	private void showOtherDeviceDialog(String title, String positiveMessage, String informativeMessage, Integer tokenStatus, boolean showNeverShowAgainCheck)
	{
		// ACTIVE_STATUS calls this with the check box shown. The pending status comes through
		// showPendingConfirmationDialog with it hidden, so a pending status never stores a
		// warning.
		NetCashAlertDialogFragment.newInstanceWithCheck(title, positiveMessage, getString(R.string.yes_string), getString(R.string.no_string), showNeverShowAgainCheck, new OnDialogButtonClickListener()
		{
			@Override
			public void onButtonClick(BaseDialogFragment dialog, int button, View view)
			{
				dialog.dismiss();

				if(button == 1)
				{
					Session session = getSession();

					if(session != null && showNeverShowAgainCheck)
					{
						// The cast relies on the dialog passed back being the
						// NetCashAlertDialogFragment created here.
						NetCashAlertDialogFragment netcashAlertDialogFragment = (NetCashAlertDialogFragment)dialog;
						boolean neverShowAgain  = netcashAlertDialogFragment.isNeverShowAgainChecked();
						// Stores the checkbox state together with the status that produced this
						// dialog.
						session.storeTokenWarning(getApplicationContext(), tokenStatus, neverShowAgain);
					}
					showAcceptDialog(title, informativeMessage);
				}
			}
		}).show(getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
	}

	private void showSameDeviceDialog(String title, String positive, String positiveButtonMessage, String negativeButtonMessage)
	{
		NetCashAlertDialogFragment.newInstanceWithCheck(title, positive, positiveButtonMessage, negativeButtonMessage, false, new OnDialogButtonClickListener()
		{
			@Override
			public void onButtonClick(BaseDialogFragment dialog, int button, View view)
			{
				dialog.dismiss();
				// Only button 1 finishes the registration; any other button only dismisses the
				// dialog.
				if(button == 1)
				{
					finish();
				}
			}
		}).show(getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
	}
	
	/**
	 * Same flow as the other-device dialog, but with no check box, so nothing is stored in the
	 * session.
	 */
	private void showPendingConfirmationDialog(String title, String positive, String explain, Integer tokenStatus)
	{
		showOtherDeviceDialog(title, positive, explain, tokenStatus, false);
	}

	private void showAcceptDialog(String title, String positive)
	{
		// No second button label is given; whatever button is pressed finishes the activity.
		NetCashAlertDialogFragment.newInstanceWithCheck(title, positive, getString(R.string.accept), null, false, new OnDialogButtonClickListener()
		{
			@Override
			public void onButtonClick(BaseDialogFragment dialog, int button, View view)
			{
				dialog.dismiss();
				finish();
			}
		}).show(getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
	}
	
	private void showBlockedRetriesDialog(String title, String positive, Integer tokenStatus)
	{
		// Whatever button is pressed, the never-show-again choice is stored before the dialog is
		// dismissed and the activity finishes.
		NetCashAlertDialogFragment.newInstanceWithCheck(title, positive, getString(R.string.accept), null, true, new OnDialogButtonClickListener()
		{
			@Override
			public void onButtonClick(BaseDialogFragment dialog, int button, View view)
			{
				Session session = getSession();
				if(session != null)
				{
					NetCashAlertDialogFragment netcashAlertDialogFragment = (NetCashAlertDialogFragment)dialog;
					boolean neverShowAgain  = netcashAlertDialogFragment.isNeverShowAgainChecked();
					session.storeTokenWarning(getApplicationContext(), tokenStatus, neverShowAgain);
				}
				dialog.dismiss();
				finish();
			}
		}).show(getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
	}
	
	private void showBlockedInfoDialog(String title, String positive, Integer tokenStatus)
	{
		NetCashAlertDialogFragment.newInstanceWithCheck(title, positive, getString(R.string.contact_with_bbva), getString(R.string.close), true, new OnDialogButtonClickListener()
		{
			@Override
			public void onButtonClick(BaseDialogFragment dialog, int button, View view)
			{
				dialog.dismiss();
				// Button 2 returns RESULT_OK with ShowContactUs so the caller can open contact
				// options. Button 1 stores the never-show-again choice. Both paths then finish.
				if(button == 2)
				{
					Intent intent = new Intent();
					intent.putExtra("ShowContactUs", true);
					setResult(RESULT_OK, intent);
				}
				else
				{
					if(button == 1)
					{
						Session session = getSession();
						if(session != null)
						{
							NetCashAlertDialogFragment netcashAlertDialogFragment = (NetCashAlertDialogFragment)dialog;
							boolean neverShowAgain  = netcashAlertDialogFragment.isNeverShowAgainChecked();
							session.storeTokenWarning(getApplicationContext(), tokenStatus, neverShowAgain);
						}
					}
				}
				// Finishing after setResult is what delivers the ShowContactUs result to the
				// caller.
				finish();
			}
		}).show(getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
	}
	
	@Override
	public void smsReceived(String phoneNumber, String message)
	{
		// SMS is passed on only when the top content fragment implements SMSHandler; otherwise it
		// is dropped.
		BaseFragment fragment = getTopContentFragment();
		if(fragment instanceof SMSHandler)
		{
			((SMSHandler)fragment).smsReceived(phoneNumber, message);
		}
	}
}
