/*
 * Displays a locally built HTML page in a WebView whose hidden form POSTs the encrypted message to
 * a DEBIN URL. Submission happens when the user taps the link or the button, both of which call
 * doSubmit(). loadHtmlForm, run from prepareView(), reads the fields that onCreate() fills from
 * the arguments, so onCreate must have run first. The inner DebinWebViewClient turns load errors,
 * authentication or login requests, and SSL failures into warning messages. It uses the shared
 * pendingPageLoad flag to report an authentication problem once, when the built page finishes
 * loading.
 */
package com.rensatec.netcashar.modules.operations.debin;

import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;

public class DebinWebClientFragment extends ComponentOperationFragment {
    @BindView(R.id.webviewTyc)
    private WebView webView;

    /**
     * Concatenated as-is into the token input's value attribute; if the argument was absent, the
     * form carries the literal text null.
     */
    private String encryptedMessage;
    /**
     * Replaces the built-in form action only when it is non-null and not blank after trimming.
     */
    private String urlPostFormDebin;
    /**
     * Raised by each loadHtmlForm call and cleared by the first onPageFinished that follows, so
     * the auth warning is shown at most once per load.
     */
    private boolean pendingPageLoad;

    @Override
    public String getFragmentTag() {
        return "DebinWebClientFragment";
    }

    @Override
    public void prepareView() {
        // The custom client is installed before loadHtmlForm runs, so its callbacks observe the
        // very first load.
        webView.setWebViewClient(new DebinWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        final WebSettings webSettings = webView.getSettings();
        //Habilitamos la base de datos
        webSettings.setDatabaseEnabled(true);
        //Habilitamos las opciones de Zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Habilitamos el soporte a JavaScript
        webSettings.setJavaScriptEnabled(true);
        //Deshabilitamos el uso del Cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //Habilitamos soporte para el DOM
        webSettings.setDomStorageEnabled(true);
        //Permitimos que JavaScript abra ventanas automaticamente
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);



        loadHtmlForm();
    }

    private void loadHtmlForm(){
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE html>")
                .append("<html>")
                .append("<head>")
                .append("<meta charset=\"UTF-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />")
                .append("<meta name=\"format-detection\" content=\"telephone=no\" />")
                .append("<title> Pagos DEBIN </title>")
                .append("</head>")
                .append("<body>")
                .append("<div id=\"main_content\" class=\"container-fluid\">\t")
                    .append("<div class=\"row\">")
                        .append("<div class=\"col-xs-12\">")
                        .append("<p>").append("DEBIN se abrirá automáticamente en una nueva pestaña donde podrás operar, si esto no ocurre, hacé ")
                            .append("<strong> <a href=\"javascript:doSubmit();\"> clic aquí para ingresar</strong>.</a>")
                            .append("</p>")
                            .append("<p>")
                            .append("Estas abandonando la página web Portal Ejemplo. Portal Ejemplo no tiene responsabilidad sobre los contenidos de la página a la cual accedas.")
                            .append("</p>")
                        .append("</div>")
                    .append("</div>");

        // Default action used when no post URL was passed in; for example, a urlPostFormDebin of "
        // " trims to empty, so this default stays.
        String baseUrl = "https://203.0.113.10/debin-web/login.do";
        if (urlPostFormDebin != null && !urlPostFormDebin.trim().isEmpty()){
            baseUrl = urlPostFormDebin;
        }
            // doSubmit() finds the form by the id formSalto, so the two must be renamed together.
            // version, handler, firmaVer and tokenESB are posted empty, and only token carries a
            // value.
            sb.append("<form name=\"formSalto\" id=\"formSalto\" action=\""+ baseUrl + "\" method=\"POST\"> ")
                .append("<input type=\"hidden\" name=\"version\" id=\"version\" />")
                .append("<input type=\"hidden\" name=\"handler\" id=\"handler\" />")
                .append("<input type=\"hidden\" name=\"token\" id=\"token\" autocomplete=\"off\" value=\""+encryptedMessage+"\">")
                .append("<input type=\"hidden\" name=\"firmaVer\" id=\"firmaVer\"/>")
                .append("<input type=\"hidden\" name=\"tokenESB\"   id=\"tokenESB\"/>")
                .append("</form>\t")
                .append("</div>")
            .append("<br />")
            .append("<center><button onclick=\"doSubmit();\">Ingresar</button></center>")
            .append("<script type=\"text/javascript\">")
                .append("function doSubmit(){")
                    .append("document.getElementById(\"formSalto\").submit();")
                    .append("}")
                .append("</script>")
            .append("</body>")
        .append("</html>");
        String page = sb.toString();

        // The page comes from the string, with empty base and history URLs. The flag is raised
        // after the call because WebView loads asynchronously and reports onPageFinished later on
        // the main thread.
        webView.loadDataWithBaseURL("",page,"text/html","UTF-8","");
        pendingPageLoad = true;
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        // Without arguments both fields stay null: the form then uses the default action and
        // carries null as the token value.
        Bundle bundle = getArguments();
        if(bundle != null){
            String usedCertificate = bundle.getString("used_certified", null);
            String bufferIn = bundle.getString("bufferIn");
            encryptedMessage = bundle.getString("encryptedMessage");
            urlPostFormDebin = bundle.getString("urlPostFormDebin");
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.debin_feature_titule_label);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.debin_webclient_fragment;
    }

    @Override
    public boolean hasRightItems() {
        return true;
    }

    @Override
    public void initializeFragment() {

    }

    /**
     * Keeps its own authErrorOccurred flag, which auth or login requests set and onPageFinished
     * consumes.
     */
    private class DebinWebViewClient extends WebViewClient{

        private boolean authErrorOccurred = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Only the first finish after loadHtmlForm checks for an auth problem; later finishes,
            // such as the one after the form posts, skip the check.
            if(pendingPageLoad){
                pendingPageLoad = false;

                if(authErrorOccurred)
                {
                    // Reset before the warning is shown, so the same problem is not reported
                    // again.
                    authErrorOccurred = false;
                    showWarningMessage(null, getResources().getString(R.string.debin_error_comunicaciones));
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Every reported load error is shown to the user with its numeric code and
            // description, and is also logged with the failing URL.
            showWarningMessage(null, "Error Code: "+errorCode + " - " + description);
            Tools.logVerbose("DebinWebClientFragment", "Error \"%1$s\" (%2$d) loading URL: %3$s", description, errorCode, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);

            // This only records the request; the warning appears when the page finishes, and only
            // while pendingPageLoad is still set.
            authErrorOccurred = true;
            Tools.logWarning("DebinWebClientFragment", "Error Auth Request");
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);

            authErrorOccurred = true;
            Tools.logWarning("DebinWebClientFragment", "Error Login Request");
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // The handler is cancelled first in every case, so the load that raised the error does
            // not proceed and only the message differs.
            handler.cancel();

            // Generic message that is kept for any primary error not listed below, for example
            // SSL_DATE_INVALID or SSL_INVALID.
            String message = getResources().getString(R.string.debin_error_certificado_ssl);
            int primaryError = error.getPrimaryError();
            switch (primaryError) {
                case SslError.SSL_NOTYETVALID:
                    message = getResources().getString(R.string.debin_certificado_aun_invalido);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getResources().getString(R.string.debin_error_ssl_certificado_expirado);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getResources().getString(R.string.debin_nombre_host_incorrecto);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = getResources().getString(R.string.debin_error_ssl_autoridad_no_confiable);
                    break;
                default:
                    break;
            }
            showWarningMessage(null, message);
            // The numeric primary error is logged so the exact cause can be traced even when the
            // generic message was shown.
            Tools.logWarning("DebinWebClientFragment", "SSL error: " + primaryError);
        }
    }
}
