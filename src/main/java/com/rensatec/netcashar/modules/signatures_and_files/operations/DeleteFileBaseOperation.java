/*
 * Shared base for the operations that delete signature files (orders) with a JSON POST request, in
 * either password mode or session mode as chosen by sessionMode in the subclass constructor.
 * Subclasses set the mode-specific fields (physical password, random number, session id) in their
 * constructors. setup then builds the URL and the body from those fields and the session's user
 * configuration. processResponse reads the deletion code into a RemoveFileOperationResult and, on
 * success, reads the list of deleted files.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.RemoveFileOperationResult;
import com.rensatec.netcashar.model.RemovedFile;
import com.rensatec.netcashar.model.UserConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeleteFileBaseOperation extends BaseSignOperation {

	protected String reference;
	protected String nif;
	protected List<Order> orders;
	protected String sessionId;
	protected boolean sessionMode;

	protected String password;
	protected String randomNumber;

	protected String physicalPassword;
	protected String physicalPasswordSign;

	protected List<RemovedFile> removedFiles;

	private RemoveFileOperationResult operationResult;

	protected DeleteFileBaseOperation(AppComponents components, List<Order> orders, String password,
		String nif, String reference, boolean sessionMode) {
		super(components, "DeleteFileBaseOperation");
		this.orders = orders;
		this.password = password;
		this.nif = nif;
		this.reference = reference;
		this.sessionMode = sessionMode;
	}

	/**
	 * Maps one deleted-file entry to a RemovedFile using its codError, sIdOrdenFirmas and
	 * sTipoOrden values; a null entry gives null.
	 */
	private RemovedFile parseRemovedFile(JSONObject obj) {
		RemovedFile file = null;
		if(null != obj){
			String resultStatus = JsonResponseBase.optString(obj,"codError");
			String id = JsonResponseBase.optString(obj,"sIdOrdenFirmas");
			String type = JsonResponseBase.optString(obj,"sTipoOrden");
			file = new RemovedFile(id, type, resultStatus);
		}
		return file;
	}

	private void setMethodToPost() {
		this.method = HttpClient.POST_METHOD;
	}

	private void buildRequestBody() {
		final String nameLocalPart = "DeleteFileBaseOperation";

		String identification = "";
		String internalCodeBank = "";
		String bankCodeProd = "";
		String productCode = "";
		String subproductCode = "";
		String tokenSerial = "";
		String channelCode = "";

		UserConfiguration.SignMod signMod = UserConfiguration.SignMod.UNKNOWN;
		String signerType = "";
		Boolean hostSignature = Boolean.FALSE;

		// Without a toolbox or configuration, every field keeps its empty default and signMod
		// stays UNKNOWN, which later produces an empty validation type.
		if (null != toolbox) {
			Session session = toolbox.getSession();
			UserConfiguration config = session.getUserConfiguration();
			if (null != config) {
				identification = config.getIdentification();
				tokenSerial = config.getTokenSerialNumber();
				signMod = config.getSignMod();

				internalCodeBank = session.getFormattedBankCode();

				// Product codes are sent as plain numbers, so 7 becomes "7", while the channel
				// code is zero-padded to four digits, so 7 becomes "0007"; null codes become "".
				bankCodeProd = null != config.getBankCodeProd() ? String.valueOf(config.getBankCodeProd()) : "";
				productCode = null != config.getProductCode() ? String.valueOf(config.getProductCode()) : "";
				subproductCode = null != config.getSubproductCode() ? String.valueOf(config.getSubproductCode()) : "";
				channelCode = null != config.getChannelCode() ? String.format(Locale.US, "%04d", config.getChannelCode()) : "";
				hostSignature = config.getHostSignature();
				signerType = config.getSignerType();
			}
		}

		try {
			final JSONObject data = new JSONObject();
			final JSONObject infoToDeleteRequest = new JSONObject();
			// The body nests infoUserReference and infoFilesToDelete inside infoToDeleteRequest;
			// infoFilesToDelete in turn wraps the order array under a second infoFilesToDelete
			// key.
			data.put("infoToDeleteRequest", infoToDeleteRequest);

			final JSONObject infoUserReference = new JSONObject();

			// A null hostSignature counts as false, so the type is FH only for an explicit true.
			JsonResponseBase.putString(infoUserReference,"sTipoFirma", (hostSignature != null && hostSignature) ? "FH" : "FS");
			JsonResponseBase.putString(infoUserReference,"sCodOrigen", "KYFB");
			JsonResponseBase.putString(infoUserReference,"sCanal", channelCode);
			JsonResponseBase.putString(infoUserReference,"sBancoInt", internalCodeBank);
			JsonResponseBase.putString(infoUserReference,"sReferencia", this.reference);

			JsonResponseBase.putString(infoUserReference,"sBancoProducto", bankCodeProd);
			JsonResponseBase.putString(infoUserReference, "sProductoServicio", productCode);

			JsonResponseBase.putString(infoUserReference,"sCodSubProducto", subproductCode);

			JsonResponseBase.putString(infoUserReference,"sCodUsuario", identification);
			JsonResponseBase.putString(infoUserReference,"sCodUsuarioFirma", identification);
			JsonResponseBase.putString(infoUserReference,"sNIFUsuario", TextUtils.isEmpty(this.nif) ? "" : this.nif);

			// Null or empty sends "". Otherwise the password is upper-cased with the root
			// locale, so "abc" becomes "ABC".
			JsonResponseBase.putString(infoUserReference,"sPasswordUsuario", TextUtils.isEmpty(this.password) ? "" : this.password.toUpperCase(Locale.ROOT));

			// Password mode (sessionMode false) sends physicalPassword and session mode sends
			// physicalPasswordSign; each is set by the matching subclass constructor.
			String passwordSign = this.sessionMode == false ? this.physicalPassword : this.physicalPasswordSign;
			JsonResponseBase.putString(infoUserReference, "sPasswordFisico", passwordSign.toUpperCase(Locale.ROOT));

			JsonResponseBase.putString(infoUserReference, "sTokenFisico",tokenSerial.toUpperCase(Locale.getDefault()));
			JsonResponseBase.putString(infoUserReference, "sNumeroAleatorio", TextUtils.isEmpty(this.randomNumber) ? "" : this.randomNumber);
			JsonResponseBase.putString(infoUserReference, "sTipoFirmante", signerType);

			String validationType = "";
			// The code depends on both the configured sign mode and the request mode: OPERATIONS
			// gives CTK01 in password mode or COT01 in session mode, FORMULA gives FTK01 or FOT01,
			// and any other mode sends an empty string.
			switch (signMod) {
				case OPERATIONS:
					validationType = this.sessionMode == false ? "CTK01" : "COT01";
					break;
				case FORMULA:
					validationType = this.sessionMode == false ? "FTK01" : "FOT01";
					break;
				default:
					break;
			}

			JsonResponseBase.putString(infoUserReference, "sTipoValidacion", validationType);
			JsonResponseBase.putString(infoUserReference, "sIpCliente", "192.192.192.192");

			// The session id is sent only in session mode, and only when it is non-empty.
			if (this.sessionMode && !TextUtils.isEmpty(this.sessionId)) {
				JsonResponseBase.putString(infoUserReference, "sIdSession", this.sessionId);
			}

			infoToDeleteRequest.put("infoUserReference", infoUserReference);

			final JSONObject infoToDeleteFiles = new JSONObject();
			final JSONArray orderArray = new JSONArray();

			// Each order adds its id and order type, in list order.
			for (Order order : this.orders) {
				final JSONObject obj = new JSONObject();
				JsonResponseBase.putString(obj, "sIdOrden", order.getId());
				JsonResponseBase.putString(obj, "sTipoOrden", order.getOrderType());
				orderArray.put(obj);
			}

			infoToDeleteFiles.put("infoFilesToDelete", orderArray);
			infoToDeleteRequest.put("infoFilesToDelete", infoToDeleteFiles);

			// If any put fails, the error is logged and request is not assigned here.
			final String body = JsonBody.toCrlfString(data);
			this.request = new JsonBody(body);
		} catch (JSONException e)  {
			Tools.logError(nameLocalPart, e);
		}
	}

	private void setupUrl() {
		url = setupBaseUrl(48);
		Tools.logWarning("DeleteFileBaseOperation", "Target URL: " + url);
	}

	/**
	 * Null until a response containing deletedFilesResponse has been processed.
	 */
	public RemoveFileOperationResult getOperationResult() {
		return operationResult;
	}

	/** Al procesar la respuesta, se procesa el resultado del objeto JSON raíz y se leen los
	 *  ficheros eliminados.
	 * @throws JSONException si se produce un error al acceder al cuerpo de la respuesta
	 **/
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (null != rootObject) {
			processResult(rootObject);
			String codeError;
			JSONObject infoDeletedFilesResponse = rootObject.optJSONObject("deletedFilesResponse");
			// Without deletedFilesResponse, neither operationResult nor removedFiles is set.
			if (infoDeletedFilesResponse != null) {
				codeError = JsonResponseBase.optString(infoDeletedFilesResponse, "codError");
				operationResult = new RemoveFileOperationResult(toolbox, codeError);
				// Deleted files are read only when the result code counts as success.
				if(operationResult.isSuccess()){
					JSONArray filesDeleted = NetCashJSONParser.optJSONArray(infoDeletedFilesResponse, "infoDeletedFiles");
					if (null != filesDeleted && filesDeleted.length() > 0) {
						// La respuesta anida el array infoDeletedFiles dentro de su primer elemento
						JSONArray infoDeletedFilesArray = NetCashJSONParser.optJSONArray(filesDeleted.getJSONObject(0), "infoDeletedFiles");
						if (null != infoDeletedFilesArray && infoDeletedFilesArray.length() > 0) {
							// removedFiles is assigned only when the nested array has entries; a
							// null entry in that array is added as null.
							removedFiles = new ArrayList<RemovedFile>();
							for (int i = 0; i < infoDeletedFilesArray.length(); i++) {
								RemovedFile file = parseRemovedFile(infoDeletedFilesArray.optJSONObject(i));
								removedFiles.add(file);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "DeleteFileBaseOperation";
		setMethodToPost();
		setupUrl();
		buildRequestBody();
	}
}
