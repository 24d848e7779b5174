package com.rensatec.netcashar.modules.commons.token;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import app.inject.BindView;
import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;

/**
 * First registration step (step index 0): the user requests an SMS code and enters or receives it.
 * refreshSmsState sets up the field and button from whether the shared process already requested
 * an OTP, and re-binds the button to request one. The request result arrives through
 * onOtpRequestCompleted and an incoming SMS through smsReceived, which fills in the code
 * automatically. submitSmsCode only accepts a code once an OTP was requested, stores it as the
 * pending activation code and dismisses the pending popup.
 */
public class RegisterStepTokenFragment extends TokenBaseFragment implements
		View.OnClickListener, SMSHandler {
	
	@BindView(R.id.smsEditText)
	private CustomEditText smsEditText;

	@BindView(R.id.smsButton)
	private Button smsButton;	
	
	/**
	 * Runs on resume and after each OTP request, so the field and button text always follow the
	 * process state.
	 */
	private void refreshSmsState() {
		final TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			if (tokenProcess.isOtpRequested()) {
				smsEditText.setVisibility(View.VISIBLE);
				smsButton.setText(R.string.sms_again_token_button_text);
				String activationCode = tokenProcess.getPendingActivationCode();
				// Keeps the field as typed when no code was stored yet, instead of blanking it.
				if (!TextUtils.isEmpty(activationCode)) {
					smsEditText.setText(activationCode);
				}
			} else {
				smsEditText.setText("");
				smsButton.setText(R.string.sms_token_button_text);
			}
			// The listener captures the process fetched above; it is set again on each refresh.
			smsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Loading stays shown until onOtpRequestCompleted hides it.
					showLoading();
					tokenProcess.requestOtp();
				}
			});
		}
	}
	
	public static RegisterStepTokenFragment newInstance() {
		return new RegisterStepTokenFragment();
	}	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_register_step_token;
	}

	
	private void submitSmsCode() {
		String otp = smsEditText.getText().toString();
		final TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			// The code is checked only after an OTP was requested; before that the user is told to
			// request the SMS first, even if text is in the field.
			if (tokenProcess.isOtpRequested()) {
				if (TextUtils.isEmpty(otp)) {
					smsEditText.setError(true);
					smsEditText.requestFocus();
					showWarningMessage(null,
							getString(R.string.sms_empty_error));
				} else {
					tokenProcess.setPendingActivationCode(otp);
					dismissPendingPopup();
				}
			} else {
				showWarningMessage(null, getString(R.string.must_request_sms_code));
			}
		}
	}	
	
	@Override
	public void initializeFragment() {
	}

	@Override
	public void onOtpRequestCompleted() {
		hideLoading();
		refreshSmsState();
		BaseFragmentActivity fragmentActivity = getHostActivity();
		if (fragmentActivity != null) {
			fragmentActivity.showSmsInfo();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		final TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			// Attached on every resume so OTP results are delivered to this fragment.
			tokenProcess.attachToListener(this);
		}
		refreshSmsState();
	}	

	@Override
	public void smsReceived(String sender, String text) {
		// Only SMS from the sender equal to AppConfig.clientId are read; empty text is ignored.
		if (!TextUtils.isEmpty(text) && AppConfig.clientId.equals(sender)) {
			// The activation code is the last word of the message.
			text = text.trim();
			// Drops one trailing period before splitting, e.g. "Your code is 123456." gives the
			// words "Your", "code", "is", "123456", and the code taken is "123456".
			if (text.endsWith(".")) {
				text = text.substring(0,text.length()-1);
				text = text.trim();
			}
			String[] parts = text.split(" ");
			if (parts.length > 0) {
				String activationCode = parts[parts.length - 1];
				try {
					// Writing into the field also triggers the text watcher, which clears any
					// error mark.
					smsEditText.setText(activationCode);
					final TokenProcess tokenProcess = getTokenProcess();
					if (tokenProcess != null) {
						tokenProcess.setPendingActivationCode(activationCode);
					}
				} catch(NumberFormatException e) {
					Tools.logError("RegisterStepTokenFragment",e);
				}
			}
		}
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pnl24Component.setStep(0);
		if (messageView != null) {
			Mssg01Item.bind(messageView, 
					getString(R.string.sms_info_text), true);
		}
		Button nextButton = (Button) view.findViewById(R.id.stepButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSmsCode();
			}
		});
		smsEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				smsEditText.setError(false);
			}
		});
		
		smsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean result = false;
						// Done on the keyboard submits like the Next button; returning false
						// leaves the event unconsumed.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							submitSmsCode();
						}
						return result;
					}
		});
	}
	
	@Override
	public String getFragmentTag() {
		return "RegisterStepTokenFragment";
	}

	@Override
	public void onClick(View v) {
		
	}	
	
}
