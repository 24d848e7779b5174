package com.rensatec.netcashar.modules.login.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.util.Tools;

import org.json.JSONException;

/**
 * Operación que termina la sesión actual de usuario.
 */
public class LogoutArgentinaOperation extends BaseNetcashJsonOperation {

    /**
     * Construye un nueva instancia de esta clase.
     *
     * @param appComponents caja de herramientas de la aplicación.
     */
    public LogoutArgentinaOperation(AppComponents appComponents) {
        super(appComponents, "LogoutArgentinaOperation");
    }

    /**
     * Asigna el método HTTP de esta operación.
     */
    private void useMethodTwo() {
        // Method code 2, whereas LogoutOperation uses 1.
        method = HttpClient.POST_METHOD;
    }

    private void setTargetUrl() {
        // Path key 76 selects this logout's address, distinct from LogoutOperation's key 3.
        url = setupBaseUrl(76);
        Tools.logWarning("LogoutArgentinaOperation", "Target URL: " + url);
    }

    /**
     * Procesa la respuesta obtenida por la operación.
     *
     * @throws JSONException en caso de error al acceder al contenido del documento.
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // If base processing leaves no root object, the result is not checked.
        if (rootObject != null) {
            processResult(rootObject);
        }
    }


    /**
     * Realiza la configuración de esta operación.
     */
    @Override
    public void setup() {
        // Se invoca al comportamiento base.
        super.setup();
        // Se prepara la notificación a ser enviada
        notificationToPost = "LogoutArgentinaOperation";

        // Método
        useMethodTwo();
        //Se establece la url y la request.
        setTargetUrl();
        // No request body is assigned here, unlike LoginFakeOperation, which sets an empty one.
        noAdditionalSetup();
    }

    private void noAdditionalSetup() {
        // Esta operación no requiere configuración adicional.
    }

}
