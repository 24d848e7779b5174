/*
 * Displays the current one-time code of the selected token with a countdown and offers a copy
 * button. onResume clears the code, draws once, and starts a Timer that posts refreshCode to the
 * UI thread every second. onPause cancels the timer, so it runs only while the screen is resumed.
 * refreshCode asks the process for a new code only when none is held or its time window has ended
 * or just begun; otherwise it redraws the same code with the seconds left.
 */
package com.rensatec.netcashar.modules.commons.token;

import app.inject.BindView;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent.ButtonItem;
import com.rensatec.netcashar.commons.ui.components.items.TimeWeightItem;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GenerateTokenCodeShowCodeFragment extends ProcessFragment implements View.OnClickListener {

	private TokenProcess getTokenProcess() {
		return createProcess(TokenProcess.class, "TokenProcess");
	}

	@BindView(R.id.pnl22Time)
	private View timeView;

	@BindView(R.id.buttonActionsComponent)
	private ViewGroup actionsGroup;

	/**
	 * Replaced on each resume and set to null on pause.
	 */
	private Timer timer;
	/**
	 * Cleared on each resume so refreshCode generates a fresh code first. This is also the text
	 * put on the clipboard.
	 */
	private String currentCode;

	/**
	 * @return a new instance for {@link GenerateTokenCodeShowCodeFragment}
	 */
	public static GenerateTokenCodeShowCodeFragment newInstance() {
		return new GenerateTokenCodeShowCodeFragment();
	}

	@Override
	public String getTitle(Resources res) {
		return getString(R.string.generate_code_title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_generate_token_code_show_code;
	}

	@Override
	public void initializeFragment() {

	}

	@Override
	public String getFragmentTag() {
		return "GenerateTokenCodeShowCodeFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	@Override
	public void onClick(View v) {

		Activity activity = getHostActivity();

		if (v != null && activity != null) {
			int id = v.getId();

			if (id == R.id.copyCodeButton) {

				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the code held at the moment of the click, which is the last one drawn.
				android.content.ClipData clip = ClipData.newPlainText("token", currentCode);
				clipboard.setPrimaryClip(clip);
				showConfirmMessage(null, getString(R.string.code_successfully_copied));

				// Adding token copied event to analytics.
				AnalyticsTracing.trackEvent(getToolbox(), "TKSW00004");

			}

		}

	}

	private void refreshCode() {
		TokenProcess tp = getTokenProcess();
		if (tp != null) {

			long timeLeft = 0;
			// Without a code the remaining time stays 0, which forces generation below.
			if (!TextUtils.isEmpty(currentCode)) {
				timeLeft = tp.getRemainingOtpSeconds();
			}

			// Regenerates when the window has run out or a new one has just started. For example,
			// with a 30-second increment, 29 or more seconds left means a new window, so a code is
			// fetched and the remaining time is read again.
			if (timeLeft <= 0 || timeLeft >= tp.getTotpTimeIncrement() - 1 || TextUtils.isEmpty(currentCode)) {
				currentCode = tp.generateCurrentOtp();
				timeLeft = tp.getRemainingOtpSeconds();
			}

			long total = tp.getTotpTimeIncrement();
			// Example: with a total of 30 and 12 seconds left, curr is 18 elapsed seconds. The
			// label reads 13'' because one is added to the remaining time.
			long curr = Math.round(total - timeLeft);

			String timeLabel = String.valueOf(timeLeft + 1) + "''";

			TimeWeightItem.bindTimeWeightItem(timeView, getString(R.string.token_code_label), currentCode, timeLabel, curr, total);

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cancels any timer still running so two timers never refresh the screen at once.
		if (timer != null) {
			timer.cancel();
		}

		currentCode = null;
		refreshCode();

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				Activity activity = getHostActivity();

				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshCode();
						}
					});
				}

			}
		}, 0, 1000);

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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		List<ButtonItem> buttonItems = new ArrayList<ButtonGroupComponent.ButtonItem>();
		String label = getString(R.string.copy_code_label);
		buttonItems.add(new ButtonItem(R.id.copyCodeButton, this, label, R.drawable.icn_t_iconlib_l06_b1, null, 3));
		ButtonGroupComponent.addButtons(actionsGroup, buttonItems);

	}

}
