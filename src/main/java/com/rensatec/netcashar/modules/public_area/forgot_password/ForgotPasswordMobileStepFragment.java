/*
 * Third recovery step: shows the phone number the code is sent to, and lets the user request an
 * SMS code and submit it. The SMS button calls requestSms, and onSmsRequested then shows the code
 * field. The accept button or the keyboard Done action calls submitSmsCode, and onSmsValidated
 * moves to the next step. SMS messages forwarded by the host activity are parsed for a one-time
 * code, which then fills the field. Attaching and detaching the listener come from the base class
 * onResume and onPause.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.inject.BindView;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.items.TwoLineIconItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordListener;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordProcess;
import com.rensatec.netcashar.modules.users_admin.credentials.RequestOtpProcess;

/**
 * Show mobile personal data and allow to attempt an SMS verification
 */
public class ForgotPasswordMobileStepFragment extends ForgotPasswordStepFragment
        implements OnClickListener, ForgotPasswordListener, SMSHandler {

    /**
     * Button to validate the sms code
     */
    @BindView(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * View that shows where the sms is sent
     */
    @BindView(R.id.smsInfoComponent)
    private View smsInfoView;

    /**
     * Edit text to write the sms code
     */
    @BindView(R.id.smsEditText)
    private CustomEditText smsEditText;

    /**
     * Button to request the sms again
     */
    @BindView(R.id.smsButton)
    private CustomButton smsButton;

    /**
     * Start the sms validation
     */
    private void submitSmsCode() {
        // Does nothing when no process is available. Otherwise the loader stays on until a
        // callback, an error or a pause hides it.
        ForgotPasswordProcess p = getProcess();
        if (p != null) {
                showLoading();
                // Sends whatever is in the field, including empty text. This method does no check
                // on the code.
                String sms = smsEditText.getText().toString();
                p.validateSms(sms);
        }
    }

    /**
     * Creates a new instance
     *
     * @return instance of this fragment
     */
    public static ForgotPasswordMobileStepFragment newInstance() {
        return new ForgotPasswordMobileStepFragment();
    }

    @Override
    public String getTitle(Resources r) {
        return r.getString(R.string.forgot_password_literal);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_forgot_password_mobile_step;
    }

    @Override
    public void onSmsValidated() {
        hideLoading();

        goToNextStep();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSmsRequested() {
        hideLoading();
        // The code field stays hidden until an SMS has been requested, unless onResume found the
        // flow finished.
        smsEditText.setVisibility(View.VISIBLE);
    }

    @Override
    public String getSubtitle(Resources r) {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initializeFragment() {
        // no op
    }

    @Override
    public void onClick(View v) {
        ForgotPasswordProcess process = getProcess();
        if (process != null) {
            // Compares view instances, so only the two injected buttons match. The SMS request
            // also clears any earlier code error.
            if (v == smsButton) {
                showLoading();

                // Clear the sms error
                smsEditText.setError(false);

                // The result comes back through onSmsRequested or processError.
                process.requestSms();

            } else if (v == acceptButton) {
                // Validate the sms code
                submitSmsCode();
            }
        }
    }

    @Override
    public void processError(BaseProcess process, int errorCode, String errorMsg) {
        super.processError(process, errorCode, errorMsg);

        switch (errorCode) {
            // Only code 2207 marks the code field. Any other code gets only the base warning.
            case 2207:
                smsEditText.setError(true);
                smsEditText.requestFocus();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the process reports its flow finished, the code field is visible when the user comes
        // back to this step. Otherwise it stays hidden until onSmsRequested shows it.
        if (getProcess().isFlowFinished()) {
            smsEditText.setVisibility(View.VISIBLE);
        } else {
            smsEditText.setVisibility(View.GONE);
        }
    }

    @Override
    public void smsReceived(String from, String message) {
        // parseOtp decides from the sender and the body. An empty or null result leaves the field
        // unchanged. Setting the text fires the watcher below, which also clears any error mark.
        String otp = RequestOtpProcess.parseOtp(from, message);
        if (!TextUtils.isEmpty(otp)) {
            smsEditText.setText(otp);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        // Listen to the accept button
        acceptButton.setOnClickListener(this);

        // The third step is active
        stepIndicator.setStep(2);

        // Assign sms prompt
        String phone = getProcess().getPhone();
        // Without a phone number the info view is left unbound.
        if (!TextUtils.isEmpty(phone)) {
            TwoLineIconItem.bind(smsInfoView, getString(R.string.sms_info_message_line1),
                    phone, R.drawable.icn_t_iconlib_m14k);

        }

        // Listen to sms button
        smsButton.setOnClickListener(this);

        smsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no op
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void afterTextChanged(Editable s) {
                smsEditText.setError(false);
            }
        });

        // The keyboard Done action submits the code just like the accept button. Returning false
        // leaves the event unconsumed, so the default handling still runs.
        smsEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitSmsCode();
                }
                return false;
            }
        });
    }


    @Override
    public String getFragmentTag() {
        return "ForgotPasswordMobileStepFragment";
    }
}
