package com.rensatec.netcashar.io;

import app.crypto.HttpClient;
import app.notification.NotificationCenter.NotificationListener;
import app.response.BaseResponse;

/**
 * Habilita el acceso a las operaciones de construcción y URLs de operaciones del cliente de
 * acceso a servicios
 */
public interface Updater {

    /**
     * Cancelación para cualquier oyente de una operación cuya URL coincida con la indicada
     *
     * @param operationUrl URL de referencia
     */
    void abort(String operationUrl);

    /**
     * Cancelación de las operaciones de un oyente determinado
     *
     * @param listener Oyente
     * @param onlyFromListener Modo de cancelación
     */
    void abort(NotificationListener listener, boolean onlyFromListener);

    /**
     * Cancelación de la operación en curso
     */
    void abort();

    /**
     * Añade una URL a la lista de URLs cacheables
     *
     * @param url Dirección de la operación
     */
    void addCacheableURL(String url);

    /**
     * Descarga el recurso indicado
     *
     * @param operationUrl String
     * @return BaseResponse
     */
    BaseResponse downloadResource(String operationUrl);

    /**
     * Obtiene el contenido de la cookie identificada por su nombre
     *
     * @param cookieName String
     * @return String
     */
    String getCookieByName(String cookieName);

    /**
     * Obtiene la ruta de una operación según su código
     *
     * @param operationOrdinal int
     * @return String
     */
    String getOperationPath(int operationOrdinal);

    /**
     * Obtiene la URL completa para acceder a una operación según su código
     *
     * @param operationOrdinal int
     * @return String
     */
    String getOperationUrl(int operationOrdinal);

    /**
     * Obtiene la URL completa para acceder a una operación según su ruta
     *
     * @param operationPath String
     * @return String
     */
    String getOperationUrl(String operationPath);

    /**
     * Invoca una operación obteniendo las URLs a invocar en base a la indicación recibida en la
     * operación
     *
     * @param operation Operación actual
     * @param listener Receptor de notificaciones de finalización
     * @return An {@link HttpClient.Operation}
     */
    HttpClient.Operation invokeOperation(BaseXmlOperation operation, NotificationListener listener);

    /**
     * Invoca una operación obteniendo las URLs a invocar en base a la indicación recibida en la
     * operación
     *
     * @param operation Operación actual
     * @param listener Receptor de notificaciones de finalización
     * @return An {@link HttpClient.Operation}
     */
    HttpClient.Operation invokeOperation(BaseJsonOperation operation, NotificationListener listener);

    /**
     * Invoca una operación obteniendo las URLs a invocar en base a la indicación recibida en la
     * operación
     *
     * @param operation Operación actual
     * @param listener Receptor de notificaciones de finalización
     * @return An {@link HttpClient.Operation}
     */
    HttpClient.Operation invokeOperation(BaseMultiOperation operation, NotificationListener listener);

    /**
     * Reporta la finalización de la operación
     *
     * @param operation Petición que provocó la invocación
     * @param dataValidity Información sobre si la operación acabó sin error notificada por la
     *        operación
     */
    void onFinishedOperation(HttpClient.Operation operation, boolean dataValidity);

    /**
     * Reemplaza un token por otro valor en una URL
     *
     * @param urlData URL de procesado
     * @param urlToken Token por el que sustituir
     * @param realValue Valor por el que sustituir
     * @return String
     */
    String replaceUrlToken(String urlData, String urlToken, String realValue);

    /**
     * Recupera un recurso
     *
     * @param resourceUrl String
     * @param requestMode int
     * @param name String
     * @param data RequestBody
     * @param listener NotificationListener
     * @return Operation
     */
    HttpClient.Operation retrieveResource(String resourceUrl,
                                          int requestMode,
                                          String name,
                                          HttpClient.RequestBody data,
                                          NotificationListener listener);

    /**
     * Envía una consulta de POIs
     *
     * @param location Localización en la que rastrear POIs
     * @param latitude Latitud de localización
     * @param longitude Longitud de localización
     * @param radius Radio de búsqueda
     * @param listener Receptor de eventos
     * @param id Identificador de la petición
     * @return Operation
     */
    HttpClient.Operation getClosestPOIs(String location,
                                        String latitude,
                                        String longitude,
                                        int radius,
                                        NotificationListener listener,
                                        String id);

    /**
     * Envía una consulta de POIs
     *
     * @param location Localización en la que rastrear POIs
     * @param latitude Latitud de localización
     * @param longitude Longitud de localización
     * @param radius Radio de búsqueda
     * @param listener Receptor de eventos
     * @return Operation
     */
    HttpClient.Operation getClosestPOIs(String location,
                                        String latitude,
                                        String longitude,
                                        int radius,
                                        NotificationListener listener);

}
