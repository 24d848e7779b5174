/*
 * Shows the details of the token selected in TokenProcess and lets the user rename, synchronize or
 * delete it. onViewCreated loads the fade animations and wires the name editor. onResume then
 * reads the selected token, fills the name item and the detail rows, and uses the session to
 * decide between showing the status row and showing the login message. It also adds the sync and
 * delete buttons, which route back to onClick. Renaming swaps the name view and the editor using
 * two shared animations, and the editor's Done action saves the name through the process; deleting
 * goes through a confirmation dialog first.
 */
package com.rensatec.netcashar.modules.commons.token;

import app.inject.BindView;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.commons.ui.components.items.row.DetailRow;
import com.rensatec.netcashar.commons.ui.components.items.LstDat02Item;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.TagFormatter;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.public_area.PublicActivity;
import com.rensatec.netcashar.model.TokenSw;
import com.rensatec.netcashar.model.UserConfiguration;

import java.util.ArrayList;
import java.util.List;

public class TokenDetailFragment extends ProcessFragment implements View.OnClickListener {


    @BindView(R.id.tokenNameLstDat02)
    private LstDat02Item tokenNameItem;

    @BindView(R.id.buttonGroupsComponent)
    private LinearLayout buttonGroupsLayout;

    @BindView(R.id.editTokenImageView)
    private ImageView editTokenImage;

    @BindView(R.id.tokenNameEditText)
    private CustomEditText tokenNameEditText;

    @BindView(R.id.tokenNameViewLayout)
    private LinearLayout tokenNameViewLayout;

    /**
     * Mssg01 message inviting login. onResume binds its text and click handler, and hides it when
     * the session owns the token being shown.
     */
    @BindView(R.id.mssg01)
    private View loginMessageView;

    /**
     * Receives the serial, type and version rows and the optional status row. Rows are appended
     * only while the layout has no children, so resuming again does not duplicate them.
     */
    @BindView(R.id.tokenDataLayout)
    private LinearLayout tokenDataLayout;

    /**
     * Loaded in onViewCreated and shared by showNameEditor and showNameView. Each of those calls
     * replaces the listener on fadeOutAnimation rather than adding a second one.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Asks for confirmation in a two-button alert. The dialog is dismissed whichever button is
     * pressed, and only button number 2 leads to deleteToken. Returns quietly when no activity is
     * attached, since the strings and the fragment manager come from it.
     */
    private void showDeleteConfirmation() {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        String title = activity.getString(R.string.your_attention);
        String message = activity.getString(R.string.delete_token_confirmation_text);
        String buttonOneLabel = activity.getString(R.string.accept);
        String buttonTwoLabel = activity.getString(R.string.cancel);
        FragmentManager fm = activity.getSupportFragmentManager();
        NetCashAlertDialogFragment.newInstance(
                title,
                message,
                buttonOneLabel,
                buttonTwoLabel,
                new OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialogFragment dialog, int buttonNumber, View view) {
                        dialog.dismiss();
                        // Button 2 is the "accept" button
                        if (buttonNumber == 2) {
                            deleteToken();
                        }
                    }
                }).show(fm, "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
    }

    /**
     * Removes the selected token through TokenProcess. On success it hides the token shortcut when
     * the host is PublicActivity, pops this screen off the back stack, confirms and logs event
     * TKSW00009. On failure it only warns and stays on this screen. If no process is available,
     * nothing happens and no message is shown.
     */
    private void deleteToken() {
        TokenProcess process = createProcess(TokenProcess.class, "TokenProcess");
        if(process != null) {
            boolean success = process.deleteSelectedToken();
            if(success) {
                BaseFragmentActivity hostActivity = getHostActivity();
                if(hostActivity instanceof PublicActivity) {
                    PublicActivity publicActivity = (PublicActivity) hostActivity;
                    publicActivity.hideTokenButton();
                }
                FragmentManager manager = getFragmentManager();
                if(manager != null) {
                    manager.popBackStack();
                }
                showConfirmMessage(null, getString(R.string.token_deleted));
                AnalyticsTracing.trackEvent(getToolbox(), "TKSW00009");
            } else {
                showWarningMessage(null, getString(R.string.token_deleted_error));
            }
        }
    }

    /**
     * Reverse of showNameEditor: the name view fades back in while the editor fades out. Both
     * views are made visible when the fade-out starts so they cross-fade. When it ends, the editor
     * is hidden and disabled so it takes no further input.
     */
    private void showNameView() {
        tokenNameViewLayout.startAnimation(fadeInAnimation);
        tokenNameEditText.startAnimation(fadeOutAnimation);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tokenNameEditText.setVisibility(View.VISIBLE);
                tokenNameViewLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                tokenNameEditText.setVisibility(View.GONE);
                tokenNameEditText.setEnabled(false);
                popBackStack();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.token_detail_title);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    /**
     * Sync and delete are matched by id because onResume creates them as ButtonItems with those
     * ids. The edit icon is matched by identity because it is the bound view itself.
     */
    @Override
    public void onClick(View v) {
        int selectedId = v.getId();
        if(selectedId == R.id.syncTokenButton) {
            // Synchronization begins at the PIN entry screen, opened through navigateToRoot.
            navigateToRoot(SynchronizeTokenCodeEnterPinFragment.newInstance());
        } else if(selectedId == R.id.deleteTokenButton) {
            showDeleteConfirmation();
        } else if(v.equals(editTokenImage)) {
            showNameEditor();
            hideDialog();
        }
    }

    public static TokenDetailFragment newInstance() {
        return new TokenDetailFragment();
    }

    /**
     * Switches to edit mode: the name view fades out while the editor fades in. The listener goes
     * on the shared fade-out animation and replaces any listener set by showNameView. When the
     * fade-out ends, the name view leaves the layout and the editor is enabled and focused so
     * typing can start at once.
     */
    private void showNameEditor() {
        tokenNameViewLayout.startAnimation(fadeOutAnimation);
        tokenNameEditText.startAnimation(fadeInAnimation);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tokenNameEditText.setVisibility(View.VISIBLE);
                tokenNameViewLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                tokenNameViewLayout.setVisibility(View.GONE);
                tokenNameEditText.setEnabled(true);
                tokenNameEditText.requestFocus();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_token_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The platform fade animations need the host activity as context. They must exist before a
        // click can reach showNameEditor.
        fadeInAnimation = AnimationUtils.loadAnimation(getHostActivity(),
                android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getHostActivity(),
                android.R.anim.fade_out);

        // Starts in view mode: the editor is gone and the name display is shown.
        tokenNameEditText.setVisibility(View.GONE);
        tokenNameViewLayout.setVisibility(View.VISIBLE);

        // Only the edit icon is wired here; the sync and delete buttons get this listener through
        // their ButtonItems in onResume.
        editTokenImage.setOnClickListener(this);

        // Only the IME Done action is handled and reported as consumed. Any other action returns
        // false, so default handling continues.
        tokenNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean actionHandled = false;

                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    String newTokenName = v.getText().toString();
                    // An empty name is refused: the editor is flagged, keeps focus and a warning
                    // appears, so the user stays in edit mode. A non-empty name is saved first,
                    // and then the screen returns to view mode.
                    if(TextUtils.isEmpty(newTokenName)) {
                        // Show error
                        tokenNameEditText.setError(true);
                        tokenNameEditText.requestFocus();
                        showWarningMessage(null, getString(R.string.token_name_empty_error));
                    } else {
                        saveTokenName(newTokenName);
                        showNameView();
                        popBackStack();
                    }
                    actionHandled = true;
                }

                return actionHandled;
            }
        });
        // Event TKSW00007 is logged once per created view.
        AnalyticsTracing.trackEvent(getToolbox(), "TKSW00007");
    }


    /**
     * Stores the new name as the token description through TokenProcess and mirrors it in the
     * visible name item. The item is updated even when no process is available, in which case only
     * the screen changes.
     */
    private void saveTokenName(String newTokenName) {
        TokenProcess process = createProcess(TokenProcess.class, "TokenProcess");
        if(process != null) {
            process.setTokenDescription(newTokenName);
        }
        tokenNameItem.setText(newTokenName);
        AnalyticsTracing.trackEvent(getToolbox(), "TKSW00008");
    }

    @Override
    public void initializeFragment() {
        // Not used
    }

    @Override
    public String getFragmentTag() {
        return "TokenDetailFragment";
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.TOKEN_SOFTWARE;
    }

    /**
     * Rebuilds the screen from the process and session each time the fragment resumes, so a
     * session started elsewhere is reflected on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideLoading();
        if(loginMessageView != null) {
            // The message text passes through TagFormatter.applyAllTags before it is bound.
            Mssg01Item.bind(loginMessageView,
                    TagFormatter.applyAllTags(getString(R.string.login_to_manage_token_message)),
                    true
            );
            // Tapping the message records a Manage action on the process and, with a
            // PublicActivity host, goes home. Manage is one of the pending actions that
            // TokenSoftwareFragment.onResume dispatches once a session is busy.
            loginMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TokenProcess process = createProcess(TokenProcess.class, "TokenProcess");
                    if(process != null) {
                        process.beginAction(TokenProcess.TokenAction.Manage);
                    }
                    BaseFragmentActivity activity = getHostActivity();
                    if(activity instanceof PublicActivity) {
                        PublicActivity publicActivity = (PublicActivity) activity;
                        publicActivity.goHome();
                    }
                }
            });
        }

        TokenProcess process = createProcess(TokenProcess.class, "TokenProcess");
        BaseFragmentActivity activity = getHostActivity();
        // attachToListener registers this fragment with the process. Nothing is filled in if the
        // process, the host activity or the selected token is missing.
        if(process != null && activity != null) {
            process.attachToListener(this);
            TokenSw token = process.getSelectedToken();
            if(token != null) {
                String name = token.getName();
                String serial = token.getSerialNumber();
                String version = token.getVersion();
                // type stays null when the token has no type, and that null is passed on to the
                // type row.
                String type = null;
                if(token.getType() != null) {
                    type = token.getType().toString();
                }
                tokenNameItem.setTitle(getString(R.string.token_name_label));
                tokenNameItem.setText(name);
                // The editor is prefilled with the current name, so editing starts from it.
                tokenNameEditText.setText(name);
                // The status row is only added together with the other detail rows
                boolean statusOk = false;
                // Once the layout has children, nothing is appended and statusOk stays false. As a
                // result, later resumes add neither the detail rows nor a second status row.
                if(tokenDataLayout.getChildCount() == 0) {
                    DetailRow.addStyledRow(4,
                            activity,
                            tokenDataLayout,
                            getString(R.string.token_serial_number_label),
                            serial,
                            false,
                            1
                            );
                    DetailRow.addStyledRow(4,
                            activity,
                            tokenDataLayout,
                            getString(R.string.token_type_label),
                            type,
                            false,
                            2
                            );
                    DetailRow.addStyledRow(4,
                            activity,
                            tokenDataLayout,
                            getString(R.string.token_version_label),
                            version,
                            false,
                            2
                    );
                    statusOk = true;
                }
                List<ButtonGroupComponent.ButtonItem> list = new ArrayList<>();
                TokenSw sessionToken = process.getSessionToken();
                Session session = getSession();
                // The status row is shown only when a session is busy and the displayed token's
                // serial equals the session token's serial. A null serial or a missing session
                // token counts as no match, and the login message is shown instead.
                if(session != null
                        && session.isBusy()
                        && serial != null
                        && sessionToken != null
                        && serial.equals(sessionToken.getSerialNumber())) {
                    loginMessageView.setVisibility(View.GONE);
                    UserConfiguration configuration = session.getUserConfiguration();
                    if(configuration != null) {
                        int id = configuration.getTokenStatusTextResource();
                        // 0 is never a valid Android resource id, so a zero status text resource
                        // skips the status row.
                        if(id != 0) {
                            String statusText = getString(id);
                            Integer status = configuration.getTokenStatus();
                            if(status != null) {
                                int color;
                                // Maps the status to a row color: -1, 4, 6 and 9 give rm4; 0, 2, 5
                                // and 99 give om0; 1 gives gm3; anything else gives km2. Case 99
                                // still matches even though it is written after default. For
                                // example, status 3 takes default and gets km2, status 6 falls
                                // through to case 9 and gets rm4, and status 99 gets om0.
                                switch (status) {
                                    case -1:
                                        color = getResources().getColor(R.color.rm4);
                                        break;
                                    case 0:
                                        color = getResources().getColor(R.color.om0);
                                        break;
                                    case 1:
                                        color = getResources().getColor(R.color.gm3);
                                        break;
                                    case 2:
                                        color = getResources().getColor(R.color.om0);
                                        break;
                                    case 4:
                                        color = getResources().getColor(R.color.rm4);
                                        break;
                                    case 5:
                                        color = getResources().getColor(R.color.om0);
                                        break;
                                    case 6:
                                    case 9:
                                        color = getResources().getColor(R.color.rm4);
                                        break;
                                    default:
                                        color = getResources().getColor(R.color.km2);
                                        break;
                                    case 99:
                                        color = getResources().getColor(R.color.om0);
                                        break;
                                }
                                // The status row is appended after the version row, and only in
                                // the pass that has just created the detail rows.
                                if(statusOk) {
                                    DetailRow.addStyledColoredRow(
                                            4,
                                            activity,
                                            tokenDataLayout,
                                            getString(R.string.token_status_label),
                                            statusText,
                                            false,
                                            2,
                                            color
                                    );
                                }
                            }
                        }
                    }
                } else {
                    loginMessageView.setVisibility(View.VISIBLE);
                }
                // The sync and delete buttons are offered whenever a token is shown, whether or
                // not the session matches.
                list.add(new ButtonGroupComponent.ButtonItem(R.id.syncTokenButton,
                        this,
                        getString(R.string.sync_token_label),
                        R.drawable.icn_t_iconlib_g05_b1));
                list.add(new ButtonGroupComponent.ButtonItem(R.id.deleteTokenButton,
                        this,
                        getString(R.string.delete_token_label),
                        R.drawable.icn_t_iconlib_n05_b1));
                
                // Both buttons use this fragment as their listener, so taps arrive in onClick.
                ButtonGroupComponent.addButtons(buttonGroupsLayout, list);
            }

        }
    }
}
