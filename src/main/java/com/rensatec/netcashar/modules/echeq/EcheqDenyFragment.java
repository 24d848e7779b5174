/*
 * Lets the user deny an e-cheq by typing a reason of up to 500 characters, then sends that reason
 * to the server. The cheq id and client number come in as arguments from newInstance and are read
 * back in onCreate. The accept button checks the text and runs EcheqDenyOperation with this
 * fragment as its status callback. When onOperationStatus fires, the result is stored, the
 * progress is hidden and the screen closes, and onStop then passes the stored message to the
 * listener set through setListener. The orientation helper is switched on in onResume and off in
 * onPause, but not on tablets.
 */
package com.rensatec.netcashar.modules.echeq;

import app.inject.BindView;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomViewPager;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.echeq.operations.EcheqDenyOperation;
import com.rensatec.netcashar.modules.echeq.operations.EcheqStatusCallback;

public class EcheqDenyFragment extends SessionAwareProcessFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CustomViewPager.OnSwipeOutListener, OrientationDetector.Listener, EcheqStatusCallback {


    /**
     * Does nothing on tablets or when the helper was never built; onPause calls it so the helper
     * is off while the screen is not in front.
     */
    private void disableHelper() {
        if (loadingHelper != null && !isTablet())
            loadingHelper.disable();
    }

    /**
     * Counterpart of disableHelper, called from onResume with the same tablet and null checks.
     */
    private void enableHelper() {
        if (loadingHelper != null && !isTablet())
            loadingHelper.enable();
    }

    /**
     * The two keys written here must match the ones onCreate reads; a fragment built without this
     * factory has no arguments, so both ids stay null.
     */
    public static EcheqDenyFragment newInstance(String clientNumber, String echequeId) {
        EcheqDenyFragment newFragment = new EcheqDenyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EcheqID", echequeId);
        bundle.putSerializable("ClientNumberAltamira", clientNumber);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @BindView(R.id.echeqDenyEditText) private CustomEditText denyEditText;
    @BindView(R.id.charactersCountTextView) private CustomTextView charactersCountTextView;
    @BindView(R.id.echeqDenyAcceptButton) private CustomButton acceptButton;
    @BindView(R.id.echeqDenyCancelButton) private CustomButton cancelButton;

    /**
     * Set by the caller through setListener and used only in onStop, and only after a result has
     * arrived.
     */
    private EcheqCallback listener;
    /**
     * False from onCreate until onOperationStatus runs; onStop reads it to decide whether
     * resultMessage is reported.
     */
    private Boolean confirmed;
    private String echeqId;
    private String clientNumber;
    private String resultMessage;

    private OrientationDetector loadingHelper;

    public void setListener(EcheqCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onOperationStatus(String result) {
        // Both fields are set before the activity check, so they keep the result even when no
        // activity is attached and the posted close is skipped.
        confirmed = true;
        this.resultMessage = result;
        // The progress and goBack are posted to the UI thread, so they run there whatever thread
        // delivers the result.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                goBack();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_echeq_deny;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so that enableHelper in onResume finds it; the fragment is already attached
        // when onCreate runs, so getActivity() is available.
        loadingHelper = new OrientationDetector(getActivity(), this);
        final Bundle extras = this.getArguments();
        if(extras != null){
            clientNumber = extras.getString("ClientNumberAltamira");
            echeqId = extras.getString("EcheqID");
        }
        confirmed = false;
    }

    @Override
    public void onStop() {
        // Report the result to the caller only once the denial went through
        if(listener!= null) {
            if(confirmed) listener.onResult(resultMessage);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        disableHelper();
        super.onPause();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.echeqDenyAcceptButton: {
                // The text is sent exactly as typed, and only its trimmed form is checked: a
                // reason of only spaces such as "   " fails, while " no " is sent with its spaces.
                String text = denyEditText.getText().toString();
                if(text.trim().isEmpty()){
                    denyEditText.setError(true);
                    denyEditText.requestFocus();
                    // Turns the hint red to mark the empty field; the next edit clears the error
                    // and sets the hint back to km1 in onTextChanged.
                    denyEditText.setHintTextColor(getResources().getColor(R.color.rm2));
                    showWarningMessage(null, getString(R.string.echeq_deny_error_message));
                } else {
                    // The progress stays up until onOperationStatus hides it on the UI thread.
                    showLoading();
                    // Passing this as the callback sends the server result back to
                    // onOperationStatus.
                    EcheqDenyOperation op = new EcheqDenyOperation(getToolbox(), this, clientNumber, echeqId, text);
                    executeOperation(op);
                }
            } break;
            case R.id.echeqDenyCancelButton: {
                // Cancel leaves without setting confirmed, so onStop reports nothing to the
                // listener.
                goBack();
            } break;
        }

    }

    @Override
    public void onResume() {
        Tools.logWarning("ECheqDenyFragment", "onResume");
        super.onResume();
        enableHelper();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.echeq_deny_title);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onSwipeOut() {}

    @Override
    public void initializeFragment() {}

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.GLOBAL_POSITION;
    }

    @Override
    public ContextualOptions createOptionsModel(Resources resources) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The counter starts at the full 500 before anything is typed; the LengthFilter below uses
        // the same limit, so input stops at 500 characters.
        int remaining = 500;
        charactersCountTextView.setText(getString(R.string.echeq_deny_characters_count, String.valueOf(remaining)));
        denyEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
        denyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence nombre, int start, int before, int count) {

            }
            @Override
            public void onTextChanged(CharSequence nombre, int start, int before, int count) {
                int length = nombre.length();
                // Highlight the counter when the text gets close to the limit
                if( length >= 490) {
                    // From 490 characters on the counter turns rm2, for example at 495; at 489 it
                    // goes back to km0.
                    charactersCountTextView.setTextColor(getResources().getColor(R.color.rm2));
                } else {
                    charactersCountTextView.setTextColor(getResources().getColor(R.color.km0));
                }
                // Each edit within the limit clears the error state and hint colour left by a
                // failed accept and rewrites the count; for example 495 characters show 5
                // remaining.
                if(length <= 500) {
                    denyEditText.setError(false);
                    denyEditText.setHintTextColor(getResources().getColor(R.color.km1));
                    int remaining = 500 - length;
                    charactersCountTextView.setText(getString(R.string.echeq_deny_characters_count, String.valueOf(remaining)));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        // Both buttons share onClick, which picks the action by view id.
        acceptButton.setOnClickListener(this);

        cancelButton.setOnClickListener(this);

    }

    @Override
    public String getFragmentTag() {
        return "ECheqDenyFragment";
    }

    @Override
    public void onPortToLand() {}

    @Override
    public void onLandToPort() {}
}
