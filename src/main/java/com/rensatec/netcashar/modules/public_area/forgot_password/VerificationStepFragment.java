/*
 * Drives the verification screen of the forgot-password flow. Here the user enters an operations
 * key or a formula answer and a security code, and may pick a software token. On each resume it
 * attaches itself as listener to the shared ForgotPasswordProcess. It reads whether a second
 * factor is required and the token list, and builds the form from them; onDestroy detaches it. The
 * accept button sends all field texts and the chosen token to the process. The process answers
 * through processError, which marks one field, or onCredentialsValidated, which advances to the
 * next step.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.inject.BindView;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomSpinner;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordListener;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Forgot Password: verification step.
 *
 */
public class VerificationStepFragment extends ForgotPasswordStepFragment implements View.OnClickListener, ForgotPasswordListener {
	@BindView(R.id.formulaLayout) private LinearLayout formulaLayout;
	@BindView(R.id.operationsKeyLayout) private LinearLayout operationsKeyLayout;
	
	@BindView(R.id.operationsKeyEditText) private CustomEditText operationsKeyEditText;
	@BindView(R.id.formulaEditText) private CustomEditText formulaEditText;
	@BindView(R.id.securityCodeEditText) private CustomEditText securityCodeEditText;
	
	@BindView(R.id.formulaChallengeValueTextView) private CustomTextView challengeValueTextView;
	@BindView(R.id.selectSecurityDeviceTextView) private TextView selectSecurityDeviceTextView;
	@BindView(R.id.tokenListSpinner) private CustomSpinner tokenListSpinner;
	
	@BindView(R.id.acceptButton) private CustomButton acceptButton;

	/**
	 * Token list taken from the process and rebuilt in onResume without null entries, so index i
	 * matches spinner position i; it is null or empty when no token choice is offered.
	 */
	private ArrayList<TokenSw> tokens = null;

	/**
	 * Fragment constructor
	 */
	public VerificationStepFragment(){
		super();
	}
	
	/**
	 * Creates a new instance of this Fragment
	 *
	 */
	public static VerificationStepFragment createInstance(){
		return new VerificationStepFragment();
	}
	
	@Override
	public String getFragmentTag() {
		return "ForgotPasswordVerificationStepFragment";
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_forgot_password_verification_step;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.forgot_password_literal);
	}

	@Override
	public String getSubtitle(Resources resources) {
		//no subtitle
		return null;
	}

	@Override
	public void onDestroy() {
		// Undoes the attachListener call made in onResume.
		BaseProcess process = getProcess();
		if(process != null) {
			process.detachFromListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// All three fields are read whatever layout is visible, and each is sent with whatever
		// text it holds.
		String op = operationsKeyEditText.getText().toString();
		String sc = securityCodeEditText.getText().toString();
		String challenge = formulaEditText.getText().toString();
		ForgotPasswordProcess process = getProcess();
		if(process != null) {
			// The loading state is hidden again in onCredentialsValidated.
			showLoading();
			TokenSw token = null;
			// A position selects a device only when it is below tokens.size(); the trailing
			// other-device entry, or no selection (-1), leaves token null. Example: two tokens
			// give positions 0 and 1 as devices and position 2 as the other-device entry, which
			// sends null.
			if(tokens != null && tokens.size() > 0) {
				int tokenListPos = tokenListSpinner.getSelectedItemPosition();
				if(tokenListPos >= 0 && tokenListPos < tokens.size()) {
					token = tokens.get(tokenListPos);
				}
			}
			process.validateCredentials(sc, op, challenge, token);
		}
	}

	@Override
	public void processError(BaseProcess process, int errorCode, String errorMessage) {
		super.processError(process, errorCode, errorMessage);
		// each error code marks the field it refers to
		switch (errorCode) {
			// Codes not listed here mark no field and leave only what the superclass call did.
			case 2206:
				formulaEditText.setError(true);
				formulaEditText.requestFocus();
				break;
			case 2204:
				operationsKeyEditText.setError(true);
				operationsKeyEditText.requestFocus();
				break;
			case 2203:
				securityCodeEditText.setError(true);
				securityCodeEditText.requestFocus();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Defaults to true so that, with no process, the else branch below, which reads the masked
		// email from the process, is never taken.
		boolean secondFactorRequired = true;
		ForgotPasswordProcess process = getProcess();
		if(process != null) {
			process.attachListener(this);
			secondFactorRequired = process.isSecondFactorRequired();
			this.tokens = process.getTokens();
		}

		// A required second factor shows the operations key layout; otherwise the formula layout
		// is shown with the masked email as its challenge text.
		if(secondFactorRequired) {
			formulaLayout.setVisibility(View.GONE);
			operationsKeyLayout.setVisibility(View.VISIBLE);
		} else {
			formulaLayout.setVisibility(View.VISIBLE);
			operationsKeyLayout.setVisibility(View.GONE);

			String maskedEmail = process.getMaskedEmail();
			challengeValueTextView.setText(maskedEmail);
		}

		if(tokens != null && tokens.size() > 0) {
			selectSecurityDeviceTextView.setVisibility(View.VISIBLE);
			tokenListSpinner.setVisibility(View.VISIBLE);

			//token list spinner
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
					getContext(),
					R.layout.spinner_item_simple_line,
					R.id.textView
			);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_simple_line_dropdown);
			List<String> tokensList = new ArrayList<>();
			// Null entries are left out of the labels and of the devices alike.
			ArrayList<TokenSw> devices = new ArrayList<>();
			for(int i=0; i<tokens.size(); i++) {
				TokenSw tokenSw = tokens.get(i);
				if(tokenSw != null) {
					devices.add(tokenSw);
					tokensList.add(tokenSw.getName());
				}
			}
			// Replaces the field with the filtered list, so onClick and the selection listener
			// index the same list the spinner labels were built from.
			tokens = devices;
			// Extra last entry for a device outside the list; its position equals tokens.size(),
			// so choosing it selects no token.
			tokensList.add(getString(R.string.other_security_device));
			spinnerArrayAdapter.addAll(tokensList);
			tokenListSpinner.setAdapter(spinnerArrayAdapter);

			tokenListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
					// Device positions get the token hint, while the other-device entry gets the
					// plain security code hint.
					if(pos >= 0 && pos < tokens.size()) {
						securityCodeEditText.setHint(R.string.token_sw_hint);
					} else {
						securityCodeEditText.setHint(R.string.security_code);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		} else {
			selectSecurityDeviceTextView.setVisibility(View.GONE);
			tokenListSpinner.setVisibility(View.GONE);
			securityCodeEditText.setHint(R.string.security_code);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		acceptButton.setOnClickListener(this);
		stepIndicator.setStep(1);

		// Any edit clears the error mark that processError set on this field; the two watchers
		// below do the same for their fields.
		operationsKeyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				operationsKeyEditText.setError(false);
			}
		});

		securityCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				securityCodeEditText.setError(false);
			}
		});

		formulaEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				formulaEditText.setError(false);
			}
		});
	}

	@Override
	public void initializeFragment() {
	}

	@Override
	public void onCredentialsValidated() {
		hideLoading();
		// Runs once the process accepts the credentials: it hides the loading shown by onClick and
		// moves to the next step.
		goToNextStep();
	}
}
