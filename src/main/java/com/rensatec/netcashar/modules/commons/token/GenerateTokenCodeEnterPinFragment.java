/*
 * Asks for the PIN of the token chosen earlier. On a non-empty entry it hands the PIN to the token
 * process and moves to the code screen. onResume shows the hint text and the selected token's name
 * from the TokenProcess and clears the PIN field, so returning to this screen always starts with
 * an empty entry. Clicking the hint opens the walkthrough activity; clicking the action button
 * validates the field.
 */
package com.rensatec.netcashar.modules.commons.token;

import app.inject.BindView;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.util.TagFormatter;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.startup.WalkthorughActivity;

public class GenerateTokenCodeEnterPinFragment extends ProcessFragment implements View.OnClickListener {

	/**
	 * Uses the same class and "TokenProcess" key as the other token screens, so the selected token
	 * and the PIN set here are reached through one shared lookup.
	 */
	private TokenProcess getTokenProcess() {
		return createProcess(TokenProcess.class, "TokenProcess");
	}

	@BindView(R.id.pinEditText)
	private CustomEditText pinEditText;

	@BindView(R.id.hintTextView)
	private TextView hintView;

	@BindView(R.id.tokenNameTextView)
	private TextView tokenNameView;

	@BindView(R.id.actionButton)
	private Button actionButton;

	/**
	 * @return a new instance for {@link GenerateTokenCodeEnterPinFragment}
	 */
	public static GenerateTokenCodeEnterPinFragment newInstance() {
		return new GenerateTokenCodeEnterPinFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.generate_code_title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_generate_token_code_enter_pin;
	}

	@Override
	public void initializeFragment() {

	}

	@Override
	public String getFragmentTag() {
		return "GenerateTokenCodeEnterPinFragment";
	}

	@Override
	public void onResume() {
		super.onResume();

		// The string resource is run through TagFormatter and then parsed as HTML before display.
		hintView.setText(Html.fromHtml(TagFormatter.applyAllTags(getString(R.string.enter_pin_to_generate_code_hint_text))));

		String tokenName = null;
		// The name is hidden by default and shown only when a selected token with a non-empty name
		// exists. INVISIBLE keeps its layout space.
		tokenNameView.setVisibility(View.INVISIBLE);
		TokenProcess tsp = getTokenProcess();
		if (tsp != null) {
			TokenSw token = tsp.getSelectedToken();
			if (token != null) {
				tokenName = token.getName();
				if (!TextUtils.isEmpty(tokenName)) {
					tokenNameView.setVisibility(View.VISIBLE);
					tokenNameView.setText(tokenName);
				}
			}
		}

		pinEditText.setText("");

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		actionButton.setOnClickListener(this);
		hintView.setOnClickListener(this);

		pinEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Any edit clears the error state set by a rejected empty submission.
				pinEditText.setError(false);
			}
		});
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.TOKEN_SOFTWARE;
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public void onClick(View v) {

		if (hintView.equals(v)) {

			Intent intent = new Intent(getHostActivity(), WalkthorughActivity.class);
			startActivity(intent);

		} else if (actionButton.equals(v)) {

			// The back stack is popped before the PIN is checked, so this happens for both the
			// empty and the valid case.
			popBackStack();

			String pin = pinEditText.getText().toString();

			// An empty PIN marks the field, focuses it and shows a warning, and the flow stays on
			// this screen. No length or format rule is applied.
			if (TextUtils.isEmpty(pin)) {

				pinEditText.setError(true);
				pinEditText.requestFocus();
				showWarningMessage(null, getString(R.string.pin_empty_error));

			} else {

				TokenProcess tsp = getTokenProcess();
				if (tsp != null) {
					tsp.setPin(pin);
					// The code screen becomes the new root. Nothing happens when no process is
					// returned.
					navigateToRoot(GenerateTokenCodeShowCodeFragment.newInstance());
				}

			}

		}

	}

}
