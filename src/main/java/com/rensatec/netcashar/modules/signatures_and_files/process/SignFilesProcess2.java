/*
 * Signs the orders held in this.orders and supports two side requests for the same orders: the
 * current exchange rate and the static acceptance disclaimers. signFiles uses the stored otpId and
 * needs status 10010, while signFilesWithToken needs IDLE_STATUS and can swap the password for a
 * token OTP. Each request invokes an operation whose answer arrives in onNotificationPosted, which
 * maps operation ids to the work ids "SignFiles", "RetrievingDisclaimers" and
 * "ForeignCurrencyRateChange". workCompleted then sets IDLE_STATUS, keeps the disclaimers or
 * exchange rate in fields, applies per-order errors and reports to the attached
 * SignFilesListener2. resume starts a disclaimer request when a pending order carries acceptance
 * codes.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.PendingOrder;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.SignedComponent;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveStaticDisclaimersOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.SignFileOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.SignFileNoSessionOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.SignFileSessionOperation;

import app.response.JsonParserResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SignFilesProcess2 extends SignFilesProcess {
	/**
	 * Sent with each exchange-rate check; it starts as true and is changed only through
	 * setConfirmationRequired.
	 */
	protected Boolean confirmationRequired = true;
	/**
	 * Stays null until a "ForeignCurrencyRateChange" work completes; clearState does not reset it.
	 */
	private ExchangeRateChange exchangeRateChange;
	/**
	 * Filled when "RetrievingDisclaimers" completes and set back to null by clearState.
	 */
	private List<Disclaimer> disclaimers;
	
	
	
	public SignFilesProcess2(){
		this.id = "SignFilesProcess";
	}
	
	/**
	 * Inicia el proceso de firma de ficheros con token o clave de firma
	 * 
	 * @param cryptogram
	 * @param password
	 */
	public void signFilesWithToken(String cryptogram, String password) {
		AppComponents toolBox = this.getToolBox();
		UserConfiguration.SignMod formulaMode = UserConfiguration.SignMod.UNKNOWN;
		String serialNumber = "";
		String usernameId = "";

		
		if (toolBox != null) {
			UserConfiguration userConfig = toolBox.getSession().getUserConfiguration();

			if (userConfig != null) {
				usernameId = userConfig.getDocumentNumber();
				formulaMode = userConfig.getSignMod();
				serialNumber = userConfig.getTokenSerialNumber();
			}

			// This path skips the token-serial and otpId checks that signFiles makes; only the
			// sign mode and status are validated.
			if (formulaMode == formulaMode.UNKNOWN) {
				this.notifyWorkError("SignFiles", NO_ERROR_CODE,
						getString(R.string.sign_not_configured_error_message));
			} else if (formulaMode == formulaMode.PENDING) {
				this.notifyWorkError("SignFiles", NO_ERROR_CODE,
						getString(R.string.sign_pending_configuration_error_message));
			} else if (this.getStatus() == 10010) {
				this.revertToPreviousStatus();
				this.signFilesWithToken(cryptogram, password);
			} else if (this.getStatus() == IDLE_STATUS) {
				setStatus(10020);
				this.startWork("SignFiles", null);

				String destinationCountry = this.getCompanyCode();

				// Con token, la clave se sustituye por el OTP generado para el numero de serie
				if (this.hasBbTokenSerial()) {
					
					TokenProcess tp = (TokenProcess) this.getProcess("TokenProcess");

					if (tp != null && tp.findTokenBySerial(serialNumber) != null) {
							password = tp.generateOtpForSerial(serialNumber, password);
					}
				
				}

				SignFileNoSessionOperation op = null;
				SignFileNoSessionOperation signFilesNoSession = new SignFileNoSessionOperation(this.getToolBox(), this.orders, cryptogram, password, usernameId, destinationCountry);

				// FORMULA mode, taken from getSignMode(), adds this.referenceNumber ahead of the
				// cryptogram; any other mode uses the operation built just above.
				if (this.getSignMode() == UserConfiguration.SignMod.FORMULA) {
					op = new SignFileNoSessionOperation(this.getToolBox(), this.orders, this.referenceNumber, cryptogram, password, usernameId, destinationCountry);
				} else {
					op = signFilesNoSession;
				}

				this.invokeOperation(op);

				// The analytics event is chosen after the operation is invoked, using the same
				// token test as the password swap.
				if (this.hasBbTokenSerial()) {
					AnalyticsTracing.trackEvent(this.getToolBox(), "FYF00007");
				} else {
					AnalyticsTracing.trackEvent(this.getToolBox(), "FYF00006");
				}

			}
		}
	}
	
	/**
	 * Solicita el tipo de cambio actual de la orden de referencia.
	 * 
	 * */
	public void requestExchangeRateChange() {
		// Only the first order is used as the reference; with null or empty orders no request is
		// made. Unlike the other requests, no work is started and status is not changed here.
		if (this.orders != null && this.orders.size() > 0) {
			// Se toma la primera orden como referencia
			Order referenceOrder = this.orders.get(0);

			ExchangeRateCheckOperation op = new ExchangeRateCheckOperation(
					this.getToolBox(), referenceOrder.getOrderType(),
					referenceOrder.getId(), this.confirmationRequired);
			this.invokeOperation(op);
		}
	}
	
	/**
	 * @return Información del cambio de divisas recibida o {@code null} si no
	 *         se ha recibido.
	 */
	public ExchangeRateChange getExchangeRateChange() {
		return this.exchangeRateChange;
	}
	
	/**
	 * @return Lista de disclaimers correspondiente a las órdenes actuales o
	 *         {@code null} si no se han recuperado.
	 */
	public List<Disclaimer> getDisclaimers() {
		return this.disclaimers;
	}
	
	
	
	/*********************************************************************
	 *********************************************************************
	 * ************************* LOCAL METHODS ***************************
	 * *********************************************************************
	 *********************************************************************/
	
	private boolean isCvmOrder(){
		// Only the first order decides: orders [CVM, X] give true and [X, CVM] give false, with
		// the type compared case-insensitively.
		boolean cvmOrder = false;
		List<Order> lOrders = this.getOrders();
		if(lOrders!=null && lOrders.size()>0){
			Order orderTest = lOrders.get(0);
			if(orderTest!=null){
				if(orderTest.getOrderType().equalsIgnoreCase("CVM")){
					cvmOrder = true;
				}
			}
		}
		return cvmOrder;
	}
	
	/**
	 * Only a parent that is a SignaturesAndFilesProcess resets its browse state.
	 */
	private void notifyParentSigned() {
        BaseProcess parent = this.getParentProcess();
        if (parent instanceof SignaturesAndFilesProcess) {
			((SignaturesAndFilesProcess) parent).resetBrowse();
        }
	}

	/**
	 * Notifica a la capa superior que el resultado ha cambiado para que sea
	 * acorde con el resultado de la firma de ficheros.
	 * 
	 * @param operation
	 */
	private void updateOrderSignatures(SignFileOperation operation) {
		if (operation != null && this.orders != null) {
			SignFileOperationResult operationResult = operation
					.getSignResult();

			List<SignedComponent> signedComponents = operation.getSignedComponents();

			TrackingEventMap.TrackingItem[] items = null;
			List<TrackingEventMap.TrackingItem> trackingItems = null;

			// Per-order items are built only when there are orders, signed components and a
			// result; otherwise items stays null and Signature_OK is still tracked.
			if (this.orders.size() > 0 && signedComponents != null && operationResult != null) {

				SignedComponent sc;
				HashMap<String, SignedComponent> itemsMap = new HashMap<String, SignedComponent>();

				for (int i = 0; i < signedComponents.size(); i++) {
					sc = signedComponents.get(i);
					// Components are keyed by id, so if two share an id the later one replaces the
					// earlier.
					itemsMap.put(sc.getId(), sc);
				}

				TrackingEventMap.TrackingItem itemTracking = null;
				trackingItems = new ArrayList<TrackingEventMap.TrackingItem>();

				// One tracking item is added per order, matched or not; for example, three orders
				// give an array of three items.
				for (int i = 0; i < this.orders.size(); i++) {
					Order order = this.orders.get(i);

					itemTracking = new TrackingEventMap.TrackingItem();

					sc = itemsMap.get(order.getId());

					if (sc != null) {
						String errorCodeSigned = sc.getErrorCode();
						SignFileOperationResult.getErrorMessage(
								getToolBox(), errorCodeSigned);
					}
					trackingItems.add(itemTracking);
				}
			}

			if (trackingItems != null && trackingItems.size() > 0) {
				items = new TrackingEventMap.TrackingItem[trackingItems.size()];
				trackingItems.toArray(items);
			}

			this.trackEventWithItems(TrackingEventMap.TrackingEvent.Signature_OK, items);
		}
	}

	/**
	 * Envia la peticion para obtener los disclaimers correspondientes a la
	 * firma de ordenes, si ha lugar.
	 */
	private void requestDisclaimers() {
		// Codes are gathered from every PendingOrder in first-seen order without repeats; for
		// example, code lists [A, B] and [B, C] give [A, B, C]. An empty list is still sent when
		// no order has codes.
		ArrayList<String> disclaimersCodes = new ArrayList<String>();
		PendingOrder pendingOrder = null;

		if (this.orders != null) {
			for (Order order : this.orders) {
				if (order instanceof PendingOrder) {
					pendingOrder = (PendingOrder) order;

					ArrayList<String> codeList = pendingOrder.getAcceptanceCodeList();

					if(codeList != null) {
						// Los codigos de disclaimer se agregan a la lista solo
						// si es la primera vez que se reciben (no se repiten)
						for (String code : codeList) {
							if (!disclaimersCodes.contains(code)) {
								disclaimersCodes.add(code);
							}
						}
					}
				}
			}
		}

		// The device locale's language is the fallback; a session's current language takes its
		// place, and the result is normalized before the request.
		String languageCode = Locale.getDefault().getLanguage();
		Session session = this.getSession();

		if (session != null) {
			languageCode = session.getCurrentLanguage();
		}

		languageCode = Tools.normalizeLanguage(languageCode);

		RetrieveStaticDisclaimersOperation op = new RetrieveStaticDisclaimersOperation(
				this.getToolBox(), disclaimersCodes, languageCode);

		this.invokeOperation(op);
	}

	/**
	 * Recibe una lista de errores y asigna a las órdenes el mensaje de error
	 * correspondiente de cara a mostrarlo al usuario.
	 * 
	 * @param errorList Lista de errores correspondiente a la firma de órdenes
	 */
	private void applySignedComponentErrors(List<SignedComponent> errorList) {
		if (errorList != null && errorList.size() > 0) {
			// The components come back in the order of the signed orders, so one iterator pairs
			// each order with its own entry.
			Iterator<SignedComponent> iterator = errorList.iterator();

			// Orders beyond the end of the list keep their state, and components left over after
			// the last order are ignored.
			for (Order order : this.orders) {
				SignedComponent currentError;
				if (iterator.hasNext()) {
					currentError = iterator.next();
					String errorCode = currentError.getErrorCode();

					// Codes are compared case-insensitively; 041 shows the server description as
					// is, 032 marks the order as signed, and any other code gets a message looked
					// up by getErrorMessage.
					if (errorCode.equalsIgnoreCase("kyfb-servicios-041")) {
						String errorMessageCVM = currentError.getErrorDesc();
						order.setErrorMessage(errorMessageCVM);
					} else if (errorCode.equalsIgnoreCase("kyfb-servicios-032")) {
						order.setIsSuccessfullySigned(true);
					} else {
						String errorMessage = SignFileOperationResult.getErrorMessage(getToolBox(), errorCode);
						order.setErrorMessage(errorMessage);
					}
				}
			}
		}
	}
	/*********************************************************************
	 *********************************************************************
	 * ************************* PROCESS METHODS *************************
	 * *********************************************************************
	 *********************************************************************/
	@Override
	public void reset() {
		// Resetting only clears state; it does not cancel running work.
		this.clearState();
	}
	
	
	@Override
	protected void clearState() {
		// The superclass state is cleared first, then the disclaimers; exchangeRateChange is kept.
		super.clearState();
		this.disclaimers = null;
	}
	
	@Override
	public void cancel(String workId) {
		super.cancel(workId);
	}

	public void retrieveDisclaimers() {
		// With null orders nothing is requested and status is not changed; otherwise status goes
		// to 10030 before the work starts.
		if (this.orders != null) {
			setStatus(10030);
			this.startWork("RetrievingDisclaimers", null);
			this.requestDisclaimers();
		}
	}

	public void setConfirmationRequired(Boolean confirmationRequired) {
		this.confirmationRequired = confirmationRequired;
	}

	@Override
	protected void notifyWorkCancelled(String workId) {
		super.notifyWorkCancelled(workId);
	}
	@Override
	protected void onNotificationPosted(String operationId, Object data) {
		if ("SignFileOperation".equals(operationId)) {
			data = JsonParserResponse.findHandler(data);

			if (data instanceof SignFileOperation) {
				SignFileOperation op = (SignFileOperation) data;

				this.resetCurrentOperation(op);
				// The parent's browse is reset before the response is checked, so it happens on
				// failure too.
				this.notifyParentSigned();

				if (this.processResponse(op, null, "SignFiles", true)) {
					this.notifyWorkCompleted("SignFiles", op);
				} else {
					// On failure the status goes back before the error is notified. For CVM
					// orders, an HTTP status of 500 to 599 becomes the error code (503 gives 503),
					// any other non-zero status gives NO_ERROR_CODE and 0 leaves the code at 0;
					// non-CVM orders always get NO_ERROR_CODE.
					this.revertToPreviousStatus();
					String communicationsErrorMessage = getString(com.rensatec.netcashar.R.string.communications_error);
					int errorCode = 0;
					// For CVM orders the HTTP status code is used on server errors.
					if(isCvmOrder()){
						if(op.getResponse().getStatusCode()>=500 && op.getResponse().getStatusCode()<=599){
							errorCode = op.getResponse().getStatusCode();
						}else{
							if(op.getResponse().getStatusCode() != 0){
								errorCode = NO_ERROR_CODE;
							}
						}
					} else {
						errorCode = NO_ERROR_CODE;
					}
					this.notifyWorkError("SignFiles", errorCode, communicationsErrorMessage);
				}
			}
		} else if ("RetrieveStaticDisclaimersOperation".equals(operationId)) {
			data = JsonParserResponse.findHandler(data);

			if (data instanceof RetrieveStaticDisclaimersOperation) {
				RetrieveStaticDisclaimersOperation op = (RetrieveStaticDisclaimersOperation) data;

				this.resetCurrentOperation(op);

				if (this.processResponse(op, null, "RetrievingDisclaimers", true)) {
					this.notifyWorkCompleted("RetrievingDisclaimers", op);
				} else {
					// A failed disclaimer request also reverts the status and reports a
					// communications error, without the CVM status-code handling.
					this.revertToPreviousStatus();
					String communicationsErrorMessage = getString(com.rensatec.netcashar.R.string.communications_error);
					this.notifyWorkError("RetrievingDisclaimers", NO_ERROR_CODE, communicationsErrorMessage);
				}
			}
		} else if ("CheckExchangeRateOperation".equals(operationId)) {
			data = JsonParserResponse.findHandler(data);

			if (data instanceof ExchangeRateCheckOperation) {
				ExchangeRateCheckOperation op = (ExchangeRateCheckOperation) data;
				this.resetCurrentOperation(op);

				// For the exchange rate, a response that does not pass processResponse produces no
				// revert and no error from this method.
				if (this.processResponse(op, null, "ForeignCurrencyRateChange",false)) {
					this.notifyWorkCompleted("ForeignCurrencyRateChange", op);
				}
			}

		} else {
			super.onNotificationPosted(operationId, data);
		}
	}
	@Override
	public void pause() { super.pause();}

	public void signFiles(String formulaToken, String passwordToken) {
		AppComponents toolBox = this.getToolBox();
		UserConfiguration.SignMod formulaMode = UserConfiguration.SignMod.UNKNOWN;
		String serialNumber = "";
		String usernameId = "";

		if (toolBox != null) {
			// Datos del usuario
			UserConfiguration userConfig = toolBox.getSession().getUserConfiguration();
			if (userConfig != null) {
				usernameId = userConfig.getDocumentNumber();
				serialNumber = userConfig.getTokenSerialNumber();
				formulaMode = userConfig.getSignMod();
			}

			// The same checks as deleteFiles, in the same order; the serial number only has to be
			// present here and is not sent with the operation.
			if (TextUtils.isEmpty(serialNumber)) {
				this.notifyWorkError("SignFiles", NO_ERROR_CODE,
						getString(R.string.sign_no_nu_token_error_message));
			} else if (formulaMode == formulaMode.UNKNOWN) {
				this.notifyWorkError("SignFiles", NO_ERROR_CODE,
						getString(R.string.sign_not_configured_error_message));
			} else if (formulaMode == formulaMode.PENDING) {
				this.notifyWorkError("SignFiles", NO_ERROR_CODE,
						getString(R.string.sign_pending_configuration_error_message));
			} else if (TextUtils.isEmpty(this.otpId)) {
				this.notifyWorkError("SignFiles", NO_ERROR_CODE,
						getString(R.string.must_request_sms_code));
			}else if (this.getStatus() == 10010) {

				setStatus(10020);
				this.startWork("SignFiles", null);

				String destinationCountry = this.getCompanyCode();

				SignFileSessionOperation op = null;
				SignFileSessionOperation signFilesSession = new SignFileSessionOperation(
						this.getToolBox(), this.orders, formulaToken,
						passwordToken, this.otpId, usernameId, destinationCountry);

				// FORMULA mode adds this.referenceNumber ahead of the tokens; the otpId stored on
				// the process is sent in both variants.
				if (this.getSignMode() == UserConfiguration.SignMod.FORMULA) {
					op = new SignFileSessionOperation(
							this.getToolBox(), this.orders,
							this.referenceNumber, formulaToken, passwordToken,
							this.otpId, usernameId, destinationCountry);
				} else {
					op = signFilesSession;
				}

				this.invokeOperation(op);
			} else {
				this.cancel("SignFiles");
                this.clearStatusHistory();
			}
		}
	}

	@Override
	public void resume() {
		super.resume();
		boolean retrieveDisclaimers = false;
		if (this.orders != null) {
			int i = 0;
			// Mientras no haya una orden que requiera disclaimer, se sigue iterando
			while (i < this.orders.size() && !retrieveDisclaimers) {
				// Hay que tener en cuenta aquellas ordenes pendientes que
				// requieren disclaimer para solicitarlo
				Order order = this.orders.get(i);
				if (order instanceof PendingOrder) {
					if (((PendingOrder) order).getAcceptanceCodeList() != null
							&& ((PendingOrder) order).getAcceptanceCodeList()
									.size() > 0) {
						retrieveDisclaimers = true;
						this.retrieveDisclaimers();
					}
				}
				i++;
			}
		}
	}
	@Override
	public void start(AppComponents toolBox) {
		super.start(toolBox);
	}
	@Override
	public void stop() {
		super.stop();	}

	/**
	 * Only a SignFilesListener2 receives results, because getSignListener2 returns null for any
	 * other listener type.
	 */
	public synchronized void attachListener(SignFilesListener2 listener) {
		super.attachListener(listener);	}
	@Override
	protected void workCompleted(String workId, Object resultData) {
		SignFilesListener2 listener = this.getSignListener2();

		// With no SignFilesListener2 attached, or a null workId, results are dropped and the
		// status is not reset.
		if (listener != null && workId != null) {
			if (workId == "SignFiles" && resultData instanceof SignFileOperation) {
				setStatus(IDLE_STATUS);

				SignFileOperation op = (SignFileOperation) resultData;
				// Errors are applied to the orders before the listener is told, so the listener
				// sees updated orders.
				List<SignedComponent> errorList = op.getSignedComponents();
				// Se asignan mensajes de error a las ordenes correspondientes
				this.applySignedComponentErrors(errorList);

				// Se notifica al interfaz del resultado de la operacion
				SignFileOperationResult result = op.getSignResult();

				if (result != null) {
					int paramsSize = 0;
					if(errorList != null){
						paramsSize = errorList.size();
					}
					// The first component's description, or null when the list is null or empty,
					// is stored on the result as its component error message.
					String errorMessageCVM = paramsSize>0 ? errorList.get(0).getErrorDesc() : null;
					result.setSignedComponentErrorMessage(errorMessageCVM);
					listener.showSignResult(result, errorList);

					if (result.isSuccess()) {
						int errorsOK = 0;
						if(errorList != null) {
							errorsOK = errorList.size();
						}
						BigDecimal totalAmount = op.getTotalAmount();
						// The parameters are order type, component count, total amount and
						// currency; a null total is sent as "0", so two components and no total
						// give count "2" and amount "0".
						AnalyticsTracing.buildParams(new String[] {op.getOrderType(), String.valueOf(errorsOK), totalAmount != null ? totalAmount.toString() : "0", op.getCurrency()});
						// The result code 030, 031 or 032 selects FYF00003; otherwise a global
						// code 021, with or without the "firmas.codError." prefix, selects
						// FYF00008; anything else selects FYF00004.
						if(
								"kyfb-servicios-030".equals(result.getErrorCodeAsString().trim()) ||
								"kyfb-servicios-031".equals(result.getErrorCodeAsString().trim()) ||
								"kyfb-servicios-032".equals(result.getErrorCodeAsString().trim()))
						{
							AnalyticsTracing.trackEvent(getToolBox(), "FYF00003");
						} else if(
								"kyfb-servicios-021".equals(result.getGlobalSingedErrorCode().trim()) ||
								"firmas.codError.kyfb-servicios-021".equals(result.getGlobalSingedErrorCode().trim()))
						{
							AnalyticsTracing.trackEvent(getToolBox(), "FYF00008");
						} else {
							AnalyticsTracing.trackEvent(getToolBox(), "FYF00004");
							
						}
					} else {
						// A failed signature clears otpId, so signFiles needs a new code next
						// time; codes 026 and 027 also block the security device.
						this.otpId = null;
						if(result.getErrorCode() == SignFileOperationResult.ErrorCode.kyfb_servicios_026 || result.getErrorCode() == SignFileOperationResult.ErrorCode.kyfb_servicios_027){
							this.blockSecurityDevice();
						}
						
						AnalyticsTracing.trackEvent(getToolBox(), "FYF00004");
					}

					// Signature tracking runs only when a result exists, after success or failure
					// is handled.
					this.updateOrderSignatures(op);
				}
			} else if (workId == "RetrievingDisclaimers" && resultData != null
					&& resultData instanceof RetrieveStaticDisclaimersOperation) {
				setStatus(IDLE_STATUS);
				// Se notifica al interfaz del resultado de la operacion
				RetrieveStaticDisclaimersOperation op = (RetrieveStaticDisclaimersOperation) resultData;

				if (op != null) {
					// The list is kept so getDisclaimers can return it later, until clearState
					// clears it.
					this.disclaimers = op.getDisclaimers();
					listener.showDisclaimers(this.disclaimers);
				}
			} else if (workId == "ForeignCurrencyRateChange" && resultData instanceof ExchangeRateCheckOperation) {
				setStatus(IDLE_STATUS);
				ExchangeRateCheckOperation op = (ExchangeRateCheckOperation) resultData;

				// The received rate is stored for getExchangeRateChange before the listener is
				// told.
				this.exchangeRateChange = op.getExchangeRateChange();
				listener.showExchangeRateChange(this.exchangeRateChange);
			}else {
				super.workCompleted(workId, resultData);
			}
		}
	}
	
	
	/*********************************************************************
	 *********************************************************************
	 * ************************ GETTERS/SETTERS **************************
	 * *********************************************************************
	 *********************************************************************/
	private SignFilesListener2 getSignListener2() {
		// Returns null when no listener is attached or it is not a SignFilesListener2.
		SignFilesListener2 listener = null;
		if (this.listener instanceof SignFilesListener2) {
			listener = (SignFilesListener2) this.listener;
		}
		return listener;
	}	
}
