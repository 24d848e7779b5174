/*
 * Deletes signed files through one of two entry points, each of which reads the user configuration
 * from the session, validates it and the process status, and then moves status to 10020. After
 * that it starts the "RemoveFiles" work and invokes a delete operation. deleteFiles needs an otpId
 * already stored on the process and status 10010, while deleteFilesWithToken needs IDLE_STATUS and
 * can send a token-generated OTP in place of the password. The server answer comes back through
 * onNotificationPosted, which clears the current operation, resets the parent's search and hands a
 * successfully processed response to workCompleted. workCompleted returns status to IDLE_STATUS,
 * gives the result to a DeleteFilesListener and, on failure, clears otpId and may block the
 * security device.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.signatures_and_files.operations.DeleteFileBaseOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.DeleteFilePasswordOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.DeleteFileSessionOperation;

import app.response.JsonParserResponse;

public class DeleteFilesProcess extends SignFilesProcess {

	public DeleteFilesProcess() {
		this.id = "DeleteFilesProcess";
	}

	/**
	 * Inicia el proceso de borrado de ficheros sin necesidad de un token
	 *
	 */
	public void deleteFiles(String referenceNumber, String otp) {
		AppComponents toolBox = this.getToolBox();
		// Empty defaults mean a missing user configuration fails the first check below with the
		// "no token" message.
		String serialNumber = "";
		String usernameId = "";
		UserConfiguration.SignMod formulaMode = UserConfiguration.SignMod.UNKNOWN;

		// With no toolBox the call does nothing: no error is notified and status is unchanged.
		if (toolBox != null) {
			UserConfiguration userConfig = toolBox.getSession().getUserConfiguration();

			if (userConfig != null) {
				usernameId = userConfig.getDocumentNumber();
				serialNumber = userConfig.getTokenSerialNumber();
				formulaMode = userConfig.getSignMod();
			}

			// Checks run in a fixed order (token serial, sign mode, otpId, status) and the first
			// one that fails wins; each failure notifies a "RemoveFiles" error with NO_ERROR_CODE
			// and leaves status untouched.
			if (TextUtils.isEmpty(serialNumber)) {
				this.notifyWorkError("RemoveFiles", NO_ERROR_CODE, getString(R.string.sign_no_nu_token_error_message));
			} else if (formulaMode == formulaMode.UNKNOWN) {
				this.notifyWorkError("RemoveFiles", NO_ERROR_CODE, getString(R.string.sign_not_configured_error_message));
			} else if (formulaMode == formulaMode.PENDING) {
				this.notifyWorkError("RemoveFiles", NO_ERROR_CODE, getString(R.string.sign_pending_configuration_error_message));
			} else if (TextUtils.isEmpty(this.otpId)) {
				this.notifyWorkError("RemoveFiles", NO_ERROR_CODE, getString(R.string.must_request_sms_code));
			}else if (this.getStatus() == 10010) {

				setStatus(10020);
				this.startWork("RemoveFiles", null);

				String destinationCountry = this.getCompanyCode();

				DeleteFileSessionOperation op = null;
				DeleteFileSessionOperation deleteFileOp = new DeleteFileSessionOperation(
						this.getToolBox(), this.orders, referenceNumber, otp,
						this.otpId, usernameId, destinationCountry);

				// The mode tested here comes from getSignMode(), not from the local formulaMode
				// read above; in FORMULA mode the operation also receives the field
				// this.referenceNumber ahead of the referenceNumber argument.
				if (this.getSignMode() == UserConfiguration.SignMod.FORMULA) {
					DeleteFileSessionOperation deleteFileNoSessionOp = new DeleteFileSessionOperation(
							this.getToolBox(), this.orders,
							this.referenceNumber, referenceNumber, otp,
							this.otpId, usernameId, destinationCountry);
					op = deleteFileNoSessionOp;
				} else {
					op = deleteFileOp;
				}

				this.invokeOperation(op);

			} else {
				this.cancel("RemoveFiles");
                this.clearStatusHistory();
			}
		}
	}

	/**
	 * Inicia el proceso de borrado de ficheros con token o clave de firma.
	 * Borra directamente.
	 * 
	 */
	public void deleteFilesWithToken(String tefResultCode, String password) {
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

			// Unlike deleteFiles, this path does not require a token serial number or an otpId.
			if (formulaMode == formulaMode.UNKNOWN) {
				this.notifyWorkError("RemoveFiles", NO_ERROR_CODE, getString(R.string.sign_not_configured_error_message));
			} else if (formulaMode == formulaMode.PENDING) {
				this.notifyWorkError("RemoveFiles", NO_ERROR_CODE, getString(R.string.sign_pending_configuration_error_message));
			} else if (this.getStatus() == 10010) {
				this.revertToPreviousStatus();
				this.deleteFilesWithToken(tefResultCode, password);
			} else if (this.getStatus() == IDLE_STATUS) {
				setStatus(10020);
				this.startWork("RemoveFiles", null);

				String countryCode = this.getCompanyCode();

				// Con token, la clave se sustituye por el OTP generado para el numero de serie
				if (this.hasBbTokenSerial()) {
					TokenProcess tp = (TokenProcess) this.getProcess("TokenProcess");

					if (tp != null && tp.findTokenBySerial(serialNumber) != null) {
						password = tp.generateOtpForSerial(serialNumber, password);
					}
				}

				DeleteFilePasswordOperation op = null;
				DeleteFilePasswordOperation deleteFilesNoSessionOp = new DeleteFilePasswordOperation(
						this.getToolBox(), this.orders, tefResultCode, password,
						usernameId, countryCode);

				if (this.getSignMode() == UserConfiguration.SignMod.FORMULA) {
					op = new DeleteFilePasswordOperation(
							this.getToolBox(), this.orders,
							this.referenceNumber, tefResultCode, password,
							usernameId, countryCode);
				} else {
					op = deleteFilesNoSessionOp;
				}

				this.invokeOperation(op);

				// The analytics event is picked by the same hasBbTokenSerial test used for the
				// password.
				if (this.hasBbTokenSerial()) {
					AnalyticsTracing.trackEvent(this.getToolBox(), "FYF00007");
				} else {
					AnalyticsTracing.trackEvent(this.getToolBox(), "FYF00006");
				}
			}
		}
	}

	@Override
	protected void onNotificationPosted(String operationId, Object data) {
		// / DELETE FILES
		if ("DeleteFileBaseOperation".equals(operationId)) {
			data = JsonParserResponse.findHandler(data);

			if (data instanceof DeleteFileBaseOperation) {
				DeleteFileBaseOperation op = (DeleteFileBaseOperation) data;

				// The parent search is reset before the response is processed, so it happens even
				// when processResponse returns false and no completion follows.
				this.resetCurrentOperation(op);
				this.notifyParentDeleted();

				if (this.processResponse(op, null, "RemoveFiles", false)) {
					this.notifyWorkCompleted("RemoveFiles", op);
				}
			}
		} else {
			super.onNotificationPosted(operationId, data);
		}
	}

	@Override
	protected void workCompleted(String workId, Object resultData) {
		DeleteFilesListener listener = getDeleteListener();

		// Without a DeleteFilesListener, or with a null workId, nothing happens here, including
		// the status reset and the superclass handling.
		if (listener != null && workId != null) {
			if (workId == "RemoveFiles" && resultData instanceof DeleteFileBaseOperation) {
				setStatus(IDLE_STATUS);

				DeleteFileBaseOperation op = (DeleteFileBaseOperation) resultData;
				SignFileOperationResult result = op.getOperationResult();

				// Se notifica al interfaz del resultado de la operacion
				if (result != null) {
					listener.onDeleteResult(result);

					// Clearing otpId on failure makes the next deleteFiles call stop at the otpId
					// check until a new code is requested.
					if (!result.isSuccess()) {
						this.otpId = null;

						if(result.getErrorCode() == SignFileOperationResult.ErrorCode.kyfb_servicios_026 || result.getErrorCode() == SignFileOperationResult.ErrorCode.kyfb_servicios_027){
							this.blockSecurityDevice();
						}
					}
				}
			} else {
				super.workCompleted(workId, resultData);
			}
		}
	}

	/**
	 * Returns null when no listener is attached or the attached one is not a DeleteFilesListener.
	 */
	private DeleteFilesListener getDeleteListener() {
		DeleteFilesListener listener = null;

		if (this.listener instanceof DeleteFilesListener) {
			listener = (DeleteFilesListener) this.listener;
		}

		return listener;
	}

	/**
	 * Only a parent that is a SignaturesAndFilesProcess is told to reset its search; any other
	 * parent is left alone.
	 */
	private void notifyParentDeleted() {
		BaseProcess parent = this.getParentProcess();
		if (parent instanceof SignaturesAndFilesProcess) {
			((SignaturesAndFilesProcess) parent).resetSearch();
		}
	}
}
