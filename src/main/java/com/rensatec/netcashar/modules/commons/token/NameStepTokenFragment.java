package com.rensatec.netcashar.modules.commons.token;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import app.inject.BindView;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;

/**
 * Second step of token registration (step index 2), where the user names the token and starts
 * registration. The typed name is kept in the shared token process as the pending description,
 * saved in onPause and restored in onResume, so it survives leaving the screen. The Next button
 * rejects an empty name, otherwise stores it and calls startRegistration. The outcome comes back
 * through onInstallationResult, which works because onResume attaches this fragment as the process
 * listener.
 */
public class NameStepTokenFragment extends TokenBaseFragment {
	
	@BindView(R.id.nameEditText)
	private CustomEditText nameEditText;
	
	public static NameStepTokenFragment newInstance() {
		return new NameStepTokenFragment();
	}	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_name_step_token;
	}

	@Override
	public void onInstallationResult(boolean success, String response) {
		hideLoading();
		if (success) {
			dismissPendingPopup();
		} else {
			super.onInstallationResult(success, response);
		}
	}	
	
	@Override
	public void initializeFragment() {
	}

	@Override
	public String getFragmentTag() {
		return "NameStepTokenFragment";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		hideLoading();
		final TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			tokenProcess.attachToListener(this);
			String pendingName = tokenProcess.getPendingDescription();
			// Restores the name saved by onPause or by a previous Next tap.
			nameEditText.setText(pendingName);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		final TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			// Saves whatever is typed, even empty text, so the field is restored exactly on
			// return.
			tokenProcess.setPendingDescription(nameEditText.getText().toString());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pnl24Component.setStep(2);
		if (messageView != null) {
			Mssg01Item.bind(messageView, 
					getString(R.string.name_info_text), true);
		}
		Button nextButton = (Button) view.findViewById(R.id.stepButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TokenProcess tokenProcess = getTokenProcess();
				if (tokenProcess != null) {
					String description = nameEditText.getText().toString();
					if (TextUtils.isEmpty(description)) {
						nameEditText.setError(true);
						nameEditText.requestFocus();
						showWarningMessage(null,
								getString(R.string.token_name_empty_error));
					} else {
						tokenProcess.setPendingDescription(description);
						// A false return means registration could not start, so no loading is
						// shown and the user gets a generic error; when it returns true the
						// loading stays until onInstallationResult hides it.
						if (tokenProcess.startRegistration()) {
							showLoading();
						} else {
							showWarningMessage(null, getString(R.string.registration_error_message));
						}
					}
				}
			}
		});
		nameEditText.addTextChangedListener(new TextWatcher() {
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
				// Any edit clears the error mark set by an empty-name attempt.
				nameEditText.setError(false);
			}
		});
	}	
	
}
