/*
 * Keeps the app's session state in memory: flags such as busy and ready, the user and version
 * configurations, and a name-to-object state map. Selected values are also persisted to the
 * "com.rensatec.netcash.storage" preferences file. Each persisted value is turned into text,
 * encrypted with AesCrypto and stored as a hex string through putEncryptedString.
 * readDecryptedString reverses this and falls back to a default when the key is missing or the
 * value cannot be read. The constructor loads the stored values, and setters write the memory
 * field first and then the preference.
 */
package com.rensatec.netcashar.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rensatec.netcashar.util.AesCrypto;
import com.rensatec.netcashar.util.Tools;
import app.crypto.HexDigest;
import com.rensatec.netcashar.io.BaseJsonOperation;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.model.VersionConfiguration;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Session state and preference management for the NetCash Android app.
 */
public class Session {

    /**
     * Held only for callers of getLocation(); nothing else in this class reads it.
     */
    private GeoPoint location = null;

    /**
     * Current selected language.
     */
    private String currentLanguage;

    /**
     * Last push notification id.
     */
    private String lastPushId;

    /**
     * Busy flag.
     */
    private boolean busy;

    /**
     * Ready flag.
     */
    private boolean ready;

    /**
     * Loaded from the SelectedLangFirstTime key with a default of false; setCurrentLanguage always
     * sets it to true and persists it.
     */
    private boolean langSelectedFirstTime;

    /**
     * Loaded with a default of true. While it is true, setUserConfiguration persists the user
     * configuration and loadPreferences restores it on the next start.
     */
    private boolean storeLastUsername;

    /**
     * Set while the start screen runs the version check.
     */
    private boolean startupMode;

    /**
     * Whether the rotate-device hint of the accounts screen is still to be shown.
     */
    private boolean orientationHintPending = true;

    /**
     * Whether this is the first launch of the application.
     */
    private boolean firstLaunch;

    /**
     * Source of the bank code and the token checks below; null until it is restored from
     * preferences or set.
     */
    private UserConfiguration userConfiguration;

    /**
     * Kept in memory only; no preference key is written for it.
     */
    private VersionConfiguration versionConfiguration;

    /**
     * Android application context.
     */
    private Application application;

    /**
     * Being a Hashtable, it rejects null keys and values, which is why putStateValue removes an
     * entry instead of storing null and getState guards against a null name.
     */
    private Hashtable<String, Object> state;

    /**
     * This field and the two below mirror persisted values: they are filled by loadPreferences and
     * updated by their setters.
     */
    private String lastInstallationVersion = null;

    private String lastReleaseNotesVersion = null;

    private Date lastLegalTermsDate = null;

    /**
     * Creates the session and loads the stored preference values.
     */
    public Session(Application application) {
        // The application has to be assigned and the state map created before loadPreferences
        // runs, because loading reads preferences through this context.
        this.application = application;
        this.currentLanguage = null;
        this.lastPushId = null;
        this.state = new Hashtable<String, Object>();

        // Load shared preference values, if any.
        this.loadPreferences();
    }


    /**
     * Clears stored session data.
     */
    private void clearData() {
        Tools.logWarning("Session", "clearData()");
        // Leaves the session marked ready; no preference entry is touched here.
        this.ready = true;
    }

    /**
     * Stores a boolean value in the shared preferences.
     */
    public void saveBoolean(Context context, String key, boolean value) {
        // A null context makes the save do nothing; a failed encryption or commit is only logged.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.rensatec.netcash.storage", Context.MODE_PRIVATE);
            if (!putBoolean(context, prefs, key, value)) {
                Tools.logWarning("Session", "Persistent storage of " + key + " failed!");
            }
        }
    }

    /**
     * Save int value.
     */
    public void saveInt(Context context, String key, int value) {
        // Same storage path as saveBoolean: the int is written as decimal text, encrypted, and
        // read back with readInt or readIntPref.
        SharedPreferences prefs = context.getSharedPreferences("com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        if (!putInt(context, prefs, key, value)) {
            Tools.logWarning("Session", "Persistent storage of " + key + " failed!");
        }
    }

    /**
     * Store the specified value in the session state map. A null value removes the entry.
     *
     * @param name           Name of the value to be stored. This name may be retrieved later
     *                       using getState() as a key to the desired value.
     * @param value Value to be stored. This value may be retrieved later
     *                       using getState().
     */
    public void putStateValue(String name, Object value) {
        // A null name is ignored. A null value removes the entry, because the Hashtable cannot
        // hold null. Each change is logged with the value's toString().
        if (name != null) {
            if (value != null) {
                Tools.logWarning("Session", "putStateValue: " + name + " = " + value);
                this.state.put(name, value);
            } else {
                Tools.logWarning("Session", "putStateValue: " + name + " = null!!");
                this.state.remove(name);
            }
        }
    }

    public void onSessionEvent(String event) {
        // Do nothing.
    }

    public void onFlagChanged(boolean flag) {
        // Do nothing.
    }

    public void resume() {
        // Do nothing.
    }

    /**
     * Loads the user configuration from persistent storage.
     */
    public void loadUserConfiguration() {
        // Replaces the user configuration only when a stored value exists and decrypts; otherwise
        // the current one is kept.
        SharedPreferences prefs = application.getSharedPreferences("com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        String stored = readDecryptedString(
                application, prefs, "com.rensatec.netcashar.UserConfiguration", null);
        if (stored != null) {
            this.userConfiguration = ModelUtils.deserializeUserConfiguration(stored);
        }
    }

    /**
     * Stores the specified boolean value in the specified preferences object.
     * @param context Application context.
     * @param key Preference key.
     * @return true if the operation was successful, false otherwise.
     */
    public boolean putBoolean(Context context, SharedPreferences prefs, String key, boolean value) {
        // Booleans are stored as the text "true" or "false" before encryption, which is the form
        // readBoolean parses back.
        String boolString = Boolean.toString(value);
        return this.putEncryptedString(context, prefs, key, boolString);
    }

    public boolean putInt(Context context, SharedPreferences prefs, String key, int value) {
        String intString = Integer.toString(value);
        return this.putEncryptedString(context, prefs, key, intString);
    }
    
    /**
     * Uses the application as the context; a failed write is only logged, and the caller gets no
     * result.
     */
    public void putString(String key, String value) {
        SharedPreferences pref = application.getSharedPreferences("com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        if (!putEncryptedString(application, pref, key, value)) {
            Tools.logWarning("Session", "Persistent storage of " + key);
        }
    }

    public boolean putEncryptedString(Context context, SharedPreferences prefs, String key, String value) {
        boolean ok = false;
        try {
            // A null value is stored as the empty string, so reading that key back yields ""
            // rather than the caller's default.
            value = (value != null) ? value : "";
            byte[] encrypted = AesCrypto.encryptString(context, value);
            String hex = HexDigest.toHex(encrypted);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, hex);
            // commit() writes synchronously and reports success. An exception from encryption, hex
            // conversion or the editor is logged and the method returns false.
            ok = editor.commit();
        } catch (Throwable th) {
            Tools.logError("Session", th);
        }
        return ok;
    }

    public void setLastInstallationVersion(String versionName) {
        // The memory field is updated even if persisting fails, so this session sees the new
        // version while the stored copy may still hold the old one.
        this.lastInstallationVersion = versionName;
        try {
            if (this.application != null) {
                if (!this.putEncryptedString(
                        this.application, this.application
                                .getSharedPreferences("com.rensatec.netcash.storage",
                                        Context.MODE_PRIVATE),
                        "com.rensatec.netcashar.LastInstallationVersion", versionName)) {
                    Tools.logWarning("Session", "Persistent storage of "
                            + "lastInstallationVersion" + " failed!");
                }
            }
        } catch (Throwable th) {
            Tools.logError("Session", th);
        }
    }

    public void setLastReleaseNotesVersion(String releaseNotesVersion) {
        // Same pattern as setLastInstallationVersion, stored under the LastReleasenotesVersion key
        // that loadPreferences reads back.
        this.lastReleaseNotesVersion = releaseNotesVersion;
        try {
            if (this.application != null) {
                if (!this.putEncryptedString(
                        this.application, this.application
                                .getSharedPreferences("com.rensatec.netcash.storage",
                                        Context.MODE_PRIVATE),
                        "com.rensatec.netcashar.LastReleasenotesVersion", releaseNotesVersion)) {
                    Tools.logWarning("Session", "Persistent storage of "
                            + "lastReleaseNotesVersion" + " failed!");
                }
            }
        } catch (Throwable th) {
            Tools.logError("Session", th);
        }
    }

    /**
     * Stored as the UTC time stamp that readDate() parses back.
     */
    public void setLastLegalTermsDate(Date legalTermsDate) {
        this.lastLegalTermsDate = legalTermsDate;
        // Locale.US keeps the digits ASCII whatever the device locale, and UTC makes the stored
        // text independent of the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.putString("com.rensatec.netcashar.LastLegalTermsDate", format.format(legalTermsDate));
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    /**
     * Current application language setter.
     *
     * @param language language to be used.
     */
    public void setCurrentLanguage(String language) {
        this.currentLanguage = language;
        SharedPreferences prefs = this.application.getSharedPreferences(
                "com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        // A null language is stored as the empty string by putEncryptedString, while the memory
        // field stays null.
        if (!putEncryptedString(application, prefs, "com.rensatec.netcashar.CurrentLanguage", language)) {
            Tools.logWarning("Session", "Persistent storage of current language failed!");
        }
        // Any language choice also marks the first-time language selection as done, both in memory
        // and in preferences.
        this.setLangSelectedFirstTime(this.application, true);
    }

    public void setCurrentOperation(BaseJsonOperation operation) {
        if (operation != null) {
            Tools.logWarning("Session", "setting current operation: " + operation.toString());
        } else {
            Tools.logWarning("Session", "resetting current operation");
        }
        // A null operation removes the state entry, so getCurrentOperation returns null
        // afterwards.
        putStateValue("com.rensatec.netcashar.session.current_operation", operation);
    }

    public void setStartupMode(boolean startupMode) {
        this.startupMode = startupMode;
    }

    public void setOrientationHintPending(boolean orientationHintPending) {
        this.orientationHintPending = orientationHintPending;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setLangSelectedFirstTime(Context context, boolean langSelected) {
        this.langSelectedFirstTime = langSelected;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        if (!putBoolean(
                context, prefs, "com.rensatec.netcashar.SelectedLangFirstTime",
                langSelected)) {
            Tools.logWarning("Session",
                    "Persistent storage of language selection first time failed!");
        }
    }

    public void setStoreLastUsername(boolean storeLastUsername) {
        this.storeLastUsername = storeLastUsername;
        if (this.application != null) {
            SharedPreferences prefs = this.application.getSharedPreferences(
                    "com.rensatec.netcash.storage", Context.MODE_PRIVATE);
            if (!putBoolean(
                    this.application, prefs, "com.rensatec.netcashar.StoreLastUsername",
                    this.storeLastUsername)) {
                Tools.logWarning("Session", "Persistent storage of store last logged user "
                        + "identification failed!");
            }
        }
    }


    /**
     * One key per status. For example, status 3 is stored under
     * "com.rensatec.netcashar.TokenWarningKey_3". A null status stores nothing.
     */
    public void storeTokenWarning(Context context, Integer tokenStatus, boolean userResponse) {
        // The saved value can be read back with loadBoolean under the same key, for example
        // loadBoolean(context, "com.rensatec.netcashar.TokenWarningKey_3", false).
        if (tokenStatus != null) {
            String key = "com.rensatec.netcashar.TokenWarningKey_" + tokenStatus;
            this.saveBoolean(context, key, userResponse);
        }
    }

    public void setUserConfiguration(UserConfiguration userConfiguration) {
        this.userConfiguration = userConfiguration;
        // The configuration is persisted only while storeLastUsername is true; with it off, only
        // memory changes and an older stored copy stays in preferences.
        if (this.storeLastUsername) {
            this.putString(
                    "com.rensatec.netcashar.UserConfiguration",
                    ModelUtils.serialize(userConfiguration));
        }
        // The push id is persisted in every case. A null configuration stores it as the empty
        // string through putString.
        this.lastPushId = (userConfiguration != null)
                ? userConfiguration.getPushId()
                : null;
        this.putString("com.rensatec.netcashar.LastPushId", this.lastPushId);
    }

    public void setVersionConfiguration(VersionConfiguration versionConfiguration) {
        this.versionConfiguration = versionConfiguration;
    }

    /**
     * Resets the session flags.
     */
    public void resetSessionFlags() {
        // After this call firstLaunch and busy are false and clearData leaves ready true; the
        // stored FirstLaunch preference is not changed.
        this.firstLaunch = false;
        this.busy = false;
        this.clearData();
    }

    public void reset() {
        // Same effect as resetSessionFlags.
        this.resetSessionFlags();
    }

    public String getBankCodeString() {
        // Returns the bank code as plain decimal text, for example 42 gives "42", and the empty
        // string when there is no configuration or no code.
        if (this.userConfiguration != null) {
            Integer bankCode = this.userConfiguration.getBankCode();
            if (bankCode != null) {
                return String.valueOf(bankCode);
            }
        }
        return "";
    }

    public String getFormattedBankCode() {
        if (this.userConfiguration != null) {
            Integer bankCode = this.userConfiguration.getBankCode();
            if (bankCode != null) {
                // Pads to at least four digits: 42 gives "0042", while 12345 stays "12345".
                return String.format(Locale.US, "%04d", bankCode);
            }
        }
        return "";
    }

    public GeoPoint getLocation() {
        return this.location;
    }

    /**
     * Current language getter.
     *
     * @return current language code.
     */
    public String getCurrentLanguage() {
        return this.currentLanguage;
    }

    public BaseJsonOperation getCurrentOperation() {
        Object obj = this.getState("com.rensatec.netcashar.session.current_operation");
        BaseJsonOperation operation = null;
        // A missing entry, or one of another type, yields null rather than a ClassCastException.
        if (obj instanceof BaseJsonOperation) {
            operation = (BaseJsonOperation)obj;
            Tools.logWarning("Session", "getting current operation: " + operation.toString());
        }
        return operation;
    }

    public String getLastInstallationVersion() {
        return this.lastInstallationVersion;
    }

    public Date getLastLegalTermsDate() {
        return this.lastLegalTermsDate;
    }

    public String getLastReleaseNotesVersion() {
        return this.lastReleaseNotesVersion;
    }

    public Object getState(String name) {
        // Hashtable.get(null) would throw a NullPointerException, so a null name returns null
        // instead.
        return (name != null)
                ? this.state.get(name)
                : null;
    }

    public UserConfiguration getUserConfiguration() {
        return this.userConfiguration;
    }

    public VersionConfiguration getVersionConfiguration() {
        return this.versionConfiguration;
    }


    /**
     * Returns true if the current session has a valid security token, false otherwise.
     */
    public boolean hasValidToken() {
        boolean ok = false;
        UserConfiguration userConfiguration = this.getUserConfiguration();
        if (userConfiguration != null) {
            Boolean tokenAvailable = userConfiguration.getTokenAvailable();
            Integer tokenStatus = userConfiguration.getTokenStatus();
            String tokenSerialNumber = userConfiguration.getTokenSerialNumber();
            // The serial number must be non-empty and start with "BB-": "BB-1234" passes, while
            // null, "" or "XX-1" fail.
            boolean bbToken = !TextUtils.isEmpty(tokenSerialNumber) && tokenSerialNumber.startsWith("BB-");
            // A null tokenAvailable counts as false; the null check comes first so the Boolean is
            // never unboxed while null.
            ok = (
                    (tokenAvailable != null) && (tokenAvailable == true)
                    && bbToken
            );
            // A null status leaves the result true; any status other than the four listed
            // constants turns it false.
            if (ok && (tokenStatus != null)) {
                int status = tokenStatus;
                ok = ((status == UserConfiguration.BLOCKED_STATUS)
                        || (status == UserConfiguration.ACTIVE_STATUS)
                        || (status == UserConfiguration.ACTIVATION_PENDING_STATUS)
                        || (status == UserConfiguration.BLOCKED_RETRIES_STATUS));
            }
        }
        return ok;
    }

    public boolean isOrientationHintPending() {
        return this.orientationHintPending;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public boolean isLangSelectedFirstTime() {
        return this.langSelectedFirstTime;
    }

    public boolean isStoreLastUsername() {
        return this.storeLastUsername;
    }

    public boolean loadBoolean(
            Context context, String key, boolean defaultValue) {
        // Reads from the same storage file the save methods write, so a key saved with saveBoolean
        // can be read back here.
        SharedPreferences prefs = context.getSharedPreferences("com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        return this.readBoolean(context, prefs, key, defaultValue);
    }

    public boolean readBoolean(Context context, SharedPreferences prefs, String key, boolean defaultValue) {
        // A missing or unreadable key gives a null string, which leaves the parse to return
        // defaultValue.
        String boolString = readDecryptedString(context, prefs, key, null);
        return Tools.parseBooleanOrDefault(boolString, defaultValue);
    }

    public Date readDate(Context context, SharedPreferences prefs, String key) {
        String dateString = readDecryptedString(context, prefs, key, null);
        // A missing key passes null to Tools.parseUtcDate; the stored text is in the format
        // written by setLastLegalTermsDate.
        return Tools.parseUtcDate(dateString);
    }

    public int readInt(Context context, SharedPreferences prefs, String key, int defaultValue) {
        String intString = readDecryptedString(context, prefs, key, null);
        return Tools.parseIntOrDefault(intString, defaultValue);
    }

    public String readPref(String key) {
        // Uses the application as context and returns null when the key is missing or cannot be
        // decrypted.
        SharedPreferences prefs = this.application.getSharedPreferences("com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        return this.readDecryptedString(application, prefs, key, null);
    }

    public String readStoredString(Context context, SharedPreferences prefs, String key) {
        return readDecryptedString(context, prefs, key, null);
    }

    public String readDecryptedString(Context context, SharedPreferences prefs, String key, String defaultValue) {
        String hex = null;
        byte[] encrypted = null;
        try {
            // getString throws if the key holds a non-string value; that case is treated like a
            // missing key.
            hex = prefs.getString(key, null);
        } catch (Exception e) {
            // Ignore values that cannot be read as a string.
        }
        if (hex != null) {
            // Text that Tools.hexToBytes cannot turn into bytes also falls back to the default.
            encrypted = Tools.hexToBytes(hex);
            if (encrypted != null) {
                try {
                    // The decrypted text replaces the default and becomes the result; a decryption
                    // failure leaves the default in place.
                    defaultValue = AesCrypto.decryptString(context, encrypted);
                } catch (Throwable th) {
                    // Undecryptable values fall back to the default value.
                }
            }
        }
        return defaultValue;
    }

    public int readIntPref(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        return this.readInt(context, prefs, key, defaultValue);
    }

    public void loadPreferences() {
        // Reads each stored value in turn, filling the memory fields. It also marks the first
        // launch as consumed in storage and restores the last user configuration when that is
        // enabled.
        Context context = this.application;
        SharedPreferences prefs = context.getSharedPreferences("com.rensatec.netcash.storage", Context.MODE_PRIVATE);
        this.currentLanguage = readDecryptedString(
                context, prefs, "com.rensatec.netcashar.CurrentLanguage", null);
        readStoredString(context, prefs, "com.rensatec.netcashar.CurrentCurrency");
        this.lastPushId = readStoredString(context, prefs, "com.rensatec.netcashar.LastPushId");
        // Read selected language.
        this.langSelectedFirstTime = this.readBoolean(
                context, prefs, "com.rensatec.netcashar.SelectedLangFirstTime", false);
        // Process first time execution information.
        this.firstLaunch = this.readBoolean(
                context, prefs, "com.rensatec.netcashar.FirstLaunch", true);
        // Loading marks the session ready regardless of what was found in storage.
        this.ready = true;
        // Read last valid legal terms date.
        this.lastLegalTermsDate = this.readDate(
                context, prefs, "com.rensatec.netcashar.LastLegalTermsDate");
        // Read last installation version.
        this.lastInstallationVersion = this.readDecryptedString(
                context, prefs, "com.rensatec.netcashar.LastInstallationVersion", null);
        // Read last version info shown for release notes.
        this.lastReleaseNotesVersion = this.readStoredString(
                context, prefs, "com.rensatec.netcashar.LastReleasenotesVersion");
        // Read last version info shown for release notes date.
        this.readDate(
                context, prefs, "com.rensatec.netcashar.LastReleaseNotesDate");
        // Update first launch state.
        if (this.firstLaunch) {
            // Once the first launch has been seen, storage is updated so the next load reads
            // false; this instance keeps firstLaunch true until resetSessionFlags.
            this.putBoolean(context, prefs, "com.rensatec.netcashar.FirstLaunch", false);
        }
        // Last user logged in.
        this.storeLastUsername = this.readBoolean(
                context, prefs, "com.rensatec.netcashar.StoreLastUsername", true);
        // The stored configuration is restored only while storeLastUsername is enabled, and only
        // when the stored copy decrypts to a non-null string.
        if (this.storeLastUsername) {
            String storedProfileString = this.readDecryptedString(
                    context, prefs, "com.rensatec.netcashar.UserConfiguration", null);
            if (storedProfileString != null) {
                this.userConfiguration = ModelUtils.deserializeUserConfiguration(storedProfileString);
            }
        }
    }
}
