package com.rensatec.netcashar.modules.startup.process;

import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.VersionConfiguration;
import com.rensatec.netcashar.model.VersionConfiguration.Banner;
import com.rensatec.netcashar.model.VersionConfiguration.Feedback;
import com.rensatec.netcashar.model.VersionConfiguration.LegalTerms;
import com.rensatec.netcashar.model.VersionConfiguration.Walkthrough;
import com.rensatec.netcashar.model.utils.VersionConfigurationAnalyzer;
import com.rensatec.netcashar.model.utils.VersionConfigurationAnalyzer.Analysis;
import com.rensatec.netcashar.modules.location.LocationProcess;
import com.rensatec.netcashar.modules.startup.operations.CsapiVersionOperation;
import com.rensatec.netcashar.modules.startup.operations.StartupConfigData;
import com.rensatec.netcashar.modules.startup.operations.StaticWalkthroughOperation;
import com.rensatec.netcashar.modules.startup.operations.VersionConfigurationOperation;
import com.rensatec.netcashar.util.Tools;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

/**
 * This process performs the retrieval of the initial information about the app:
 * the version action from the CSAPI, the static walkthrough and the version
 * configuration (banner, dynamic walkthrough, contacts, legal terms, etc).<p>
 * <p/>
 * Depending on the received version action, the listener is asked to show an
 * optional or mandatory update; otherwise the static walkthrough and the version
 * configuration are requested in sequence.
 * <p/>
 * Once the version configuration is received, the process determines the screen
 * to show: the dynamic release notes, the static release notes or the login screen.
 * This is based on the last installed version and on whether the user has seen
 * that version's release notes. No walkthrough will be chosen if there are no slides
 * on the walkthrough's object (dynamic or static).
 */
public class StartupProcess extends BaseProcess {

	/**
	 * refresh marks a background reload started by refreshWithCallback. Its results are stored and
	 * the work cancelled instead of completed, so no screen change is driven.
	 */
	private enum StartupScreen {
        showLogin,
        showDynamicReleaseNotes,
        showStaticReleaseNotes,
        showLegalTerms,
        refresh
    }

    /**
     * When true, the next resume() restarts the sequence. It is set on creation, start and stop,
     * after login is shown, and after a failed configuration request.
     */
    private boolean startPending;
    private StartupCallback callback;
    /**
     * Each of these stays null until its step succeeds. resume() and refreshWithCallback rely on
     * that to decide what to do.
     */
    private StartupConfigData versionAction;
    private VersionConfiguration versionConfiguration;
    private Walkthrough staticWalkthrough;
    private StartupScreen screenState;

    /**
     * Creates a new instance and sets up it's ID.
     */
    public StartupProcess() {
        super();
        id = "StartupProcess";
        startPending = true;
    }

    /**
     * Does nothing once an action has been received. A failed call leaves it null, so the next
     * start asks again.
     */
    private void requestAppVersion() {
        if (versionAction == null) {
			startWork("RetrieveCsapiAppVersion", null);
			invokeOperation(new CsapiVersionOperation(getToolBox()));
        }
    }

    private void requestStaticWalkthrough() {
        startWork("RetrieveStaticWalkthrough", null);
		invokeOperation(new StaticWalkthroughOperation(getToolBox()));
    }

    /**
     * Without a session nothing is requested and no work is started.
     */
    private void requestPublicConfiguration() {
        Session session = getSession();
        if (session != null) {
            final String languageCode = Tools.normalizeLanguage(session.getCurrentLanguage());
            startWork("RetrievePublicConfiguration", null);
			invokeOperation(new VersionConfigurationOperation(getToolBox(), languageCode));
        }
    }

    /**
     * Only the two update actions stop the sequence; INCOMPATIBLE and unknown codes continue like
     * ACTION_NONE. This is reached only from workCompleted after its listener check, so notifier
     * is non-null here.
     */
    private void dispatchAppVersion() {
        final StartupListener notifier = getStartupListener();
		if (versionAction != null) {
			if (StartupConfigData.ACTION_NONE == versionAction.getAction()) {
				requestStaticWalkthrough();
			} else if (StartupConfigData.ACTION_MANDATORY_UPDATE == versionAction.getAction()) {
				notifier.showMandatoryUpdate(versionAction.getUrl());
			} else if (StartupConfigData.ACTION_OPTIONAL_UPDATE == versionAction.getAction()) {
				notifier.showOptionalUpdate(versionAction.getUrl());
			} else if (StartupConfigData.ACTION_INCOMPATIBLE == versionAction.getAction()) {
                Tools.logWarning("StartupProcess", "Unable to check updates - not compatible");
                requestStaticWalkthrough();
            } else {
                Tools.logWarning("StartupProcess", "Unable to ckeck update - unknown action");
                requestStaticWalkthrough();
            }
		} else {
			requestAppVersion();
		}
    }

    /**
     * Null when no listener is attached or when it is not a StartupListener.
     */
    private StartupListener getStartupListener() {
        StartupListener result;
        if (listener instanceof StartupListener) {
            result = (StartupListener) listener;
        } else {
            result = null;
        }
        return result;
    }

    // Getters and setters

    /**
     * This setter allows to indicate if the process must start or not
     * on the next resume.
     *
     * @param startPending The new value for the process. If we need to start again
     *                     then the value needs to be set to true, false
     *                     otherwise. This value is set to true on process start and stop.
     */
    public void setStartPending(boolean startPending) {
        this.startPending = startPending;
    }

    /**
     * This method is used to bind the process to a specific view.
     *
     * @param view The new view to hold.
     */
    public synchronized void attachView(StartupListener view) {
        super.attachToListener(view);
    }

    public void releaseResources() {
    }

    @Override
    public int getProcessResource() {
        return 0;
    }

    @Override
    public int getProcessTitle() {
        return R.string.start;
    }

	public String getBannerImageUrl() {
		String result = null;
		if (versionConfiguration != null) {
			Banner banner = versionConfiguration.getBanner();
			if (banner != null) {
				result = banner.getImageUrl();
			}
		}
		return result;
	}

	public String getBannerDestinationUrl() {
		String result = null;
		if (versionConfiguration != null) {
			Banner banner = versionConfiguration.getBanner();
			if (banner != null) {
				result = banner.getDestinationUrl();
			}
		}
		return result;
	}

    public String getFeedbackUrl() {
		String result = null;
		if (versionConfiguration != null) {
			Feedback feedback = versionConfiguration.getFeedback();
			if (feedback != null) {
				result = feedback.getUrl();
			}
		}
		return result;
    }

    /**
     * Gets the walkthrough that will be shown. When showing the dynamic release
     * notes it will be the dynamic walkthrough. When showing the static release
     * notes or the login it will be the static walkthrough.
     *
     * @return The walkthrough (static or dynamic) or null if there is no walkthrough
     * to be shown (for example while refreshing).
     */
    public Walkthrough getWalkthroughToShow() {
        // Returns null during a refresh and before any configuration is stored.
        Walkthrough result = null;
        if (versionConfiguration != null) {
            if (screenState == StartupScreen.showDynamicReleaseNotes) {
                result = versionConfiguration.getDynamicWalkthrough();
            } else if (screenState == StartupScreen.showStaticReleaseNotes ||
                    screenState == StartupScreen.showLogin) {
                result = versionConfiguration.getStaticWalkthrough();
            }
        }
        return result;
    }

    // Sequential operations for refreshing

    @Override
    protected void onNotificationPosted(String aNotification, Object aResult) {
        // The trailing space matches the name CsapiVersionOperation registers under.
        if ("RetrieveCsapiVersionOperation ".equals(aNotification)) {
            final JsonResponseBase response = JsonParserResponse.findHandler(aResult);
            if (response instanceof CsapiVersionOperation) {
                CsapiVersionOperation versionOp = (CsapiVersionOperation) response;
                resetCurrentOperation(versionOp);
                // Notify work has completed only if it's not a refresh
                if (processResponse(versionOp, null, "RetrieveCsapiAppVersion", false)) {
                    versionAction = versionOp.getConfigData();
                    if (screenState == StartupScreen.refresh) {
                        notifyWorkCancelled("RetrieveCsapiAppVersion");
                        requestAppVersion();
                    } else {
                        notifyWorkCompleted("RetrieveCsapiAppVersion", versionOp.getConfigData());
                    }
                }
            }
        } else if ("RetrieveStaticWalkthroughOperation".equals(aNotification)) {
            final JsonResponseBase response = JsonParserResponse.findHandler(aResult);
            if (response instanceof StaticWalkthroughOperation) {
                StaticWalkthroughOperation staticWtOp = (StaticWalkthroughOperation) response;
                resetCurrentOperation(staticWtOp);
                // Notify work has completed only if it's not a refresh
                if (processResponse(staticWtOp, null, "RetrieveStaticWalkthrough", false)) {
                    staticWalkthrough = staticWtOp.getWalkthrough();
                    // During a refresh the chain goes straight on to the configuration request
                    // instead of passing through workCompleted.
                    if (screenState == StartupScreen.refresh) {
						notifyWorkCancelled("RetrieveStaticWalkthrough");
                        requestPublicConfiguration();
                    } else {
						notifyWorkCompleted("RetrieveStaticWalkthrough", staticWtOp.getWalkthrough());
                    }
                } else if (screenState == StartupScreen.refresh) {
                    screenState = StartupScreen.showStaticReleaseNotes;
                    if (callback != null) {
                        callback.onFinished();
                        callback = null;
                    }
                }
            }
        } else if ("RetrieveVersionConfigurationOperation".equals(aNotification)) {
            final JsonResponseBase response = JsonParserResponse.findHandler(aResult);
            if (response instanceof VersionConfigurationOperation) {
                VersionConfigurationOperation versionConfigOp = (VersionConfigurationOperation) response;
                resetCurrentOperation(versionConfigOp);
                // Notify work has completed only if it's not a refresh
                if (processResponse(versionConfigOp, null, "RetrievePublicConfiguration", false)) {
                    final Analysis analysis = VersionConfigurationAnalyzer.analyze(versionConfigOp.getVersionConfigurations());
                    boolean mandatoryUpdate = analysis.mandatoryUpdate;
                    VersionConfiguration tempVersionConfiguration = analysis.versionConfiguration;
                    // A mandatory update is reported as completed even during a refresh, so the
                    // refresh callback is not invoked on this path.
                    if (mandatoryUpdate) {
                        notifyWorkCompleted("RetrievePublicConfiguration", analysis);
                    } else if (tempVersionConfiguration != null) {
                        if (screenState == StartupScreen.refresh) {
                            // The parser never fills the static walkthrough, so it is attached
                            // here before the configuration is stored.
                            tempVersionConfiguration.setStaticWalkthrough(staticWalkthrough);
                            versionConfiguration = tempVersionConfiguration;
                            Session session = getSession();
                            if (session != null) {
                                session.setVersionConfiguration(versionConfiguration);
                            }
							notifyWorkCancelled("RetrievePublicConfiguration");
                            // Leaves the state on the static release notes, so
                            // getWalkthroughToShow then returns the static walkthrough.
                            screenState = StartupScreen.showStaticReleaseNotes;
                            if (callback != null) {
                                callback.onFinished();
                                callback = null;
                            }
                        } else {
							notifyWorkCompleted("RetrievePublicConfiguration", analysis);
                        }
                    } else {
						// No usable configuration arrived. In a refresh the previous configuration
						// is kept; otherwise the start is re-armed and a communications error is
						// reported.
						if (screenState == StartupScreen.refresh) {
							notifyWorkCancelled("RetrievePublicConfiguration");
							screenState = StartupScreen.showStaticReleaseNotes;
                            if (callback != null) {
                                callback.onFinished();
                                callback = null;
                            }
                        } else {
                            // Re-armed so the next resume() retries from the first missing step.
                            startPending = true;
							notifyWorkError("RetrievePublicConfiguration", NO_ERROR_CODE, getString(R.string.communications_error));
						}
                    }
                } else {
                    // A failed configuration response also re-arms the start.
                    startPending = true;
                    if (screenState == StartupScreen.refresh) {
                        screenState = StartupScreen.showStaticReleaseNotes;
                        if (callback != null) {
                            callback.onFinished();
                            callback = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the refreshing procedure for the walkthrough and
     * version configuration if the previous data is available; otherwise
     * the callback is notified right away.
     */
    public void refreshWithCallback(StartupCallback callback) {
        // A null callback is ignored. A refresh needs all four pieces of earlier state, otherwise
        // the callback is answered at once. A refresh reloads only the static walkthrough and the
        // configuration, not the CSAPI action.
        if (callback != null) {
            this.callback = callback;
            if (versionConfiguration == null
                    || staticWalkthrough == null
                    || screenState == null
                    || versionAction == null) {
                callback.onFinished();
            } else {
                screenState = StartupScreen.refresh;
                requestStaticWalkthrough();
            }
        }
    }

    @Override
    public void resume() {
        // Reset the location process state.
        LocationProcess locProcess = (LocationProcess) getProcess("LocationProcess");
        if (locProcess != null) {
            locProcess.reset();
        }

        Session session = getSession();
        if (session != null) {
            session.isLangSelectedFirstTime();

            // Resume the startup sequence from the first step whose data is still missing.
            if (startPending) {
                // Cleared before requesting, so another resume while the request runs does not
                // start a second sequence.
                startPending = false;
                if (versionAction == null) {
                    requestAppVersion();
                } else if (StartupConfigData.ACTION_MANDATORY_UPDATE == versionAction.getAction()) {
                    final StartupListener notifier = getStartupListener();
                    if (notifier != null) {
                        notifier.showMandatoryUpdate(versionAction.getUrl());
                    } else {
                        startPending = true;
                    }
                } else if (staticWalkthrough == null) {
                    requestStaticWalkthrough();
                } else {
                    requestPublicConfiguration();
                }
            }
        }
    }

    @Override
    public void start(AppComponents tools) {
        super.start(tools);
        startPending = true;
    }

    public void clearState() {

    }

    @Override
    public void stop() {
        // Set before stopping so that the sequence restarts on the next resume.
        startPending = true;
        super.stop();
    }

    // Work completed

    @Override
    protected void workCompleted(String notification, Object notificationData) {

        // Every step is chained from here, so with no listener the sequence stops after logging.
        final StartupListener listener = getStartupListener();
        if (listener != null) {
            if ("RetrievePublicConfiguration".equals(notification)) {
                // Login is the default when no release notes apply.
                screenState = StartupScreen.showLogin;
                if (notificationData instanceof Analysis) {
                    Analysis analysis = (Analysis) notificationData;
                    boolean mandatoryUpdate = analysis.mandatoryUpdate;
                    boolean optionalUpdate = analysis.optionalUpdate;
                    versionConfiguration = analysis.versionConfiguration;
                    if (versionConfiguration != null) {
                        // Attached before the screen decision and before the configuration is
                        // stored in the session.
                        versionConfiguration.setStaticWalkthrough(staticWalkthrough);
                    }
                    if (versionConfiguration != null) {
                        // Decide which screen to show: the dynamic release notes when this
                        // version was already installed and its release notes were not seen,
                        // the static release notes on a new installation, the login otherwise.
                        Session session = getSession();
                        if (session != null) {
                            String lastInstallationVersion = session.getLastInstallationVersion();
                            // Example: installation "3.2" equals app "3.2"; seen notes "5" against
                            // walkthrough "6" gives the dynamic notes if it has slides, while seen
                            // "6" gives login.
                            if (lastInstallationVersion != null && lastInstallationVersion.equals(AppConfig.appVersion)) {
                                String lastReleaseNotesVersion = session.getLastReleaseNotesVersion();
                                Walkthrough versionWalkthrough = versionConfiguration.getDynamicWalkthrough();
                                String releaseNotesVersion = null;
                                if (versionWalkthrough != null) {
                                    releaseNotesVersion = versionWalkthrough.getVersion();
                                }
                                // A null walkthrough version never equals a non-empty seen
                                // version, but the slide check below then falls back to login.
                                if (TextUtils.isEmpty(lastReleaseNotesVersion) || !lastReleaseNotesVersion.equals(releaseNotesVersion)) {
                                    if (versionWalkthrough != null && versionWalkthrough.getSlidesList() != null && versionWalkthrough.getSlidesList().size() > 0) {
                                        screenState = StartupScreen.showDynamicReleaseNotes;
                                    } else {
                                        screenState = StartupScreen.showLogin;
                                    }
                                } else {
                                    screenState = StartupScreen.showLogin;
                                }
                            } else if (staticWalkthrough != null && staticWalkthrough.getSlidesList() != null && staticWalkthrough.getSlidesList().size() > 0) {
                                screenState = StartupScreen.showStaticReleaseNotes;
                            }
                            // Terms published after the last accepted ones come first.
                            LegalTerms legalTerms = versionConfiguration.getLegalTerms();
                            if (legalTerms != null && legalTerms.getPublicationDate() != null
                                    && (session.getLastLegalTermsDate() == null
                                    || legalTerms.getPublicationDate().after(session.getLastLegalTermsDate()))) {
                                screenState = StartupScreen.showLegalTerms;
                            }
                            session.setVersionConfiguration(versionConfiguration);
                        }

                        // The login and legal terms paths re-arm the start. The release notes path
                        // waits for markReleaseNotesSeen.
                        switch (screenState) {
                            case showLegalTerms:
                                startPending = true;
                                listener.showLegalTerms();
                                break;
                            case showDynamicReleaseNotes:
                            case showStaticReleaseNotes:
                                listener.showReleaseNotes();
                                break;
                            case showLogin:
                            default:
                                startPending = true;
                                listener.showLogin();
                                break;
                        }
                    }
                }
            } else if ("RetrieveStaticWalkthrough".equals(notification)) {
                requestPublicConfiguration();
            } else if ("RetrieveCsapiAppVersion".equals(notification)) {
                dispatchAppVersion();
            }
        } else {
            Tools.logWarning("StartupProcess", "Unable to notify " + notification + " completed since there is no listener");
        }
    }

    /**
     * Records the shown legal terms as accepted; the next resume() runs the start again.
     */
    public void markLegalTermsAccepted() {
        Session session = getSession();
        if (session != null && versionConfiguration != null && versionConfiguration.getLegalTerms() != null) {
            session.setLastLegalTermsDate(versionConfiguration.getLegalTerms().getPublicationDate());
        }
    }

    /**
     * This method should be called when the release notes are shown so the app
     * can "remember" that they were shown and not display them again.
     */
    public void markReleaseNotesSeen() {
        // Recording the app version as the installation version makes the next start use the
        // dynamic-notes branch instead of static notes.
        Session session = getSession();
        if (session != null) {
            if (screenState == StartupScreen.showDynamicReleaseNotes) {
                if (versionConfiguration != null) {
                    Walkthrough dynamicWalkthrough =
                            versionConfiguration.getDynamicWalkthrough();
                    if (dynamicWalkthrough != null) {
                        final String releaseNotesVersion = dynamicWalkthrough.getVersion();
                        session.setLastReleaseNotesVersion(releaseNotesVersion);
                    }
                }
            } else if (screenState == StartupScreen.showStaticReleaseNotes) {
                session.setLastInstallationVersion(AppConfig.appVersion);
            }
        }
        // Set after recording, so a repeated call cannot record the dynamic release notes version
        // again. The listener then moves to login.
        screenState = StartupScreen.showStaticReleaseNotes;
        final StartupListener notifier = getStartupListener();
        if (notifier != null) {
            notifier.showLogin();
        }
    }
}
