/*
 * Base for the signing operations. It adds a JSON "Contexto" header built from a fixed template
 * that is filled with the session user's full identifier. It also rejects a fixed set of order
 * types as not signable. setupHeaders first lets the parent fill the headers, then adds Contexto
 * only if it is missing and a non-empty identifier can be read through toolbox, session and user
 * configuration.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.UserConfiguration;

public abstract class BaseSignOperation extends BaseNetcashJsonOperation {

    /**
     * The positional placeholders %1$s, %2$s and %3$s receive the identifier for perfil.usuario,
     * the iv-user header entry and the top-level identificacionCliente. The
     * transacciones.identificacionCliente value is concatenated in when the class is initialised,
     * so it is fixed once and is not a format argument. Any literal percent sign added here would
     * have to be written as %%, because String.format parses the whole template.
     */
    private static final String contextTemplate =
            "{" +
            "\"perfil\":" +
            "{\"usuario\":\"%1$s\", \"nombre\":\"\", \"apellido1\":\"\", \"apellido2\":\"\", \"dni\":\"\", \"cargoFun\":\"\", \"centroCoste\":\"\", \"matricula\":\"\", " +
            "\"bancoOperativo\":\"0182\", \"oficinaOperativa\":\"1128\", \"bancoFisico\":\"0182\", \"oficinaFisica\":\"1128\", " +
            "\"paisOficina\":\"ES\", \"idioma\":\"1\", \"idiomaIso\":\"1\", \"divisaBase\":\"ZZZ\", \"divisaSecundaria\":\"\", " +
            "\"xtiOfiFisica\":\"\", \"xtiOfiOperati\":\"\", " +
            "\"listaAutorizaciones\":[\"AAAA\", \"BBBB\"]}, " +
            "\"puesto\":" +
            "{\"puestoLogico\":\"3\"}, " +
            "\"transacciones\":" +
            "{\"canalLlamante\":\"4\", \"medioAcceso\":\"7\", \"secuencia\":null, \"servicioProducto\":\"27\", " +
            "\"tipoIdentificacionCliente\":\"6\", \"identificacionCliente\":\"" + NetcashConfig.errorCodes[AppConfig.sessionMode] + "\", " +
            "\"modoProceso\":null, \"autorizacion\":null, \"origenFisico\":null}, " +
            "\"datosTecnicos\":" +
            "{\"idPeticion\":null, \"UUAARemitente\":null, \"usuarioLogico\":\"\", " +
            "\"cabecerasHttp\":{ \"aap\":\"00000034\", \"iv-user\":\"%2$s\" }}," +
            "\"codigoCliente\":\"1\", \"tipoAutenticacion\":\"1\", \"identificacionCliente\":\"%3$s\", " +
            "\"tipoIdentificacionCliente\":\"6\", \"propiedades\":null" +
            "}";

    public BaseSignOperation(AppComponents toolbox, String logTag) {
        super(toolbox, logTag);
    }
    /**
     * Trims the order type and compares it, ignoring case, against eight excluded codes. For
     * example " ec3 " becomes "ec3", matches EC3 and yields false; any other code yields true.
     */
    public boolean isSignableOrder(Order order) {
        String orderType = order.getOrderType().trim();
        boolean signable = (
                (!orderType.equalsIgnoreCase("EC2")) &&
                (!orderType.equalsIgnoreCase("EC3")) &&
                (!orderType.equalsIgnoreCase("EC4")) &&
                (!orderType.equalsIgnoreCase("EC5")) &&
                (!orderType.equalsIgnoreCase("EC6")) &&
                (!orderType.equalsIgnoreCase("EC7")) &&
                (!orderType.equalsIgnoreCase("EC8")) &&
                (!orderType.equalsIgnoreCase("ECH"))
        );

        return signable;
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();

        // Only add the Contexto header when it is not already present
        if (!headers.containsKey("Contexto")) {
            // Toolbox, session and user configuration may each be null. When any of them is
            // missing, or the identifier is empty, the request goes out without a Contexto header.
            if (toolbox != null) {
                Session session = toolbox.getSession();

                if (session != null) {
                    UserConfiguration userConfig = session.getUserConfiguration();
                    if (userConfig != null) {
                        String userIdentifier = userConfig.getFullUserIdentifier();
                        if (!TextUtils.isEmpty(userIdentifier)) {
                            // The same identifier fills all three placeholders.
                            String context = String.format(contextTemplate, userIdentifier, userIdentifier, userIdentifier);
                            headers.put("Contexto", context);
                        }
                    }
                }
            }
        }
    }
}
