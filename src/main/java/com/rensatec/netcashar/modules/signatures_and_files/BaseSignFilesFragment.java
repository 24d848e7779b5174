/*
 * Drives a screen where the user authorises pending orders with a key plus either an SMS code or a
 * token code, and leaves the signing calls, order summary, footer and submit reset to subclasses.
 * onResume may ask the signatures process for one pending order named by the OrderId argument,
 * then calls refreshView. refreshView attaches this fragment as listener of the sign process and
 * fills the hints, the order card and the SMS and token options from that process; onPause
 * detaches it. Submitting by button or the DONE key runs validateInputs, then signWithSms or
 * signWithToken according to the checked radio button.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import app.inject.BindView;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.components.items.TwoLineIconItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.MonthNameFormatter;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.OrderStatus;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.PendingOrderListener;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesListener;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements TextWatcher itself, so one afterTextChanged handler serves all three input fields.
 */
public abstract class BaseSignFilesFragment extends ProcessFragment
		implements OnClickListener, SignFilesListener, SMSHandler, PendingOrderListener, TextWatcher {

	
	// views
	@BindView(R.id.transactionStatusTextView)
	private TextView transactionStatusTextView;
	@BindView(R.id.transactionStatusImageView)
	private ImageView transactionStatusImageView;
	/**
	 * Bound to the smsButton view: clicking it requests an OTP by SMS and does not submit;
	 * submission goes through acceptButton2.
	 */
	@BindView(R.id.smsButton)
	private CustomButton acceptButton;
	@BindView(R.id.acceptButton)
	private Button acceptButton2;

	@BindView(R.id.pnl21Item)
	private View pnl21Item;
	
	@BindView(R.id.randomNumberLayout)
	private LinearLayout randomNumberLayout;
	@BindView(R.id.randomNumberTextView)
	private CustomTextView randomNumberTextView;
	
	@BindView(R.id.userPassEditText)
	private CustomEditText userPassEditText;
	@BindView(R.id.tokenEditText)
	private CustomEditText tokenEditText;

	@BindView(R.id.smsInfoComponent)
	private View smsInfoComponent;
	
	@BindView(R.id.smsLayout)
	private LinearLayout smsLayout;
	@BindView(R.id.tokenLayout)
	private LinearLayout tokenLayout;
	
	@BindView(R.id.smsEditText)
	private CustomEditText smsEditText;

	@BindView(R.id.smsRadioButton)
	private RadioButton smsRadioButton;
	@BindView(R.id.tokenRadioButton)
	private RadioButton tokenRadioButton;
	@BindView(R.id.signModTypeRadioGroup)
	private RadioGroup signModTypeRadioGroup;

	@BindView(R.id.descTextView)
	private TextView descTextView;
	@BindView(R.id.amountTextView)
	private DecimalTextView amountTextView;
	@BindView(R.id.dayTextView)
	private TextView dayTextView;
	@BindView(R.id.monthTextView)
	private TextView monthTextView;
	@BindView(R.id.yearTextView)
	private TextView yearTextView;
	@BindView(R.id.subDescTextView)
	private TextView subDescTextView;

	/**
	 * Two-digit day of month in the default locale, so day 7 shows as 07.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
	private MonthNameFormatter monthFormatter = new MonthNameFormatter(Locale.getDefault());

	protected Boolean sendAsAnyType = true;

	/**
	 * Set to true in onResume. setupFooter runs from refreshView only while this is true.
	 */
	protected boolean firstLoad = true;
	
	/**
	 * The radio buttons call these two methods to swap the code entry, so only one of smsLayout
	 * and tokenLayout is visible after a click.
	 */
	private void showSmsLayout() {
		smsLayout.setVisibility(View.VISIBLE);
		tokenLayout.setVisibility(View.GONE);
	}
	
	private void showTokenLayout() {
		smsLayout.setVisibility(View.GONE);
		tokenLayout.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Signs only when validateInputs passes and a sign process exists. It re-checks that the code
	 * for the checked radio is non-empty, so with neither radio checked nothing is sent. The key
	 * field text goes to the subclass as the first argument on both paths.
	 */
	protected void submitSignature() {
		if (validateInputs()) {
			SignFilesProcess process = getSignProcess();
			if (process != null) {
				final String smsCode = smsEditText.getText().toString();
				final String smartphoneCode = tokenEditText.getText().toString();
				String dynamicKey = userPassEditText.getText().toString();
				
				if (smsRadioButton.isChecked() && !TextUtils.isEmpty(smsCode)) {
					showLoading();
					signWithSms(dynamicKey, smsCode);
				} else 
				if (tokenRadioButton.isChecked() && !TextUtils.isEmpty(smartphoneCode)) {
					showLoading();
					signWithToken(dynamicKey, smartphoneCode);
				} 
			}
		}
	}

	/**
	 * Looked up through createProcess by class and name; SignFilesFragment derives its sign
	 * process from this one.
	 */
	protected SignaturesAndFilesProcess getSignaturesProcess() {
		return createProcess(SignaturesAndFilesProcess.class,
				"SignaturesAndFilesProcess");
	}

	protected abstract SignFilesProcess getSignProcess();
	
	/**
	 * Empties the key, token and SMS fields; SignFilesFragment calls it after a failed delete so
	 * the codes must be typed again.
	 */
	protected void clearFields() {
		userPassEditText.setText("");
		tokenEditText.setText("");
		smsEditText.setText("");
	}

	/**
	 * Rebuilds the screen from the sign process and attaches this fragment as its listener, which
	 * onPause undoes. It runs on every onResume and again when SignFilesFragment receives a
	 * pending order, so each step must be safe to repeat.
	 */
	protected void refreshView() {
		SignFilesProcess process = getSignProcess();
		if (process != null) {
			process.attachToListener(this);
			
			UserConfiguration.SignMod signMode = process.getSignMode();
			// OPERATIONS uses the OTP hint and hides the reference number; FORMULA generates a new
			// reference number on every refresh and shows it. Any other mode leaves the hint and
			// layout as they were.
			if (signMode == UserConfiguration.SignMod.OPERATIONS) {
				userPassEditText.setHint(R.string.otp_hint);
				randomNumberLayout.setVisibility(View.GONE);
			} else if (signMode == UserConfiguration.SignMod.FORMULA) {
				String randomNumber = process.generateReferenceNumber();
				randomNumberLayout.setVisibility(View.VISIBLE);
				randomNumberTextView.setText(randomNumber);
				userPassEditText.setHint(R.string.formula_hint);
			}

			// SMS info
			final String phone = process.getPhone();
			// With no phone, the SMS option is hidden entirely. The token radio, checked in onViewCreated,
			// stays the only path.
			if (!TextUtils.isEmpty(phone)) {
				TwoLineIconItem.bind(smsInfoComponent,
						getString(R.string.sms_info_message_line1),
						phone,
						R.drawable.icn_t_iconlib_m14k);
			} else {
				signModTypeRadioGroup.setVisibility(View.GONE);
				smsLayout.setVisibility(View.GONE);
			}

			// token
			String tokenName = null;
			// The token name is set only when TokenProcess exists and holds a token with the
			// process's serial; otherwise tokenName stays null.
			TokenProcess tokenProcess = createProcess(TokenProcess.class,
					"TokenProcess");
			
			String tokenCode = process.getTokenSerialNumberOrEmpty();
			if (tokenProcess != null) {
				TokenSw tokenSw = tokenProcess.findTokenBySerial(tokenCode);
				if (tokenSw != null) {
					tokenName = tokenSw.getName();
				}
			}
			
			// token hint
			if (process.hasBbTokenSerial()) {
				// "software token"
				tokenRadioButton.setText(getString(R.string.software_token_radio_button_text));
	
				// With a serial, a known token name selects the software hint and a numeric
				// password field; with no name the field falls back to the hardware hint and
				// visible text input, the same as having no serial at all.
				if (TextUtils.isEmpty(tokenName)) {
					tokenEditText.setHint(R.string.token_hw_hint);
					tokenEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					tokenEditText.setHint(R.string.token_sw_hint);
					tokenEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				}
			} else {
				tokenEditText.setHint(R.string.token_hw_hint);
				tokenEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			
			// The summary is bound on every refresh and receives the list even when it is null.
			List<Order> orderList = process.getOrders();
			showOrderSummary(pnl21Item, orderList);
			if (firstLoad) {
				setupFooter();
			}

			// Only the first order fills the card. A null creation date shows -- for day and month
			// and leaves the year text as it was.
			if (orderList != null) {
				Order order = orderList.get(0);
				Date creationDate = order.getCreationDate();

				dayTextView.setText(creationDate != null ? dayFormat.format(creationDate) : "--");
				// Short month name, upper-cased in the default locale.
				monthTextView.setText(creationDate != null ? monthFormatter.formatShortMonth(creationDate).toUpperCase(Locale.getDefault()) : "--");
				amountTextView.setBigDecimalAmount(order.getAmount(), order.getCurrency());
				descTextView.setText(order.getOrderTypeDescription());
				subDescTextView.setText(order.getDescription());
				OrderStatus orderStatus = order.getFileStatus();
				String statusText = getResources().getString(orderStatus.getStatusGroupDescriptionId());
				transactionStatusTextView.setText(statusText);
				// A circle id of 0 keeps whatever image the view already had.
				int resId = orderStatus.getCircleId();
				if (resId != 0) {
					transactionStatusImageView.setImageResource(resId);
				}
				
				if (creationDate != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(creationDate);
					yearTextView.setText(String.valueOf(c.get(Calendar.YEAR)));
				}
			}
			
			// process state
			process.resume();
			// process.resume() runs first so isDoingWork reflects work still running; busy shows
			// loading, idle lets the subclass reset its submit controls.
			if (process.isDoingWork()) {
				showLoading();
			} else {
				resetSubmitState();
			}
		}
	}

	protected abstract void resetSubmitState();
	
	protected abstract void showOrderSummary(View view, List<Order> orderList);

	/**
	 * Checks in order: the key, then the SMS code if the SMS radio is checked, then the token code
	 * if the token radio is checked. The first empty field is flagged, focused and warned about,
	 * and false is returned; later fields are not checked.
	 */
	protected boolean validateInputs() {
		String userPassCode = userPassEditText.getText().toString();

		if (TextUtils.isEmpty(userPassCode)) {
			userPassEditText.setError(true);
			userPassEditText.requestFocus();
			
			showWarningMessage(null, getString(R.string.sign_file_operations_key_empty_error));
		} else if (smsRadioButton.isChecked() && TextUtils.isEmpty(smsEditText.getText().toString())) {
			smsEditText.setError(true);
			smsEditText.requestFocus();
			
			showWarningMessage(null, getString(R.string.sign_file_security_code_empty_error));
		} else if (tokenRadioButton.isChecked() && TextUtils.isEmpty(tokenEditText.getText().toString())) {
			tokenEditText.setError(true);
			tokenEditText.requestFocus();
			
			showWarningMessage(null, getString(R.string.sign_file_security_code_empty_error));
		} else {
			return true;
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * An edit in any of the three fields clears the error mark on all of them, undoing what
	 * validateInputs set.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		userPassEditText.setError(false);
		smsEditText.setError(false);
		tokenEditText.setError(false);
	}

	@Override
	public void onDestroy() {
		// Process state is reset before super.onDestroy runs.
		SignFilesProcess process = getSignProcess();
		if (process != null) {
			process.reset();
		}

		super.onDestroy();
	}

	@Override
	public void onOtpRequesting() {
		showLoading();
	}
	
	@Override
	public void onOtpSent() {
		// Hides the loading started by onOtpRequesting or the SMS button, then lets the host
		// activity show its SMS notice.
		hideLoading();
		BaseFragmentActivity activity = getHostActivity();
		if (activity != null) {
			activity.showSmsInfo();
		}
	}

	@Override
	public void onPause() {
		// Pairs with attachToListener in refreshView, so process callbacks stop while the fragment
		// is paused.
		BaseProcess process = getSignProcess();
		if (process != null) {
			process.detachFromListener(this);
		}

		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// acceptButton2 submits. acceptButton switches to the resend label before the phone check,
		// so the label changes even when no OTP is requested. The OTP is requested only for a
		// non-empty phone that Tools.isValidMobileNumber accepts; otherwise a message asks for a
		// phone number.
		if (view.equals(acceptButton2)) {
			submitSignature();
		} else if (view.equals(acceptButton)) {
			// request new sms token
			acceptButton.setText(getString(R.string.re_sms_button_text));
			
			// get OTP
			SignFilesProcess signProcess = getSignProcess();
			String phone = null;
			if (signProcess != null) {
				phone = signProcess.getPhone();
			}
			if (TextUtils.isEmpty(phone) || !Tools.isValidMobileNumber(phone)) {
				showMessage(null, getString(R.string.must_fill_phone_number));
			} else {
				if (signProcess != null) {
					signProcess.requestOtp(phone);
					
					showLoading();
				}
			}
		}
	}

	@Override
	public void processError(BaseProcess process, int errorType, String message) {
		hideLoading();
		
		// Error type 12001 shows a warning whose action goes back; any other type shows a plain
		// warning. Loading is hidden first in both cases.
		if (errorType == 12001) {
			showWarningMessageWithAction(null, message, new Runnable() {
				@Override
				public void run() {
					goBack();
				}
			});		
		} else {
			showWarningMessage(null, message);
		}
	}
	
	protected abstract void signWithSms(String signKey, String smsCode);
	protected abstract void signWithToken(String signKey, String smartphoneCode);

	public void onWorkFinished() {
		hideLoading();
	}

	@Override
	public void initializeFragment() {
		hideLoading();
	}

	
	@Override
	public void onResume() {
		// Set before super.onResume, so the footer is set up again each time onResume runs.
		firstLoad = true;
		super.onResume();

		// With an OrderId argument, the signatures process is asked for that pending order and
		// reports back to this fragment. refreshView still runs at once with what the process
		// already holds, and SignFilesFragment runs it again when the order arrives.
		SignaturesAndFilesProcess process = getSignaturesProcess();
		Bundle b = getArguments();
		if (b != null) {
			String orderId = b.getString("OrderId", null);
			if (orderId != null) {
				// show the order
				showLoading();
				
				process.requestPendingOrder(this, orderId);
			}
		}
		
		refreshView();
	}
	
	/**
	 * Fills the SMS field only when the sender equals AppConfig.clientId. One trailing dot is
	 * removed and the last space-separated word is kept if it parses as an int, so "Your code is
	 * 482913." becomes 482913. A last word that is not an int, or a digit run beyond the int
	 * range, is logged and the field is left as it was.
	 */
	@Override
	public void smsReceived(final String phone, String message) {
		if (!TextUtils.isEmpty(message) &&
				AppConfig.clientId.equals(phone)) {
			if (message.length() > 1 && message.endsWith(".")) {
				message = message.substring(0, message.length() - 1).trim();
			}
			
			String[] splits = message.split(" ");
			if (splits.length > 0) {
				String numberString = splits[splits.length - 1];
				try {
					// the sms message received probably should be a number
					Integer.parseInt(numberString);
					
					smsEditText.setText(numberString);
					
					Tools.logWarning("BaseSignFilesFragment",
							"SMS written at: " + System.currentTimeMillis());
				} catch (NumberFormatException ex) {
					Tools.logError("BaseSignFilesFragment", ex);
				}
			}
		}
	}

	protected abstract void setupFooter();
	
	/**
	 * Checks the token radio by default, so token entry is the starting path and the only one left
	 * when refreshView hides the SMS option. Only the key and SMS fields submit on DONE; the token
	 * field has no editor action listener.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		acceptButton2.setOnClickListener(this);
		acceptButton2.setEnabled(true);

		acceptButton.setOnClickListener(this);

		tokenRadioButton.setChecked(true);
		tokenRadioButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTokenLayout();
			}
		});

		smsRadioButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSmsLayout();
			}
		});

		userPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// DONE on the key field submits, as does DONE on the SMS field.
				// Returning false lets the default editor action run as well.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					BaseSignFilesFragment.this.submitSignature();
				}
				
				return false;
			}
		});
		// All three fields share this fragment's afterTextChanged, which clears their error marks.
		userPassEditText.addTextChangedListener(this);
		tokenEditText.addTextChangedListener(this);
		smsEditText.addTextChangedListener(this);

		smsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					BaseSignFilesFragment.this.submitSignature();
				}
				
				return false;
			}
		});
	}

	@Override
	public void workCancelled(BaseProcess process) {
		hideLoading();
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.SIGNATURES_AND_FILES;
	}

	@Override
	public String getFragmentTag() {
		return "BaseSignFilesFragment";
	}
}
