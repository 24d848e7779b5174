package com.rensatec.netcashar.modules.login.operations;

import android.app.Application;
import android.content.Context;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseSlodXmlOperation;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.io.utils.IoUtils;

import app.crypto.HttpClient;
import app.response.XmlResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends the form-encoded login with uppercased credentials and reads an XML response.
 * ChangePasswordOperation extends this class and shares its static parameter list.
 */
public class LoginXmlOperation extends BaseSlodXmlOperation {
    /** Nombre de la operación. */
    public static String xmlOperationName = "bbva.netcashar.LoginXmlOperation";
    /** Buffer compartido para la construcción de la cadena de parámetros. */
    protected static HttpClient.FormBody.ParamList sharedParams = new HttpClient.FormBody.ParamList();
    /** Clave del usuario. */
    protected String password;
    /** URL de destino en el servidor de aplicación. */
    protected String destinationUrl;
    /** Identificador del usuario. */
    protected String userCode;
    /** Sufijo del usuario. */
    protected String userSuffix;

    /**
     * Construye una nueva instancia de esta clase.
     *
     * @param appToolbox  caja de herramientas de la aplicación.
     * @param userCode    identificador del usuario.
     * @param userSuffix  sufijo del usuario.
     * @param password    clave del usuario.
     */
    public LoginXmlOperation(AppComponents appToolbox, String userSuffix, String userCode, String password) {
        // Se invoca al comportamiento base.
        super(appToolbox);
        // Se preparan los campos de esta operación.
        this.userSuffix = userSuffix;
        this.userCode = userCode;
        this.password = password;
    }

    /**
     * Construye el cuerpo de la operación.
     *
     * @param appToolbox caja de herramientas de la aplicación.
     * @param userCode   identificador del usuario.
     * @param password   clave del usuario.
     * @return el cuerpo de la operación.
     */
    private HttpClient.RequestBody buildLoginRequest(AppComponents appToolbox, String userSuffix,
                                                     String userCode, String password) {
        // Se verifica si se ha obtenido contexto.
        HttpClient.FormBody request = null;
        Application application = appToolbox != null ? appToolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;

        // Without an application context the request stays null and nothing is sent.
        if (context != null) {
            // Se normaliza el sufijo.
            String normalizedUserSuffix = userSuffix != null ?
                    userSuffix.trim().toUpperCase(IoUtils.getStringCaseComparisonLocale()) : "";
            // Se normaliza la clave del usuario.
            String normalizedPassword = password != null ?
                    password.toUpperCase(IoUtils.getStringCaseComparisonLocale()) : "";
            // Se forma el identificador de usuario.
            String normalizedUserAtBankCode = "00260085";
            // The code is uppercased but not trimmed; only the suffix is trimmed. Example: code
            // "ab12" and suffix " x " give "00260085AB12X".
            String normalizedUserCode = userCode != null ?
                    userCode.toUpperCase(IoUtils.getStringCaseComparisonLocale()) : "";
            String normalizedUser = normalizedUserAtBankCode + normalizedUserCode +
                    normalizedUserSuffix;
            String urlEncodedForm;
            // ChangePasswordOperation fills this same static list, so every use holds its lock
            // from clear to encode.
            synchronized (sharedParams) {
                // Se prepara la nueva cadena de formulario.
                sharedParams.clear();
                sharedParams.addParam("origen", "pibeemovil");
                sharedParams.addParam("eai_tipoCP", "up");
                sharedParams.addParam("eai_URLDestino", destinationUrl);
                sharedParams.addParam("eai_user", normalizedUser);
                sharedParams.addParam("eai_password", normalizedPassword);
                urlEncodedForm = HttpClient.FormBody.encodeParams(sharedParams);
                // Cleared inside the lock so the credentials do not stay in the shared list after
                // encoding.
                sharedParams.clear();
            }
            request = new HttpClient.FormBody(urlEncodedForm);
        }
        return request;
    }

    /**
     * Vacía los campos privados del usuario.
     */
    public void clearCredentials() {
        // After this, setup() builds a body whose user is only the prefix and whose password is
        // empty.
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
            url = appUpdater.getOperationUrl(appUpdater.getOperationPath(pathKey));
            // Path key 4 gives the destination sent as "eai_URLDestino". It is only set when an
            // updater is present.
            destinationUrl = appUpdater.getOperationPath(4);
        }
        return url;
    }

    /**
     * Realiza un trabajo adicional para recuperar contenidos de un tipo no soportado.
     *
     * @param stream      el flujo desde el que se recuperaran los contenidos.
     * @param contentType tipo de contenido del flujo.
     * @param charset     nombre del juego de caracteres usado por el flujo.
     * @return una arreglo de bytes que contiene el flujo de bytes recuperados,
     * nulo si el tipo de contenido del flujo no puede ser interpretado.
     * @throws IOException si ocurre un error al leer de la entrada.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream stream, String contentType,
                                            String charset) throws IOException {
        // Se prepara el payload a ser retornado.
        byte[] payload = null;
        // Si se dispone de una respuesta.
        XmlResponse response = getResponse();
        if (response != null) {
            // Se recuperan los contenidos.
            try {
                // Whatever content type was declared, the stream is parsed as XML with the given
                // charset.
                payload = response.processContent(stream, "text/xml", charset);
            } catch (IOException e) {
                // The IOException is not rethrown here, so a failed parse makes this method return
                // null.
                hasError = true;
            }
        }
        // Se retorna el payload obtenido.
        return payload;
    }

    /**
     * Realiza la configuración de esta operación.
     */
    @Override
    public void setup() {
        // Se invoca al comportamiento base.
        super.setup();
        // Se prepara el trabajo a realizar.
        notificationToPost = xmlOperationName;
        // This login clears cookies. The change-password and multi login operations keep them.
        clearCookies = true;
        // Se construye la ruta y la petición para esta operación.
        url = resolveUrl(0);
        // resolveUrl must run first, since it fills destinationUrl for the form.
        request = buildLoginRequest(toolbox, userSuffix, userCode, password);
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
