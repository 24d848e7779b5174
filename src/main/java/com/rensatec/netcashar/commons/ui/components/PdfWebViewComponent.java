/*
 * A WebView that lets only PDF links load and, when a page triggers a download, fetches the file
 * on a background AsyncTask into the app's external documents folder under a fixed name and then
 * opens it in an external PDF viewer through a FileProvider URI. Progress is shown when a page
 * starts and hidden on the UI thread once the file is opened or the download fails. Every callback
 * casts the stored context to BaseFragmentActivity, so the component must be created with such an
 * activity.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PdfWebViewComponent extends WebView {

    private Context context;

    public PdfWebViewComponent(Context context) {
        super(context);
        this.context = context;
        // With a null context no client or download listener is installed, leaving a plain
        // WebView.
        if (context != null) {
            setupWebView();
        }
    }

    class PdfWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // show the progress to know something is running
            ((BaseFragmentActivity) context).showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // check if we are dealing with a pdf file, prevent open links or downloading any other file
            if (url.contains(NetcashConfig.pdfExtension)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // We don't want to follow that link
                view.stopLoading();
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showError(description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView abort the load instead of proceeding past the
            // certificate error.
            handler.cancel();
            showError(context.getString(R.string.communications_error));
        }

        private void showError(String message) {
        }
    }

    private void setupWebView() {
        // add new pdf web client to this WebView
        setWebViewClient(new PdfWebViewClient());

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // The task runs off the UI thread, so openPdf and onDownloadFailed each post their
                // UI work back with runOnUiThread.
                new PdfDownloadTask().execute(url, userAgent, contentDisposition);
            }
        });
    }

    private class PdfDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]); // Get the link from array strings

                File rootFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Android/data/com.rensatec.netcash");

                // The folder sits under the app-specific external documents directory and is
                // created on first use.
                if (!rootFolder.exists()) {
                    rootFolder.mkdirs(); // Create dir when the root folder is not found
                }

                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection(); // Open connection
                httpConn.setDoOutput(false);
                httpConn.connect();

                // The name is fixed, so each download overwrites the previous file, and openPdf
                // rebuilds the same path to find it.
                File file = new File(rootFolder, "BBVA.pdf"); // File name

                InputStream inputStream = null;
                OutputStream os = null;
                try {
                    inputStream = new BufferedInputStream(httpConn.getInputStream());

                    os = new FileOutputStream(file);

                    byte data[] = new byte[1024];
                    int count;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((count = inputStream.read(data)) != -1) {
                        os.write(data, 0, count); // Write your data to the output stream
                    }
                    os.flush();
                } finally {
                    // The nested finally blocks close the input stream and drop the connection
                    // even if closing the output throws.
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // close connection
                        httpConn.disconnect();
                    }
                }

                // open our downloaded file with the available PDF viewer
                openPdf();

            } catch (MalformedURLException e) {
                // Both failures are logged, then onDownloadFailed hides the progress and shows the
                // communications error toast on the UI thread.
                Tools.logError("WebViewComponent", e);
                onDownloadFailed();
            } catch (IOException e) {
                Tools.logError("WebViewComponent", e);
                onDownloadFailed();
            }

            return null;

        }

        private void onDownloadFailed() {
            ((BaseFragmentActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseFragmentActivity) context).hideProgress();
                    Toast.makeText(context, R.string.communications_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void openPdf() {
        final BaseFragmentActivity mActivity = (BaseFragmentActivity) context;

        // On API 24 and later, StrictMode.disableDeathOnFileUriExposure is invoked by reflection;
        // any failure there is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((BaseFragmentActivity)context).hideProgress();
                        // Without a PDF viewer the user is sent to a Tools helper instead of
                        // opening the file.
                        if (Tools.hasPdfViewer(context)) {
                            File rootFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Android/data/com.rensatec.netcash");
                            File file = new File(rootFolder, "BBVA.pdf"); // File name

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // The read grant lets the external viewer open the content URI; the
                            // authority string must match a FileProvider declared for the app.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(FileProvider.getUriForFile(context, "com.rensatec.netcashar.fileprovider", file), NetcashConfig.pdfMimeType);

                            context.startActivity(intent);

                        } else {
                            Tools.openAdobeReader(context);
                        }

                    } catch (Exception e){
                        // Any failure, such as no activity handling the intent, is logged as a
                        // warning and not shown to the user.
                        Tools.logWarning(this.toString(), e.getMessage());
                    }
                }
            });
        }

    }
}
