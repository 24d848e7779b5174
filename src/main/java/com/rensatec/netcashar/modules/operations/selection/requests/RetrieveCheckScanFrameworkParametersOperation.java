/*
 * Fetches the settings and on-screen messages used by the cheque scanning framework. setup sends a
 * POST with an empty body to endpoint index 83. processResponse reads
 * respuestaParametrosFrameworkDto and builds a CheckScanParameters only when codError matches the
 * expected success code, ignoring case. Otherwise, including when the root is null, the
 * no-argument CheckScanParameters is used, so getParameters is non-null once processResponse
 * completes without throwing.
 */
package com.rensatec.netcashar.modules.operations.selection.requests;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.CheckScanParameters;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCheckScanFrameworkParametersOperation extends NetcashRecipientOperation {

        private CheckScanParameters parameters;

        public RetrieveCheckScanFrameworkParametersOperation(AppComponents appComponents) {
            super(appComponents, "RetrieveCheckScanFrameworkParametersOperation");
        }

        private void setMethodPost(){
            super.method = HttpClient.POST_METHOD;
        }

        private void buildRequest(){
            // The endpoint needs no input, so the body is an empty string.
            super.request = new JsonBody("");
        }

        private void setupUrl() {

            super.url = setupBaseUrl(83);
            Tools.logWarning("RetrieveCheckScanFrameworkParametersOperation", "Target URL: " + super.url);
        }

        public CheckScanParameters getParameters() {
            return parameters;
        }

        @Override
        protected void processResponse() throws JSONException {
            super.processResponse();

            if (super.rootObject != null) {

                JSONObject json = super.rootObject.getJSONObject("respuestaParametrosFrameworkDto");
                // Any code other than the success one falls through to the defaults below.
                if (json != null && json.getString("codError").equalsIgnoreCase("KYDP_CONSULTA_PARAMETROS_000")){
                    JSONObject msgs = json.getJSONObject("mensajesFramework");
                    // Every field is read with getBoolean or getString. A missing or mistyped
                    // field throws JSONException out of processResponse, and the default
                    // assignment below is then not reached.
                    boolean centrarAlertaParaAjustarMensaje = json.getBoolean("centrarAlertaParaAjustarMensaje");
                    boolean centrarMensajeEnCaptura = json.getBoolean("centrarMensajeEnCaptura");
                    boolean centrarMensajeEnProcesamiento = json.getBoolean("centrarMensajeEnProcesamiento");
                    boolean centrarMensajeCmc7NoReconocido = json.getBoolean("centrarMensajeCmc7NoReconocido");
                    boolean centrarMensajeInternalRect = json.getBoolean("centrarMensajeInternalRect");
                    boolean reconocerCmc7 = json.getBoolean("reconocerCmc7");
                    // The retry count, recognition confidence and auto-capture values are taken as
                    // strings and passed on without parsing.
                    String reintentosCmc7 = json.getString("reintentosLecturaCmc7");
                    String confianzaCmc7 = json.getString("confianzaReconocimientoCmc7");
                    String autoCaptura = json.getString("autoCaptura");
                    String chequeInvalido = msgs.getString("chequeInvalido");
                    String posicionarCheque = msgs.getString("posicionarCheque");
                    String alinearDispositivo = msgs.getString("alinearDispositivo");
                    String mantenerFirmeDispositivo = msgs.getString("mantenerFirmeDispositivo");
                    String procesando = msgs.getString("procesando");
                    String procesandoNuevamente = msgs.getString("procesandoNuevamente");
                    String verificarIluminacion = msgs.getString("verificarIluminacion");
                    String camaraNoDisponible = msgs.getString("camaraNoDisponible");
                    String error = msgs.getString("error");
                    String acerqueDispositivo = msgs.getString("acerqueDispositivo");
                    // The arguments go in a different order than they were read: auto-capture, the
                    // three CMC7 settings, the ten messages, and the five centring flags last.
                    this.parameters = new CheckScanParameters(autoCaptura, reconocerCmc7, reintentosCmc7, confianzaCmc7, chequeInvalido, posicionarCheque, alinearDispositivo, mantenerFirmeDispositivo, procesando, procesandoNuevamente, verificarIluminacion, camaraNoDisponible, error, acerqueDispositivo,
                            centrarAlertaParaAjustarMensaje, centrarMensajeEnCaptura, centrarMensajeEnProcesamiento, centrarMensajeCmc7NoReconocido, centrarMensajeInternalRect);

                }
            }
            // Valores por defecto si la respuesta no trae parámetros válidos
            if(this.parameters == null){
                // The no-argument constructor supplies the fallback values when the reply has no
                // usable parameters.
                this.parameters = new CheckScanParameters();
            }
        }

        /**
         * All parsing happens in processResponse, so this override has nothing to do.
         */
        @Override
        protected void processResult(JSONObject rootObject) {

        }

        /**
         * Configuración de miembros de la clase
         */
        @Override
        public void setup() {

            super.setup();

            super.notificationToPost = "RetrieveCheckScanFrameworkParametersOperation";

            setMethodPost();
            setupUrl();

            buildRequest();
        }
}
