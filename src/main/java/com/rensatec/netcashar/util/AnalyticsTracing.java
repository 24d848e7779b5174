/*
 * Sends tracking events and screen views through the service client from AppComponents, adding the
 * current position from the registered location process when it has coordinates. Event ids map to
 * descriptions in a static table, and one static pending id lets a caller set an event now for the
 * next call that passes no id. trackEventInternal sends the table's description, while
 * sendTracking sends a message built by the caller. Both share the location lookup and the client
 * check, so with no client nothing is sent and the pending id stays in place.
 */
package com.rensatec.netcashar.util;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.process.ProcessManager;
import com.rensatec.netcashar.modules.location.LocationProcess;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;

import app.mcb.StringWhitelist;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Envío de eventos de seguimiento (MAT), con la ubicación actual cuando está disponible.
 */
public class AnalyticsTracing
{
    /**
     * Shared by setPendingEvent, consumePendingEvent, trackEventInternal and sendTracking; each
     * reader clears it right after taking it.
     */
    private static String pendingEventId; // Evento pendiente de enviar en el siguiente track

    // Descripción de cada evento por su identificador
    private static final Hashtable<String, String> eventDescriptions = new Hashtable<>();
    // Número de envíos de cada evento contado
    private static Hashtable<String, Integer> eventCounts = new Hashtable<>();

    /**
     * Keys are either coded ids such as "LOGIN00001" with a readable description, or plain phrases
     * mapped to themselves, so both kinds resolve to a text. Several codes share a description,
     * for example MENUPUB00002 and MENUPUB00007, but each key appears once.
     */
    static
    {
        eventDescriptions.put("LOGIN00001", "Login correcto");
        eventDescriptions.put("LOGIN00002", "Login incorrecto");
        eventDescriptions.put("LOGIN00003", "Accesos Olvidó su contraseña");
        eventDescriptions.put("LOGIN00004", "Contraseña cambiadas correctamente");
        eventDescriptions.put("LOGIN00005", "Enlace a web/RWD");
        eventDescriptions.put("LOGIN00006", "Clicks en Banner Login");
        eventDescriptions.put("LOGIN00007", "Contraseña cambiada por caducidad o cambio por administrador.");
        eventDescriptions.put("MENUPUB00001", "Contacta con Banco Ejemplo");
        eventDescriptions.put("MENUPUB00002", "Llamar a línea Banco Ejemplo");
        eventDescriptions.put("MENUPUB00003", "Contacte con su Gestor");
        eventDescriptions.put("MENUPUB00004", "Llamadas a gestores");
        eventDescriptions.put("MENUPUB00005", "Envios de email a gestores");
        eventDescriptions.put("MENUPUB00006", "Gestores añadidos a contactos");
        eventDescriptions.put("MENUPUB00007", "Llamar a línea Banco Ejemplo");
        eventDescriptions.put("MENUPUB00008", "Localizador de oficinas");
        eventDescriptions.put("MENUPUB00009", "Información de la aplicación - Novedades");
        eventDescriptions.put("MENUPUB00010", "Información de la aplicación - Aviso Legal");
        eventDescriptions.put("MENUPUB00011", "Información de la aplicación - Danos tu opinión");
        eventDescriptions.put("IDIOMAS00001", "Selección de idioma - primer acceso");
        eventDescriptions.put("IDIOMAS00002", "Cambio de idioma - acceso a la opción de menú");
        eventDescriptions.put("IDIOMAS00003", "Selección de idioma Castellano");
        eventDescriptions.put("IDIOMAS00004", "Selección de idioma Inglés");
        eventDescriptions.put("IDIOMAS00005", "Selección de idioma Portugués");
        eventDescriptions.put("IDIOMAS00006", "Selección de idioma Catalán");
        eventDescriptions.put("IDIOMAS00007", "Selección de idioma Francés");
        eventDescriptions.put("IDIOMAS00008", "Selección de idioma Italiano");
        eventDescriptions.put("SYM00001", "Nº accesos al módulo");
        eventDescriptions.put("SYM00002", "Cálculo del consolidado (Giro de pantalla)");
        eventDescriptions.put("SYM00003", "Click en tabs Favoritas");
        eventDescriptions.put("SYM00004", "Click en Todas");
        eventDescriptions.put("SYM00005", "Nº accesos al listado de movimientos");
        eventDescriptions.put("SYM00006", "Busqueda de movimientos");
        eventDescriptions.put("SYM00007", "Nº accesos al detalle de movimiento");
        eventDescriptions.put("SYM00008", "Visualizaciones de Correspondencia Virtual");
        eventDescriptions.put("FYF00001", "Nº accesos al módulo");
        eventDescriptions.put("FYF00002", "Filtrado de ficheros");
        eventDescriptions.put("FYF00003", "Firmas correctas");
        eventDescriptions.put("FYF00004", "Firmas erróneas");
        eventDescriptions.put("FYF00005", "Firmas con SMS");
        eventDescriptions.put("FYF00006", "Firmas con token físico");
        eventDescriptions.put("FYF00007", "Firmas con token software");
        eventDescriptions.put("FYF00008", "Clave de operaciones / código seguridad incorrecto");
        eventDescriptions.put("SFICH00001", "Nº accesos al módulo");
        eventDescriptions.put("SFICH00002", "Filtrado de ficheros");
        eventDescriptions.put("TRANS00001", "Nº accesos al módulo (acceso directo desde SyM)");
        eventDescriptions.put("TRANS00002", "Nº accesos al módulo (Opción de menú)");
        eventDescriptions.put("TRANSTER00001", "Nº accesos al módulo");
        eventDescriptions.put("TRANSTER00002", "Nº órdenes creadas");
        eventDescriptions.put("TRANSIN00001", "Nº accesos al módulo");
        eventDescriptions.put("TRANSIN00002", "Nº órdenes creadas");
        eventDescriptions.put("TRANSOTRO00001", "Nº accesos al módulo");
        eventDescriptions.put("TRANSOTRO00002", "Nº órdenes creadas");
        eventDescriptions.put("TRAS00001", "Nº accesos al módulo");
        eventDescriptions.put("TRAS00002", "Nº órdenes creadas");
        eventDescriptions.put("CONF00001", "Nº accesos al módulo");
        eventDescriptions.put("CONF00002", "Nº órdenes creadas (solicitudes de anticipo)");
        eventDescriptions.put("ADMUSR00001", "Nº accesos al módulo");
        eventDescriptions.put("ADMUSR00002", "Buscar usuarios");
        eventDescriptions.put("ADMUSR00003", "Consulta del detalle de un usuario");
        eventDescriptions.put("ADMUSR00004", "Nº validaciones de usuarios");
        eventDescriptions.put("ADMUSR00005", "Rechazar modificaciones de un usuario");
        eventDescriptions.put("ADMUSR00006", "Firmas correctas");
        eventDescriptions.put("ADMUSR00007", "Firmas erróneas");
        eventDescriptions.put("ADMUSR00008", "Firmas con SMS");
        eventDescriptions.put("ADMUSR00009", "Firmas con token físico");
        eventDescriptions.put("ADMUSR00010", "Firmas con token software");
        eventDescriptions.put("ADMUSR00011", "Nº bajas de usuarios");
        eventDescriptions.put("ADMUSR00012", "Nº bloqueos de usuarios");
        eventDescriptions.put("ADMUSR00013", "Desbloqueo de usuario");
        eventDescriptions.put("ALRT00001", "Nº accesos al módulo");
        eventDescriptions.put("ALRT00002", "Nº de alertas consultadas");
        eventDescriptions.put("ALRT00003", "Nº accesos a la configuración de alertas");
        eventDescriptions.put("MENS00001", "Nº accesos al módulo");
        eventDescriptions.put("MENS00002", "Nº mensajes leidos");
        eventDescriptions.put("MENS00003", "Nº nuevos mensajes generados");
        eventDescriptions.put("MENS00004", "Nº mensajes respondidos");
        eventDescriptions.put("MENS00005", "Nº mensajes reenviados");
        eventDescriptions.put("TKSW00001", "Registro de token software correcto");
        eventDescriptions.put("TKSW00002", "Registros de token software incorrecto");
        eventDescriptions.put("TKSW00003", "Generar código de seguridad");
        eventDescriptions.put("TKSW00004", "Copiar código de seguridad");
        eventDescriptions.put("TKSW00005", "Gestionar tokens");
        eventDescriptions.put("TKSW00006", "Solicitud registro de token");
        eventDescriptions.put("TKSW00007", "Detalle de token");
        eventDescriptions.put("TKSW00008", "Cambio de nombre de token");
        eventDescriptions.put("TKSW00009", "Eliminación de token");
        eventDescriptions.put("DEBIN01", "Nº de accesos a Debin");
        eventDescriptions.put("TRASDCH01", "Nº de accesos a Descuento de Cheque");
        eventDescriptions.put("TRASDCH02", "Propuesta de cesión en pendiente de Firmas OK");
        eventDescriptions.put("TRASDCH03", "Propuesta de cesión en pendiente de Firmas Fallido");
        eventDescriptions.put("Login", "Login");
        eventDescriptions.put("Carga de configuración de usuario",
                "Carga de configuración de usuario");
        eventDescriptions.put("Listado de cuentas", "Listado de cuentas");
        eventDescriptions.put("Listado de movimientos / búsquedas de movimientos",
                "Listado de movimientos / búsquedas de movimientos");
        eventDescriptions.put("Listado de órdenes pendientes", "Listado de órdenes pendientes");
        eventDescriptions.put("Listado de seguimiento de órdenes",
                "Listado de seguimiento de órdenes");
        eventDescriptions.put("Generar transferencias - 8107", "Generar transferencias - 8107");
        eventDescriptions.put("Generar transferencias - 8150", "Generar transferencias - 8150");
        eventDescriptions.put("Generar transferencias - 8339", "Generar transferencias - 8339");
        eventDescriptions.put("Generar transferencias - 8664", "Generar transferencias - 8664");
        eventDescriptions.put("Listado de usuarios", "Listado de usuarios");
        eventDescriptions.put("Servicio público de contenidos", "Servicio público de contenidos");
        eventDescriptions.put("Obtener cambio de divisas", "Obtener cambio de divisas");
        eventDescriptions.put("Alta anticipo confirming", "Alta anticipo confirming");
        eventDescriptions.put("Perfilado de cuentas", "Perfilado de cuentas");
        eventDescriptions.put("Firma de orden", "Firma de orden");
        eventDescriptions.put("Validación de operación de usuario",
                "Validación de operación de usuario");
        eventDescriptions.put("Consulta gestor personal", "Consulta gestor personal");
        eventDescriptions.put("Obtener notificaciones y mensajes",
                "Obtener notificaciones y mensajes");
        eventDescriptions.put("Listado de notificaciones", "Listado de notificaciones");
        eventDescriptions.put("Listado de mensajes", "Listado de mensajes");
        eventDescriptions.put("Obtener configuración de alertas",
                "Obtener configuración de alertas");
        eventDescriptions.put("Modificar configuración de Alertas",
                "Modificar configuración de Alertas");
        eventDescriptions.put("Obtener destinatarios de Mensaje",
                "Obtener destinatarios de Mensaje");
        eventDescriptions.put("Enviar Mensaje", "Enviar Mensaje");
    }

    /**
     * Builds a fixed four-field string from the first four arguments, each field followed by
     * "###". Extra arguments are ignored, and a missing, null or empty field becomes
     * "NO_DISPONIBLE". For example, buildParams("A", "", "B") gives
     * "A###NO_DISPONIBLE###B###NO_DISPONIBLE###". With no arguments or a null array the result is
     * null, while buildParams((String) null) yields four NO_DISPONIBLE fields.
     */
    public static String buildParams(String... params)
    {
        String msg = null;
        //Es necesario añadir todos los parámetros o al menos construir una
        //fila vacia 'NO_DISPONIBLE' para que el campo quede separado incluso
        //en el caso de no ser informado
        if (params != null && params.length > 0)
        {
            final StringBuilder msgBuilder = new StringBuilder();

            // The loop runs four times instead of params.length times, so every result has the
            // same number of fields.
            for (int i = 0; i < 4; i++)
            {
                if (params.length > i)
                {
                    if (!TextUtils.isEmpty(params[i]))
                    {
                        msgBuilder.append(params[i]);
                    }
                    else
                        // Si el parámetro recibido es nulo o vacío se añade la cadena NO_DISPONIBLE
                        msgBuilder.append("NO_DISPONIBLE");
                }
                else
                {
                    msgBuilder.append("NO_DISPONIBLE");
                }
                // The separator follows every field, including the last, so a non-null result
                // always ends in "###".
                msgBuilder.append("###");
            }

            msg = msgBuilder.toString();
        }
        return msg;
    }

    /**
     * Copies every key of eventDescriptions, both coded ids and plain phrases, into a Vector and
     * wraps it in a StringWhitelist. Hashtable enumeration order is unspecified, so the keys come
     * in no fixed order.
     */
    public static StringWhitelist getEventKeys()
    {
        Vector<String> keys = new Vector<String>();
        Enumeration<String> keyEnum = eventDescriptions.keys();
        if (keyEnum != null)
            while (keyEnum.hasMoreElements())
                keys.add(keyEnum.nextElement());
        return new StringWhitelist(keys);
    }

    /**
     * Returns the pending id, or null if none is set, and clears it. A later trackPendingEvent, or
     * a sendTracking call without an id, then finds nothing to send.
     */
    public static String consumePendingEvent()
    {
        String id = pendingEventId;
        pendingEventId = null;
        return id;
    }

    /**
     * Walks from components to its ProcessManager and then to the process registered as
     * "LocationProcess", returning null as soon as any step is missing. The returned point may
     * still lack coordinates, which callers check with hasCoordinates.
     */
    private static GeoPoint getLocation(AppComponents components)
    {
        if (components != null)
        {
            final ProcessManager processManager = components.getProcessManager();

            if (processManager != null)
            {
                // The lookup is by name and the result is cast, so whatever is registered under
                // this name must be a LocationProcess or the cast throws ClassCastException.
                final LocationProcess locationProcess = (LocationProcess) processManager
                        .getProcess("LocationProcess");

                if (locationProcess != null)
                    return locationProcess.getLocation();
            }
        }
        return null;
    }

    /**
     * Overwrites any earlier pending id without sending it; passing null cancels the pending
     * event.
     */
    public static void setPendingEvent(String id)
    {
        pendingEventId = id;
    }

    /**
     * Sends the event with its table description and no parameter string; a null id falls back to
     * the pending event.
     */
    public static void trackEvent(AppComponents components, String id)
    {
        trackEventInternal(components, id, null);
    }

    /**
     * Resolves the id and its description, then sends them with the location and params through
     * requestWithAmount and logs the call's result as a warning. When components or its client is
     * null, the method does nothing and the pending id is left in place.
     */
    public static void trackEventInternal(AppComponents components, String id, String params)
    {
        final AppComponents.ServiceClient client = components != null
                ?
                components.getServiceClient()
                : null;

        if (client != null)
        {
            String msg = null;
            // Se usa el id recibido y, si no hay, el evento pendiente
            if (id != null)
                msg = eventDescriptions.get(id);
            else
            if (pendingEventId != null)
            {
                // Reached only when no id was passed. The pending id is cleared here so it is not
                // sent again, and an id given explicitly leaves the pending one untouched.
                id = pendingEventId;
                msg = eventDescriptions.get(id);
                pendingEventId = null;
            }

            // The id is still null when neither an explicit id nor a pending id exists, and then
            // nothing is sent. An id missing from the table is still sent, with a null
            // description.
            if (id != null)
            {
                // When no location is known, zero coordinates go out with hasCoordinate false, so
                // the flag, not the values, tells a real position from none.
                double latitude = 0.0d;
                double longitude = 0.0d;
                boolean hasCoordinate = false;
                final GeoPoint location = getLocation(components);

                if (location != null && location.hasCoordinates())
                {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    hasCoordinate = true;
                }

                // The logged text is "MAT Invoked: " followed by whatever requestWithAmount
                // returns.
                Tools.logWarning("ToolsTracing", "MAT Invoked: " +
                        client.requestWithAmount(id, msg, latitude, longitude, hasCoordinate,
                                params));
            }
        }
    }

    /**
     * Follows the same flow as trackEventInternal, except that the message text comes from the
     * caller instead of eventDescriptions. Ids that are not in the table can therefore be sent
     * with their own text.
     */
    public static void sendTracking(AppComponents components, String trackId, String message,
                                    String params)
    {
        final AppComponents.ServiceClient client = components != null
                ?
                components.getServiceClient()
                : null;

        if (client != null)
        {
            // The pending id is taken only when no trackId is given and a client exists; otherwise
            // it waits for a later call.
            if (trackId == null && (pendingEventId != null))
            {
                trackId = pendingEventId;
                pendingEventId = null;
            }

            if (trackId != null)
            {
                double latitude = 0.0d;
                double longitude = 0.0d;
                boolean hasCoordinate = false;
                final GeoPoint location = getLocation(components);

                if (location != null && location.hasCoordinates())
                {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    hasCoordinate = true;
                }

                Tools.logWarning("ToolsTracing", "MAT Invoked: " +
                        client.requestWithAmount(trackId, message, latitude, longitude,
                                hasCoordinate, params));
            }
        }
    }

    /**
     * The counted variant, sent with no parameter string.
     */
    public static void trackCounted(AppComponents components, String id)
    {
        trackCountedEvent(components, id, null);
    }

    /**
     * Increments the counter for the id, appends the new count to its description and passes the
     * result to sendTracking. The first call with "FYF00003" stores 1 and sends "Firmas correctas
     * 1"; the next call sends "Firmas correctas 2". A null id is ignored entirely, so it never
     * falls back to the pending event.
     */
    public static void trackCountedEvent(AppComponents components, String id, String params)
    {
        if (id != null)
        {
            Integer count = eventCounts.get(id);

            if (count == null)
                count = 0;

            // The counter rises even when sendTracking then finds no client to send through.
            eventCounts.put(id, ++count);
            // An id absent from eventDescriptions gives the text "null" before the count, because
            // string concatenation prints a null reference that way.
            final String message = eventDescriptions.get(id) + " " + count.toString();
            sendTracking(components, id, message, params);
        }
    }

    /**
     * Sends whatever id setPendingEvent stored, with its description; if nothing is pending,
     * nothing is sent.
     */
    public static void trackPendingEvent(AppComponents components)
    {
        trackEventInternal(components, null, null);
    }

    /**
     * Sends a screen view with the hashed user identifier, three section levels and params through
     * requestWithStrings, without any location.
     */
    public static void trackScreen(AppComponents components, String section, String subsection,
                                   String level3, String params)
    {
        // The user falls back to an empty string when components is null or returns no hash, so
        // requestWithStrings never receives a null user.
        final String myUserId = components != null ? components.getFullUserIdentifierHash() : "";
        final String user = myUserId != null ? myUserId : "";

        AppComponents.ServiceClient client = components != null ? components.getServiceClient()
                : null;

        // No se envía el tracking si no hay cliente
        if (client != null)
            client.requestWithStrings(user, section, subsection, level3, params);

    }

    /**
     * Calls requestInit on the service client when one is available and does nothing otherwise.
     */
    public static void flush(AppComponents components)
    {
        final AppComponents.ServiceClient client = components != null
                ?
                components.getServiceClient()
                : null;
        if (client != null)
            client.requestInit();
    }
}
