/*
 * Runs sign-in, logout and password change by building operations, invoking them and handling
 * their replies in onNotificationPosted. A login goes from login through sendLoginRequest, which
 * sets status 10010 and sends the multi-login. A successful reply goes to
 * restoreSessionFromCookies and retrieveUserConfiguration, then handleValidationResponse stores
 * the configuration and services and sets status 10011. workCompleted then refreshes the contact
 * manager before calling the LoginProcessListener. The status values gate cancelLogin, logout and
 * isLoggedIn, and userConfiguration is mirrored into the Session.
 */
package com.rensatec.netcashar.modules.login.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.model.UserServices;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.login.operations.ChangePasswordOperation;
import com.rensatec.netcashar.modules.login.operations.LoginFakeOperation;
import com.rensatec.netcashar.modules.login.operations.LoginMultiOperation;
import com.rensatec.netcashar.modules.login.operations.LoginXmlOperation;
import com.rensatec.netcashar.modules.login.operations.LogoutArgentinaOperation;
import com.rensatec.netcashar.modules.login.operations.LogoutOperation;
import com.rensatec.netcashar.modules.login.operations.RetrieveUserConfigurationOperation;
import com.rensatec.netcashar.modules.manager.process.ContactManagerListener;
import com.rensatec.netcashar.modules.manager.process.ContactManagerProcess;
import app.xml.JsonResponseBase;
import app.xml.ResponseHandler;
import app.response.DocumentParserResponse;
import app.response.JsonParserResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class LoginProcess extends BaseNetCashProcess {

	/**
	 * Holds the uppercased code last sent by sendLoginRequest; the configuration and
	 * change-password operations reuse it.
	 */
	private String userCode = null;
	private String companyCode = null;
	/**
	 * Value of the SRV cookie read after each multi-login reply, successful or not; it is sent
	 * with the next login and with the configuration request.
	 */
	private String serverCookie;
	private UserConfiguration userConfiguration;
	private boolean rememberSession;
	/**
	 * Service list from the last configuration reply; every canAccess check reads it, so it stays
	 * null until a configuration response has been handled.
	 */
	private ArrayList<UserServices> userServices;
	/**
	 * Set only when a multi-login reply carries EAIL0035 and cleared at the start of every
	 * multi-login reply; it is passed on to ChangePasswordOperation.
	 */
	private String userTicket;

	/**
	 * Maps server error codes to string resources; a code missing from the table leaves the caller
	 * to use its own generic message.
	 */
	private static Hashtable<String, Integer> errorMessages = new Hashtable<String, Integer>();
	static {

		errorMessages.put("EAIL0000", R.string.eail0000);
		errorMessages.put("EAIL0001", R.string.eail0001);
		errorMessages.put("EAIL0002", R.string.eail0002);
		errorMessages.put("EAIL0003", R.string.eail0003);
		errorMessages.put("EAIL0004", R.string.eail0004);
		errorMessages.put("EAIL0005", R.string.eail0005);
		errorMessages.put("EAIL0006", R.string.eail0006);
		errorMessages.put("EAIL0007", R.string.eail0007);
		errorMessages.put("EAIL0008", R.string.eail0008);
		errorMessages.put("EAIL0009", R.string.eail0009);
		errorMessages.put("EAIL0010", R.string.eail0010);
		errorMessages.put("EAIL0011", R.string.eail0011);
		errorMessages.put("EAIL0012", R.string.eail0012);
		errorMessages.put("EAIL0013", R.string.eail0013);
		errorMessages.put("EAIL0014", R.string.eail0014);
		errorMessages.put("EAIL0015", R.string.eail0015);
		errorMessages.put("EAIL0016", R.string.eail0016);
		errorMessages.put("EAIL0017", R.string.eail0017);
		errorMessages.put("EAIL0018", R.string.eail0018);
		errorMessages.put("EAIL0019", R.string.eail0019);
		errorMessages.put("EAIL0020", R.string.eail0020);
		errorMessages.put("EAIL0021", R.string.eail0021);
		errorMessages.put("EAIL0022", R.string.eail0022);
		errorMessages.put("EAIL0023", R.string.eail0023);
		errorMessages.put("EAIL0024", R.string.eail0024);
		errorMessages.put("EAIL0025", R.string.eail0025);
		errorMessages.put("EAIL0026", R.string.eail0026);
		errorMessages.put("EAIL0027", R.string.eail0027);
		errorMessages.put("EAIL0028", R.string.eail0028);
		errorMessages.put("EAIL0029", R.string.eail0029);
		errorMessages.put("EAIL0030", R.string.eail0030);
		errorMessages.put("EAIL0031", R.string.eail0031);
		errorMessages.put("EAIL0032", R.string.eail0032);
		errorMessages.put("EAIL0033", R.string.eail0033);
		errorMessages.put("EAIL0034", R.string.eail0034);
		errorMessages.put("EAIL0035", R.string.eail0035);
		errorMessages.put("EAIL0036", R.string.eail0036);
		errorMessages.put("EAIL0037", R.string.eail0037);
		errorMessages.put("EAIL0038", R.string.eail0038);
		errorMessages.put("EAIL0039", R.string.eail0039);
		errorMessages.put("EAIL0040", R.string.eail0040);
		errorMessages.put("EAIL0041", R.string.eail0041);
		errorMessages.put("EAIL0042", R.string.eail0042);
		errorMessages.put("EAIL0043", R.string.eail0043);
		errorMessages.put("EAIL0044", R.string.eail0044);
		errorMessages.put("EAIL0045", R.string.eail0045);
	}

	public LoginProcess() {
		this.id = "LoginProcess";
	}

	@Override
	public int getProcessResource() {

		return 0;
	}

	@Override
	public int getProcessTitle() {

		return R.string.login_title;
	}

	/**
	 * Acts only while a login request is pending (status 10010, set by sendLoginRequest); in any
	 * other state the call does nothing.
	 */
	public void cancelLogin() {

		int status = getStatus();

		if (status == 10010) {

			setStatus(IDLE_STATUS);
			cancel("LoginValidation");
		}
	}

	public void changePassword(String oldPass, String newPass, String confirmPass) {

		// Work starts before validation so that an empty field ends in notifyWorkCancelled rather
		// than leaving the work open.
		startWork("ChangePassword", null);

		if (hasText(oldPass) && hasText(newPass) && hasText(
				confirmPass)) {
			// Uses the company, code and ticket kept from the last login, so this needs a prior
			// multi-login reply to carry the right values.
			ChangePasswordOperation op = new ChangePasswordOperation(getToolBox(), this.userCode,
					this.companyCode, oldPass, newPass, confirmPass, this.userTicket);
			doInvokeOperation(op);
		} else {
			notifyWorkCancelled("ChangePassword");
		}

	}

	public void clearUserConfiguration() {

		this.userConfiguration = null;

		Session session = getSession();
		if (session != null) {
			session.setUserConfiguration(null);
		}
	}

	/**
	 * With bankVariant 1 this is always true, even for empty fields; otherwise all three values
	 * must be non-empty.
	 */
	private boolean areCredentialsPresent(String companyCode, String userName, String password) {

		return (NetcashConfig.bankVariant == 1) ? true
				: (!TextUtils.isEmpty(companyCode) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(
						password));
	}

	public boolean canAccessService7050() {

		return UserServicesUtils.canUserAccessService(this.userServices, 7050);
	}

	public boolean canAccessService7052() {

		return UserServicesUtils.canUserAccessService(this.userServices, 7052);
	}

	public boolean canAccessService7056() {

		return UserServicesUtils.canUserAccessService(this.userServices, 7056);
	}

	public boolean canAccessService8188Or8550() {

		return UserServicesUtils.canUserAccessService(this.userServices, 8188, 8550);
	}

	public boolean canAccessService8402() {

		return UserServicesUtils.canUserAccessService(this.userServices, 8402);
	}

	public boolean canAccessService8806() {

		return UserServicesUtils.canUserAccessService(this.userServices, 8806);
	}

	public boolean canAccessService8915() {

		return UserServicesUtils.canUserAccessService(this.userServices, 8915);
	}

	public boolean getRememberSession() {

		return this.rememberSession;
	}

	public String getUserAvatar() {

		return (this.userConfiguration != null) ? this.userConfiguration.getAvatar() : null;
	}

	public String getUserCode() {

		return this.userCode;
	}

	public String getUserCompanyId() {

		return (this.userConfiguration != null) ? this.userConfiguration.getCompanyId() : null;
	}

	public String getUserCompanyName() {

		return (this.userConfiguration != null) ? this.userConfiguration.getCompanyName() : null;
	}

	public UserConfiguration getUserConfiguration() {

		return this.userConfiguration;
	}

	public String getUserFullName() {

		return (this.userConfiguration != null) ? this.userConfiguration.getFullName() : null;
	}

	public String getUserIdentification() {

		return (this.userConfiguration != null) ? this.userConfiguration.getIdentification() : null;
	}

	public Date getUserLastAccessDate() {

		return (this.userConfiguration != null) ? this.userConfiguration.getLastAccessDate() : null;
	}

	public String getUserShowLastConnectionDate() {

		return (this.userConfiguration != null) ? (this.userConfiguration
				.getShowLastConnectionDate()) : null;
	}

	/**
	 * Takes the narrower listener type so that getLoginListener's cast succeeds and workCompleted
	 * can reach the login callbacks.
	 */
	public synchronized void attachListener(LoginProcessListener listener) {

		super.attachToListener(listener);
	}

	public boolean canAdministerUsers() {

		return UserServicesUtils.canUserAccessUserAdmin(this.userConfiguration);
	}

	public boolean canAccessService8915Alt() {

		return UserServicesUtils.canUserAccessService(this.userServices, 8915);
	}

	public boolean canAccessServices(int... serviceIds) {

		return UserServicesUtils.canUserAccessService(this.userServices, serviceIds);
	}

	public boolean hasText(String richText) {

		return !TextUtils.isEmpty(richText);
	}

	/**
	 * Prefers the identification from the stored configuration and falls back to the argument. For
	 * example, an empty stored value with argument "123" gives true.
	 */
	public boolean isIdentificationProvided(String alternateIdentification) {

		String identification = getUserIdentification();

		if (TextUtils.isEmpty(identification)) {
			identification = alternateIdentification;
		}

		return (!TextUtils.isEmpty(identification));
	}

	public boolean isLoggedIn() {

		return (getStatus() == 10011);
	}

	/**
	 * Uses the stored company id, else the argument, and needs it to parse as a long and to be at
	 * least 8 characters. "12345678" gives true, "1234567" gives false, and "ABC12345" or null
	 * throws NumberFormatException, which leaves false.
	 */
	public boolean isNumericIdentification(String alternateCode) {

		String identification = getUserCompanyId();

		if (TextUtils.isEmpty(identification)) {
			identification = alternateCode;
		}

		boolean numeric = false;

		try {
			Long.parseLong(identification);

			numeric = !TextUtils.isEmpty(identification) && (identification.length() >= 8);

		} catch (NumberFormatException e) {
			// do nothing
		}

		return numeric;
	}

	/**
	 * Routes each operation reply by operation name; work notifications raised here reach
	 * workCompleted.
	 */
	@Override
	protected void onNotificationPosted(String operationName, Object userData) {

		if ("LogoutArgentinaOperation".equals(operationName)) {

			logout();

		} else if ("LoginMultiOperation".equals(operationName)) {

			// Cleared on every multi-login reply so that only an EAIL0035 reply leaves a ticket
			// set.
			this.userTicket = null;

			boolean success = false;

			String errorMessage = null;

			// LOGIN MULTI
			ResponseHandler rh = DocumentParserResponse.findHandler(userData);

			if (rh instanceof LoginXmlOperation) {

				LoginXmlOperation op = (LoginXmlOperation) rh;

				success = !op.hasError();

				Updater updater = getUpdater();

				// The cookie is captured before success is checked, so it is kept even after a
				// failed login.
				this.serverCookie = updater.getCookieByName("SRV");

				if (success) {

					// Success now depends on finding a session cookie; the login itself completes
					// later, when the configuration reply arrives.
					success = restoreSessionFromCookies();

				} else {

					String errorCode = op.getErrorCode();

					// EAIL0035 counts as success so no error is raised; passing the code as user
					// data makes workCompleted call onTicketRequired.
					if ("EAIL0035".equals(errorCode)) {

						// deberá ingresar/configurar un ticket
						this.userTicket = op.getUserTicket();

						success = true;
						notifyWorkCompleted("LoginValidation", errorCode);

					} else {

						// An unknown or null code leaves errorMessage null, and the
						// communications_error fallback below then applies.
						Integer messageId = (errorCode != null) ? errorMessages.get(errorCode) : null;

						if (messageId != null) {

							errorMessage = getString(messageId);
						}
					}

				}
				// Credentials are cleared on both the success and failure paths.
				op.clearCredentials();

			} else {


				// A reply under this name may also carry a configuration response, which is
				// handled as in the RetrieveUserConfigurationOperation branch.
				JsonResponseBase jsonResponseBase = JsonParserResponse.findHandler(userData);

				if (jsonResponseBase instanceof RetrieveUserConfigurationOperation) {

					RetrieveUserConfigurationOperation op = (RetrieveUserConfigurationOperation) jsonResponseBase;

					resetCurrentOperation(op);

					success = !op.hasError();

					if (success) {
						handleValidationResponse(op);
						 
					} else {
						errorMessage = op.getErrorMessage();
					}
				}
			}

			// This is the single failure path for both reply types: an empty message becomes
			// communications_error and the failure is tracked.
			if (!success) {

				if (TextUtils.isEmpty(errorMessage)) {

					errorMessage = getString(R.string.communications_error);
				}

				notifyWorkError("LoginValidation", NO_ERROR_CODE, errorMessage);
				AnalyticsTracing.trackEvent(getToolBox(), "LOGIN00002");

			}
		} else if ("LogoutOperation".equals(operationName)) {

			JsonResponseBase jsonResponseBase = JsonParserResponse.findHandler(userData);

			if (jsonResponseBase instanceof LogoutOperation) {

				// After processing, the session is released and the status goes back to idle
				// before LoggingOut completes, so onLogoutCompleted sees an idle process.
				LogoutOperation op = (LogoutOperation) jsonResponseBase;
				resetCurrentOperation(op);

				processResponse(op, null, "LoggingOut", true);

				Session session = getSession();

				if (session != null) {
					session.setBusy(false);
					session.onSessionEvent(null);
				}

				setStatus(IDLE_STATUS);

				notifyWorkCompleted("LoggingOut", null);
			}

		} else if ("LogoutArgentinaOperation".equals(operationName)) {

			logout();

		} else if ("RetrieveUserConfigurationOperation".equals(operationName)) {

			// The event is tracked after handling whether or not validation succeeded.
			JsonResponseBase jsonResponseBase = JsonParserResponse.findHandler(userData);

			if (jsonResponseBase instanceof RetrieveUserConfigurationOperation) {

				RetrieveUserConfigurationOperation op = (RetrieveUserConfigurationOperation) jsonResponseBase;
				resetCurrentOperation(op);

				handleValidationResponse(op);
				AnalyticsTracing.trackEvent(getToolBox(), "LOGIN00001");
			}

		} else if (ChangePasswordOperation.changePasswordOperationName.equals(operationName)) {

			ResponseHandler rh = DocumentParserResponse.findHandler(userData);

			if (rh instanceof ChangePasswordOperation) {

				ChangePasswordOperation op = (ChangePasswordOperation) rh;

				// A failure shows the mapped message for the error code, or
				// unable_to_perform_operation_error when the code has no entry.
				boolean success = !op.hasError();

				if (success) {

					notifyWorkCompleted("ChangePassword", op);

				}

				if (!success) {

					String errorCode = op.getErrorCode();
					op.getErrorMessage();

					Integer messageId = (errorCode != null) ? errorMessages.get(errorCode) : null;

					String errorMessage = (messageId != null) ? getString(messageId)
							: getString(R.string.unable_to_perform_operation_error);

					notifyWorkError("ChangePassword", NO_ERROR_CODE,
							errorMessage);
				}
			}
		}
	}

	/**
	 * Only an idle process reloads state. The stored configuration is restored only when the
	 * remember flag is set, so login can reuse its company id and identification.
	 */
	@Override
	public void resume() {
		
		if (getStatus() == IDLE_STATUS) {

			Session session = getSession();

			if (session != null) {

				this.rememberSession = session.isStoreLastUsername();

				if (this.rememberSession) {

					this.userConfiguration = session.getUserConfiguration();
				}
			}
		}
	}

	/**
	 * The flag is also written to the session so that resume reads it back later.
	 */
	public void setRememberSession(boolean rememberSession) {

		this.rememberSession = rememberSession;

		Session session = getSession();

		if (session != null) {

			session.setStoreLastUsername(rememberSession);
			
		}
	}

	public void setUserConfiguration(UserConfiguration userConfiguration) {

		this.userConfiguration = userConfiguration;
	}

	/**
	 * A previous logged-in or pending status is reset to idle so that a new attempt can start over
	 * it.
	 */
	public void login(String companyCode, String userCode, String password) {

		int status = getStatus();

		if ((10011 == status) || (10010 == status)) {

			setStatus(IDLE_STATUS);
		}

		startWork("LoginValidation", null);

		/*
		 * En caso se haya restaurado el nombre de la empresa y el identificador
		 * del usuario automaticamente
		 */

		if (userCode != null) {

			userCode = userCode.trim();
		}

		// Stored values override the typed ones. For example, a remembered company id "X" replaces
		// whatever companyCode was entered.
		String userCompanyId = getUserCompanyId();

		if (!TextUtils.isEmpty(userCompanyId)) {
			companyCode = userCompanyId;
		}

		String userIdentification = getUserIdentification();

		if (!TextUtils.isEmpty(userIdentification)) {

			userCode = userIdentification;
		}

		// When credentials are missing, the work stays started but no request is sent and nothing
		// is notified here.
		if (areCredentialsPresent(companyCode, userCode, password)) {

			sendLoginRequest(companyCode, userCode, password);
		}
	}

	/**
	 * Keeps the logged session alive: the inactivity count starts again.
	 */
	public void refreshSession() {
		NetCashApplication.getInstance().restartSessionTimer();
	}

	/**
	 * Relies on the company and user codes stored by sendLoginRequest and on the SRV cookie from
	 * the multi-login reply.
	 */
	public void retrieveUserConfiguration() {

		RetrieveUserConfigurationOperation op = new RetrieveUserConfigurationOperation(getToolBox(),
				this.userCode, this.companyCode, "0085",
				this.serverCookie);

		invokeOperation(op);
	}

	/**
	 * workCompleted ignores LoginFake completions, so no listener callback follows.
	 */
	public void startFakeLogin() {

		startWork("LoginFake", null);

		LoginFakeOperation op = new LoginFakeOperation(getToolBox());
		doInvokeOperation(op);
	}

	private void handleValidationResponse(RetrieveUserConfigurationOperation op) {
        
		// processResponse is checked first, and only a response that passes it is read for
		// configuration and services.
		boolean success = processResponse(op, null, "LoginValidation", true);

		if (success) {

			UserConfiguration userConfig = op.getUserConfiguration();
			// The field is assigned from the response before the null check, so it is updated even
			// when the configuration turns out to be missing.
			ArrayList<UserServices> userServices = this.userServices = op.getUserServices();

			success = (userConfig != null) && (userServices != null);

			if (success) {
				this.userConfiguration = userConfig;
				this.userServices = op.getUserServices();

				Session session = getSession();

				if (session != null) {
					session.setUserConfiguration(userConfiguration);
				}


				// Must come before notifyWorkCompleted, because workCompleted continues to
				// onLoginCompleted only when the status is 10011.
				setStatus(10011);
				notifyWorkCompleted("LoginValidation", null);


				userConfiguration.getPushId();

				webtrendsTrace(TrackingEventMap.TrackingEvent.Connection);
			}
		}

		// Covers both a rejected response and a response without configuration or services; an
		// empty server message falls back to communications_error.
		if (!success) {

			String errorMessage = op.getErrorMessage();

			if (TextUtils.isEmpty(errorMessage)) {

				errorMessage = getString(R.string.communications_error);
			}

			notifyWorkError("LoginValidation", NO_ERROR_CODE, errorMessage);
		}
	}

	/**
	 * Acts only when logged in. Status 10013 holds until the logout reply sets the process back to
	 * idle.
	 */
	public void logout() {

		int status = getStatus();

		if (status == 10011) {

			startWork("LoggingOut", null);

			setStatus(10013);

			// A remembered configuration survives logout so the next login can reuse its
			// identifiers.
			if (!this.rememberSession) {

				this.userConfiguration = null;
			}

			LogoutOperation op = new LogoutOperation(getToolBox());
			invokeOperation(op);
			webtrendsTrace(TrackingEventMap.TrackingEvent.Logout);
		}
	}

	/**
	 * No status check here. The reply triggers logout(), which sends LogoutOperation only if the
	 * status is still 10011.
	 */
	public void logoutArgentina() {

		getStatus();

		startWork("LoggingOutArgentina", null);

		LogoutArgentinaOperation op = new LogoutArgentinaOperation(getToolBox());
		invokeOperation(op);
		webtrendsTrace(TrackingEventMap.TrackingEvent.Logout);
	}

	/**
	 * Returns null when the attached listener is not a LoginProcessListener; workCompleted then
	 * does nothing.
	 */
	private LoginProcessListener getLoginListener() {

		ProcessListener processListener = this.listener;
		return (processListener instanceof LoginProcessListener)
				? (LoginProcessListener) processListener : null;
	}

	private void sendLoginRequest(String companyCode, String userCode, String password) {

		// Set before sending so that cancelLogin can cancel the request while the reply is
		// pending.
		setStatus(10010);

		// Code and password are both uppercased with the root locale, so the bytes sent do not
		// depend on the device's locale.
		String identification = (userCode != null) ? userCode.toUpperCase(Locale.ROOT)
				: userCode;

		String credentials = (password != null) ? password.toUpperCase(Locale.ROOT)
				: password;

		// Stored for later configuration and change-password requests; the code is kept in its
		// uppercased form.
		this.companyCode = companyCode;
		this.userCode = identification;

        LoginMultiOperation op = new LoginMultiOperation(
				getToolBox(), companyCode, identification, credentials, this.serverCookie);

		doInvokeOperation(op);
	}

	/**
	 * Looks for PD-H-SESSION-ID first and falls back to PD-S-SESSION-ID. With bankVariant 1 it
	 * goes on even without a token, passing the empty value to the session.
	 */
	private boolean restoreSessionFromCookies() {

		boolean success = true;

		Session session = getSession();

		// With no session, success stays true and no configuration request is sent.
		if (session != null) {

			Updater updater = getUpdater();
			String token = updater.getCookieByName("PD-H-SESSION-ID");

			if (TextUtils.isEmpty(token)) {

				token = updater.getCookieByName("PD-S-SESSION-ID");
			}

			success = !TextUtils.isEmpty(token) || (NetcashConfig.bankVariant == 1);

			if (success) {

				session.onSessionEvent(token);
				// The session is marked busy until the logout reply clears it.
				session.setBusy(true);

				retrieveUserConfiguration();
			}
		}

		return success;
	}

	@Override
	protected void workCompleted(String name, Object userData) {

		// Every completion is dropped when the listener is not a LoginProcessListener.
		LoginProcessListener loginListener = getLoginListener();

		if (loginListener != null) {

			if ("LoginFake".equals(name)) {

				// do nothing
			} else if ("LoginValidation".equals(name)) {

				if ((userData instanceof String) && "EAIL0035".equals(userData)) {

					// se requiere un ticket de acceso nuevo
					loginListener.onTicketRequired();

				} else {

					// Only a fully logged-in process goes on to the contact manager; other
					// completions of LoginValidation produce no callback here.
					if (getStatus() == 10011) {

						ContactManagerProcess contactManagerProcess = (ContactManagerProcess) getOrCreateProcess(
								ContactManagerProcess.class, "ContactManagerProcess");

						if (contactManagerProcess != null) {

							// the login listener is notified once the manager lookup ends, whatever its result
							contactManagerProcess.attachListener(new ContactManagerListener() {

								@Override
								public void workCancelled(BaseProcess process) {

									loginListener.onLoginCompleted();
								}

								@Override
								public void processError(BaseProcess process, int errorCode,
														 String errorMessage) {

									loginListener.onLoginCompleted();
								}

								@Override
								public void onManagerRetrieved() {

									loginListener.onLoginCompleted();
								}

								@Override
								public void doSessionExpiration() {

									// do nothing
								}
							});

							// The anonymous listener attached above receives the outcome and calls
							// onLoginCompleted.
							contactManagerProcess.refreshManager(false);

						} else {

							// Without a contact manager process, login completion is reported at
							// once.
							loginListener.onLoginCompleted();

						}
					}
				}

			} else if ("ChangePassword".equals(name)) {

				loginListener.onPasswordChanged();
				AnalyticsTracing.trackEvent(getToolBox(), "LOGIN00007");

			} else if ("LoggingOut".equals(name)) {

				loginListener.onLogoutCompleted();
			}
		}
	}

	/**
	 * resume runs after the base start, so a remembered configuration is reloaded whenever the
	 * process starts idle.
	 */
	@Override
	public void start(AppComponents components) {

		super.start(components);

		resume();
	}

	@Override
	public void stop() {

		// Only the local copy is dropped; the configuration held by the session is left in place.
		this.userConfiguration = null;

		super.stop();
	}
}
