package com.rensatec.netcashar.model;

/**
 * Result of signing one component. boleta, numRef, cantDays and errorDesc have no setters, so they
 * are fixed at construction; only the id, the order type and the two error codes can change later.
 */
public class SignedComponent {
	
	private String id;
	private String orderType;
    private String errorCode;
    /**
     * Kept apart from errorCode; the two codes are stored and returned independently.
     */
    private String txErrorCode;
    private String errorDesc;
    private String numRef;
    private String boleta;
    /**
     * Held as a String, so any arithmetic on the number of days needs parsing first.
     */
    private String cantDays;
    
    public SignedComponent(String id, String orderType, String errorCode, String txErrorCode, String errorDesc, String numRef, String boleta, String cantDays) {
		this.id = id;
		this.errorCode = errorCode;
		this.orderType = orderType;
		this.txErrorCode = txErrorCode;
		this.errorDesc = errorDesc;
		this.numRef = numRef;
		this.boleta = boleta;
		this.cantDays = cantDays;
	}
    
    /**
     * Obtener numero de boleta
     * @return Retorna un String con el número de boleta
     */
    public String getBoleta() {
		return boleta;
	}
    
    /**
     * Obtiene la cantidad de dias
     * @return Cantidad de dias
     */
    public String getCantDays() {
		return cantDays;
	}
    
    /**
     * Obtener el codigo de error
     * @return El codigo de error
     */
    public String getErrorCode() {
		return errorCode;
	}
    
    /**
     * Obtiene una descripcion del error durante la firma de un componente
     * @return Retorna una descripcion del error
     */
    public String getErrorDesc() {
		return errorDesc;
	}
    
    /**
     * Obtiene el identificador del componente firmado
     * @return Retorna el identificador del componente firmado
     */
    public String getId() {
		return id;
	}
    
    /**
     * Obtiene el numero de referencia del componente firmado
     * @return Retorna el numero de referencia 
     */
    public String getNumRef() {
		return numRef;
	}
    
    /**
     * Obtiene el tipo de orden de un componente firmado
     * @return Retorna un String con el tipo de la orden de un componente firmado
     */
    public String getOrderType() {
		return orderType;
	}
    
    /**
     * Obtiene el codigo de error de la transaccion
     * @return Retorna un String con el codigo de error de la transaccion
     */
    public String getTxErrorCode() {
		return txErrorCode;
	}
    
    public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
    
    public void setId(String id) {
		this.id = id;
	}
    
    public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
    
    public void setTxErrorCode(String txErrorCode) {
		this.txErrorCode = txErrorCode;
	}
}
