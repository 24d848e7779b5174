/*
 * Shows the census connection-error screen inside an operation flow, and its only action is a
 * return button that asks the hosting OperationActivity to close the operation. Back navigation is
 * blocked, no left toolbar items are shown and right items are. returnButton must already be bound
 * from R.id.returnButton when onViewCreated runs, or attaching the listener fails.
 */
package com.rensatec.netcashar.modules.census;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.modules.operations.OperationActivity;

import app.inject.BindView;

public class CensusErrorFragment extends BaseFragment {

    @BindView(R.id.returnButton)
    @SuppressLint("NonConstantResourceId")
    private TextView returnButton;

    /**
     * The operation is closed only when the host is an OperationActivity; under any other host the
     * return tap does nothing.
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
        return R.layout.fragment_error_conexion_censo;
    }

    @Override
    public String getTitle(Resources resources) {
        // The resources argument is ignored, and the title is resolved through the fragment's own
        // getString.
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

        // The listener is wired here because initializeFragment is empty; a method reference keeps
        // the click handling in finishOperation.
        returnButton.setOnClickListener(this::onReturnClicked);

    }
}
