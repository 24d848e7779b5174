/*
 * Shows the software token menu and resumes token actions that were waiting for a login.
 * onViewCreated builds the button group: code generation is offered only when TokenProcess lists
 * at least one software token, and token management is always offered. Both buttons route to
 * onClick. Generating a code clears the current selection, preselects the token when exactly one
 * is listed, and then opens GenerateTokenCodeOperationActivity. onResume, once the session is
 * busy, reads the pending action from the process, opens the token detail or the registration
 * screen, and then clears that state.
 */
package com.rensatec.netcashar.modules.commons.token;

import app.inject.BindView;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.model.TokenListResponse;
import com.rensatec.netcashar.model.TokenSw;

import java.util.ArrayList;
import java.util.List;

public class TokenSoftwareFragment extends ProcessFragment implements View.OnClickListener {

    @BindView(R.id.buttonGroupsComponent)
    private LinearLayout buttonGroupsLayout;

    public static TokenSoftwareFragment newInstance() {
        return new TokenSoftwareFragment();
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.token_menu_title);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.manageTokensButton) {
            navigateToRoot(ManageTokensFragment.newInstance());
            // Event TKSW00005 is logged after navigating to the management list.
            AnalyticsTracing.trackEvent(getToolbox(), "TKSW00005");
        } else if(id == R.id.generateTokenCodeButton) {
            TokenProcess process = createProcess(TokenProcess.class, "TokenProcess");
            if(process != null) {
                // Clearing first stops a token picked on another screen from carrying over. A list
                // with exactly one token makes that token the selection, while a list of two or
                // more leaves nothing selected.
                process.selectToken(null);
                TokenListResponse processedTokenList = process.listTokens();
                if(processedTokenList != null && processedTokenList.hasToken()) {
                    ArrayList<TokenSw> tokenList = processedTokenList.getTokenList();
                    // A single token is preselected
                    if(tokenList != null && tokenList.size() == 1) {
                        process.selectToken(tokenList.get(0));
                    }
                }
            }
            // The activity is started even when no process or token list was available.
            Intent intent = new Intent(getHostActivity(), GenerateTokenCodeOperationActivity.class);
            startActivity(intent);
            AnalyticsTracing.trackEvent(getToolbox(), "TKSW00003");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_token_software;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<ButtonGroupComponent.ButtonItem> list = new ArrayList<>();

        TokenProcess process = createProcess(TokenProcess.class, "TokenProcess");
        if(process != null) {
            ArrayList<TokenSw> tokenSwList = process.listSwTokens();
            // A null or empty list leaves only the manage button.
            if(tokenSwList != null && tokenSwList.size() > 0) {
                list.add(new ButtonGroupComponent.ButtonItem(R.id.generateTokenCodeButton,
                        this,
                        getString(R.string.generate_token_code_label),
                        R.drawable.icn_t_iconlib_g05_b1));
            }
        }

        list.add(new ButtonGroupComponent.ButtonItem(R.id.manageTokensButton,
                this,
                getString(R.string.manage_tokens_label),
                R.drawable.icn_t_iconlib_f18_b1)
        );

        ButtonGroupComponent.addButtons(buttonGroupsLayout, list);

    }

    @Override
    public void initializeFragment() {
        // Not used
    }

    @Override
    public String getFragmentTag() {
        return "TokenSoftwareFragment";
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.TOKEN_SOFTWARE;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoading();
        boolean showTokenList = false;
        Session session = getSession();
        // Pending actions are acted on only while a session is busy. Otherwise the state is left
        // untouched for a later resume.
        if(session != null && session.isBusy()) {
            showTokenList = true;
        }
        if(showTokenList) {
            TokenProcess process = createProcess(TokenProcess.class, "TokenProcess");
            if(process != null) {
                // Resume the action that was pending before the session started
                TokenProcess.TokenRequestState requestState = process.getCurrentState();
                if(requestState != null) {
                    TokenProcess.TokenAction action = requestState.action;
                    if(action != null) {
                        switch (action) {
                            // Manage opens the detail of the session's own token. Without a
                            // session token nothing is opened, but the state is still cleared
                            // below.
                            case Manage:
                                TokenSw currentToken = process.getSessionToken();
                                if(currentToken != null) {
                                    process.selectToken(currentToken);
                                    navigateToRoot(TokenDetailFragment.newInstance());
                                }
                                break;
                            case Register:
                                Intent intent = new Intent(getHostActivity(), TokenRegistrationOperationActivity.class);
                                // The registration activity receives the extra
                                // CheckInstallationActions set to true.
                                intent.putExtra("CheckInstallationActions", true);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Cleared after dispatch, even when there was no state or action, so the same
                // action is not dispatched again on the next resume.
                process.clearCurrentState();
            }
        }
    }
}
