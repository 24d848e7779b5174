/*
 * Shows the token error screen with an error code passed in at creation and one call button per
 * contact from the session's version configuration. newInstance stores the code in the arguments,
 * onViewCreated finds the code view and builds the buttons, and onResume writes the code into that
 * view, so onViewCreated must run first. buildContactButtons records a phone number for each of up
 * to three button ids in fields. onClick maps the clicked id back to that field and asks before
 * dialing.
 */
package com.rensatec.netcashar.modules.commons.token;

import app.inject.BindView;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent.ButtonItem;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.VersionConfiguration;
import com.rensatec.netcashar.model.VersionConfiguration.ContactData;
import com.rensatec.netcashar.modules.operations.OperationFragmentBase;

import java.util.ArrayList;
import java.util.List;

public class GeneralErrorTokenFragment extends OperationFragmentBase implements View.OnClickListener {

	@BindView(R.id.buttonContactGroupsComponent)
	private ViewGroup buttonGroup;

	/**
	 * Set in onViewCreated and read in onResume.
	 */
	private TextView errorCodeView;

	/**
	 * @return a new instance for {@link GeneralErrorTokenFragment}
	 */
	public static GeneralErrorTokenFragment newInstance(String errorCode) {
		GeneralErrorTokenFragment result = new GeneralErrorTokenFragment();
		Bundle args = new Bundle();
		// Read back under the same "ErrorCode" key in onResume, so both keys must stay equal.
		args.putString("ErrorCode", errorCode);
		result.setArguments(args);
		return result;
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.register_token_title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_general_error_token;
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
		return "GeneralErrorTokenFragment";
	}

	/**
	 * Only the first three non-null contacts can get a button. The count advances for each
	 * non-null contact even when its number is empty, so an empty number leaves its slot unused
	 * rather than shifting later contacts up. For example, contacts A (empty number), B, C and D
	 * give buttons for B and C in the second and third slots. D is skipped because its actionID
	 * stays 0.
	 */
	private void buildContactButtons(View view) {

		Session session = getSession();
		if (session != null && view != null) {

			VersionConfiguration versionConfig = session.getVersionConfiguration();
			if (versionConfig != null) {
				ArrayList<ContactData> contactData = versionConfig.getContactList();
				// No buttons are added when the list is null or empty.
				if (contactData != null && contactData.size() > 0) {

					List<ButtonItem> buttonItems = new ArrayList<ButtonGroupComponent.ButtonItem>();

					int count = 0;
					for (ContactData contactItemX : contactData) {
						if (contactItemX != null) {

							String title = null;
							String number = contactItemX.getPhoneNumber();
							String content = contactItemX.getAdditionalInfo();

							title = getString(R.string.call_from_country_title, contactItemX.getCountryDescription());

							int actionID = 0;
							switch (count) {
							case 0:
								// The number is stored even when empty, but no button is created
								// for it below.
								spainPhone = number;
								actionID = R.id.callBbvaSpainButton;
								break;
							case 1:
								portugalPhone = number;
								actionID = R.id.callBbvaPortugalButton;
								break;
							case 2:
								otherCountriesPhone = number;
								actionID = R.id.callBbvaOtherCountriesButton;
								break;
							}

							if (!TextUtils.isEmpty(number) && actionID != 0) {
								buttonItems.add(new ButtonItem(actionID, GeneralErrorTokenFragment.this, title, R.drawable.icn_t_iconlib_d02_b1, number, 3));
							}

							count++;
						}
					}

					ButtonGroupComponent.addButtons(buttonGroup, buttonItems);

				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle args = getArguments();
		if (args != null) {
			String errorCode = args.getString("ErrorCode");
			if (errorCode != null) {
				errorCodeView.setText(String.valueOf(errorCode));
			}
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		popActivityScreen();

		errorCodeView = (TextView) view.findViewById(R.id.errorMessageCodeTextView);

		buildContactButtons(view);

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

	/**
	 * These are filled by buildContactButtons and stay null until it runs; onClick reads them by
	 * button id.
	 */
	private String spainPhone;
	private String portugalPhone;
	private String otherCountriesPhone;

	@Override
	public void onClick(View v) {

		boolean notify = false;
		String number = null;

		int id = v.getId();

		if (id == R.id.callBbvaSpainButton) {
			number = spainPhone;
			notify = true;
		} else if (id == R.id.callBbvaPortugalButton) {
			number = portugalPhone;
			notify = true;
		} else if (id == R.id.callBbvaOtherCountriesButton) {
			number = otherCountriesPhone;
			notify = true;
		}

		// notify stays false for any other view id, and an empty number also stops the dialog.
		if (notify && !TextUtils.isEmpty(number)) {

			String message = getString(R.string.call_bbva_line_question, number);

			// The dialog gets the number filtered by Tools.keepPhoneChars, while the question text
			// shows it as stored.
			String CleanCall = Tools.keepPhoneChars(number);

			// The event is set as pending before the dialog opens rather than tracked at once.
			AnalyticsTracing.setPendingEvent("MENUPUB00002");
			Tools.showWarningDialog(getActivity(), CleanCall, message);
		}

	}

}
