/*
 * First recovery step: collects a username and a company code and asks the shared process to
 * validate them. onClick shows the loader and calls validateUser. The process answers through
 * onUserValidated, which moves the wizard on, or through processError, which marks the username
 * field for code 2201 or the company field for 2202. The listener is attached in onResume and
 * detached in onPause, so callbacks arrive only while the step is visible. Typing in either field
 * clears that field's error mark.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;

import app.inject.BindView;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordListener;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordProcess;

/**
 * Show user and company data, to attempt a password recovery procedure
 */
public class ForgotPasswordIdentificationStepFragment extends ForgotPasswordStepFragment
        implements OnClickListener, ForgotPasswordListener {

    /**
     * Button to go to the next step
     */
    @BindView(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * Edit text to write the company code
     */
    @BindView(R.id.companyEditText)
    private CustomEditText companyEditText;

    /**
     * Edit text to enter the user name
     */
    @BindView(R.id.usernameEditText)
    private CustomEditText usernameEditText;

    /**
     * Creates a new instance
     *
     * @return instance of this fragment
     */
    public static ForgotPasswordIdentificationStepFragment newInstance() {
        return new ForgotPasswordIdentificationStepFragment();
    }

    @Override
    public String getTitle(Resources r) {
        return r.getString(R.string.forgot_password_literal);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_forgot_password_identification_step;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onUserValidated() {
        // The loader was shown by onClick. It is hidden before moving on so that the next step
        // does not inherit it.
        hideLoading();

        goToNextStep();
    }

    @Override
    public String getSubtitle(Resources r) {
        return null;
    }

    @Override
    public void onPause() {
        // Runs before super.onPause, which also hides loading and detaches.
        ForgotPasswordProcess process = getProcess();
        // The process lookup can return null, and then there is nothing to detach.
        if (process != null) {
            process.detachFromListener(this);
        }
        super.onPause();
    }

    @Override
    public void initializeFragment() {
        // no op
    }

    @Override
    public void onClick(View v) {
        // The username text is stored in password and the company text in confirmPassword.
        // validateUser then receives the company text first and the username text second.
        String password = usernameEditText.getText().toString();
        String confirmPassword = companyEditText.getText().toString();

        ForgotPasswordProcess process = getProcess();
        if (process != null) {
            // The loader stays until onUserValidated, processError, workCancelled or onPause hides
            // it.
            showLoading();
            process.validateUser(confirmPassword, password);
        }
    }

    @Override
    public void processError(BaseProcess process, int errorCode, String errorMsg) {
        // The base handler hides the loader and shows the message, or a generic communications
        // error when the message is empty. Only after that is a field marked.
        super.processError(process, errorCode, errorMsg);

        switch (errorCode) {
            // Code 2201 marks the username field and 2202 the company field. Any other code gets
            // only the base warning.
            case 2201:
                usernameEditText.setError(true);
                usernameEditText.requestFocus();
                break;

            case 2202:
                companyEditText.setError(true);
                companyEditText.requestFocus();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ForgotPasswordProcess process = getProcess();
        if (process != null) {
            // Same attach as in the base onResume. Together with the detach in onPause, it limits
            // callbacks to the time this step is visible.
            process.attachListener(this);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        // Listen to the accept button
        acceptButton.setOnClickListener(this);

        // The first step is active
        stepIndicator.setStep(0);

        // Any edit clears the error mark, so a mark set by processError lasts only until the user
        // next changes the field.
        usernameEditText.addTextChangedListener(new TextWatcher() {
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
                usernameEditText.setError(false);
            }
        });

        // Same clearing for the company field.
        companyEditText.addTextChangedListener(new TextWatcher() {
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
                companyEditText.setError(false);
            }
        });
    }


    @Override
    public String getFragmentTag() {
        return "ForgotPasswordIdentificationStepFragment";
    }
}
