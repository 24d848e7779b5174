/*
 * Shows a fixed notice screen for multiple deposits with its own layout and title and no subtitle;
 * its single button closes the host activity, and the screen asks for no confirmation and reports
 * right-hand items.
 */
package com.rensatec.netcashar.modules.deposit.cheque.screens;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;

/**
 * Notice screen for multiple deposits; accepting calls finish() on getActivity().
 */
public class OnboardingFragment extends ComponentOperationFragment {

	@BindView(R.id.button)
	private Button acceptButton;

	/**
	 * The click listener is set here, so acceptButton must already be bound from the layout.
	 */
	@Override
	public void prepareView() {
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.depositos_multiples_onboarding_fragment;
	}

	/**
	 * Returning false lets the screen close without a confirmation prompt.
	 */
	@Override
	public boolean shouldConfirm() {
		return false;
	}

	@Override
	public boolean hasRightItems() {
		return true;
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.deposito_multiple_notice_title);

	}

	@Override
	public String getSubtitle(Resources res) {
		// A null subtitle leaves only the notice title in the header.
		return null;
	}

	@Override
	public void initializeFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getFragmentTag() {
		return "DepositosMultiplesOnboardingFragment";
	}

}
