package com.rensatec.netcashar.modules.login.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.model.UserServices;
import com.rensatec.netcashar.util.Tools;

import app.crypto.HttpClient;
import app.xml.JsonResponseBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form asking for a user's configuration and services, and parses the JSON reply into
 * userConfiguration and userServices, read through the getters.
 */
public class RetrieveUserConfigurationOperation extends BaseNetcashJsonOperation {
    /** Buffer compartido para la construcción de la cadena de parámetros. */
    protected static HttpClient.FormBody.ParamList sharedParams = new HttpClient.FormBody.ParamList();
    /** Identificador de la empresa. */
    protected String companyCode;
    /** Configuración del usuario. */
    protected UserConfiguration userConfiguration;
    /** Servicios contratados por el usuario. */
    protected ArrayList<UserServices> userServices;
    /** Identificador del usuario. */
    protected String userCode;
    /** Banco interno de la empresa. */
    protected String bankCode;

    /**
     * Optional. When it is null the "srv" field is left out of the form.
     */
    private final String serviceFilter;

    /**
     * Construye un nueva instancia de esta clase.
     *
     * @param appComponents caja de herramientas de la aplicación.
     * @param userCode      identificador del usuario.
     * @param companyCode   identificador de la empresa.
     * @param bankCode      identificador del banco interno al que pertenece la empresa.
     * @param serviceFilter filtro para los servicios que se solicitan en el request
     */
    public RetrieveUserConfigurationOperation(AppComponents appComponents, String userCode,
                                              String companyCode, String bankCode, String serviceFilter) {
        // Se invoca el comportamiento base.
        super(appComponents, "RetrieveUserConfigurationOperation");
        // Se asignan los parametros privados.
        this.userCode = userCode;
        this.companyCode = companyCode;
        this.bankCode = bankCode;
        this.serviceFilter = serviceFilter;
    }

    /**
     * Parsea un contenido de texto en un valor de tipo.
     *
     * @param pendingOperationType valor de tipo en texto.
     * @return valor real de tipo de operación pendiente.
     */
    private static UserConfiguration.PendingOperationType parsePendingOperationType(
            String pendingOperationType) {
        // Se mapea el tipo a su respectivo valor real.
        if (pendingOperationType != null) {
            // Single-letter codes, case-insensitive. Only A to M and O are mapped. Any other
            // letter or null gives null.
            if (pendingOperationType.equalsIgnoreCase("A")) {
                return UserConfiguration.PendingOperationType.Active;
            } else if (pendingOperationType.equalsIgnoreCase("B")) {
                return UserConfiguration.PendingOperationType.Unblock_With_Operations_Key;
            } else if (pendingOperationType.equalsIgnoreCase("C")) {
                return UserConfiguration.PendingOperationType.Change_Password;
            } else if (pendingOperationType.equalsIgnoreCase("D")) {
                return UserConfiguration.PendingOperationType.Block;
            } else if (pendingOperationType.equalsIgnoreCase("E")) {
                return UserConfiguration.PendingOperationType.Unblock;
            } else if (pendingOperationType.equalsIgnoreCase("F")) {
                return UserConfiguration.PendingOperationType.Block_With_Token;
            } else if (pendingOperationType.equalsIgnoreCase("G")) {
                return UserConfiguration.PendingOperationType.Unblock_With_Token;
            } else if (pendingOperationType.equalsIgnoreCase("H")) {
                return UserConfiguration.PendingOperationType.User_Registration;
            } else if (pendingOperationType.equalsIgnoreCase("I")) {
                return UserConfiguration.PendingOperationType.User_Unregistration;
            } else if (pendingOperationType.equalsIgnoreCase("J")) {
                return UserConfiguration.PendingOperationType.Profile_Update;
            } else if (pendingOperationType.equalsIgnoreCase("K")) {
                return UserConfiguration.PendingOperationType.Token_Assignment;
            } else if (pendingOperationType.equalsIgnoreCase("L")) {
                return UserConfiguration.PendingOperationType.Token_Unassignment;
            } else if (pendingOperationType.equalsIgnoreCase("M")) {
                return UserConfiguration.PendingOperationType.Basic_Data_Update;
            } else if (pendingOperationType.equalsIgnoreCase("O")) {
                return UserConfiguration.PendingOperationType.Profile_Data_Update;
            }
        }
        // Se asigna un valor por defecto.
        return null;
    }

    /**
     * Parsea un contenido de texto en un valor de tipo.
     *
     * @param userStatus valor de tipo en texto.
     * @return valor real de tipo de estado de usuario.
     */
    private static UserConfiguration.UserStatus parseUserStatus(String userStatus) {
        // Se mapea el tipo a su respectivo valor real.
        // "Activación pendiente"
        // "Activo"
        // "Bloqueado"
        // "Eliminado"
        // "Bloqueado por Helpdesk"
        if (userStatus != null) {
            // Case-insensitive. Unknown codes and null give null, so callers must handle a missing
            // status.
            if (userStatus.equalsIgnoreCase("P")) {
                return UserConfiguration.UserStatus.Activation_Pending;
            } else if (userStatus.equalsIgnoreCase("A")) {
                return UserConfiguration.UserStatus.Active;
            } else if (userStatus.equalsIgnoreCase("D")) {
                return UserConfiguration.UserStatus.Blocked;
            } else if (userStatus.equalsIgnoreCase("X")) {
                return UserConfiguration.UserStatus.Deleted;
            } else if (userStatus.equalsIgnoreCase("H")) {
                return UserConfiguration.UserStatus.Blocked_by_Helpdesk;
            }
        }
        // Se asigna un valor por defecto.
        return null;
    }

    /**
     * Parsea un contenido de texto en un valor de tipo.
     *
     * @param validationCapability valor de tipo en texto.
     * @return valor real de tipo de capacidad de validación.
     */
    private static UserConfiguration.ValidationCapability parseValidationCapability(
            String validationCapability) {
        // Se mapea el tipo a su respectivo valor real.
        // "Administracion Conjunta"
        // "Coadministracion 2"
        // "Coadministracion 3"
        // "Coadministracion 4"
        if (validationCapability != null) {
            // "S" maps to joint administration. "M2" to "M4" map to co-administration levels.
            // Matching is case-insensitive and anything else gives null.
            if (validationCapability.equalsIgnoreCase("S")) {
                return UserConfiguration.ValidationCapability.Joint_Administration;
            } else if (validationCapability.equalsIgnoreCase("M2")) {
                return UserConfiguration.ValidationCapability.Co_Administration_2;
            } else if (validationCapability.equalsIgnoreCase("M3")) {
                return UserConfiguration.ValidationCapability.Co_Administration_3;
            } else if (validationCapability.equalsIgnoreCase("M4")) {
                return UserConfiguration.ValidationCapability.Co_Administration_4;
            }
        }
        // Se asigna un valor por defecto.
        return null;
    }

    /**
     * Asigna el método HTTP de esta operación.
     */
    private void useMethodTwo() {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Construye el cuerpo de la operación.
     */
    private void buildRequest() {
        String urlEncodedForm;
        // This class's own static list, separate from the login ones. It is locked from clear to
        // encode so concurrent builds do not mix fields.
        synchronized (sharedParams) {
            // Se prepara la nueva cadena de formulario.
            sharedParams.clear();
            // Channel, service and mobile flags are fixed. Only bank, company, user and the
            // optional filter vary.
            sharedParams.addParam("codCanal", "0026");
            sharedParams.addParam("codBancoInterno", bankCode);
            sharedParams.addParam("codEmpresa", companyCode);
            sharedParams.addParam("codUsuario", userCode);
            sharedParams.addParam("indServicios", "S");
            sharedParams.addParam("indMovil", "S");
            // Without a filter the form has no "srv" field at all, not an empty one.
            if (serviceFilter != null) {
                sharedParams.addParam("srv", serviceFilter);
            }
            urlEncodedForm = HttpClient.FormBody.encodeParams(sharedParams);
        }
        request = new HttpClient.FormBody(urlEncodedForm);
    }

    /**
     * Parsea un documento en sintaxis JSON a un servicio del usuario.
     *
     * @param jSonUserServiceDocument documento en sintaxis JSON a ser parseado.
     * @return el servicio del usuario obtenido.
     */
    private UserServices parseUserService(JSONObject jSonUserServiceDocument) {
        // Se obtienen todos los valores del documento.
        int code = JsonResponseBase.optInteger(jSonUserServiceDocument, "codServicio", 0);
        // Se construye el servicio.
        return new UserServices(code);
    }

    /**
     * Parsea un documento en sintaxis JSON a una configuración de usuario.
     *
     * @param jSonUserAndCompanyDocument documento en sintaxis JSON a ser parseado.
     * @return la configuración del usuario obtenida.
     */
    private static UserConfiguration parseUserConfiguration(JSONObject jSonUserAndCompanyDocument) {
        // Se obtienen todos los valores del documento.
        UserConfiguration userConfiguration = null;
        // A null document gives a null configuration.
        if (jSonUserAndCompanyDocument != null) {
            // Se recuperan de forma separada los sub-documentos.
            JSONObject jSonCompanyDocument =
                    jSonUserAndCompanyDocument.optJSONObject("empresaCashDTO");
            JSONObject jSonUserDocument =
                    jSonUserAndCompanyDocument.optJSONObject("usuarioCashDTO");
            JSONObject jSonProductDocument =
                    jSonUserAndCompanyDocument.optJSONObject("productoCashDTO");
            // pushId comes from the outer document. It is discarded if any of the three
            // sub-documents is missing, because then no configuration is built.
            String pushId = JsonResponseBase.optString(jSonUserAndCompanyDocument, "idPush");
            // Se verifica la integridad del documento.
            if ((jSonCompanyDocument != null) && (jSonUserDocument != null) &&
                    (jSonProductDocument != null)) {
                // Se recuperan de forma separada los sub-documentos.
                // Datos de la empresa.
                Integer internalBankCode = JsonResponseBase.optInteger(jSonCompanyDocument, "codBancoInterno");
                Integer channelCode = JsonResponseBase.optInteger(jSonCompanyDocument, "codCanal");
                String companyCode = JsonResponseBase.optString(jSonCompanyDocument, "codDocumentoEmpresa");
                Integer companyState = JsonResponseBase.optInteger(jSonCompanyDocument, "estadoEmpresa");
                // These company flags may be null when absent. The user flags below default to
                // false instead.
                Boolean hostSigned = NetCashJSONParser.optBoolean(jSonCompanyDocument, "firmaHost");
                String companyName = JsonResponseBase.optString(jSonCompanyDocument, "nomEmpresa");
                Boolean tokenService = NetCashJSONParser.optBoolean(jSonCompanyDocument, "servicioToken");
                String code = JsonResponseBase.optString(jSonCompanyDocument, "codEmpresa");
                Boolean isSingleUserReference =
                        JsonResponseBase.optBoolean(jSonCompanyDocument, "esReferenciaMonousuario");
                // Datos del usuario.
                String userCode = JsonResponseBase.optString(jSonUserDocument, "codUsuario");
                String userName = JsonResponseBase.optString(jSonUserDocument, "nomUsuario");
                int userDocumentType =
                        JsonResponseBase.optInteger(jSonUserDocument, "tipoDocumentoUsuario", 0);
                String userDocumentCode = JsonResponseBase.optString(jSonUserDocument, "codDocumentoUsuario");
                UserConfiguration.UserStatus userStatus =
                        parseUserStatus(JsonResponseBase.optString(jSonUserDocument, "estadoUsuario"));
                String userEmail = JsonResponseBase.optString(jSonUserDocument, "correoElectronicoUsu");
                String tokenSerialNumber = JsonResponseBase.optString(jSonUserDocument, "nuSerieToken");
                UserConfiguration.ValidationCapability userValidationCapability =
                        parseValidationCapability(JsonResponseBase.optString(jSonUserDocument, "poderValida"));
                String signerType = JsonResponseBase.optString(jSonUserDocument, "tipoFirmante");
                UserConfiguration.PendingOperationType pendingOperationType =
                        parsePendingOperationType(JsonResponseBase.optString(jSonUserDocument,
                                "tipoOperacionPendiente"));
                // Missing user flags default to false.
                boolean isSigner = NetCashJSONParser.optBoolean(jSonUserDocument, "esFirmante", false);
                boolean isAdministrator = NetCashJSONParser.optBoolean(jSonUserDocument, "esAdministrador",
                        false);
                boolean isSubstitute = NetCashJSONParser.optBoolean(jSonUserDocument, "esApoderado", false);
                // The user type depends only on the administrator flag. Signer and substitute
                // flags do not change it.
                UserConfiguration.UserType userType = isAdministrator ?
                        UserConfiguration.UserType.Administrator : UserConfiguration.UserType.User;
                String securityDevice = JsonResponseBase.optString(jSonUserDocument, "dispositivoSeguridad");
                String mobilePhone = JsonResponseBase.optString(jSonUserDocument, "telMovilUsuario");
                String userImage = JsonResponseBase.optString(jSonUserDocument, "imgUsuario");
                // Missing percentage defaults to 0.
                int validationPercentage =
                        JsonResponseBase.optInteger(jSonUserDocument, "porcentajeValidacion", 0);
                String dateOfLastAccess = JsonResponseBase.optString(jSonUserDocument, "fechaUltimoAcceso");
                String showDateOfLastAccess = JsonResponseBase.optString(jSonUserDocument,
                        "mostrarFechaUltimoAcceso");
                Date lastAccessTime = null;
                // The pattern is exactly 19 characters long, so only the first 19 characters are
                // parsed. Any trailing fraction or zone is ignored, and the time is read in the
                // device's default zone. Shorter values leave the time null.
                if ((dateOfLastAccess != null) && !dateOfLastAccess.trim().isEmpty() &&
                        (dateOfLastAccess.length() >= 19)) {
                    try {
                        lastAccessTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").
                                parse(dateOfLastAccess.substring(0, 19));
                    } catch (ParseException pe) {
                        lastAccessTime = new Date(); // si la fecha no se pudo parsear, ahora es el ultimo acceso.
                    }
                }

                // The text form of the signing mode is converted by UserConfiguration.
                UserConfiguration.SignMod modeFirma = UserConfiguration.getSignModFromString(JsonResponseBase.optString(jSonUserDocument, "modFirma"));
                Integer estadoToken = JsonResponseBase.optInteger(jSonUserDocument, "estadoToken");
                String tipoToken = JsonResponseBase.optString(jSonUserDocument, "tipoToken");
                // Datos del producto.
                Integer csbBankCode = JsonResponseBase.optInteger(jSonProductDocument, "codBancoCSB");
                Integer pBankCode = JsonResponseBase.optInteger(jSonProductDocument, "codBancoProd");
                String contractCode = JsonResponseBase.optString(jSonProductDocument, "codContrato");
                String dependenceCode = JsonResponseBase.optString(jSonProductDocument, "codDependencia");
                Integer officeCode = JsonResponseBase.optInteger(jSonProductDocument, "codOficina");
                Integer productCode = JsonResponseBase.optInteger(jSonProductDocument, "codProducto");
                Integer subproductCode = JsonResponseBase.optInteger(jSonProductDocument, "codSubproducto");
                // Se construye la configuración.
                userConfiguration = new UserConfiguration(userCode, userName, userDocumentType,
                        userDocumentCode, userType, userStatus, userEmail, userValidationCapability,
                        signerType, pendingOperationType, isSigner, securityDevice, mobilePhone,
                        userImage, validationPercentage, lastAccessTime, code, companyName,
                        internalBankCode, channelCode, companyCode, companyState, estadoToken, tokenService,
                        hostSigned, tokenSerialNumber, isSubstitute, modeFirma, csbBankCode, pBankCode,
                        contractCode, dependenceCode, officeCode, productCode, subproductCode,
                        isSingleUserReference, tipoToken, pushId, showDateOfLastAccess);
            }
        }
        // Se retorna la instancia obtenida.
        return userConfiguration;
    }

    /**
     * Parsea un documento en sintaxis JSON a un arreglo de los servicios del usuario.
     *
     * @param jSonUserAndCompanyDocument documento en sintaxis JSON a ser parseado.
     * @return el arreglo de los servicios obtenidos.
     */
    private ArrayList<UserServices> parseUserServices(JSONObject jSonUserAndCompanyDocument) {
        // Se obtienen todos los valores del documento.
        ArrayList<UserServices> aUserServices = new ArrayList<UserServices>();
        // Always returns a list, never null. It is empty when the document, the wrapper or the
        // array is missing.
        if (jSonUserAndCompanyDocument != null) {
            // Se recuperan de forma separada los sub-documentos.
            JSONObject jSonListServices =
                    jSonUserAndCompanyDocument.optJSONObject("listaServicioIndUsrDTO");
            // Se verifica la integridad del documento.
            if (jSonListServices != null) {
                // The array sits under the same key inside the object of that key:
                // listaServicioIndUsrDTO.listaServicioIndUsrDTO.
                JSONArray jSonServices = NetCashJSONParser.optJSONArray(jSonListServices,
                        "listaServicioIndUsrDTO");
                if (jSonServices != null) {
                    // Se reinicia la lista de servicios del usuario.
                    userServices = new ArrayList<UserServices>();
                    // Se verifica si se han obtenido servicios.
                    int servicesCount = jSonServices.length();
                    // Entries that are not objects are skipped. A service without "codServicio"
                    // gets code 0.
                    for (int i = 0; i < servicesCount; i++) {
                        // Se recuperan de forma separada los sub-documentos.
                        JSONObject jSonService = jSonServices.optJSONObject(i);
                        // Se verifica la integridad del sub-documento.
                        if (jSonService != null) {
                            // Se construye el objeto.
                            UserServices service = parseUserService(jSonService);
                            if (service != null) {
                                aUserServices.add(service);
                            }
                        }
                    }
                }
            }
        }
        // Se retorna el arreglo de servicios obtenido.
        return aUserServices;
    }

    /**
     * Obtiene la configuración del usuario.
     *
     * @return la configuración del usuario.
     */
    public UserConfiguration getUserConfiguration() {
        // Null until a response with a context is processed, and also when a sub-document was
        // missing.
        return userConfiguration;
    }

    /**
     * Obtiene los servicios del usuario.
     *
     * @return los servicios del usuario.
     */
    public ArrayList<UserServices> getUserServices() {
        // Assigned only when a response carries a context; otherwise any earlier value stays.
        return userServices;
    }

    /**
     * Resuelve la ruta absoluta de la operación.
     */
    protected void setTargetUrl() {
        // Path key 5 selects this operation's address.
        url = setupBaseUrl(5);
        Tools.logWarning("RetrieveUserConfigurationOperation", "Target URL: " + url);
    }

    /**
     * Procesa la respuesta obtenida por la operación.
     *
     * @throws JSONException en caso de error al acceder al contenido del documento.
     */
    @Override
    protected void processResponse() throws JSONException {
        // Se invoca el comportamiento base.
        super.processResponse();
        // Se procesan las respuesta.
        if (rootObject != null) {
            // Se verifica el resultado.
            processResult(rootObject);
            // Se analizan todo los contenidos.
            JSONObject jSonUserAndCompanyContext = rootObject.optJSONObject("contextoCashEurasiaDTO");
            // The Eurasia context is preferred, with the plain one as fallback. Both are parsed
            // the same way.
            if (jSonUserAndCompanyContext == null) {
                jSonUserAndCompanyContext = rootObject.optJSONObject("contextoCashDTO");
            }
            if (jSonUserAndCompanyContext != null) {
                // Se realiza el parsing necesario.
                userConfiguration = parseUserConfiguration(jSonUserAndCompanyContext);
                userServices = parseUserServices(jSonUserAndCompanyContext);
            }
        }
        // The root is dropped even when parsing found nothing, so results are only reachable
        // through the getters.
        rootObject = null;
    }

    /**
     * Realiza la configuración de esta operación.
     */
    @Override
    public void setup() {
        // Se invoca al comportamiento base.
        super.setup();
        // Se prepara el trabajo a realizar.
        notificationToPost = "RetrieveUserConfigurationOperation";
        // buildRequest uses only constructor fields, so it does not depend on the URL being set
        // first.
        useMethodTwo();
        setTargetUrl();
        buildRequest();
    }
}
