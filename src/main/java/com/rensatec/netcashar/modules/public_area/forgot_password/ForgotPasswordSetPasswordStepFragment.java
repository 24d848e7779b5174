/*
 * Last recovery step: takes a new password and its confirmation and hands both to the shared
 * process. onClick shows the loader and calls changePassword. On success, onPasswordChanged sets
 * RESULT_OK on the host activity and finishes it; when the host is the recovery activity, its
 * finish also stops the process. Error codes 2208 and 2209 mark the password and the confirmation
 * fields, and typing clears the marks. The step gets callbacks only between onResume and onPause.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password;

import android.app.Activity;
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
 * Lets the user set a new password to finish the password recovery procedure
 */
public class ForgotPasswordSetPasswordStepFragment extends ForgotPasswordStepFragment
        implements OnClickListener, ForgotPasswordListener {

    /**
     * Button to go to the next step
     */
    @BindView(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * Edit text to write the new password
     */
    @BindView(R.id.passwordEditText)
    private CustomEditText passwordEditText;

    /**
     * Edit text to confirm the new password
     */
    @BindView(R.id.confirmPasswordEditText)
    private CustomEditText confirmPasswordEditText;

    /**
     * Creates a new instance
     *
     * @return instance of this fragment
     */
    public static ForgotPasswordSetPasswordStepFragment newInstance() {
        return new ForgotPasswordSetPasswordStepFragment();
    }

    @Override
    public String getTitle(Resources r) {
        return r.getString(R.string.forgot_password_literal);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_forgot_password_set_password_step;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getSubtitle(Resources r) {
        return null;
    }

    @Override
    public void onPause() {
        // Detaches before super.onPause, which hides loading and detaches as well.
        ForgotPasswordProcess process = getProcess();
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
        // Neither value is checked here, not for emptiness and not for a match. The process gets
        // both exactly as typed.
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        ForgotPasswordProcess process = getProcess();
        if (process != null) {
            // On success the loader is not hidden directly; the activity finishes, and onPause
            // then hides the loader.
            showLoading();
            process.changePassword(password, confirmPassword);
        }
    }

    @Override
    public void processError(BaseProcess process, int errorCode, String errorMsg) {
        super.processError(process, errorCode, errorMsg);
        switch (errorCode) {
            // Code 2208 marks the new password field and 2209 the confirmation field. Any other
            // code gets only the base warning.
            case 2208:
                passwordEditText.setError(true);
                passwordEditText.requestFocus();
                break;

            case 2209:
                confirmPasswordEditText.setError(true);
                confirmPasswordEditText.requestFocus();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ForgotPasswordProcess process = getProcess();
        if (process != null) {
            process.attachListener(this);
        }
    }

    @Override
    public void onPasswordChanged() {
        // The password was changed
        Activity activity = getHostActivity();
        // The host is null once the fragment is detached, and then nothing is finished. RESULT_OK
        // tells whichever caller started the activity for a result that recovery succeeded.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        // Listen to the accept button
        acceptButton.setOnClickListener(this);

        // The fourth step is active
        stepIndicator.setStep(3);

        // Editing either field clears its own error mark, which was set by processError.
        passwordEditText.addTextChangedListener(new TextWatcher() {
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
                passwordEditText.setError(false);
            }
        });

        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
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
                confirmPasswordEditText.setError(false);
            }
        });
    }


    @Override
    public String getFragmentTag() {
        return "ForgotPasswordSetPasswordStepFragment";
    }
}
