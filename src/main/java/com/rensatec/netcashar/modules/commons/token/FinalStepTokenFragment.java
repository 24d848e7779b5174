/*
 * Shows the closing screen of token registration. Once the view exists it pops the activity
 * screen, wires a button that finishes the host activity, and picks the message text from the
 * session's user configuration. The success text is the default. It is replaced by the
 * other-device message only when the session, its user configuration and a non-null token status
 * are all present and that status equals UserConfiguration.ACTIVE_STATUS.
 */
package com.rensatec.netcashar.modules.commons.token;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.operations.OperationFragmentBase;

public class FinalStepTokenFragment extends OperationFragmentBase {

	/**
	 * @return a new instance for {@link FinalStepTokenFragment}
	 */
	public static FinalStepTokenFragment newInstance() {
		return new FinalStepTokenFragment();
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.register_token_title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_final_step_token;
	}

	@Override
	public boolean hasLeftItems() {
		return false;
	}

	@Override
	public void initializeFragment() {
	}

	@Override
	public String getFragmentTag() {
		return "FinalStepTokenFragment";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		popActivityScreen();

		Button end = (Button) view.findViewById(R.id.stepButton);
		end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The host activity can be null if the fragment is detached by the time of the
				// click, so finish is skipped in that case.
				Activity activity = getHostActivity();
				if (activity != null) {
					activity.finish();
				}

			}
		});

		TextView finalMessageTextView = (TextView) view.findViewById(R.id.finalMessageTextView);

		// This default stays in place when any link in the session lookup below is missing.
		String presetText = getString(R.string.registration_success_text);
		Session session = getSession();
		if (session != null) {
			UserConfiguration userConfig = session.getUserConfiguration();
			if (userConfig != null) {
				Integer status = userConfig.getTokenStatus();
				// The null check guards the unboxing of status in the comparison, which would
				// otherwise throw a NullPointerException.
				if (status != null && status == UserConfiguration.ACTIVE_STATUS) {
					presetText = getString(R.string.softoken_installed_on_other_device_success_message);
				}
			}
		}

		finalMessageTextView.setText(presetText);

	}

	@Override
	public boolean shouldConfirm() {
		return false;
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.TOKEN_SOFTWARE;
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

}
