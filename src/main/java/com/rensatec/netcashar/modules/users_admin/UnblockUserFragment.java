/*
 * Unblocks the user held by the shared UsersAdminProcess and can also change the password and the
 * signature key. Ticking the password checkbox fades in the new-password fields, and clearing it
 * hides them at once. The unblock button validates the two password fields only when a password
 * change is requested, then calls unblockUser. Success arrives as onProcessStarted, which finishes
 * the host activity with RESULT_OK.
 */
package com.rensatec.netcashar.modules.users_admin;

import app.inject.BindView;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;

public class UnblockUserFragment
        extends UserAdminBaseFragment
        implements Animation.AnimationListener {

    @BindView(R.id.unblockButton)
    private Button unblockButton;

    @BindView(R.id.changePasswordCheckBox)
    private CheckBox changePasswordCheckBox;

    @BindView(R.id.changeSignatureKeyCheckBox)
    private CheckBox changeSignatureKeyCheckBox;

    @BindView(R.id.newPasswordLayout)
    private ViewGroup newPasswordLayout;

    @BindView(R.id.newPasswordEditText)
    private EditText newPasswordEditText;

    @BindView(R.id.newPasswordConfirmationEditText)
    private EditText newPasswordConfirmationEditText;

    /**
     * Loaded again on each view creation with this fragment as its listener, so onAnimationStart
     * can make the password layout visible as the fade begins.
     */
    private Animation fadeInAnimation;

    public UnblockUserFragment() {
        super();
    }

    public static UnblockUserFragment newInstance() {
        return new UnblockUserFragment();
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.USERS_ADMIN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_unblock_user;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fadeInAnimation = AnimationUtils.loadAnimation(getHostActivity(), android.R.anim.fade_in);
        fadeInAnimation.setAnimationListener(this);

        unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsersAdminProcess process = getUsersAdminProcess();
                if (process != null) {
                    // The two checkbox states are passed straight to unblockUser. newPassword
                    // stays null unless a password change is requested.
                    boolean changePassword = changePasswordCheckBox.isChecked();
                    boolean changeSignatureKey = changeSignatureKeyCheckBox.isChecked();
                    String newPassword = null;

                    boolean valid = true;
                    if (changePassword) {
                        newPassword = newPasswordEditText.getText().toString();
                        String newPasswordConfirmation = newPasswordConfirmationEditText.getText().toString();

                        // The buffer is handed to validatePassword, and its contents are shown as
                        // the warning when validation fails.
                        StringBuffer message = new StringBuffer();
                        valid = process.validatePassword(newPassword, newPasswordConfirmation, message);
                        if (!valid) {
                            showWarningMessage(null, message.toString());
                        }
                    }

                    if (valid) {
                        // Loading stays shown until a process callback arrives; onProcessStarted
                        // hides it on success.
                        showLoading();
                        process.unblockUser(changePassword, changeSignatureKey, newPassword);
                    }
                }
            }
        });

        changePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showPasswordLayout();
                } else {
                    hidePasswordLayout();
                }
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {
          // The layout starts out hidden, so it is made visible when the fade starts; otherwise
          // the animation would run on an invisible view.
          newPasswordLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onResume() {
        super.onResume();

        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            process.attachListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProcessStarted() {
        // Success
        hideLoading();
        Activity activity = getHostActivity();
        if (activity != null) {
            // RESULT_OK tells the activity that opened this screen that the unblock succeeded.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public String getTitle(Resources res) {
         return res.getString(R.string.unblock_title);
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    private void hidePasswordLayout() {
        // Hiding takes effect at once, without an animation, unlike showPasswordLayout.
        newPasswordLayout.setVisibility(View.GONE);
    }

    private void showPasswordLayout() {
        newPasswordLayout.startAnimation(fadeInAnimation);
    }

    @Override
    public String getFragmentTag() { return "UnblockUserFragment"; }
}
