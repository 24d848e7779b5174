package com.rensatec.netcashar.modules.commons.token;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
 * Registration step (step index 1) where the user picks and confirms a PIN for the token. The
 * fragment is its own text watcher on both fields, so editing either clears both error marks. Each
 * resume wipes the pending PIN in the process and both fields, so a PIN is never kept across
 * screens. Next saves the PIN into the process only after validatePins passes, then dismisses the
 * pending popup.
 */
public class PinStepTokenFragment extends TokenBaseFragment implements
		TextWatcher {
	
	@BindView(R.id.pinEditText)
	private CustomEditText pinEditText;

	@BindView(R.id.confirmPinEditText)
	private CustomEditText confirmPinEditText;
	
	public static PinStepTokenFragment newInstance() {
		return new PinStepTokenFragment();
	}	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_pin_step_token;
	}

	
	@Override
	public void initializeFragment() {
	}

	@Override
	public String getFragmentTag() {
		return "PinStepTokenFragment";
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both marks are cleared because a mismatch error sits on the confirmation field but may
		// be fixed by editing the first one.
		pinEditText.setError(false);
		confirmPinEditText.setError(false);
	}	
	
	
	@Override
	public void onResume() {
		super.onResume();
		hideLoading();
		final TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			// The pending PIN is cleared on every resume, so it has to be entered again after
			// leaving this step.
			tokenProcess.setPendingPin(null);
		}
		pinEditText.setText("");
		confirmPinEditText.setText("");
		
		// One 8-character length filter array is shared by both fields; with the 4-character
		// minimum in validatePins a PIN has 4 to 8 characters.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(8);
		pinEditText.setFilters(filters);
		confirmPinEditText.setFilters(filters);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pnl24Component.setStep(1);
		if (messageView != null) {
			Mssg01Item.bind(messageView, 
					getString(R.string.pin_info_text), true);
		}
		Button nextButton = (Button) view.findViewById(R.id.stepButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isValid = validatePins();
				if (isValid) {
					TokenProcess tokenProcess = getTokenProcess();
					if (tokenProcess != null) {
						tokenProcess.setPendingPin(pinEditText.getText().toString());
					}
					dismissPendingPopup();
				}
			}
		});
		pinEditText.addTextChangedListener(this);
		confirmPinEditText.addTextChangedListener(this);
	}	
	
	/**
	 * Checks in order and stops at the first failure, marking and focusing the field at fault:
	 * empty PIN, PIN under 4 characters, empty confirmation, then mismatch. E.g. "123" fails the
	 * length check, and "1234" with confirmation "1243" fails only at the match check.
	 */
	private boolean validatePins() {
		boolean result = false;
		String pin = pinEditText.getText().toString();
		if (TextUtils.isEmpty(pin)) {
			pinEditText.setError(true);
			pinEditText.requestFocus();
			showWarningMessage(null,
					getString(R.string.pin_empty_error));
		} else if (pin.length() < 4) {
			pinEditText.setError(true);
			pinEditText.requestFocus();
			showWarningMessage(null,getString(R.string.pin_too_short_error, 4));
		} else {
			String confirmPin = confirmPinEditText.getText().toString();
			if (TextUtils.isEmpty(confirmPin)) {
				confirmPinEditText.setError(true);
				confirmPinEditText.requestFocus();
				showWarningMessage(null,
						getString(R.string.pin_confirmation_empty_error));
			} else if (!pin.equals(confirmPin)) {
				confirmPinEditText.setError(true);
				confirmPinEditText.requestFocus();
				showWarningMessage(null,
						getString(R.string.pins_dont_match_error));
			} else {
				result = true;
			}
		}
		return result;
	}	
	
}
