/*
 * Builds and posts one transfer order from a Transfer, the user configuration and a company code,
 * then reads back an error code, description and order id. buildRequest fills a pagosMovilidadDto
 * object whose fields depend on the transfer kind and on whether the recipient comes from the
 * agenda. processResponse reads respuestaMovilidadDto, and the overridden processResult turns its
 * codError and descripcion into a CreateTransferOperationResult. setup has to run before sending,
 * since it sets the method, URL and body.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.BankingUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CreateTransferOperationResult;
import com.rensatec.netcashar.model.Transfer;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.UserConfiguration;

import java.util.Date;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one transfer order for the given company code. getOperationResult and getOrderId stay null until a
 * response has been processed.
 */
public class CreateTransferOperation extends NetcashRecipientOperation {

	private CreateTransferOperationResult result;
	private Transfer transfer;
	private String companyCode;
	private String orderId;

	public CreateTransferOperation(AppComponents session,
			String companyCode, Transfer transfer) {
		super(session, "CreateTransferOperation");

		this.transfer = transfer;
		this.companyCode = companyCode;
	}

	private void usePostMethod() {
		method = HttpClient.POST_METHOD;
	}

	private void buildRequest() {

		JSONObject rq = new JSONObject();
		JSONObject data = new JSONObject();

		// Default values
		String nombreClienteOrdenante = null, userId = "",
				cifOrdenante = null, tipo = "";
		// Without a toolbox or configuration the integer codes stay null and usuario and tipo are
		// sent as empty strings.
		Integer canalWeb = null, bancoFisico = null, bancoCSB = null,
				prodBanco = null, subproducto = null, producto = null;

		// Process data in application configuration
		AppComponents session = toolbox;
		if (session != null) {
			UserConfiguration userConfig = session.getSession().getUserConfiguration();
			if (userConfig != null) {
				canalWeb = userConfig.getChannelCode();
				bancoFisico = userConfig.getBankCode();
				userId = userConfig.getIdentification();
				producto = userConfig.getProductCode();
				subproducto = userConfig.getSubproductCode();
				bancoCSB = userConfig.getBankCodeCSB();
				prodBanco = userConfig.getBankCodeProd();

				nombreClienteOrdenante = userConfig.getCompanyName();
				cifOrdenante = userConfig.getCompanyDocumentId();

			}
		}

		try {

			// With a null transfer the body is the empty object "{}".
			if (transfer != null) {
				rq.put("pagosMovilidadDto", data);

				String tipoOrden = null, nombreClienteBeneficiario = null;

				TransferKind transferType = transfer.getTransferType();
				TransferRecipient recipient = transfer.getRecipient();

				// Each kind sets the order type, the tipo code and the default beneficiary name.
				// International transfers set only the order type and leave tipo empty.
				if (transferType == TransferKind.DOMESTIC) {

					JsonResponseBase.putString(data, "fechaEjecucion",
							Tools.formatDate(new Date()));

					nombreClienteBeneficiario = recipient.getRazonSocialBBVA();
					tipoOrden = "TRANSFERENCIAS";
					tipo = "M";

				} else if (transferType == TransferKind.NATIONAL) {
					tipoOrden = "TRANSFERENCIA_BANCO_ESPANA";
					tipo = "O";

					nombreClienteBeneficiario = recipient
							.getRazonSocialOtroBanco();

				} else if (transferType == TransferKind.INTERNAL) {
					tipoOrden = "TRANSFERENCIAS";
					tipo = "P";

					nombreClienteBeneficiario = nombreClienteOrdenante;
				} else if (transferType == TransferKind.INTERNATIONAL) {
					tipoOrden = "TRANSFERENCIAS_INTERNACIONALES_ONLINE";
				}

				// Changes the recipient object itself, so anything else holding that recipient
				// also sees the "-" name.
				if (recipient.getName() == null || recipient.getName().isEmpty()){
					recipient.setName("-");
				}

				// Agenda recipients use their own name unless the transfer is INTERNAL; other
				// recipients keep the per-kind default. Example: an agenda recipient with an empty
				// name in a DOMESTIC transfer is sent as "-".
				nombreClienteBeneficiario = ((transferType == TransferKind.INTERNAL) || !recipient
								.isFromAgenda()) ? nombreClienteBeneficiario
								: recipient.getName();

				JsonResponseBase.putString(data, "nombreClienteBeneficiario",
						nombreClienteBeneficiario);
				String refEmpCodigo = companyCode;
				JsonResponseBase.putString(data, "tipoOrden", tipoOrden);
				// The amount is sent as text with two decimals.
				JsonResponseBase.putString(data, "importeAbono", Tools.formatBigDecimal(
						transfer.getAmount(), 2));
				JsonResponseBase.putString(data, "observaciones",
						transfer.getConceptDescription());
				JsonResponseBase.putString(data, "tipoFirma", "FIRMAS_SERVIDOR");

				JsonResponseBase.putInteger(data, "canalWeb", canalWeb);
				JsonResponseBase.putInteger(data, "producto", producto);

				JsonResponseBase.putString(data, "referencia_cod_empresa", refEmpCodigo);
				JsonResponseBase.putInteger(data, "bancoCSB", bancoCSB);
				JsonResponseBase.putInteger(data, "bancoFisico", bancoFisico);
				JsonResponseBase.putInteger(data, "bancoProducto", prodBanco);
				JsonResponseBase.putInteger(data, "subproducto", subproducto);
				JsonResponseBase.putString(data, "usuario", userId);
				JsonResponseBase.putString(data, "tipo", tipo);
				JsonResponseBase.putString(data, "proposito", transfer.getConcept());

				// Every kind except NATIONAL, including a null kind, asks for immediate execution.
				if (transferType != TransferKind.NATIONAL)
					JsonResponseBase.putString(data, "momentoEjecucion", "ahora");

				BankAccount payerAccount = transfer.getPayerAccount();

				// The beneficiary currency is taken from the payer account as well; without a
				// payer account none of these three fields is sent.
				if (payerAccount != null) {
					JsonResponseBase.putString(data, "cuentaCargoIban", payerAccount.getIban());
					JsonResponseBase.putString(data, "divCuentaCargo",
							payerAccount.getCurrency());
					JsonResponseBase.putString(data, "divCuentaBenef",
							payerAccount.getCurrency());
				}

				if (recipient != null) {
					String accountId = null;

					// NATIONAL transfers identify agenda recipients by document number and CCC
					// account, others by CUIT and CBU. They also send indCargoNume S or N
					// according to isCC, and indicadorDeGasto B for a titular recipient and A
					// otherwise.
					if (transferType == TransferKind.NATIONAL) {

						String documentNumber = null;
						if (recipient.isFromAgenda()) {
							documentNumber = recipient.getNumDoc();
							accountId = recipient.getCCCAccount();
						} else {
							documentNumber = recipient.getCuit();
							accountId = recipient.getCbu();

						}

						JsonResponseBase.putString(data, "documento", documentNumber);

						JsonResponseBase.putString(data, "indCargoNume",
								recipient.isCC() ? "S" : "N");

						if (recipient.isTitular()) {
							JsonResponseBase.putString(data, "indicadorDeGasto", "B");
						} else {
							JsonResponseBase.putString(data, "indicadorDeGasto", "A");
						}

					} else {

						if (recipient.isFromAgenda()) {
							accountId = recipient.getCCCAccount();
						} else {
							// For the other kinds, a non-agenda account is assembled by
							// BankingUtils.buildAccountCode from account type, branch and number.
							String nroCuenta = recipient.getNroCuenta();
							String sucursal = recipient.getSucursal();
							accountId = BankingUtils.buildAccountCode(
									recipient.getTipoCuenta(), sucursal,
									nroCuenta);
						}
					}

					JsonResponseBase.putString(data, "cuentaBenefIban", accountId);
				}

				JsonResponseBase.putString(data, "nombreClienteEmisor", nombreClienteOrdenante);

				// cifOrdenante is sent only for NATIONAL and INTERNAL transfers.
				if (transferType == TransferKind.NATIONAL
						|| transferType == TransferKind.INTERNAL)
					JsonResponseBase.putString(data, "cifOrdenante", cifOrdenante);

				// The email is trimmed and sent only when something remains after trimming.
				if (recipient.geteMail() != null
						&& !recipient.geteMail().trim().isEmpty()) {
					JsonResponseBase.putString(data, "email", recipient.geteMail().trim());
				}

			}

			String value = JsonBody.toCrlfString(rq);
			request = new JsonBody(value);

		} catch (JSONException e) {
			Tools.logError("CreateTransferOperation", e);
		}
	}

	private void configureUrl() {
		url = setupBaseUrl(21);
		Tools.logWarning("CreateTransferOperation",
				"Target URL: " + url);
	}

	public CreateTransferOperationResult getOperationResult() {
		return result;
	}
	
	public String getOrderId() {
		return orderId;
	}

	/**
	 * Returns null when the operation was created without a transfer.
	 */
	public TransferKind getTransferType() {
		return transfer != null ? transfer.getTransferType() : null;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {

			// getJSONObject throws JSONException when respuestaMovilidadDto is missing, so orderId
			// then stays unset.
			JSONObject respuestaMovilidadDto = 
					rootObject.getJSONObject("respuestaMovilidadDto");

			if (respuestaMovilidadDto != null) {
				processResult(respuestaMovilidadDto);
				
				orderId = JsonResponseBase.optString(respuestaMovilidadDto, "idOrden");
			}

		}
	}

	/**
	 * Replaces the inherited result handling; each call builds a new result, so the last node
	 * processed decides what getOperationResult returns.
	 */
	@Override
	protected void processResult(JSONObject node) {
		String code = JsonResponseBase.optString(node, "codError");
		String description = JsonResponseBase.optString(node, "descripcion");

		result = new CreateTransferOperationResult(toolbox, code,
				description);
	}

	@Override
	public void setup() {
		super.setup();

		notificationToPost = "CreateTransferOperation";

		usePostMethod();

		configureUrl();

		buildRequest();
	}

	// The third argument is not used.
	public CreateTransferOperation(AppComponents session,
			String companyCode, String unusedValue, Transfer transfer) {
		super(session, "CreateTransferOperation");

		this.transfer = transfer;
		this.companyCode = companyCode;
	}

}
