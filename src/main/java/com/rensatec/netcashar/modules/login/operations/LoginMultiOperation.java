package com.rensatec.netcashar.modules.login.operations;

import android.app.Application;
import android.content.Context;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseMultiOperation;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.io.utils.IoUtils;

import app.crypto.HttpClient;

import java.util.Locale;

/**
 * Proporciona las instrucciones necesarias para realizar la operación Login.
 */
public class LoginMultiOperation extends BaseMultiOperation {
    /** Buffer compartido para la construcción de la cadena de parámetros. */
    private static HttpClient.FormBody.ParamList sharedParams = new HttpClient.FormBody.ParamList();
    /** Clave del usuario. */
    private String password;
    /** URL de destino en el servidor de aplicación. */
    private String destinationUrl;
    /** Identificador del usuario. */
    private String userCode;
    /** Sufijo del usuario. */
    private String userSuffix;

    /**
     * Construye una nueva instancia de esta clase.
     *
     * @param appToolbox caja de herramientas de la aplicación.
     * @param userCode identificador del usuario.
     * @param userSuffix sufijo del usuario.
     * @param password clave del usuario.
     * @param channelCode filtro de servicios para la recuperación de la configuración del usuario.
     */
    public LoginMultiOperation(AppComponents appToolbox, String userCode, String userSuffix,
                               String password, String channelCode) {
        // Se invoca al comportamiento base.
        super(appToolbox, "LoginMultiOperation",
                new RetrieveUserConfigurationOperation(appToolbox, userSuffix, userCode, "0085", channelCode),
                new LoginXmlOperation(appToolbox, userSuffix, userCode, password));
        // Se preparan los campos de esta operación.
        this.userCode = userCode;
        // The sub-operations take their arguments in another order. The configuration retrieval
        // gets the suffix as its user code and this user code as its company code.
        // LoginXmlOperation gets the suffix before the code.
        this.password = password;
        this.userSuffix = userSuffix;
    }

    /**
     * Construye el cuerpo de la operación.
     *
     * @param appToolbox caja de herramientas de la aplicación.
     * @param userCode identificador del usuario.
     * @param password clave del usuario.
     * @return el cuerpo de la operación.
     */
    private HttpClient.RequestBody buildMultiRequest(AppComponents appToolbox,
                                                     String userSuffix, String userCode, String password) {
        // Se verifica si se ha obtenido contexto.
        HttpClient.FormBody request = null;
        Application application = appToolbox != null ? appToolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        // Without an application context the request stays null.
        if (context != null) {
            // Se normaliza el sufijo.
            String normalizedUserSuffix = userSuffix != null ?
                    userSuffix.trim().toUpperCase(IoUtils.getStringCaseComparisonLocale()) : "";
            // Se normaliza la clave del usuario.
            String normalizedPassword = password != null ?
                    password.toUpperCase(Locale.ROOT) : "";
            // Se forma el identificador de usuario.
            String normalizedUserAtBankCode = "00260085";
            String normalizedUserCode = userCode != null ?
                    userCode.toUpperCase(IoUtils.getStringCaseComparisonLocale()) : "";
            String normalizedUser = normalizedUserAtBankCode + normalizedUserCode +
                    normalizedUserSuffix;
            String urlEncodedForm;
            // This static list belongs to this class alone and is separate from
            // LoginXmlOperation's. It is cleared again after encoding, so the password does not
            // stay in it between builds.
            synchronized (sharedParams) {
                // Se prepara la nueva cadena de formulario.
                sharedParams.clear();
                sharedParams.addParam("origen", "pibeemovil");
                // Same fields and normalization as LoginXmlOperation's login form.
                sharedParams.addParam("eai_tipoCP", "up");
                sharedParams.addParam("eai_URLDestino", destinationUrl);
                sharedParams.addParam("eai_user", normalizedUser);
                sharedParams.addParam("eai_password", normalizedPassword);
                urlEncodedForm = HttpClient.FormBody.encodeParams(sharedParams);
                sharedParams.clear();
            }
            request = new HttpClient.FormBody(urlEncodedForm);
        }
        return request;
    }

    /**
     * Asigna el método HTTP de esta operación.
     */
    private void useMethodTwo() {
        // Method code 2, matching LoginXmlOperation's configuration sibling.
        method = HttpClient.POST_METHOD;
    }

    /**
     * Vacía los campos privados del usuario.
     */
    public void clearFields() {
        password = null;
        userSuffix = null;
        userCode = null;
    }

    /**
     * Resuelve la ruta absoluta de la operación.
     *
     * @param pathKey llave para la recuperación del contenido del archivo de configuración.
     * @return la ruta absoluta de la operación.
     */
    protected String resolveUrl(int pathKey) {
        // Se recupera la ruta de la operación desde el actualizador.
        String url = null;
        AppComponents appToolbox = toolbox;
        Updater appUpdater = appToolbox != null ? appToolbox.getUpdater() : null;
        if (appUpdater != null) {
            // destinationUrl comes from path key 4. It is set here as a side effect, so this must
            // run before the body is built.
            url = appUpdater.getOperationUrl(appUpdater.getOperationPath(pathKey));
            destinationUrl = appUpdater.getOperationPath(4);
        }
        return url;
    }

    /**
     * Realiza la configuración de esta operación.
     */
    @Override
    public void setup() {
        // Se invoca al comportamiento base.
        super.setup();
        // Se prepara el trabajo a realizar.
        clearCookies = false;
        // Se construye la ruta y la petición para esta operación.
        url = resolveUrl(0);
        // The body is built from the fields before clearFields() wipes them. A second setup()
        // would send only the fixed prefix as the user and an empty password.
        request = buildMultiRequest(toolbox, userSuffix, userCode, password);
        // Se eliminan las credenciales del usuario para esta operación.
        clearFields();
        // Se realiza la asignación de otros parámetros para esta operación.
        useMethodTwo();
    }

    /**
     * Obtiene el proceso dueño de esta operación
     *
     * @return el proceso dueño de esta operación
     */
    @Override
    public String getProcess() {
        // Same owning process as the other login operations.
        return "LoginProcess";
    }
}
