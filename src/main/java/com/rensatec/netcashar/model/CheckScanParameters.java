/*
 * Bundles the settings and on-screen texts for a cheque scan. It holds capture and CMC7 reading
 * switches, retry and confidence values kept as strings, the prompts shown at each stage, and
 * flags for centering those prompts. The fields are public and mutable. They are set either from
 * the nineteen-argument constructor or from the default constructor, which supplies Spanish texts
 * and makes every boolean true.
 */
package com.rensatec.netcashar.model;

public class CheckScanParameters {
    public String  autoCaptura ;
    public boolean reconocerCmc7;
    public String  reintentosLecturaCmc7 ;
    public String  confianzaReconocimientoCmc7 ;
    public String  chequeInvalido ;
    public String  posicionarCheque ;
    public String  alinearDispositivo ;
    public String  mantenerFirmeDispositivo ;
    public String  procesando ;
    public String  procesandoNuevamente ;
    public String  verificarIluminacion ;
    public String  camaraNoDisponible ;
    public String  error ;
    public String  acerqueDispositivo ;
    /**
     * This and the next four booleans choose whether the message is centered at each scan stage.
     */
    public boolean centerAlertToFitMessage;
    public boolean centerMessageOnCapturing;
    public boolean centerMessageOnProcessing;
    public boolean centerMessageOnNotRecognize;
    public boolean centerhasInternalRectMessage;

    /**
     * Parameters have English names and map in order to the Spanish fields. For example,
     * checkNotFountMessage goes to chequeInvalido and bringSheckCloser goes to acerqueDispositivo.
     * No value is checked, so nulls are stored as given.
     */
    public CheckScanParameters(String autoCapture,
                               boolean readCmc7,
                               String cmc7ReadRetired,
                               String cmc7TrustInRecognition,
                               String checkNotFountMessage,
                               String placeTheCheckMessage,
                               String alignDeviceMessage,
                               String keepDeviceStillMessage,
                               String processingMessage,
                               String reProcessingMessage,
                               String poorLightingMessage,
                               String camNoAvailableMessage,
                               String errorMessage,
                               String bringSheckCloser,
                               boolean isCenterToAlertFitStage,
                               boolean isCapturingCenter,
                               boolean isProcessingCenter,
                               boolean onNotRecognizeCenter,
                               boolean hasRectCenter)
    {
        this.autoCaptura = autoCapture;
        this.reconocerCmc7 = readCmc7;
        this.reintentosLecturaCmc7 = cmc7ReadRetired;
        this.confianzaReconocimientoCmc7 = cmc7TrustInRecognition;
        this.chequeInvalido = checkNotFountMessage;
        this.posicionarCheque = placeTheCheckMessage;
        this.alinearDispositivo = alignDeviceMessage;
        this.mantenerFirmeDispositivo = keepDeviceStillMessage;
        this.procesando = processingMessage;
        this.procesandoNuevamente = reProcessingMessage;
        this.verificarIluminacion = poorLightingMessage;
        this.camaraNoDisponible = camNoAvailableMessage;
        this.error = errorMessage;
        this.acerqueDispositivo = bringSheckCloser;
        this.centerAlertToFitMessage = isCenterToAlertFitStage;
        this.centerMessageOnCapturing = isCapturingCenter;
        this.centerMessageOnProcessing = isProcessingCenter;
        this.centerMessageOnNotRecognize = onNotRecognizeCenter;
        this.centerhasInternalRectMessage = hasRectCenter;
    }

    /**
     * Defaults: autoCaptura is the flag "Y", the retry count "7" and the confidence "0.7" stay
     * strings, and reconocerCmc7 and all five centering flags are true.
     */
    public CheckScanParameters(){

        this.autoCaptura                                = "Y";
        this.reconocerCmc7                              = true;
        this.reintentosLecturaCmc7                      = "7";
        this.confianzaReconocimientoCmc7                = "0.7";
        this.chequeInvalido                             = "Cheque Inválido";
        this.posicionarCheque                           = "Posicione el cheque en el recuadro de abajo";
        this.alinearDispositivo                         = "Por favor, alinee el dispositivo con la superficie";
        this.mantenerFirmeDispositivo                   = "Por favor, mantenga firme el dispositivo";
        this.procesando                                 = "Procesando...";
        this.procesandoNuevamente                       = "Procesado nuevamente...";
        this.verificarIluminacion                       = "Verifique la iluminación del ambiente";
        this.camaraNoDisponible                         = "Cámara no disponible";
        this.error                                      = "Error";
        this.acerqueDispositivo                         = "Acerque el dispositivo";
        this.centerAlertToFitMessage                    = true;
        this.centerMessageOnCapturing                   = true;
        this.centerMessageOnProcessing                  = true;
        this.centerMessageOnNotRecognize                = true;
        this.centerhasInternalRectMessage               = true;
    }
}
