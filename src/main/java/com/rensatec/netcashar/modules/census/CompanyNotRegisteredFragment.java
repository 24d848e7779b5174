/*
 * Shows a census-status message whose text contains a tappable range that opens the economic
 * census website, plus a return button that closes the operation. In onViewCreated the localized
 * message is wrapped in a SpannableString and a ClickableSpan is attached to a fixed character
 * range. LinkMovementMethod is then set so the TextView dispatches taps to that span. Like the
 * error screen, the return button asks a hosting OperationActivity to close, and back navigation
 * is blocked.
 */
package com.rensatec.netcashar.modules.census;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.modules.operations.OperationActivity;

import app.inject.BindView;

public class CompanyNotRegisteredFragment extends BaseFragment {

    @BindView(R.id.returnButton)
    @SuppressLint("NonConstantResourceId")
    private TextView returnButton;

    @BindView(R.id.company_not_registered_text2)
    @SuppressLint("NonConstantResourceId")
    private TextView messageText;

    /**
     * The operation is closed only when the host is an OperationActivity; any other host makes the
     * tap a no-op.
     */
    private void finishOperation() {
        BaseFragmentActivity baseFragmentActivity = getHostActivity();
        if (baseFragmentActivity instanceof OperationActivity) {
            ((OperationActivity) baseFragmentActivity).onCloseRequested();
        }
    }

    private void onReturnClicked(View v) {
        finishOperation();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_empresa_no_censada;
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.BCRA_title);
    }

    @Override
    public String getSubtitle(Resources resources) { return null; }

    @Override
    public void initializeFragment() {
    }

    @Override
    public String getFragmentTag() {
        return CensusErrorFragment.class.getSimpleName();
    }

    @Override
    public boolean isPopAllowed() {
        return false;
    }

    @Override
    public boolean hasLeftItems() {
        return false;
    }

    @Override
    public boolean hasRightItems() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The span offsets below index into this localized string, so it must be at least 80
        // characters long, or setSpan throws IndexOutOfBoundsException. A translation that moves
        // the link words places the link over different text.
        String label = getString(R.string.company_not_registered_text2);

        // A SpannableString lets one range carry a click handler while the rest of the message
        // stays plain text. End index 80 is exclusive, so the link covers the 24 characters at
        // indices 56 through 79.
        SpannableString content = new SpannableString(label);

        // Characters 56..80 of the message open the census site
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {

                // An implicit view intent lets the system pick the app that handles the web
                // address.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://censoeconomico.indec.gob.ar/"));
                startActivity(intent);
            }
        }, 56, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        messageText.setText(content);
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan, so
        // the link would be drawn but would not respond.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        returnButton.setOnClickListener(this::onReturnClicked);

    }
}
