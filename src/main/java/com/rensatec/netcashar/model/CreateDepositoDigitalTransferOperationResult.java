package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Result of the deposito digital transfer operation.
 */
public class CreateDepositoDigitalTransferOperationResult {


    //region members
    //ayuda para el parseo de fecha del comproabante
    //ej: "18/04/2019")
    public static SimpleDateFormat formatter=new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());
    /**
     * The mapping between the error code -> error message (as int as String)
     */
    private static HashMap<String, Integer> errorMessages = new HashMap<>();

    /**
     * The error code of the operation, in lower case. The operation was OK unless the code is
     * one of the known error codes.
     */
    private String errorCode;

    /**
     * The error message of the operation.
     */
    private String errorMessage;

    //comprobante:
    /**iimporte de la transferencia**/
    private BigDecimal importe;
    /**datos del comprobante **/
    private String  fechaString;//fecha como string del comprobante
    /**
     * Null until setFecha is called; the constructors store only fechaString.
     */
    private Date fecha;//fecha de la transferencia
    private String nroCuenta;// origen
    private String boleta;// nro de boleta



    //endregion

    //region constructor

    static {
        // Only these three codes mean failure; any other code, including an empty one, counts as
        // success. The mapped values are not read in this class.
        errorMessages.put("kydp_registrar_deposito_001", R.string.communications_error);
        errorMessages.put("kydp_registrar_deposito_002", R.string.create_transfer_error_message_002);
        errorMessages.put("kydp_registrar_deposito_003", 0);
    }

    /**
     * Constructor.
     */
    public CreateDepositoDigitalTransferOperationResult(String errorCode, String errorMessage) {
        // errorCode must not be null, since toLowerCase is called on it. Lowercasing lets a code
        // such as KYDP_REGISTRAR_DEPOSITO_002 match the lowercase keys.
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
        this.errorMessage = errorMessage;
    }
    public CreateDepositoDigitalTransferOperationResult(String errorCode,
                                                        String errorMessage,
                                                        BigDecimal importe,
                                                        String nroCuenta,
                                                        String fechaString) {
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
        this.errorMessage = errorMessage;

        this.importe=importe;
        this.fechaString = fechaString;
        this.nroCuenta=nroCuenta;
    }
    public CreateDepositoDigitalTransferOperationResult(String errorCode,
                                                        String errorMessage,
                                                        BigDecimal importe,
                                                        String nroCuenta,
                                                        String fechaString,
                                                        String boleta) {
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
        this.errorMessage = errorMessage;

        this.importe=importe;
        this.fechaString = fechaString;
        this.nroCuenta=nroCuenta;
        this.boleta=boleta;
    }
    //endregion

    //region public
    public static String format(Date fecha){
    // Uses the shared dd/MM/yyyy pattern, day first, so the result can be read back by setFecha.
    return formatter.format(fecha);
    }
    public String getBoleta(){
    return this.boleta;
    }
    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
    public Date getFecha() {
        return fecha;
    }

    public String getFechaString(){
    return this.fechaString;
    }

    public BigDecimal getImporte() {
        return importe;
    }

    public String getNroCuenta() {
        return nroCuenta;
    }

    public boolean isSuccess() {
        return !errorMessages.containsKey(errorCode);
    }
    public void setFecha(){
         // Parses fechaString with the day-first pattern. On a ParseException fecha falls back to
         // the current time instead of staying null, so a bad date still yields a value.
         try {
            this.fecha =formatter.parse(this.fechaString);
        }catch (ParseException e) {
            this.fecha=new Date();
            e.printStackTrace();
        }
    }
    //endregion
}
