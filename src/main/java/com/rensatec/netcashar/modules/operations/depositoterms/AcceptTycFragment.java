package com.rensatec.netcashar.modules.operations.depositoterms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.modules.operations.OperationActivity;

public class AcceptTycFragment extends ProcessActivity {

	private Button acceptButton;
	private WebView webView;
	private String tycUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			tycUrl = bundle.getString("tycUrl");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accept_tyc_fragment, null);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		webView = (WebView)view.findViewById(R.id.webview);
		acceptButton = (Button)view.findViewById(R.id.button);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(tycUrl);
		// Accepting here only starts the flow: the acceptance result goes back to the screen that
		// asked, which starts the flow of its request code; nothing in this class sends the
		// acceptance.
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			((OperationActivity) getActivity()).finishWithResult(1010101);
			}
		});

		return view;
	}
	


}
