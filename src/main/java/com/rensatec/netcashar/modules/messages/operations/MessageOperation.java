package com.rensatec.netcashar.modules.messages.operations;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;

/**
 * Operación que ejecuta la lógica común del servicio de mensajes de Netcash.
 */
public abstract class MessageOperation extends BaseNetcashJsonOperation {
    /**
     * This is evaluated once at class initialisation. identificacionCliente keeps the entry
     * selected by AppConfig.sessionMode at that moment, and later changes to sessionMode are not
     * reflected.
     */
    private static final String defaultContextJson =
            "{\"perfil\":{\"usuario\":\"DWEB001\", \"nombre\":\"\", \"apellido1\":\"\", \"apellido2\":\"\", \"dni\":\"\", \"cargoFun\":\"\", "
                    + "\"centroCoste\":\"\", \"matricula\":\"\", \"bancoOperativo\":\"0182\", \"oficinaOperativa\":\"1128\", \"bancoFisico\":\"0182\", "
                    + "\"oficinaFisica\":\"1128\", \"paisOficina\":\"ES\", \"idioma\":\"1\", \"idiomaIso\":\"1\", \"divisaBase\":\"ZZZ\", "
                    + "\"divisaSecundaria\":\"\", \"xtiOfiFisica\":\"\", \"xtiOfiOperati\":\"\", "
                    + "\"listaAutorizaciones\":[\"AAAA\", \"BBBB\"]}, "
                    + "\"puesto\":{\"puestoLogico\":\"3\"}, \"transacciones\":{\"canalLlamante\":\"1\", \"medioAcceso\":\"1\", \"secuencia\":null, "
                    + "\"servicioProducto\":\"1\", \"tipoIdentificacionCliente\":\"6\", \"identificacionCliente\":\"DWEB028\", \"modoProceso\":null, "
                    + "\"autorizacion\":null, \"origenFisico\":null}, "
                    + "\"datosTecnicos\":{\"idPeticion\":null, \"UUAARemitente\":null, \"usuarioLogico\":\"\"},"
                    + "\"codigoCliente\":\"1\", \"tipoAutenticacion\":\"1\", "
                    + "\"identificacionCliente\":\"" + NetcashConfig.errorCodes[AppConfig.sessionMode] + "\", "
                    + " \"tipoIdentificacionCliente\":\"6\", \"propiedades\":null}";

    public MessageOperation(AppComponents toolbox, String notificationToPost) {
        super(toolbox, notificationToPost);
    }

    @Override
    protected void setupHeaders() {
        // super.setupHeaders() runs first, so a Contexto header it adds wins. The default only
        // fills the gap.
        super.setupHeaders();

        // Contexto por defecto si no se ha indicado otro
        if (!headers.containsKey("Contexto"))
            headers.put("Contexto", defaultContextJson);
    }
}
