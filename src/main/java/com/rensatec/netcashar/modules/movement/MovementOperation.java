/*
 * Base for the movement operations: on top of the headers set by BaseNetcashJsonOperation it adds
 * a Contexto header built from the signed-in user's full identifier. The account-list and detail
 * operations in this package extend it and inherit that header. The user identifier is read from
 * the session each time setupHeaders runs, while the rest of the header text is fixed in a
 * template.
 */
package com.rensatec.netcashar.modules.movement;

import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.UserConfiguration;

public abstract class MovementOperation extends BaseNetcashJsonOperation
{
    // "Contexto" header; %1$s, %2$s and %3$s all receive the full user identifier
    private static final String contextHeaderTemplate = "{\"perfil\":{\"usuario\":\"%1$s\", \"nombre\":\"\", \"apellido1\":\"\", " +
            "\"apellido2\":\"\", \"dni\":\"\", \"cargoFun\":\"\", \"centroCoste\":\"\", \"matricula\":\"\", " +
            "\"bancoOperativo\":\"0182\", \"oficinaOperativa\":\"1128\", \"bancoFisico\":\"0182\", \"oficinaFisica\":\"1128\", \"paisOficina\":\"ES\", " +
            "\"idioma\":\"1\", \"idiomaIso\":\"1\", \"divisaBase\":\"ZZZ\", \"divisaSecundaria\":\"\", " +
            "\"xtiOfiFisica\":\"\", \"xtiOfiOperati\":\"\", " +
            "\"listaAutorizaciones\":[\"AAAA\", \"BBBB\"]}, " +
            "\"puesto\":{\"puestoLogico\":\"3\"}, \"transacciones\":{\"canalLlamante\":\"4\", \"medioAcceso\":\"7\", " +
            "\"secuencia\":null, \"servicioProducto\":\"27\", \"tipoIdentificacionCliente\":\"6\", \"identificacionCliente\":\"" + NetcashConfig.errorCodes[AppConfig.sessionMode] + "\", \"modoProceso\":null, " +
            "\"autorizacion\":null, \"origenFisico\":null}, \"datosTecnicos\":{\"idPeticion\":null, \"UUAARemitente\":null, " +
            "\"usuarioLogico\":\"\", \"cabecerasHttp\":{ \"aap\":\"AAP_ID_PLACEHOLDER\", \"iv-user\":\"%2$s\" }},\"codigoCliente\":\"1\", \"tipoAutenticacion\":\"1\", \"identificacionCliente\":\"%3$s\", \"tipoIdentificacionCliente\":\"6\", \"propiedades\":null}";

    public MovementOperation(AppComponents toolbox, String tag)
    {
        super(toolbox, tag);
    }

    protected void setupHeaders()
    {
        super.setupHeaders();

        // A Contexto header already present is kept. It is not added when toolbox, session or user
        // configuration is missing or the identifier is empty, so such requests go out without it.
        if (!headers.containsKey("Contexto") && toolbox != null)
        {
            Session session = toolbox.getSession();
            if (session != null)
            {
                UserConfiguration userConfig = session.getUserConfiguration();
                if (userConfig != null)
                {
                    String username = userConfig.getFullUserIdentifier();
                    if (!TextUtils.isEmpty(username))
                    {
                        String context = String.format(contextHeaderTemplate, username, username, username);
                        headers.put("Contexto", context);
                    }
                }
            }
        }
    }
}
