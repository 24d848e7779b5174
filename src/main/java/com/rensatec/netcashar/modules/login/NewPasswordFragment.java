package com.rensatec.netcashar.modules.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.items.LstDat02Item;
import com.rensatec.netcashar.commons.ui.components.items.Mssg02Item;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.login.process.LoginProcessListener;

import app.inject.BindView;

/**
 * User Interface fragment for the process of password changes.
 */
public class NewPasswordFragment extends ProcessFragment implements TextWatcher, LoginProcessListener
{
    /**
     * Continue button.
     */
    @BindView(R.id.continueButton)
    private Button continueButton;
    
    /**
     * Edit text for the old user's password.
     */
    @BindView(R.id.oldPasswordEditText)
    private CustomEditText oldPasswordEditText;
    
    /**
     * Edit text for the new user's password.
     */
    @BindView(R.id.newPasswordEditText)
    private CustomEditText newPasswordEditText;
    
    /**
     * Edit text to validate the new user's password.
     */
    @BindView(R.id.newPasswordConfirmationEditText)
    private CustomEditText newPasswordConfirmationEditText;
    
	/** 
	 * Message view used for general hint displaying. */
	@BindView(R.id.mssg02)
	private View passwordHintView;

    /**
     * Message view used to show the user information. */
    @BindView(R.id.lstDat02Item)
    private LstDat02Item userInfoItem;

    /**
	 * Validates the input date on the screen.
	 *
	 * @param oldPassword The old user's password.
     * @param newPassword The new user's password.
     * @param newPasswordConfirmation The password confirmation.
     *
	 * @return false if any of the fields are empty or the passwords don't match.
	 */
	private boolean validateNewPassword(String oldPassword, String newPassword, String newPasswordConfirmation)
    {
        LoginProcess loginProcess;
        boolean fieldValidationResult = false;
        loginProcess = createProcess(LoginProcess.class, "LoginProcess");
        if (loginProcess != null)
        {
            // Validate the old user's password
            fieldValidationResult = loginProcess.hasText(oldPassword);
            if (fieldValidationResult)
            {
                // Validate the new user's password
                fieldValidationResult = loginProcess.hasText(newPassword);
                if (fieldValidationResult)
                {
                    // check both passwords if match
                    fieldValidationResult = newPassword.equals(newPasswordConfirmation);
                    if (! fieldValidationResult)
                    {
                        newPasswordConfirmationEditText.setError(true);
                        newPasswordConfirmationEditText.requestFocus();
                        showWarningMessage(null, getString (R.string.password_dont_match_error));
                    }
                }
                else
                {
                    newPasswordEditText.setError(true);
                    newPasswordEditText.requestFocus();
                    showWarningMessage(null, getString (R.string.login_error_empty_password));
                }
            }
            else
            {
                oldPasswordEditText.setError(true);
                oldPasswordEditText.requestFocus();
                showWarningMessage(null, getString (R.string.login_error_empty_password));
            }
        }
	    return fieldValidationResult;
	}

    /**
     * Retrieves a new instance of this Fragment
     * 
     * @return A new instance of fragment NewPasswordFragment.
     */
    public static NewPasswordFragment newInstance()
    {
        return (new NewPasswordFragment());
    }

    @Override
    public void onLogoutCompleted()
    {
    }

    @Override
    public void onPasswordChanged()
    {
        // Reports RESULT_OK and finishes the host activity, so the activity that started it
        // receives a successful result. With no host activity nothing happens.
        Activity activity = getHostActivity();
        if (activity != null)
        {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onLoginCompleted()
    {
    }

    @Override
    public void onTicketRequired()
    {
    }
    
    @Override
    public String getTitle(Resources resources)
    {
        return resources.getString(R.string.change_password_title);
    }

    @Override
    public String getSubtitle(Resources resources)
    {
        return null;
    }

    @Override
    public String getFragmentTag()
    {
        return ("NewPasswordFragment");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_new_password;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        this.oldPasswordEditText.addTextChangedListener(this);
        this.newPasswordEditText.addTextChangedListener(this);
        this.newPasswordConfirmationEditText.addTextChangedListener(this);
        Mssg02Item.bind(passwordHintView, getString (R.string.change_password_hint));

        this.continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String oldPassword = oldPasswordEditText.getText().toString();
                String newPassword = newPasswordEditText.getText().toString();
                String newPasswordConfirmation = newPasswordConfirmationEditText.getText().toString();
                // Validation shows its own warnings. The change request, with the loading
                // indicator, is sent only when validation passed and a login process exists.
                boolean fieldValidationResult = validateNewPassword(oldPassword, newPassword, newPasswordConfirmation);
                LoginProcess loginProcess = createProcess(LoginProcess.class, "LoginProcess");
                if (fieldValidationResult && loginProcess != null)
                {
                    showLoading();
                    // The confirmation is passed along too, although at this point it equals
                    // newPassword.
                    loginProcess.changePassword(oldPassword, newPassword, newPasswordConfirmation);
                }
            }
        });
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // All three password fields are emptied on every pass here, so no typed password remains
        // after leaving and returning.
        oldPasswordEditText.setText("");
        newPasswordEditText.setText("");
        newPasswordConfirmationEditText.setText("");
        String userLabel = getString (R.string.user_label);
        // Register as listener of the login process
        LoginProcess loginProcess = null;
        loginProcess = createProcess(LoginProcess.class, "LoginProcess");
        String userCode = null;
        if (loginProcess != null)
        {
            // Attached on each pass here so that onPasswordChanged reaches this fragment. userCode
            // stays null when there is no login process.
            loginProcess.attachListener(this);
            userCode = loginProcess.getUserCode();
        }
        userInfoItem.setTitle(userLabel);
        userInfoItem.setText(userCode);
    }
    
    @Override
    public void processError(BaseProcess process, int code, String message)
    {
        // Hides the indicator started by the continue button and shows the process's message.
        this.hideLoading();
        this.showWarningMessage(null, message);
    }
    
    @Override
    public void initializeFragment()
    {
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
    }
    
    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        
    }
    
    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        // An edit in any field clears the error marks on all three.
        this.oldPasswordEditText.setError(false);
        this.newPasswordEditText.setError(false);
        this.newPasswordConfirmationEditText.setError(false);
    }
}
