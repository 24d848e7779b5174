package com.rensatec.netcashar.modules.commons.token;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.inject.BindView;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcessListener;
import com.rensatec.netcashar.modules.startup.WalkthorughActivity;

/**
 * Screen that resynchronises the selected software token after the user enters its PIN. onResume
 * attaches the fragment as listener of the shared token process, shows the selected token's name
 * if it has one and clears the PIN field. The action button rejects an empty PIN, otherwise shows
 * loading and calls synchronizeToken. The result comes back through onSynchronizationCompleted or
 * processError, and both hide the loading. The hint text opens WalkthorughActivity.
 */
public class SynchronizeTokenCodeEnterPinFragment extends ProcessFragment
		implements View.OnClickListener, TokenProcessListener {

	@BindView(R.id.pinEditText)
	private CustomEditText pinEditText;

	@BindView(R.id.hintTextView)
	private TextView hintView;

	@BindView(R.id.tokenNameTextView)
	private TextView tokenNameView;

	@BindView(R.id.actionButton)
	private Button actionButton;

	/**
	 * Uses the same "TokenProcess" key as the token list, so getSelectedToken returns the token
	 * chosen there.
	 */
	private TokenProcess getTokenProcess() {
		return createProcess(TokenProcess.class, "TokenProcess");
	}	
	
	public static SynchronizeTokenCodeEnterPinFragment newInstance() {
		return new SynchronizeTokenCodeEnterPinFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_synchronize_token_code_enter_pin;
	}

	@Override
	public void onInstallationResult(boolean success, String response) {
	}
	
	@Override
	public void initializeFragment() {
	}

	@Override
	public void onOtpRequestCompleted() {
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.TOKEN_SOFTWARE;
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.sync_token_label);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		actionButton.setOnClickListener(this);
		hintView.setOnClickListener(this);
		pinEditText.addTextChangedListener(new TextWatcher() {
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
				pinEditText.setError(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One listener serves both views; the view is told apart by equality against the bound
		// fields.
		if (hintView.equals(v)) {
			Intent intent = new Intent(getHostActivity(),
					WalkthorughActivity.class);
			startActivity(intent);
		} else if (actionButton.equals(v)) {
			String pin = pinEditText.getText().toString();
			// Only emptiness is checked here; the PIN itself is checked by the process during
			// synchronization.
			if (TextUtils.isEmpty(pin)) {
				pinEditText.setError(true);
				pinEditText.requestFocus();
				showWarningMessage(null, getString(R.string.pin_empty_error));
			} else {
				TokenProcess tokenProcess = getTokenProcess();
				if (tokenProcess != null) {
					showLoading();
					tokenProcess.synchronizeToken(pin);
				}
			}
		}
	}

	@Override
	protected void onPendingResult(Object result) {
	}

	@Override
	public String getFragmentTag() {
		return "SynchronizeTokenCodeEnterPinFragment";
	}

	@Override
	public void onSynchronizationCompleted() {
		hideLoading();
		// Leaves this screen before showing the success message, so the message appears over the
		// previous screen.
		getFragmentManager().popBackStack();
		showConfirmMessage(null,
				getString(R.string.synchronization_success_message));
	}

	@Override
	public void processError(BaseProcess process, int error, String message) {
		hideLoading();
		// Shows the process's own message text as the warning.
		showWarningMessage(null, message);
	}

	@Override
	public void onResume() {
		super.onResume();
		// INVISIBLE rather than GONE keeps the name's space in the layout when a token has no
		// name.
		tokenNameView.setVisibility(View.INVISIBLE);
		TokenProcess tokenProcess = getTokenProcess();
		if (tokenProcess != null) {
			tokenProcess.attachToListener(this);
			TokenSw tokenSw = tokenProcess.getSelectedToken();
			if (tokenSw != null) {
				String name = tokenSw.getName();
				if (!TextUtils.isEmpty(name)) {
					tokenNameView.setVisibility(View.VISIBLE);
					tokenNameView.setText(name);
				}
			}
		}
		// The PIN is cleared on every resume, so it is never kept after leaving the screen.
		pinEditText.setText("");
	}
}
