/*
 * Collects the admin's password plus an SMS or token code, and uses them to validate or reject the
 * pending operation of the selected user. newInstance stores the validate/reject choice in the
 * arguments. onViewCreated copies it into validateOperation and into the execute button's tag,
 * sets the labels and summary, then wires the listeners. Each onResume attaches the fragment to
 * the users-admin process, and loadSignData adapts the hints, the random-number panel and the
 * SMS/token choice to the process's sign mode. submitSignature sends the typed secrets,
 * onUsersLoaded opens the result screen, and onDestroy clears the fields.
 */
package com.rensatec.netcashar.modules.users_admin;

import app.inject.BindView;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.items.TwoLineIconItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.model.BaseUserAdminObject;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.model.User;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.users_admin.credentials.RequestOtpListener;
import com.rensatec.netcashar.modules.users_admin.credentials.UserAdminListener;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;

import java.util.ArrayList;

/**
 * Besides handling clicks and text edits, the fragment receives callbacks from the users-admin
 * process, incoming SMS messages forwarded by the host, and OTP-request notices.
 */
public class ExecuteUserOperationFragment
    extends UserAdminBaseFragment
    implements UserAdminListener, View.OnClickListener, SMSHandler, TextWatcher, RequestOtpListener {

    @BindView(R.id.executeButton)
    private Button executeButton;

    @BindView(R.id.summaryTextView)
    private CustomTextView summaryTextView;

    @BindView(R.id.operationImageView)
    private ImageView operationImageView;

    @BindView(R.id.tokenLayout)
    private LinearLayout tokenLayout;

    @BindView(R.id.smsButton)
    private CustomButton smsButton;

    @BindView(R.id.smsInfoComponent)
    private View smsInfoComponent;

    @BindView(R.id.smsLayout)
    private LinearLayout smsLayout;

    @BindView(R.id.smsEditText)
    private CustomEditText smsEditText;

    @BindView(R.id.smsRadioButton)
    private RadioButton smsRadioButton;

    @BindView(R.id.tokenRadioButton)
    private RadioButton tokenRadioButton;

    @BindView(R.id.signModTypeRadioGroup)
    private RadioGroup signModTypeRadioGroup;

    @BindView(R.id.userPassEditText)
    private CustomEditText userPassEditText;

    @BindView(R.id.tokenEditText)
    private CustomEditText tokenEditText;

    @BindView(R.id.randomNumberTextView)
    private CustomTextView randomNumberTextView;

    @BindView(R.id.randomNumberLayout)
    private LinearLayout randomNumberLayout;

    /**
     * True to validate and false to reject. It is set only in onViewCreated and is handed to the
     * confirmation fragment.
     */
    private boolean validateOperation;

    /**
     * Does nothing if a field fails validation or no process exists. The validate/reject mode
     * comes from the button tag rather than validateOperation, so it sends nothing until
     * onViewCreated has set the tag. For example, with SMS checked, code "123456" and tag true, it
     * calls validatePendingOperation(password, "123456").
     */
    private void submitSignature() {
        if (!validateInputs()) {
            return;
        }

        UsersAdminProcess process = getUsersAdminProcess();
        if (process == null) {
            return;
        }

        String smsCode = smsEditText.getText().toString();
        String tokenCode = tokenEditText.getText().toString();
        Boolean tag = (Boolean) executeButton.getTag();
        if (tag != null) {
            String userPassword = userPassEditText.getText().toString();
            boolean validate = tag.booleanValue();
            // The SMS branch is tested first, so it wins if both radio buttons report checked.
            if (smsRadioButton.isChecked() && !TextUtils.isEmpty(smsCode)) {
                showLoading();
                if (validate) {
                    process.validatePendingOperation(userPassword, smsCode);
                } else {
                    process.rejectPendingOperation(userPassword, smsCode);
                }

                // The analytics event is recorded only on the SMS path, not for token submissions.
                AnalyticsTracing.trackEvent(getToolbox(), "ADMUSR00008");
            } else if (tokenRadioButton.isChecked() && !TextUtils.isEmpty(tokenCode)) {
                showLoading();

                if (validate) {
                    process.validatePendingOperationWithToken(userPassword, tokenCode);
                } else {
                    process.rejectPendingOperationWithToken(userPassword, tokenCode);
                }
            } else {
                // Only reached when neither radio button is checked, because validateInputs has
                // already stopped an empty code for the checked mode.
                showMessage(null, getString(R.string.must_fill_security_code));
            }
        }
    }

    /**
     * Stops the spinner before pushing the result screen with the same validate flag.
     */
    private void showResultFragment() {
        hideLoading();
        navigateWithSlideAnimation(ExecutedUserOperationConfirmationFragment.newInstance(validateOperation));
    }

    /**
     * The "Validate" key must match the one read in onViewCreated.
     */
    public static ExecuteUserOperationFragment newInstance(boolean validate) {
        ExecuteUserOperationFragment fragment = new ExecuteUserOperationFragment();

        Bundle args = new Bundle();
        args.putBoolean("Validate", validate);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Must run after the views are bound; onViewCreated calls it last.
     */
    private void setListeners() {
        smsButton.setOnClickListener(this);

        // setChecked does not fire the click listeners below, so the SMS and token layouts keep
        // their layout-file visibility until the user taps a radio button.
        tokenRadioButton.setChecked(true);

        tokenRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTokenLayout();
            }
        });

        smsRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmsLayout();
            }
        });

        userPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // DONE on the password field submits, like the SMS field.
                    // Returning false still lets the default editor action run.
                    submitSignature();
                }

                return false;
            }
        });

        smsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitSignature();
                }

                return false;
            }
        });

        // One shared watcher for all three fields, so editing any of them clears every error
        // marker through afterTextChanged.
        userPassEditText.addTextChangedListener(this);
        tokenEditText.addTextChangedListener(this);
        smsEditText.addTextChangedListener(this);
    }

    /**
     * Runs on every onResume, so the hints and visibility are rebuilt from the process each time.
     * In OPERATIONS mode the password hint becomes the OTP hint and the random number is hidden.
     * In FORMULA mode the process OTP is rendered as HTML in the random-number row and the formula
     * hint is shown. Any other mode leaves both as they were.
     */
    private void loadSignData() {
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            process.attachListener(this);

            UserConfiguration.SignMod signMod = process.getSignMod();
            if (signMod == UserConfiguration.SignMod.OPERATIONS) {
                userPassEditText.setHint(R.string.otp_hint);
                randomNumberLayout.setVisibility(View.GONE);
            } else if (signMod == UserConfiguration.SignMod.FORMULA) {
                String otp = process.getOtp();
                randomNumberLayout.setVisibility(View.VISIBLE);
                randomNumberTextView.setText(Html.fromHtml(otp));
                userPassEditText.setHint(R.string.formula_hint);
            }

            // The OTP message serves as the SMS destination shown to the user. When it is empty,
            // the radio group and SMS layout are hidden, leaving only the token path that
            // setListeners checked by default.
            String smsDestination = process.getOtpMessage();
            if (!TextUtils.isEmpty(smsDestination)) {
                TwoLineIconItem.bind(smsInfoComponent,
                        getString(R.string.sms_info_message_line1),
                        smsDestination,
                        R.drawable.icn_t_iconlib_m14k);
            } else {
                signModTypeRadioGroup.setVisibility(View.GONE);
                smsLayout.setVisibility(View.GONE);
            }

            // Looks up a token by the process's OTP reference serial. A found token with a name
            // selects the numeric software-token input below.
            TokenProcess tokenProcess = createProcess(TokenProcess.class, "TokenProcess");
            String tokenSerial = process.getOtpReference();
            String tokenName = null;
            if (tokenProcess != null) {
                TokenSw token = tokenProcess.findTokenBySerial(tokenSerial);
                if (token != null) {
                    tokenName = token.getName();
                }
            }

            // With a signature required, a named token gives a numeric password field with the
            // software hint, and no name gives a visible-password text field with the hardware
            // hint. Without a signature requirement, the hardware hint and text input are always
            // used.
            if (process.isSignatureRequired()) {
                tokenRadioButton.setText(getString(R.string.software_token_radio_button_text));
                if (TextUtils.isEmpty(tokenName)) {
                    tokenEditText.setHint(R.string.token_hw_hint);
                    tokenEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    tokenEditText.setHint(R.string.token_sw_hint);
                    tokenEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                getString(R.string.token_sw_info_message_line2);
            } else {
                tokenEditText.setHint(R.string.token_hw_hint);
                tokenEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }

    /**
     * Clears the typed password and codes, so that they do not outlive the screen.
     */
    private void resetState() {
        userPassEditText.setText("");
        smsEditText.setText("");
        tokenEditText.setText("");
    }

    private void showSmsLayout() {
        smsLayout.setVisibility(View.VISIBLE);
        tokenLayout.setVisibility(View.GONE);
    }

    private void showTokenLayout() {
        smsLayout.setVisibility(View.GONE);
        tokenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the password first, then the code of the checked mode, and stops at the first empty
     * one. For example, with both the password and the SMS code empty, only the password field is
     * marked, focused and warned about. Returns true only when every required field has text.
     */
    private boolean validateInputs() {
        boolean validData = false;
        if (TextUtils.isEmpty(userPassEditText.getText().toString())) {
            userPassEditText.setError(true);
            userPassEditText.requestFocus();
            showWarningMessage(null, getString(R.string.sign_file_operations_key_empty_error));
        } else if (smsRadioButton.isChecked() &&
                TextUtils.isEmpty(smsEditText.getText().toString())) {
            smsEditText.setError(true);
            smsEditText.requestFocus();
            showWarningMessage(null, getString(R.string.sign_file_security_code_empty_error));
        } else if (tokenRadioButton.isChecked() &&
                TextUtils.isEmpty(tokenEditText.getText().toString())) {
            tokenEditText.setError(true);
            tokenEditText.requestFocus();
            showWarningMessage(null, getString(R.string.sign_file_security_code_empty_error));
        } else {
            validData = true;
        }

        return validData;
    }

    @Override
    public void onWorkCompleted() {
        hideLoading();
        BaseFragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.hideKeyboard();
        }
    }

    @Override
    public String getTitle(Resources resources) {
        String title = getString(R.string.user_operation_generic_text);
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            BaseUserAdminObject userAdminObject = process.getSelectedUser();
            if (userAdminObject != null) {
                title = userAdminObject.getPendingOperationTypeTitleText();
            }
        }
        return title;
    }

    @Override
    public void onUsersLoaded(ArrayList<User> users) {
        showResultFragment();
    }

    @Override
    public void onServicesLoaded(ArrayList<Service> services) {
        hideLoading();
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

    @Override
    public void afterTextChanged(Editable s) {
        userPassEditText.setError(false);
        smsEditText.setError(false);
        tokenEditText.setError(false);
    }

    @Override
    public void onProcessStarted() {

    }

    @Override
    public void onOtpRequesting() {
        showLoading();
    }

    @Override
    public void onDestroy() {
        resetState();
        super.onDestroy();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.equals(smsButton)) {
            UsersAdminProcess process = getUsersAdminProcess();
            if (process == null) {
                return;
            }

            smsButton.setText(getString(R.string.re_sms_button_text));
            String message = process.getOtpMessage();
            if (!TextUtils.isEmpty(message) && Tools.isValidMobileNumber(message)) {
                process.attachToOtpProcess();
            } else {
                showMessage(null, getString(R.string.must_fill_phone_number));
            }
        } else if (v.equals(executeButton)) {
            submitSignature();
        }
    }

    @Override
    public void onNoResults() {

    }

    @Override
    public void initializeFragment() {
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            process.attachListener(this);
        }

        loadSignData();
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onServiceSelected(Service service) {

    }

    @Override
    public void onConfirmed(boolean confirmed) {

    }

    @Override
    public String getFragmentTag() {
        return "ExecuteUserOperationFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_execute_user_operation;
    }

    @Override
    public void smsReceived(String phoneNumber, String message) {
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            String otp = process.signData(phoneNumber, message);
            if (!TextUtils.isEmpty(otp)) {
                smsEditText.setText(otp);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getBoolean returns false for a missing key, so an absent flag means reject.
            Boolean validate = args.getBoolean("Validate");
            executeButton.setEnabled(true);
            executeButton.setOnClickListener(this);
            if (validate != null) {
                validateOperation = validate.booleanValue();
                if (validate) {
                    executeButton.setText(R.string.validate_button_label);
                } else {
                    executeButton.setText(R.string.reject_button_label);
                }

                executeButton.setTag(validate);
                executeButton.setOnClickListener(this);

                UsersAdminProcess process = getUsersAdminProcess();
                if (process != null) {
                    BaseUserAdminObject userAdminObject = process.getSelectedUser();
                    if (userAdminObject != null) {
                        String operationText = getString(R.string.summary_base_operation_text,
                                getString(validateOperation ? R.string.validate_summary_text : R.string.reject_summary_text));

                        // TextUtils.concat keeps any styling that getText returns for the
                        // operation-type summary.
                        CharSequence summaryText =
                                TextUtils.concat(operationText, " ", getText(userAdminObject.getPendingOperationTypeSummaryText()));

                        summaryTextView.setText(summaryText);
                        operationImageView.setImageResource(userAdminObject.getPendingOperationTypeSummaryResource());
                    }
                }
            }
        }

        setListeners();
    }
}
