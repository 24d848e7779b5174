/*
 * Retrieves, for one company code, which accounts can be used with which global service codes.
 * setup sets POST, builds the URL and then a form-encoded body from the constructor's values and
 * the user configuration. processResponse walks each service and its list of accounts. It fills
 * servicesByAccount, mapping an account number to its service codes, and accounts, holding one
 * BankAccount per distinct account number in first-seen order. Both collections are created only
 * in the constructors and never cleared, so processing a second response adds to the first one's
 * results.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsServicesOperation extends NetcashRecipientOperation {

	private String companyCode;
	private boolean beneficiaryMode = false;
	/**
	 * Keyed by numAsunto; each list holds the service codes under which that account appeared, in
	 * response order.
	 */
	private HashMap<String, ArrayList<Integer>> servicesByAccount;
	private ArrayList<BankAccount> accounts;

	/**
	 * Leaves transferType as inherited and beneficiaryMode false, so ordenantesBeneficiarias is
	 * sent as "O".
	 */
	public AccountsServicesOperation(AppComponents session,
			String companyCode) {
		super(session, "RetrieveAccountsServicesOperation");

		this.companyCode = companyCode;
		servicesByAccount = new HashMap<String, ArrayList<Integer>>();
		accounts = new ArrayList<BankAccount>();
	}

	public AccountsServicesOperation(AppComponents session,
			String companyCode, TransferKind type, boolean beneficiaryMode) {
		super(session, "RetrieveAccountsServicesOperation");

		this.companyCode = companyCode;
		this.transferType = type;
		this.beneficiaryMode  = beneficiaryMode;
		servicesByAccount = new HashMap<String, ArrayList<Integer>>();
		accounts = new ArrayList<BankAccount>();
	}

	private void usePostMethod() {
		method = HttpClient.POST_METHOD;
	}

	/**
	 * Values are joined by plain string concatenation, so a null Integer left by a missing
	 * configuration is sent as the text "null", e.g. "codCanal=null&codBancoInterno=null&...".
	 */
	private void buildRequest() {
		String parameters;

		// Default values
		String operador = "";
		Integer codCanal = null;
		Integer codBancoInterno = null;
		String codEmpresa = companyCode;
		boolean soloFavoritas = false;
		Integer codBancoProd = null;
		Integer codProducto = null;
		Integer codSubproducto = null;

		// Process data in application configuration
		AppComponents session = toolbox;
		// With no toolbox or no user configuration the defaults above stay: an empty operator and
		// null codes.
		if (session != null) {
			UserConfiguration userConfig = session.getSession().getUserConfiguration();
			if (userConfig != null) {
				codCanal = userConfig.getChannelCode();
				codBancoInterno = userConfig.getBankCode();
				operador = userConfig.getIdentification();
				codProducto = userConfig.getProductCode();
				codSubproducto = userConfig.getSubproductCode();
				codBancoProd = userConfig.getBankCodeProd();
			}
		}

		// ordenantesBeneficiarias is "D" in beneficiary mode and "O" otherwise; soloFavoritas is
		// always false.
		parameters = "codCanal="
				+ codCanal
				+ "&codBancoInterno="
				+ codBancoInterno
				+ "&codEmpresa="
				+ codEmpresa
				+ "&codBancoProd="
				+ codBancoProd
				+ "&codProducto="
				+ codProducto
				+ "&codSubproducto="
				+ codSubproducto
				+ "&codUsuario="
				+ operador
				+ "&soloFavoritas="
				+ soloFavoritas
				+ "&ordenantesBeneficiarias="
				+ (beneficiaryMode ? "D" : "O");
		String services = null;
		
		// With a transfer type only service 8806 is requested, otherwise the full list
		if (transferType != null){
			services = "" + 8806;
			parameters += "&codServicioGlobal=" + services;
		} else {
			services = "" + 8204 + "," +  8100 + "," +  8550 + "," +  8150 + "," +  8915 +
		 			   "," +  8915 + "," +  8806 + "," +  8188 + "," +  8806 + "," +  8806 +
		 			   "," +  8117 + "," +  8100;
			parameters += "&codServicioGlobal=" + services;
		}

		// Every Java platform supports UTF-8, so the catch is not expected to run; if it did,
		// request would keep its previous value.
		try {
			request = new RequestBody(parameters.getBytes("UTF-8"),
					"application/x-www-form-urlencoded; charset=utf-8");

		} catch (UnsupportedEncodingException e) {
			Tools.logError("RetrieveAccountsServicesOperation", e);
		}

	}

	private void configureUrl() {
		url = setupBaseUrl(18);

		Tools.logWarning("RetrieveAccountsServicesOperation", "Target URL: "
				+ url);
	}

	/**
	 * Returns the live list rather than a copy; it is empty until a response listing accounts has
	 * been processed.
	 */
	public ArrayList<BankAccount> getAccounts() {
		return accounts;
	}

	public HashMap<String, ArrayList<Integer>> getServicesByAccount() {
		return servicesByAccount;
	}

	/**
	 * Expects aServicioCuentasOyBDTO holding listaServiciosCuentasOyB, each entry with
	 * codServicoGlobal and listaCuentasOyB; a missing object or array at any level, or a
	 * non-object entry, is skipped rather than failing.
	 */
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {

			JSONObject aServicioCuentasOyBDTO = rootObject
					.optJSONObject("aServicioCuentasOyBDTO");

			if (aServicioCuentasOyBDTO != null) {
				processResult(aServicioCuentasOyBDTO);

				JSONArray listaServiciosCuentasOyB = NetCashJSONParser
						.optJSONArray(aServicioCuentasOyBDTO,
								"listaServiciosCuentasOyB");
				JSONObject servicioCuentasOyB;
				Integer codServicoGlobal;
				JSONArray listaCuentasOyB;
				JSONObject cuentaOyB;
				String numAsunto;
				String divisa;
				String aliasAsunto;
				ArrayList<Integer> servicesArray;

				if (listaServiciosCuentasOyB != null) {
					for (int i = 0; i < listaServiciosCuentasOyB.length(); i++) {
						servicioCuentasOyB = listaServiciosCuentasOyB
								.optJSONObject(i);

						if (servicioCuentasOyB != null) {
							codServicoGlobal = JsonResponseBase.optInteger(servicioCuentasOyB,
									"codServicoGlobal");
							listaCuentasOyB = NetCashJSONParser
									.optJSONArray(servicioCuentasOyB,
											"listaCuentasOyB");

							if (listaCuentasOyB != null) {
								for (int j = 0; j < listaCuentasOyB.length(); j++) {
									cuentaOyB = listaCuentasOyB.optJSONObject(j);

									if (cuentaOyB != null) {
										numAsunto = JsonResponseBase.optString(cuentaOyB,
												"numAsunto");
										divisa = JsonResponseBase.optString(cuentaOyB, "divisa");
										aliasAsunto = JsonResponseBase.optString(cuentaOyB,
												"aliasAsunto");

										servicesArray = new ArrayList<Integer>();

										// Example: if service 8100 lists account A and then
										// service 8806 lists A and B, the map ends as A to [8100,
										// 8806] and B to [8806], and accounts holds A then B. Only
										// the first sighting's alias and currency go into the
										// BankAccount.
										if (servicesByAccount
												.containsKey(numAsunto)) {
											servicesArray = servicesByAccount
													.get(numAsunto);
											servicesArray.add(codServicoGlobal);
										} else {
											servicesArray.add(codServicoGlobal);

											servicesByAccount.put(numAsunto,
													servicesArray);
											accounts.add(new BankAccount(
													aliasAsunto, numAsunto,
													divisa));
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * super.setup runs first; the body is built last, from the fields the constructor filled.
	 */
	@Override
	public void setup() {
		super.setup();

		notificationToPost = "RetrieveAccountsServicesOperation";

		usePostMethod();
		configureUrl();

		buildRequest();
	}

}
