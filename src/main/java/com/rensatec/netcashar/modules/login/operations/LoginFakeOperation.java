package com.rensatec.netcashar.modules.login.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.util.Tools;

import app.crypto.JsonRequest;

/**
 * Operación LoginFake, que envía una petición vacía.
 */

public class LoginFakeOperation extends BaseNetcashJsonOperation {


    /**
     * Construye un nueva instancia de esta clase.
     *
     * @param appComponents caja de herramientas de la aplicación.
     */
    public LoginFakeOperation(AppComponents appComponents) {
        // The same name is posted as the notification in setup().
        super(appComponents, "LoginFakeOperation");
    }

    private void useMethodOne() {
        // Uses method code 1, as LogoutOperation does. The login and configuration operations use
        // 2.
        method = HttpClient.GET_METHOD;
    }

    private void setEmptyRequest() {
        // The body is an empty string, so nothing about the user is sent.
        request = new JsonRequest.JsonBody("");
    }


    private void setTargetUrl() {
        // Path key 75 selects this operation's address.
        url = setupBaseUrl(75);
        Tools.logWarning("LoginFakeOperation", "Target URL: " + url);
    }

    /**
     * Realiza la configuración de esta operación.
     */
    @Override
    public void setup() {
        // Se invoca al comportamiento base.
        super.setup();
        // Se prepara la notificación a ser enviada
        notificationToPost = "LoginFakeOperation";
        // No se borran las cookies.
        clearCookies = false;
        // Método
        useMethodOne();
        //Se establece la url y la request.
        setTargetUrl();
        setEmptyRequest();
    }

}
