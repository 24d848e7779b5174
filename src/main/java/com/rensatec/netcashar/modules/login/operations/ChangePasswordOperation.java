package com.rensatec.netcashar.modules.login.operations;

import android.app.Application;
import android.content.Context;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.utils.IoUtils;

import app.crypto.HttpClient;
import app.response.XmlResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Operación de cambio de clave del usuario.
 */
public class ChangePasswordOperation extends LoginXmlOperation {
    /** Nombre de la operación. */
    public static String changePasswordOperationName = "ChangePasswordOperation";

    /** Confirmación de clave del usuario. */
    protected String confirmPassword;
    /** Clave actual del usuario. */
    protected String currentPassword;

    /**
     * Sent unchanged as the "userTicket" form field; unlike the other values it is neither trimmed
     * nor uppercased.
     */
    protected String userTicket;

    /**
     * Construye una nueva instancia de esta clase.
     *
     * @param appToolbox      caja de herramientas de la aplicación.
     * @param userSuffix      sufijo de usuario.
     * @param userCode        identificador de usuario.
     * @param currentPassword la clave actual del usuario.
     * @param newPassword     la nueva clave del usuario.
     * @param confirmPassword la confirmación de la nueva clave del usuario.
     */
    public ChangePasswordOperation(AppComponents appToolbox, String userSuffix,
                                   String userCode, String currentPassword, String newPassword,
                                   String confirmPassword, String ticket) {
        // The new password is stored in the parent's password field, so setup() passes that field
        // as the new password.
        super(appToolbox, userSuffix, userCode, newPassword);
        this.currentPassword = currentPassword;
        this.confirmPassword = confirmPassword;
        userTicket = ticket;
    }

    /**
     * Construye el cuerpo de la operación.
     *
     * @param appToolbox      caja de herramientas de la aplicación.
     * @param userSuffix      sufijo de usuario.
     * @param userCode        identificador de usuario.
     * @param currentPassword la clave actual del usuario.
     * @param newPassword     la nueva clave del usuario.
     * @param confirmPassword la confirmación de la nueva clave del usuario.
     * @return el cuerpo de la operación.
     */
    private HttpClient.RequestBody buildPasswordRequest(AppComponents appToolbox,
                                                        String userSuffix, String userCode, String currentPassword,
                                                        String newPassword, String confirmPassword, String userTicket) {
        // Se verifica si se ha obtenido contexto.
        HttpClient.FormBody request = null;
        Application application = appToolbox != null ?
                appToolbox.getApplication() : null;
        Context context = application != null ?
                application.getApplicationContext() : null;
        // Without an application context no body is built and null is returned. The chained null
        // checks mean a missing toolbox or application gives null rather than an exception.
        if (context != null) {
            // Se normaliza el sufijo.
            String normalizedUserSuffix = userSuffix != null ?
                    userSuffix.trim().toUpperCase(IoUtils.getStringCaseComparisonLocale()) :
                    "";
            // Se normaliza la clave actual del usuario.
            String normalizedCurrentPassword = currentPassword != null ?
                    currentPassword.toUpperCase(Locale.ROOT) :
                    "";
            // Se normaliza la nueva clave del usuario.
            String normalizedNewPassword = newPassword != null ?
                    newPassword.toUpperCase(Locale.ROOT) :
                    "";
            // Se normaliza la confirmación de la nueva clave del usuario.
            String normalizedConfirmPassword = confirmPassword != null ?
                    confirmPassword.toUpperCase(Locale.ROOT) :
                    "";
            // Se forma el identificador de usuario.
            String normalizedUserAtInternalBankCode = "00260085";
            // The user identifier is the fixed prefix, then the uppercased code, then the trimmed,
            // uppercased suffix. A null code or suffix adds nothing, so both null gives the prefix
            // alone.
            String normalizedUserCode = userCode != null ?
                    userCode.toUpperCase(IoUtils.getStringCaseComparisonLocale()) :
                    "";
            String normalizedUser = normalizedUserAtInternalBankCode + normalizedUserCode +
                    normalizedUserSuffix;
            String urlEncodedForm;
            // sharedParams is the static list inherited from LoginXmlOperation. Clearing, filling
            // and encoding must happen under one lock, or concurrent builds could mix each other's
            // fields.
            synchronized (sharedParams) {
                // Se prepara la nueva cadena de formulario.
                sharedParams.clear();
                sharedParams.addParam("origen", "pibeemovil");
                // destinationUrl is only set by resolveUrl. setup() calls that before building, so
                // if the body were built first this value would be null.
                sharedParams.addParam("eai_URLDestino", destinationUrl);
                sharedParams.addParam("eai_user", normalizedUser);
                sharedParams.addParam("eai_password", normalizedCurrentPassword);
                sharedParams.addParam("eai_password_new", normalizedNewPassword);
                sharedParams.addParam("eai_password_conf", normalizedConfirmPassword);
                sharedParams.addParam("userTicket", userTicket);
                urlEncodedForm = HttpClient.FormBody.encodeParams(sharedParams);
            }
            request = new HttpClient.FormBody(urlEncodedForm);
        }
        return request;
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
     * Resuelve la ruta absoluta de la operación.
     *
     * @param pathKey llave para la recuperación del contenido del archivo de configuración.
     * @return la ruta absoluta de la operación.
     */
    @Override
    protected String resolveUrl(int pathKey) {
        return super.resolveUrl(pathKey);
    }

    /**
     * Realiza la configuración de esta operación.
     */
    @Override
    public void setup() {
        // Se invoca al comportamiento base.
        super.setup();
        // Se prepara el trabajo a realizar.
        notificationToPost = changePasswordOperationName;
        // Unlike LoginXmlOperation, which sets clearCookies to true, this operation keeps the
        // existing cookies.
        clearCookies = false;
        // Se construye la ruta y la petición para esta operación.
        url = resolveUrl(0);
        // resolveUrl must run first because it fills destinationUrl for the form. password holds
        // the new password; see the constructor.
        request = buildPasswordRequest(toolbox, userSuffix, userCode, currentPassword, password,
                confirmPassword, userTicket);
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
