package com.rensatec.netcashar.modules.login.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.util.Tools;

import org.json.JSONException;

/**
 * Operación para cerrar la sesión del usuario.
 */
public class LogoutOperation extends BaseNetcashJsonOperation {
    /**
     * Construye un nueva instancia de esta clase.
     *
     * @param appComponents caja de herramientas de la aplicación.
     */
    public LogoutOperation(AppComponents appComponents) {
        super(appComponents, "LogoutOperation");
    }

    /**
     * Asigna el método HTTP de esta operación.
     */
    private void useMethodOne() {
        // Method code 1, whereas LogoutArgentinaOperation uses 2.
        method = HttpClient.GET_METHOD;
    }


    private void setTargetUrl() {
        // Path key 3 selects this logout's address.
        url = setupBaseUrl(3);
        Tools.logWarning("LogoutOperation", "Target URL: " + url);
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
        notificationToPost = "LogoutOperation";

        // Método
        useMethodOne();
        //Se establece la url y la request.
        setTargetUrl();
        // No request body is assigned here.
        noAdditionalSetup();
    }

    private void noAdditionalSetup() {
        // Esta operación no requiere configuración adicional.
    }

}
