/*
 * Holds the app's shared services: a logger that forwards to Tools, a process manager and, after
 * init(), the session, updater, tracking event map, service client and an image cache built from
 * the application and the updater. The application is held weakly, so getApplication(),
 * getString() and getFormattedString() can return null once it has been collected. The inner
 * ServiceClient fills each outgoing request with the package, secret key and app id from AppConfig
 * and the fixed country code "AR". It adds the language and a device hash taken from the session's
 * user configuration.
 */
package com.rensatec.netcashar.core;

import android.content.Context;
import android.content.res.Resources;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.io.process.NetCashProcessManager;
import com.rensatec.netcashar.io.process.ProcessManager;

import app.mcb.McbManager;

import java.lang.ref.WeakReference;

/**
 * Application components.
 */
public class AppComponents {

    /**
     * Adapts the app.log2.Logger interface to Tools: plain messages are written at warning level,
     * and errors pass the throwable on.
     */
    public static class Logger implements app.log2.Logger {

        @Override
        public void log(String tag, String msg) {
            Tools.logWarning(tag, msg);
        }

        @Override
        public void logError(String tag, Throwable th) {
            Tools.logError(tag, th);
        }
    }

    /**
     * A non-static inner class, so each instance has to be created through an AppComponents
     * instance, as in components.new ServiceClient(context, secure).
     */
    public class ServiceClient extends McbManager {

        public ServiceClient(Context context, boolean supportSecure) {
            super(context, supportSecure);
            // The platform starts as "android" and becomes "AndroidTablet" only when a context is
            // given and its R.bool.isTablet resource is true; with a null context the phone value
            // is kept.
            String platform = "android"; // Default: Phone.
            if (context != null) {
                Resources appResources = context.getResources();
                platform = (appResources.getBoolean(R.bool.isTablet))
                    ? "Android" + "Tablet"
                    : platform;
            }
            super.setPlatform(platform);
        }

        public boolean requestInit() {
            // The device hash and language are worked out at call time, so each request reflects
            // the session and resources as they are when it is sent.
            String deviceHash = getFullUserIdentifierHash();
            String lang = getLanguage();
            String appPackage = AppConfig.appPackage;
            String appPackageKey = AppConfig.appSecretKey;
            String appCountryCode = "AR";
            String appId = AppConfig.appId;
            // The last three arguments are always null, and the boolean from the superclass call
            // is returned unchanged.
            return super.sendDetails(
                appPackage, appPackageKey, appCountryCode, lang, appId,
                deviceHash, null, null, null);
        }
        
        public boolean requestWithAmount(
                String actionType, String actionId, 
                double latitude, double longitude, boolean secureCall, String amount) {
            String appPackage = AppConfig.appPackage;
            String appPackageKey = AppConfig.appSecretKey;
            String appCountryCode = "AR";
            String appId = AppConfig.appId;            
            // The amount goes into the second additional-data slot and the first slot stays null;
            // for example, amount "150.00" reaches the request as additionalData2.
            return requestWithParams(
                appPackage, appPackageKey, appCountryCode, appId, latitude, longitude, secureCall,
                actionType, actionId, null, amount);
        }
        
        public boolean requestWithParams(
            String appPackage, String appPackageKey, String appCountryCode, String appId,
            double latitude, double longitude, boolean secureCall,
            String actionType, String actionId, String additionalData1, String additionalData2) {
            String deviceHash = getFullUserIdentifierHash();
            String lang = getLanguage();
            boolean sent;
            // secureCall chooses the call that carries latitude and longitude; on the other path
            // the coordinates are dropped and only the action fields are sent.
            if (secureCall) {
                sent = super.sendActionWithLocation(
                    appPackage, appPackageKey, appCountryCode, lang, appId,
                    actionType, latitude, longitude, deviceHash, actionId,
                    additionalData1, additionalData2);
            } else {
                sent = super.sendAction(
                    appPackage, appPackageKey, appCountryCode, lang, appId,
                    actionType, deviceHash, actionId, additionalData1, additionalData2);
            }
            return sent;            
        }

        /**
         * Unlike the other senders, this one takes the device hash from the caller instead of
         * computing it from the session.
         */
        public boolean requestWithStrings(String deviceHash, String actionType,
                                          String actionId, String additionalData1, String additionalData2) {
            String lang = getLanguage();
            return super.sendAction(
                AppConfig.appPackage, AppConfig.appSecretKey, "AR", lang, AppConfig.appId,
                actionType, deviceHash, actionId, additionalData1, additionalData2);
        }
    }

    /**
     * Held weakly so these components do not keep the Application alive; get() can return null
     * once it is collected.
     */
    private WeakReference<NetCashApplication> application;

    private Logger logger;

    private NetCashProcessManager processManager;

    private ServiceClient serviceClient;

    private Session session;

    private ImageCache imageCache;

    private Updater updater;

    private TrackingEventMap trackingEventMap;

    /**
     * Only the logger and the process manager exist after construction; the session, updater,
     * service client, tracking map and image cache stay null until init() runs.
     */
    public AppComponents(NetCashApplication application) {
        this.application = new WeakReference<NetCashApplication>(application);
        this.logger = new Logger();
        this.processManager = new NetCashProcessManager();
    }

    private String getLanguage() {
        // Starts from the app_language resource but returns "spa" whenever a session has been set,
        // so after init() with a session the resource value is not what callers get.
        String lang = this.getString(R.string.app_language);
        Session session = this.getSession();
        if (session != null) {
            lang = "spa";
        }
        return lang;
    }

    public NetCashApplication getApplication() {
        return this.application.get();
    }

    public ImageCache getImageCache() {
        return this.imageCache;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public ServiceClient getServiceClient() {
        return this.serviceClient;
    }

    public ProcessManager getProcessManager() {
        return this.processManager;
    }

    public Session getSession() {
        return this.session;
    }

    /**
     * Returns null instead of throwing when the application has already been collected.
     */
    public String getString(int resourceId) {
        String text = null;
        if (this.application != null) {
            NetCashApplication app = this.application.get();
            text = (app != null)
                ?  app.getString(resourceId)
                : text;
        }
        return text;
    }

    public String getFormattedString(int resourceId, Object... formatArgs) {
        String text = null;
        if (this.application != null) {
            NetCashApplication app = this.application.get();
            text = (app != null)
                ?  app.getString(resourceId, formatArgs)
                : text;
        }
        return text;
    }

    public Updater getUpdater() {
        return this.updater;
    }

    /**
     * Builds an HMAC-SHA256 of the full user identifier under a fixed key, and returns null when
     * the session has no user configuration. A session must already have been supplied through
     * init().
     */
    public String getFullUserIdentifierHash() {
        String digest = null;
        Session session = this.getSession();
        if (session.getUserConfiguration() != null) {
            String key = "HASH_KEY_PLACEHOLDER";
            String clear = session.getUserConfiguration().getFullUserIdentifier();
            digest = Tools.hmacSha256(key, clear);
        }
        return digest;
    }

    public TrackingEventMap getTrackingEventMap() {
        return this.trackingEventMap;
    }

    /**
     * The image cache is rebuilt on each call from the application and the given updater, so
     * init() is where the cache first comes to exist.
     */
    public void init(Session session, Updater updater, ServiceClient serviceClient, TrackingEventMap trackingEventMap) {
        this.session = session;
        this.updater = updater;
        this.serviceClient = serviceClient;
        this.trackingEventMap = trackingEventMap;
        if (this.application != null) {
            this.imageCache = new ImageCache(this.application.get(), this.updater);
        }
    }
}
