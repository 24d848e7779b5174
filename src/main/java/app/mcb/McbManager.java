/*
 * Builds form-encoded analytics queries and sends each on a new background thread, reporting
 * outcomes back through a Handler. sendDetails starts a fresh session and posts to trace slot 0;
 * sendAction and sendActionWithLocation post to slot 2, only for whitelisted methods, and reuse
 * the last session. Both query builders share buildCommonParams, which adds cached device info,
 * connection type, app fields, optional location, session, timestamp, languages and truncated
 * extras. The platform is fixed once device info is cached, so setPlatform only counts before the
 * first request.
 */
package app.mcb;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.util.Locale;
import java.security.SecureRandom;

import device.id.DeviceIds;
import app.mcb.http.HttpSender;
import xml.handler.LexicalXmlHandler;

public class McbManager {
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs McbManager; that thread needs a Looper, and the on-callbacks run there.
     */
    private final Handler handler = new Handler();
    private Context context;
    /**
     * Shared by every RequestTask; it hands out request ids and performs the POST.
     */
    HttpSender transport;
    /**
     * Replaced by each sendDetails call and read whenever a later query is built; before the first
     * sendDetails it is null and action queries carry an empty session value.
     */
    private String session;
    private String platform;
    /**
     * Cached query fragment from getDeviceInfo; null means it has not been built yet.
     */
    private String deviceInfo;
    private boolean enabled;
    /**
     * Per-instance overrides for the URL parts; null falls back to the McbConfig entry at
     * environmentIndex.
     */
    private String scheme;
    private String host;
    private String basePath;
    /**
     * Methods allowed for actions; while it is null, every action call is refused.
     */
    private StringWhitelist whitelist;

    /**
     * Seconds since the epoch as text, left-padded with zeros to ten digits, e.g. 12345 becomes
     * 0000012345; longer values are returned unchanged.
     */
    private static String timestamp() {
        String current = Long.toString(System.currentTimeMillis() / 1000);
        int size = current.length();
        if (size > 10) {
        } else if (size < 10) {
            int i;
            StringBuffer currentBuf = new StringBuffer();
            for (i = 0; i < 10 - size; i++) {
                currentBuf.append('0');
            }
            currentBuf.append(current);
            current = currentBuf.toString();
        }
        return current;
    }

    private String buildUrl(int tracePathIndex) {
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append(this.scheme == null ? McbConfig.schemes[McbConfig.environmentIndex] : this.scheme);
        urlBuf.append(this.host == null ? McbConfig.hosts[McbConfig.environmentIndex] : this.host);
        urlBuf.append(this.basePath == null ? McbConfig.paths[McbConfig.environmentIndex] : this.basePath);
        urlBuf.append(McbConfig.tracePaths[McbConfig.environmentIndex][tracePathIndex]);
        return urlBuf.toString();
    }

    /**
     * Query for a details request: action=details, then an ampersand and the common parameters
     * when they are not blank.
     */
    private String buildDetailsQuery(String timestamp, String appName, String appKey, String appCountry, String appLang, String appVersion, double latitude, double longitude, boolean useLocation, String userId, String extra1, String extra2, String extra3) {
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("action");
        queryBuf.append('=');
        queryBuf.append(HttpSender.encode("details"));
        String commonParams = buildCommonParams(timestamp, appName, appKey, appCountry, appLang, appVersion, latitude, longitude, useLocation, userId, extra1, extra2, extra3);
        if (!(commonParams == null || commonParams.trim().length() <= 0)) {
            queryBuf.append('&');
            queryBuf.append(commonParams);
        }
        return queryBuf.toString();
    }

    /**
     * Query for an action request: action=method, the common parameters, then method and step
     * keys, which are always present and left with empty values when null.
     */
    private String buildActionQuery(String timestamp, String appName, String appKey, String appCountry, String appLang, String appVersion, double latitude, double longitude, boolean useLocation, String method, Long step, String userId, String extra1, String extra2, String extra3) {
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("action");
        queryBuf.append('=');
        queryBuf.append(HttpSender.encode("method"));
        String commonParams = buildCommonParams(timestamp, appName, appKey, appCountry, appLang, appVersion, latitude, longitude, useLocation, userId, extra1, extra2, extra3);
        if (!(commonParams == null || commonParams.trim().length() <= 0)) {
            queryBuf.append('&');
            queryBuf.append(commonParams);
        }
        queryBuf.append('&');
        queryBuf.append("method");
        queryBuf.append('=');
        if (method != null) {
            queryBuf.append(HttpSender.encode(method));
        }
        queryBuf.append('&');
        queryBuf.append("step");
        queryBuf.append('=');
        if (step != null) {
            queryBuf.append(HttpSender.encode(step.toString()));
        }
        return queryBuf.toString();
    }

    /**
     * Each key is written even when its value is null, giving e.g. app_key= with nothing after it;
     * only latitude and longitude are dropped, when useLocation is false. Order: device info,
     * connection, app fields, user_id, location, session, timestamp, os_lang, app_lang, extras.
     */
    private String buildCommonParams(String timestamp, String appName, String appKey, String appCountry, String appLang, String appVersion, double latitude, double longitude, boolean useLocation, String userId, String extra1, String extra2, String extra3) {
        StringBuffer paramsBuf = new StringBuffer();
        String deviceInfo = getDeviceInfo();
        if (!(deviceInfo == null || deviceInfo.trim().length() <= 0)) {
            paramsBuf.append(deviceInfo);
        }
        paramsBuf.append('&');
        paramsBuf.append("connection");
        paramsBuf.append('=');
        // Reports wifi when the current WifiInfo has a network id of 0 or more, as it is -1
        // without an associated network; otherwise, or if the lookup throws, the value stays 3G.
        boolean connectedWifi = false;
        try {
            WifiManager wifi = (WifiManager) this.context.getSystemService("wifi");
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getNetworkId() >= 0) {
                connectedWifi = true;
            }
        } catch (Throwable error) {
            DeviceIds.logError("MCBManager", error);
        }
        paramsBuf.append(connectedWifi ? HttpSender.encode("wifi") : HttpSender.encode("3G"));
        paramsBuf.append('&');
        paramsBuf.append("app_name");
        paramsBuf.append('=');
        if (appName != null) {
            paramsBuf.append(HttpSender.encode(appName));
        }
        paramsBuf.append('&');
        paramsBuf.append("app_key");
        paramsBuf.append('=');
        if (appKey != null) {
            paramsBuf.append(HttpSender.encode(appKey));
        }
        paramsBuf.append('&');
        paramsBuf.append("app_country");
        paramsBuf.append('=');
        if (appCountry != null) {
            paramsBuf.append(HttpSender.encode(appCountry));
        }
        paramsBuf.append('&');
        paramsBuf.append("app_version");
        paramsBuf.append('=');
        if (appVersion != null) {
            paramsBuf.append(HttpSender.encode(appVersion));
        }
        paramsBuf.append('&');
        paramsBuf.append("user_id");
        paramsBuf.append('=');
        if (userId != null) {
            paramsBuf.append(HttpSender.encode(userId));
        }
        if (useLocation) {
            paramsBuf.append('&');
            paramsBuf.append("latitude");
            paramsBuf.append('=');
            paramsBuf.append(HttpSender.encode(Double.toString(latitude)));
        }
        if (useLocation) {
            paramsBuf.append('&');
            paramsBuf.append("longitude");
            paramsBuf.append('=');
            paramsBuf.append(HttpSender.encode(Double.toString(longitude)));
        }
        paramsBuf.append('&');
        paramsBuf.append("session");
        paramsBuf.append('=');
        String session = this.session;
        if (session != null) {
            paramsBuf.append(HttpSender.encode(session));
        }
        paramsBuf.append('&');
        paramsBuf.append("timestamp");
        paramsBuf.append('=');
        if (timestamp != null) {
            paramsBuf.append(HttpSender.encode(timestamp));
        }
        paramsBuf.append('&');
        paramsBuf.append("os_lang");
        paramsBuf.append('=');
        // os_lang is the language of the device default locale, separate from the caller's
        // app_lang.
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String langName = locale.getLanguage();
            if (langName != null) {
                paramsBuf.append(HttpSender.encode(langName));
            }
        }
        paramsBuf.append('&');
        paramsBuf.append("app_lang");
        paramsBuf.append('=');
        if (appLang != null) {
            paramsBuf.append(HttpSender.encode(appLang));
        }
        paramsBuf.append('&');
        paramsBuf.append("extra1");
        paramsBuf.append('=');
        if (extra1 != null) {
            paramsBuf.append(HttpSender.encode(truncateExtra(extra1)));
        }
        paramsBuf.append('&');
        paramsBuf.append("extra2");
        paramsBuf.append('=');
        if (extra2 != null) {
            paramsBuf.append(HttpSender.encode(truncateExtra(extra2)));
        }
        paramsBuf.append('&');
        paramsBuf.append("extra3");
        paramsBuf.append('=');
        if (extra3 != null) {
            paramsBuf.append(HttpSender.encode(truncateExtra(extra3)));
        }
        return paramsBuf.toString();
    }

    /**
     * Keeps at most the first 100 characters, so a 150-character value is cut to 100; null yields
     * an empty string.
     */
    private String truncateExtra(String value) {
        String str = "";
        if (value != null) {
            str = value.length() > 100 ? value.substring(0, 100) : value;
        }
        return str;
    }

    /**
     * The timestamp followed by 20 characters picked with SecureRandom from the 62-character
     * alphabet, so 30 characters for a ten-digit timestamp; nextInt(62) matches the alphabet
     * length.
     */
    private static String generateSession(String timestamp) {
        StringBuffer sessionBuf = new StringBuffer(20);
        sessionBuf.append(timestamp);
        String sessionChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 20; i++) {
            sessionBuf.append(sessionChars.charAt(random.nextInt(62)));
        }
        return sessionBuf.toString();
    }

    /**
     * Built on first use and cached, so later setPlatform calls do not change it. device is
     * manufacturer and model joined by a space, or the model alone when either is null; platform
     * defaults to android.
     */
    private String getDeviceInfo() {
        if (this.deviceInfo == null) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String device = (manufacturer == null || model == null) ? model : new StringBuffer(manufacturer).append(" ").append(model).toString();
            String osVer = Build.VERSION.RELEASE;
            String platform = this.platform == null ? "android" : this.platform;
            String uid = DeviceIds.getDeviceId(this.context);
            StringBuffer deviceInfoBuf = new StringBuffer();
            deviceInfoBuf.append("app_platform");
            deviceInfoBuf.append('=');
            deviceInfoBuf.append(HttpSender.encode(platform));
            deviceInfoBuf.append('&');
            deviceInfoBuf.append("uid");
            deviceInfoBuf.append('=');
            deviceInfoBuf.append(HttpSender.encode(uid));
            deviceInfoBuf.append('&');
            deviceInfoBuf.append("os_version");
            deviceInfoBuf.append('=');
            deviceInfoBuf.append(HttpSender.encode(osVer));
            deviceInfoBuf.append('&');
            deviceInfoBuf.append("device");
            deviceInfoBuf.append('=');
            deviceInfoBuf.append(HttpSender.encode(device));
            this.deviceInfo = deviceInfoBuf.toString();
        }
        return this.deviceInfo;
    }

    /**
     * Requests start enabled, with no URL overrides and no whitelist; handleCallbacks goes
     * straight to HttpSender.
     */
    public McbManager(Context context, boolean handleCallbacks) {
        this.context = context;
        this.transport = new HttpSender(handleCallbacks);
        this.enabled = true;
        this.scheme = null;
        this.host = null;
        this.basePath = null;
        this.deviceInfo = null;
        this.whitelist = null;
    }

    public void setWhitelist(StringWhitelist whitelist) {
        this.whitelist = whitelist;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setScheme(String scheme) {
        if (!(scheme == null || scheme.endsWith("://"))) {
            scheme = new StringBuffer(scheme).append("://").toString();
        }
        this.scheme = scheme;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Writes the static McbConfig field, so the setting changes for every McbManager, not just
     * this one.
     */
    public void setDebugEnabled(boolean enabled) {
        McbConfig.debugEnabled = enabled;
    }

    /**
     * The query is fully built on the calling thread before a new thread starts for the POST. true
     * only means the thread was started, not that the POST succeeded; a null url starts nothing
     * and returns false.
     */
    private boolean startRequest(String url, String query, LexicalXmlHandler handler, String id) {
        boolean submitted = false;
        if (url != null) {
            new Thread(new RequestTask(this, url, query, handler, id)).start();
            submitted = true;
        }
        return submitted;
    }

    /**
     * The notify methods post a notifier to handler so the matching on-method runs on the
     * handler's thread rather than the request thread.
     */
    final void notifySuccess(String message) {
        this.handler.post(new SuccessNotifier(this, message));
    }

    final void onSuccess(String message) {
    }

    final void notifyStatus(String message) {
        this.handler.post(new StatusNotifier(this, message));
    }

    final void onStatus(String message) {
    }

    final void notifyError(String message, Throwable error) {
        this.handler.post(new ErrorNotifier(this, message, error));
    }

    final void onError(String message, Throwable error) {
    }

    /**
     * Returns false without sending when disabled. Each call replaces the session with one built
     * from the same timestamp sent in the query, and leaves location out.
     */
    public boolean sendDetails(String appName, String appKey, String appCountry, String appLang, String appVersion, String userId, String extra1, String extra2, String extra3) {
        boolean submitted = false;
        if (this.enabled) {
            String id = this.transport.nextRequestId();
            String baseUrl = buildUrl(0);
            String ts = timestamp();
            this.session = generateSession(ts);
            submitted = startRequest(baseUrl, buildDetailsQuery(ts, appName, appKey, appCountry, appLang, appVersion, 0.0d, 0.0d, false, userId, extra1, extra2, extra3), null, id);
        }
        return submitted;
    }

    /**
     * Same gate as sendAction, but latitude and longitude are added, each written with
     * Double.toString before encoding.
     */
    public boolean sendActionWithLocation(String appName, String appKey, String appCountry, String appLang, String appVersion, String method, double latitude, double longitude, String userId, String extra1, String extra2, String extra3) {
        return sendActionGated(appName, appKey, appCountry, appLang, appVersion, latitude, longitude, true, method, null, userId, extra1, extra2, extra3);
    }

    /**
     * Sends only when enabled, a whitelist is set and it contains method, so a null or unlisted
     * method returns false with no request. Actions use trace slot 2 and the session from the last
     * sendDetails.
     */
    private boolean sendActionGated(String appName, String appKey, String appCountry, String appLang, String appVersion, double latitude, double longitude, boolean useLocation, String method, Long step, String userId, String extra1, String extra2, String extra3) {
        if (this.enabled && this.whitelist != null && this.whitelist.contains(method)) {
            String id = this.transport.nextRequestId();
            return startRequest(buildUrl(2), buildActionQuery(timestamp(), appName, appKey, appCountry, appLang, appVersion, latitude, longitude, useLocation, method, step, userId, extra1, extra2, extra3), null, id);
        }
        return false;
    }

    /**
     * Action without location; step is null here, so step= is sent empty.
     */
    public boolean sendAction(String appName, String appKey, String appCountry, String appLang, String appVersion, String method, String userId, String extra1, String extra2, String extra3) {
        return sendActionGated(appName, appKey, appCountry, appLang, appVersion, 0.0d, 0.0d, false, method, null, userId, extra1, extra2, extra3);
    }
}
