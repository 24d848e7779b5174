package com.rensatec.netcashar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.core.ui.FontManager;
import com.rensatec.netcashar.io.NetCashHttpClient;
import com.rensatec.netcashar.io.firebase.FirebaseManager;
import com.rensatec.netcashar.io.process.ProcessManager;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.location.LocationObserver;
import com.rensatec.netcashar.modules.push.notifications.NotificationParser;
import com.rensatec.netcashar.modules.push.notifications.process.PushProcess;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.TrackingEventMap;

import com.google.firebase.FirebaseApp;

/**
 * Application of NetCash: builds the components shared by every screen and process, ends an
 * inactive logged session and routes incoming SMS and push notifications.
 */
public class NetCashApplication extends Application {

	private static final String TAG = "NetCashApplication";

	/**
	 * Extra of the push intent holding the JSON array of notifications ({title, content, extra}).
	 */
	public static final String EXTRA_NOTIFICATIONS = "notifications";

	/**
	 * Inactivity after which a logged session ends.
	 */
	private static final long SESSION_TIMEOUT_MS = 5 * 60 * 1000;

	private static NetCashApplication instance;

	private static boolean secureMode;

	private static boolean testMode;

	private static boolean debugMode;

	private static boolean offlineMode;

	private static boolean sessionActive;

	private AppComponents toolbox;

	private FontManager fontManager;

	/**
	 * Set when a logged session ends by inactivity; the login screen reads and clears it.
	 */
	private boolean sessionExpired;

	/**
	 * Activity in the foreground, which receives the incoming SMS.
	 */
	private Activity resumedActivity;

	private int liveActivities;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable sessionTimeout = new Runnable() {
		@Override
		public void run() {
			Session session = getSession();
			if (session != null && session.isBusy()) {
				sessionExpired = true;
				if (resumedActivity instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) resumedActivity).doSessionExpiration();
				}
			}
		}
	};

	public static NetCashApplication getInstance() {
		return instance;
	}

	/**
	 * Session of the running application; null before it is created.
	 */
	public static Session getSession() {
		return (instance != null && instance.toolbox != null) ? instance.toolbox.getSession() : null;
	}

	public static boolean isSecureMode() {
		return secureMode;
	}

	public static void setSecureMode(boolean secureMode) {
		NetCashApplication.secureMode = secureMode;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean testMode) {
		NetCashApplication.testMode = testMode;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		NetCashApplication.debugMode = debugMode;
	}

	public static boolean isOfflineMode() {
		return offlineMode;
	}

	public static void setOfflineMode(boolean offlineMode) {
		NetCashApplication.offlineMode = offlineMode;
	}

	public static boolean isSessionActive() {
		return sessionActive;
	}

	public static void setSessionActive(boolean sessionActive) {
		NetCashApplication.sessionActive = sessionActive;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		FirebaseApp.initializeApp(this);

		// The updater and the service client post to handlers of this (main) thread.
		toolbox = new AppComponents(this);
		Session session = new Session(this);
		NetCashHttpClient updater = new NetCashHttpClient(this, toolbox,
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), toolbox.getLogger());
		AppComponents.ServiceClient serviceClient = toolbox.new ServiceClient(this, true);
		TrackingEventMap tracking = new TrackingEventMap(this, session, toolbox.getLogger());
		toolbox.init(session, updater, serviceClient, tracking);

		FirebaseManager.getInstance().loadData().subscribe(
				manager -> Tools.logWarning(TAG, "Remote configuration loaded"),
				error -> Tools.logError(TAG, error));

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				resumedActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (resumedActivity == activity) {
					resumedActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				liveActivities++;
			}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityDestroyed(Activity activity) {
				liveActivities--;
			}
		});
	}

	public AppComponents getToolbox() {
		return toolbox;
	}

	/**
	 * Built on first use; custom widgets take their typefaces from it.
	 */
	public FontManager getFontManager() {
		if (fontManager == null) {
			fontManager = new FontManager(getAssets());
		}
		return fontManager;
	}

	/**
	 * The version code of the installed package, or null when it cannot be read.
	 */
	public String getBuildVersion() {
		try {
			return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isSessionExpired() {
		return sessionExpired;
	}

	public void setSessionExpired(boolean sessionExpired) {
		this.sessionExpired = sessionExpired;
	}

	/**
	 * Starts the inactivity count again; when it runs out during a logged session, the session is
	 * marked expired and the foreground screen ends it.
	 */
	public void restartSessionTimer() {
		handler.removeCallbacks(sessionTimeout);
		handler.postDelayed(sessionTimeout, SESSION_TIMEOUT_MS);
	}

	/**
	 * No location updates are requested from the platform, so an observer that leaves has
	 * nothing to cancel.
	 */
	public void notifyEvent(LocationObserver observer) {
	}

	/**
	 * Hands an incoming SMS to the activity in the foreground when it waits for one.
	 */
	public void onSmsReceived(String phoneNumber, String text) {
		Activity activity = resumedActivity;
		if (activity instanceof SMSHandler) {
			((SMSHandler) activity).smsReceived(phoneNumber, text);
		}
	}

	/**
	 * Queues the notifications of a push in the PushProcess, which the main screen reads when it
	 * resumes (or when it starts after login). When no screen of the app is open, the app is
	 * started.
	 */
	public void handleNotification(Bundle extras) {
		String json = extras != null ? extras.getString(EXTRA_NOTIFICATIONS) : null;
		ProcessManager manager = toolbox.getProcessManager();
		if (json != null && manager != null) {
			PushProcess process = (PushProcess) manager.getProcess("PushProcess");
			if (process == null) {
				process = (PushProcess) manager.createProcess(PushProcess.class, "PushProcess");
				process.start(toolbox);
			}
			process.addNotifications(NotificationParser.parseNotifications(this, json));
		}
		// The activity that delivers the push is the only one open.
		if (liveActivities <= 1) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null) {
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launch);
			}
		}
	}
}
