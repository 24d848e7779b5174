/*
 * Shows the terms and conditions page in a WebView. The user can leave only by tapping accept,
 * which finishes the activity with RESULT_OK. The accept button stays disabled until a requested
 * load finishes without an HTTP auth or login request. If either request was seen, a
 * non-cancelable dialog appears, and a retry from it loads the terms again. Back presses are
 * ignored.
 */
package com.rensatec.netcashar.modules.startup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseActionBarActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.startup.process.StartupProcess;

import app.inject.BindView;
import app.inject.runtime.ViewInjector;

public class LegalTermsActivity extends BaseActionBarActivity implements View.OnClickListener {
	private static final String LOG_TAG = "LegalTermsActivity";

	/**
	 * Non-cancelable, so the user must close it with its own buttons. On dismissal, a requested
	 * retry reloads the terms in the owning activity.
	 */
	public static class LegalTermsDialogFragment extends ConnectionErrorDialogFragment {
		public static LegalTermsDialogFragment newInstance() {
			LegalTermsDialogFragment dialogFragment = new LegalTermsDialogFragment();
			dialogFragment.setCancelable(false);
			return dialogFragment;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (isRetryRequested()) {
				FragmentActivity activity = getActivity();
				if (activity instanceof LegalTermsActivity) {
					((LegalTermsActivity) activity).loadTerms();
				}
			}
		}
	}

	private class LegalTermsWebViewClient extends WebViewClient {
		/**
		 * Set by an auth or login request during a load, then read and cleared when that page
		 * finishes.
		 */
		private boolean authRequired = false;

		public LegalTermsWebViewClient() {
			super();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the first page finish after loadTerms decides the button state. Finishes of
			// pages opened later inside the view leave the button as it is.
			if (loadRequested) {
				loadRequested = false;
				acceptButton.setEnabled(!authRequired);
				if (authRequired) {
					authRequired = false;
					showAcceptDialog();
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Tools.logVerbose(LOG_TAG, "Error \"%1$s\" (%2$d) loading URL: %3$s", description, errorCode, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			authRequired = true;
			Tools.logWarning(LOG_TAG, "Error Auth Request");
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			super.onReceivedLoginRequest(view, realm, account, args);
			authRequired = true;
			Tools.logWarning(LOG_TAG, "Error Login Request");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default client handling still runs. The SSL error is only logged and does not
			// change the auth flag or the button.
			super.onReceivedSslError(view, handler, error);
			Tools.logWarning(LOG_TAG, "Error SSL");
		}
	}

	@BindView(R.id.acceptButton)
	private CustomButton acceptButton;
	@BindView(R.id.webView)
	private WebView webView;

	/**
	 * True from a loadTerms call until the next page finish is handled.
	 */
	private boolean loadRequested;

	@Override
	protected ActionBarComponent createActionBarView(Context context) {
		return new ActionBarComponent(context, R.layout.actionbar_main);
	}

	@Override
	public ContextualOptions getLeftItems() {
		return null;
	}

	@Override
	public ContextualOptions getRightItems() {
		return null;
	}

	@Override
	public boolean hasLeftItems() {
		return false;
	}

	@Override
	public boolean hasRightItems() {
		return false;
	}

	private void loadTerms() {
		// The page loads only when the startup process can be obtained. Otherwise the view stays
		// empty and the accept button stays disabled.
		StartupProcess process = getOrCreateProcess(StartupProcess.class, "StartupProcess");
		if (process != null) {
			// A new client for each load starts with the auth flag cleared, so a retry is judged
			// on its own.
			webView.setWebViewClient(new LegalTermsWebViewClient());
			webView.loadUrl("https://www.bank.example/fbin/mult/campaign/mobile/terminos.html");
			loadRequested = true;
		}
	}

	/**
	 * Back is ignored, so the activity closes only through the accept button and always reports
	 * acceptance.
	 */
	@Override
	public void onBackPressed() {
		//does nothing
	}

	@Override
	public void onClick(View v) {
		if (v == acceptButton) {
			// RESULT_OK is the only result this screen sets. The caller reads it as acceptance of
			// the terms.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_terms);
		ViewInjector.injectActivity(this, getLogger());
		actionBarView.setTitle(getString(R.string.legal_terms_and_conditions));

		// Disabled until the first requested load finishes with no auth or login request.
		acceptButton.setEnabled(false);

		setupWebView();
	}

	@Override
	public void onItemSelected(ContextualOption selectedOption) {
		//does nothing
	}

	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		// Turns off WebView database storage and turns on built-in zoom before the first load.
		webSettings.setDatabaseEnabled(false);
		webSettings.setBuiltInZoomControls(true);
		loadTerms();
		acceptButton.setOnClickListener(this);
	}

	private void showAcceptDialog() {
		LegalTermsDialogFragment.newInstance().show(getSupportFragmentManager(), ConnectionErrorDialogFragment.FRAGMENT_CLASS_NAME);
	}
}
