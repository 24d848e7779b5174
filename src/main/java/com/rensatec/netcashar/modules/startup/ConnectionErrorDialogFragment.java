/*
 * A dialog that shows why a connection failed and offers a retry. Once its view is built it starts
 * a new PortalContentDownloader with itself as the callback. Each of the three callbacks puts a
 * message in the dialog and reveals the retry button. Tapping retry sets a flag and dismisses the
 * dialog, so whoever opened it can read isRetryRequested after it closes.
 */
package com.rensatec.netcashar.modules.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.netcashar.commons.ui.base.CustomizableDialogFragment;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item2;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.util.PortalContentDownloader;

import app.inject.BindView;
import app.inject.runtime.ViewInjector;

public class ConnectionErrorDialogFragment extends CustomizableDialogFragment implements PortalContentDownloader.Callback {


    @BindView(com.rensatec.netcashar.R.id.errorMsgItem)
    private View errorMessageView;
    @BindView(com.rensatec.netcashar.R.id.retryButton)
    private CustomButton retryButton;
    public static String FRAGMENT_CLASS_NAME = "com.rensatec.buzz.modules.startup.ConnectionErrorDialogFragment";

    /**
     * Stays false unless the retry button is tapped, so a dialog closed any other way reports no
     * retry.
     */
    private boolean retryRequested;

    //Show an error msg in the dialog
    private void showError(String s)
    {
        // The message view and retry button are only made visible here, once a download result
        // arrives.
        Mssg01Item2.bindMessage(errorMessageView, s);
        errorMessageView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    //Start a new download to retry the connection
    private void requestConnection()
    {
        (new PortalContentDownloader(sessionComponent, this)).start();
    }

    /**
     * Read this after the dialog has been dismissed; until then it is false.
     */
    public boolean isRetryRequested()
    {
        return retryRequested;
    }

    @Override
    public void onError()
    {
        showError(getString(com.rensatec.netcashar.R.string.unable_to_connect_to_bbva_check_connection_authentication));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.createViewWithContent(inflater, container, savedInstanceState, com.rensatec.netcashar.R.layout.dialogfragment_connection_error);
        // Binds errorMessageView and retryButton from the inflated layout; onViewCreated and every
        // callback use them, so this must run first.
        ViewInjector.injectWithView(this, view, getLogger());
        return view;
    }

    @Override
    public void onSuccess()
    {
        showError(getString(com.rensatec.netcashar.R.string.communications_error));
    }

    @Override
    public void onFailure()
    {
        showError(getString(com.rensatec.netcashar.R.string.unable_to_connect_to_bbva_check_connection));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(com.rensatec.netcashar.R.string.communications_error);
        // Hides the inherited close button while keeping its space, leaving retry as the dialog's
        // own way to close.
        closeButton.setVisibility(View.INVISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Set before dismiss() so the flag is already true by the time isRetryRequested is
                // queried.
                retryRequested = true;
                dismiss();
            }
        });

        // Starts the download only after the views are bound and the listener is set, because its
        // callbacks write to those views.
        requestConnection();
    }
}
