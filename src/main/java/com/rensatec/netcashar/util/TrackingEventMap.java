/*
 * Binds five tracking events, through static tables filled once at class load, to a name, a code,
 * a label, a token and a flag string. An instance holds the application context, and track
 * forwards an event to trackWithItems with no items.
 */
package com.rensatec.netcashar.util;

import android.content.Context;

import com.rensatec.netcashar.core.Session;

import app.log2.Logger;

import java.util.Hashtable;

public class TrackingEventMap
{
    public static class TrackingItem
    {
    }

    /**
     * Each constant has an entry in all five tables set in the static block below, so a lookup by
     * any constant finds a value.
     */
    public enum TrackingEvent
    {
        Connection,
        Files,
        Signatures_Request,
        Signature_OK,
        Logout
    }

    private static Hashtable<TrackingEvent, String> eventNames = new Hashtable<TrackingEvent,
            String>();

    private static Hashtable<TrackingEvent, String> eventCodes = new Hashtable<TrackingEvent,
            String>();

    private static Hashtable<TrackingEvent, String> eventLabels = new Hashtable<TrackingEvent,
            String>();

    private static Hashtable<TrackingEvent, String> eventTokens = new Hashtable<TrackingEvent,
            String>();

    private static Hashtable<TrackingEvent, String> eventFlags = new Hashtable<TrackingEvent,
            String>();

    /**
     * Signatures_Request and Signature_OK share the same code, label and token and differ only in
     * name and flag.
     */
    static
    {
        eventNames.put(TrackingEvent.Connection, "Conexion");
        eventNames.put(TrackingEvent.Files, "Situacion de Ficheros");
        eventNames.put(TrackingEvent.Signatures_Request, "Firmas Solicitud");
        eventNames.put(TrackingEvent.Signature_OK, "Firma OK");
        eventNames.put(TrackingEvent.Logout, "Desconexion");

        eventCodes.put(TrackingEvent.Connection, "90008992");
        eventCodes.put(TrackingEvent.Files, "90008189");
        eventCodes.put(TrackingEvent.Signatures_Request, "90008550");
        eventCodes.put(TrackingEvent.Signature_OK, "90008550");
        eventCodes.put(TrackingEvent.Logout, "90008993");

        eventLabels.put(TrackingEvent.Connection, "login");
        eventLabels.put(TrackingEvent.Files, "8189");
        eventLabels.put(TrackingEvent.Signatures_Request, "8550");
        eventLabels.put(TrackingEvent.Signature_OK, "8550");
        eventLabels.put(TrackingEvent.Logout, "logou");

        eventTokens.put(TrackingEvent.Connection, "TLWM8992");
        eventTokens.put(TrackingEvent.Files, "TLWM8189");
        eventTokens.put(TrackingEvent.Signatures_Request, "TLWM8550");
        eventTokens.put(TrackingEvent.Signature_OK, "TLWM8550");
        eventTokens.put(TrackingEvent.Logout, "TLWM8993");

        eventFlags.put(TrackingEvent.Connection, "-1");
        eventFlags.put(TrackingEvent.Files, "0");
        eventFlags.put(TrackingEvent.Signatures_Request, "0");
        eventFlags.put(TrackingEvent.Signature_OK, "1");
        eventFlags.put(TrackingEvent.Logout, "-1");
    }


    private Context context;


    /**
     * @param context El contexto de la aplicacion
     */
    public TrackingEventMap(Context context, Session session, Logger logger)
    {
        this.context = context;
    }

    /**
     * Same as trackWithItems with a null items array.
     */
    public void track(TrackingEvent e)
    {
        trackWithItems(e, null);
    }

    public void trackWithItems(TrackingEvent e, TrackingItem[] items)
    {
    }
}
