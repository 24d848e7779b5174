/*
 * Holds one account movement and translates server codes into enums. Two static maps are filled
 * once when the class is initialized. One turns four-character type codes into
 * BankAccountMovementType and the other turns family keys into BankAccountMovementFamily, and any
 * key missing from either gives UNKNOWN. The constructor resolves the type from the code it
 * receives, and getIconResourceIdForTypeCode maps that type to a drawable resource. Detail objects
 * arrive later through setters. A has...DetailFromServer check is true only once
 * setHasDetail(true), setTransaccionDetalle with the matching literal and the matching detail
 * setter have all been called.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * After construction the setters below are the only way to change an instance; code, typeCode and
 * familyCode have no setters, so the values fixed by the constructor stay.
 */
public class BankAccountMovement
{
	/**
	 * Keys are four-character zero-padded strings matched exactly, so "11" or "0011 " miss and
	 * resolve to UNKNOWN. Several keys share one constant, e.g. "0011" and "0053" both give
	 * CHEQUES_PAGARES_EFECTOS_CARGOS. The map is created here and filled in the static block
	 * below; this initializer runs first because static initializers execute in textual order.
	 */
	private static HashMap<String, BankAccountMovementType> TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP = new HashMap<>();

	/**
	 * Created and filled only inside the static block; keys are camel-case strings compared
	 * case-sensitively, so "CardOperation" resolves to UNKNOWN.
	 */
	private static HashMap<String, BankAccountMovementFamily> FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP;

	private BigDecimal accountBalanceAfterMovement;

    private BigDecimal accountBalanceBeforeMovement;

    private String accountId;

    private String additionalInfo;

    private BigDecimal amount;

    private String base64Detail;

    private Bt19ListMovementDetail bt19MovementDetail;

    private String claveDetalle;

    private String claveOperaciones;

    private String code;
    
    private String conceptDescription;

    private String currency;

    private String description;

    private long originalOrder;
    
    private Omf3ListMovementDetail omf3MovementDetail;
    
    private JSONObject infoTransferencia;
    
    private JSONObject infoCheque;
    
    /**
     * Gate for every has...MovementDetail check. The constructor doesn't set it, so it starts
     * false and those checks stay false until setHasDetail(true).
     */
    private boolean hasDetail;

    private boolean hasExtract;

	private Date valueDate;

	/**
	 * Chooses which of the five detail kinds is expected. It is compared case-sensitively against
	 * "BT19", "CU5C", "NEDM", "OMF3" and "U5FN", and since it holds one value, at most one
	 * has...MovementDetail check is true at a time.
	 */
	private String transaccionDetalle;

	/**
	 * UNKNOWN is the fallback of bankAccountMovementFamilyForFamilyCode and of the constructor,
	 * while OTHER is what the key "other" maps to, so the two stay distinct.
	 */
	public static enum BankAccountMovementFamily
	{
		UNKNOWN, OTHER, //Desconocido, otro
		CARD_OPERATION, DIRECT_DEBIT, INTERNAL_TRANSFER, STOCK_OPERATION, ACCOUNT_TRANSFER,	CARD_TRANSFER
	};
	
	private BankAccountMovementFamily familyCode;

	private BankAccountMovementType typeCode;

	private String typeDescription;

    private Date operationDate;

    private BigDecimal originalAmount;

    private String originalCurrency;

    private String extractCardId;

    private String extractCardDate;
    
    private boolean isRetained;

	private U5fnMovementDetail u5fnMovementDetail;

	private Cu5cMovementDetail cu5cMovementDetail;
    
    private DataNetMovementDetail dataNetMovementDetail;
    
    /**
     * Wrapper type, so it can be null as well as true or false; it stays null until setValidFucPoi
     * is called.
     */
    private Boolean validFucPoi;
    
    private String fuc;
    
    private Object fucPoi;
    
    private String documentId;
    
    private String tipoMovimiento;
    
    private String oficina;
    
    private String documento;
    
    private String originAppKey;

	private String conceptCode;

	private String iban;

	private String nroCheque;

	/**
	 * Stores each argument as given, without copies or null checks; the Dates and JSONObjects stay
	 * shared with the caller, so mutating them later changes what this movement's getters return.
	 * Fields outside the parameter list, such as the detail objects, hasDetail and
	 * transaccionDetalle, keep their Java defaults until their setters run.
	 */
	public BankAccountMovement(String code, String typeDescription, String conceptDescription, String description,
							   String additionalInfo, Date operationDate, Date valueDate, String currency, BigDecimal amount,
							   long originalOrder, String iban, BigDecimal accountBalanceAfterMovement,
							   String originAppKey, String documentId, String tipoMovimiento, String oficina, String documento, JSONObject infoCheque, JSONObject infoTransferencia) {

		super();

		// The raw code is kept as given, including null or an unmapped value, next to the enum
		// looked up from it below.
		this.code = code;
		// The type is looked up from the code; family is not set before this point, so it resolves to UNKNOWN
		this.familyCode = familyCode == null ? BankAccountMovement.BankAccountMovementFamily.UNKNOWN : familyCode;
		// A null or unmapped code gives UNKNOWN rather than null, so getTypeCode never returns
		// null for objects built here. Example: "0149" gives TRANSFERENCIA_RECIBIDA, "9999" gives
		// UNKNOWN.
		this.typeCode = bankAccountMovementTypeForTypeCode(code);
		this.typeDescription = typeDescription;
		this.additionalInfo = additionalInfo;
		this.conceptDescription = conceptDescription;
		this.description = description;
		this.operationDate = operationDate;
		this.valueDate = valueDate;
		this.currency = currency;
		this.amount = amount;
		this.originalOrder = originalOrder;
		this.iban = iban;
		this.accountBalanceAfterMovement = accountBalanceAfterMovement;
		this.originAppKey = originAppKey;
		this.documentId = documentId;
		this.tipoMovimiento = tipoMovimiento;
		this.oficina = oficina;
		this.documento = documento;
		this.infoCheque = infoCheque;
		this.infoTransferencia = infoTransferencia;

	}


	/**
	 * Every constant except UNKNOWN is the value of at least one code in the type map; UNKNOWN is
	 * only produced as the lookup fallback.
	 */
	public enum BankAccountMovementType {
		UNKNOWN, OTROS, CHEQUES_PAGARES_EFECTOS_CARGOS, COMISIONES,
	    COMPRAS_CON_CUENTA, PAGO_CON_TARJETA, COMPRA_EN_DIVISA, DIVISAS,
	    DISPOSICION_EFECTIVO_CAJERO_OFICINA, EFECTIVO_MOVIL,IMPUESTOS,
	    PAGO_DE_IMPUESTO_DOMICILIADO, INTERESES, NOMINA_O_PENSION,
	    APORTACION_INICIAL_DE_DEPOSITOS, DEPOSITOS, APORTACION_A_FONDOS_DE_INVERSION,
	    FONDOS, APORTACION_A_PLANES_DE_PENSIONES, PLANES, TRASPASO_A_PLANES,
	    AMORTIZACION_DE_PRESTAMO, CUOTA_PRESTAMO, OPERACIONES_DE_COMERCIO_EXTERIOR,
	    PRESTAMOS, RECARGA_DE_MOVIL, COMPRA_DE_VALORES, VALORES,
	    RECARGA_DE_TARJETAS_PREPAGO, PAGO_DE_RECIBO_DOMICILIADO, PAGO_DE_RECIBO_NO_DOMICILIADO,     
	    RECIBO_TARJETA_DE_CREDITO, REMESA_ENVIADA, TRANSFERENCIA_REALIZADA, TRASPASO_A_TARJETA,
	    TRASPASO_A_CUENTA,
	    CHEQUES_PAGARES_EFECTOS_ABONO, COMISIONES_GASTOS_E_INTERESES_RECIBIDOS,
	    VENTA_DE_DIVISA, INGRESO_EN_EFECTIVO, INTERESES_BONIFICACIONES_RECIBIDOS,
	    INGRESO_POR_NOMINA_O_PENSION, INGRESO_POR_CANCELACION_DE_IMPOSICION, INGRESO_POR_VENCIMIENTO_DE_DEPOSITO,
	    VENTA_DE_PARTICIPACIONES_FONDO_DE_INVERSION, INGRESO_POR_PLAN_DE_PENSIONES_CAPITAL,
	    INGRESO_POR_PLAN_DE_PENSIONES_RENTA, ABONO_CAPITAL_DE_PRESTAMO, DIVIDENDOS_RECIBIDOS,
	    VENTA_DE_VALORES, DESCARGA_TARJETA_PREPAGO, DEVOLUCION_DE_RECIBO, REMESA_RECIBIDA, ORDEN_TRANSF_EFECTIVO_RECIBIDA_OTE,
	    TRANSFERENCIA_RECIBIDA, TRASPASO_DESDE_TARJETA, TRASPASO_DESDE_CUENTA 
	}

	/**
	 * Runs once when the class is initialized, so both maps are complete before any static lookup
	 * can read them. Codes fall into two runs, "0011" to "0068" and "0101" to "0156", and some
	 * constants, such as DIVISAS ("0020" and "0106"), have a code in each.
	 */
	static
	{
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0011", BankAccountMovementType.CHEQUES_PAGARES_EFECTOS_CARGOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0013", BankAccountMovementType.COMISIONES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0015", BankAccountMovementType.COMPRAS_CON_CUENTA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0017", BankAccountMovementType.PAGO_CON_TARJETA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0019", BankAccountMovementType.COMPRA_EN_DIVISA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0020", BankAccountMovementType.DIVISAS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0022", BankAccountMovementType.DISPOSICION_EFECTIVO_CAJERO_OFICINA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0024", BankAccountMovementType.EFECTIVO_MOVIL);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0026", BankAccountMovementType.IMPUESTOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0027", BankAccountMovementType.PAGO_DE_IMPUESTO_DOMICILIADO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0029", BankAccountMovementType.INTERESES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0031", BankAccountMovementType.NOMINA_O_PENSION);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0033", BankAccountMovementType.APORTACION_INICIAL_DE_DEPOSITOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0034", BankAccountMovementType.DEPOSITOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0036", BankAccountMovementType.APORTACION_A_FONDOS_DE_INVERSION);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0037", BankAccountMovementType.FONDOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0039", BankAccountMovementType.APORTACION_A_PLANES_DE_PENSIONES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0040", BankAccountMovementType.PLANES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0041", BankAccountMovementType.TRASPASO_A_PLANES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0043", BankAccountMovementType.AMORTIZACION_DE_PRESTAMO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0044", BankAccountMovementType.CUOTA_PRESTAMO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0045", BankAccountMovementType.OPERACIONES_DE_COMERCIO_EXTERIOR);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0046", BankAccountMovementType.PRESTAMOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0048", BankAccountMovementType.RECARGA_DE_MOVIL);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0050", BankAccountMovementType.COMPRA_DE_VALORES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0051", BankAccountMovementType.VALORES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0053", BankAccountMovementType.CHEQUES_PAGARES_EFECTOS_CARGOS);
		// "0054" is explicitly mapped to OTROS, which differs from the UNKNOWN returned for codes
		// absent from the map, although both end up with the default icon.
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0054", BankAccountMovementType.OTROS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0056", BankAccountMovementType.RECARGA_DE_TARJETAS_PREPAGO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0058", BankAccountMovementType.PAGO_DE_RECIBO_DOMICILIADO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0059", BankAccountMovementType.PAGO_DE_RECIBO_NO_DOMICILIADO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0060", BankAccountMovementType.RECIBO_TARJETA_DE_CREDITO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0062", BankAccountMovementType.REMESA_ENVIADA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0064", BankAccountMovementType.TRANSFERENCIA_REALIZADA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0066", BankAccountMovementType.TRASPASO_A_TARJETA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0068", BankAccountMovementType.TRASPASO_A_CUENTA);

		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0101", BankAccountMovementType.CHEQUES_PAGARES_EFECTOS_ABONO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0103", BankAccountMovementType.COMISIONES_GASTOS_E_INTERESES_RECIBIDOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0104", BankAccountMovementType.COMISIONES_GASTOS_E_INTERESES_RECIBIDOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0106", BankAccountMovementType.DIVISAS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0107", BankAccountMovementType.VENTA_DE_DIVISA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0109", BankAccountMovementType.DISPOSICION_EFECTIVO_CAJERO_OFICINA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0110", BankAccountMovementType.INGRESO_EN_EFECTIVO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0112", BankAccountMovementType.INTERESES_BONIFICACIONES_RECIBIDOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0114", BankAccountMovementType.INGRESO_POR_NOMINA_O_PENSION);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0115", BankAccountMovementType.OTROS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0117", BankAccountMovementType.INGRESO_POR_CANCELACION_DE_IMPOSICION);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0118", BankAccountMovementType.INGRESO_POR_VENCIMIENTO_DE_DEPOSITO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0119", BankAccountMovementType.DEPOSITOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0121", BankAccountMovementType.APORTACION_A_FONDOS_DE_INVERSION);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0122", BankAccountMovementType.COMISIONES_GASTOS_E_INTERESES_RECIBIDOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0123", BankAccountMovementType.INTERESES_BONIFICACIONES_RECIBIDOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0124", BankAccountMovementType.OTROS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0125", BankAccountMovementType.VENTA_DE_PARTICIPACIONES_FONDO_DE_INVERSION);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0127", BankAccountMovementType.INGRESO_POR_PLAN_DE_PENSIONES_CAPITAL);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0128", BankAccountMovementType.INGRESO_POR_PLAN_DE_PENSIONES_RENTA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0129", BankAccountMovementType.INTERESES_BONIFICACIONES_RECIBIDOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0130", BankAccountMovementType.PLANES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0132", BankAccountMovementType.ABONO_CAPITAL_DE_PRESTAMO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0133", BankAccountMovementType.OPERACIONES_DE_COMERCIO_EXTERIOR);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0134", BankAccountMovementType.PRESTAMOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0136", BankAccountMovementType.DIVIDENDOS_RECIBIDOS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0137", BankAccountMovementType.VALORES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0138", BankAccountMovementType.VENTA_DE_VALORES);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0140", BankAccountMovementType.OTROS);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0142", BankAccountMovementType.DESCARGA_TARJETA_PREPAGO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0144", BankAccountMovementType.DEVOLUCION_DE_RECIBO);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0146", BankAccountMovementType.REMESA_RECIBIDA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0148", BankAccountMovementType.ORDEN_TRANSF_EFECTIVO_RECIBIDA_OTE);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0149", BankAccountMovementType.TRANSFERENCIA_RECIBIDA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0152", BankAccountMovementType.TRASPASO_DESDE_TARJETA);
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0154", BankAccountMovementType.TRASPASO_DESDE_CUENTA);
		// Second code for DESCARGA_TARJETA_PREPAGO after "0142", so going back from a type to a
		// single code isn't possible from this map.
		TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.put("0156", BankAccountMovementType.DESCARGA_TARJETA_PREPAGO);

		// Assigned here instead of at its declaration; it is filled before the block ends, so no
		// static method sees it null.
		FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP = new HashMap<>();
		FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.put("cardOperation", BankAccountMovementFamily.CARD_OPERATION);
		FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.put("directDebit", BankAccountMovementFamily.DIRECT_DEBIT);
		FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.put("accountInternalTransfer", BankAccountMovementFamily.INTERNAL_TRANSFER);
		FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.put("stockOperation", BankAccountMovementFamily.STOCK_OPERATION);
		FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.put("accountTransfer", BankAccountMovementFamily.ACCOUNT_TRANSFER);
		FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.put("cardTransfer", BankAccountMovementFamily.CARD_TRANSFER);
		// Lets the key "other" give OTHER, separate from the UNKNOWN fallback for absent keys.
		FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.put("other", BankAccountMovementFamily.OTHER);
	}

	/**
	 * HashMap.get returns null for a missing or null key, and that null becomes UNKNOWN, so
	 * callers always get a constant. Example: "directDebit" gives DIRECT_DEBIT, while
	 * "DirectDebit" gives UNKNOWN.
	 */
	public static BankAccountMovementFamily bankAccountMovementFamilyForFamilyCode(String familyCodeKey)
	{
		BankAccountMovementFamily family = FAMILY_CODE_TO_BANK_ACCOUNT_MOVEMENT_FAMILY_MAP.get(familyCodeKey);
		return family == null ? BankAccountMovementFamily.UNKNOWN : family;
	}

	/**
	 * Same pattern as the family lookup. Example: "0017" gives PAGO_CON_TARJETA, "0104" gives
	 * COMISIONES_GASTOS_E_INTERESES_RECIBIDOS, and null gives UNKNOWN.
	 */
	public static BankAccountMovementType bankAccountMovementTypeForTypeCode(String typeCodeKey)
	{
		BankAccountMovementType type = TYPE_CODE_TO_BANK_ACCOUNT_MOVEMENT_TYPE_MAP.get(typeCodeKey);
		return type == null ? BankAccountMovementType.UNKNOWN : type;
	}

	/**
	 * Tests typeCode against groups of constants in turn and returns the drawable id of the first
	 * group that contains it; no constant appears in two groups, so reordering branches changes no
	 * result. Each test calls equals on the constant, so a null typeCode doesn't throw and falls
	 * to the default. UNKNOWN, OTROS, COMPRAS_CON_CUENTA, TRASPASO_A_CUENTA, REMESA_RECIBIDA,
	 * ORDEN_TRANSF_EFECTIVO_RECIBIDA_OTE and TRASPASO_DESDE_CUENTA fall there too. Example: code
	 * "0156" resolves to DESCARGA_TARJETA_PREPAGO, which returns icn_t_iconlib_b09_b1_xl.
	 */
	public static int getIconResourceIdForTypeCode(BankAccountMovementType typeCode)
	{
		int iconDrawableId;

		// CHEQUES_PAGARES_EFECTOS_CARGOS and CHEQUES_PAGARES_EFECTOS_ABONO share this icon with
		// REMESA_ENVIADA; REMESA_RECIBIDA isn't in this group and gets the default.
		if (BankAccountMovementType.CHEQUES_PAGARES_EFECTOS_CARGOS.equals(typeCode) || 
				BankAccountMovementType.REMESA_ENVIADA.equals(typeCode) || 
				BankAccountMovementType.CHEQUES_PAGARES_EFECTOS_ABONO.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_b12_b1_xl;
		}
		else if (BankAccountMovementType.COMISIONES.equals(typeCode) || BankAccountMovementType.INTERESES.equals(typeCode)
		|| BankAccountMovementType.COMISIONES_GASTOS_E_INTERESES_RECIBIDOS.equals(typeCode) || 
		BankAccountMovementType.INTERESES_BONIFICACIONES_RECIBIDOS.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_k07_b1_xl;
		}
		else if (BankAccountMovementType.PAGO_CON_TARJETA.equals(typeCode)|| BankAccountMovementType.RECARGA_DE_TARJETAS_PREPAGO.equals(typeCode)
		|| BankAccountMovementType.TRASPASO_A_TARJETA.equals(typeCode) || BankAccountMovementType.DESCARGA_TARJETA_PREPAGO.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_b09_b1_xl;
		}
		else if (BankAccountMovementType.COMPRA_EN_DIVISA.equals(typeCode)|| BankAccountMovementType.DIVISAS.equals(typeCode)
		|| BankAccountMovementType.VENTA_DE_DIVISA.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_c04_b1_xl;
		}
		else if (BankAccountMovementType.DISPOSICION_EFECTIVO_CAJERO_OFICINA.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_t02_b1_xl;
		}
		else if (BankAccountMovementType.EFECTIVO_MOVIL.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_c12_b1_xl;
		}
		else if (BankAccountMovementType.IMPUESTOS.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_c07_b1_xl;
		}
		else if (BankAccountMovementType.PAGO_DE_IMPUESTO_DOMICILIADO.equals(typeCode) || 
				BankAccountMovementType.PAGO_DE_RECIBO_DOMICILIADO.equals(typeCode) ||
				BankAccountMovementType.PAGO_DE_RECIBO_NO_DOMICILIADO.equals(typeCode)|| 
				BankAccountMovementType.RECIBO_TARJETA_DE_CREDITO.equals(typeCode) || BankAccountMovementType.DEVOLUCION_DE_RECIBO.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_l05_b1_xl;
		}
		else if (BankAccountMovementType.NOMINA_O_PENSION.equals(typeCode) || BankAccountMovementType.INGRESO_POR_NOMINA_O_PENSION.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_l04_b1_xl;
		}
		else if (BankAccountMovementType.APORTACION_INICIAL_DE_DEPOSITOS.equals(typeCode) || BankAccountMovementType.DEPOSITOS.equals(typeCode) || 
				BankAccountMovementType.INGRESO_POR_CANCELACION_DE_IMPOSICION.equals(typeCode) ||
				BankAccountMovementType.INGRESO_POR_VENCIMIENTO_DE_DEPOSITO.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_b06_b1_xl;
		}
		else if (BankAccountMovementType.APORTACION_A_FONDOS_DE_INVERSION.equals(typeCode) || BankAccountMovementType.FONDOS.equals(typeCode) ||
				BankAccountMovementType.VENTA_DE_PARTICIPACIONES_FONDO_DE_INVERSION.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_b05_b1_xl;
		}
		else if (BankAccountMovementType.APORTACION_A_PLANES_DE_PENSIONES.equals(typeCode) || BankAccountMovementType.PLANES.equals(typeCode) ||
				BankAccountMovementType.TRASPASO_A_PLANES.equals(typeCode)|| BankAccountMovementType.INGRESO_POR_PLAN_DE_PENSIONES_CAPITAL.equals(typeCode) || 
				BankAccountMovementType.INGRESO_POR_PLAN_DE_PENSIONES_RENTA.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_pp_b1_xl;
		}
		else if (BankAccountMovementType.AMORTIZACION_DE_PRESTAMO.equals(typeCode) || BankAccountMovementType.CUOTA_PRESTAMO.equals(typeCode) ||
				BankAccountMovementType.PRESTAMOS.equals(typeCode)|| BankAccountMovementType.ABONO_CAPITAL_DE_PRESTAMO.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_b16_b1_xl;
		}
		else if (BankAccountMovementType.OPERACIONES_DE_COMERCIO_EXTERIOR.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_a12_b1_xl;
		}
		else if (BankAccountMovementType.RECARGA_DE_MOVIL.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_c17_b1_xl;
		}
		else if (BankAccountMovementType.COMPRA_DE_VALORES.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_c20_b1_xl;
		}
		else if (BankAccountMovementType.VALORES.equals(typeCode) || BankAccountMovementType.DIVIDENDOS_RECIBIDOS.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_b04_b1_xl;
		}
		else if (BankAccountMovementType.TRANSFERENCIA_REALIZADA.equals(typeCode) || BankAccountMovementType.TRANSFERENCIA_RECIBIDA.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_j03_b1_xl;
		}
		else if (BankAccountMovementType.INGRESO_EN_EFECTIVO.equals(typeCode) || BankAccountMovementType.TRASPASO_DESDE_TARJETA.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_b10_b1_xl;
		}
		else if (BankAccountMovementType.VENTA_DE_VALORES.equals(typeCode))
		{
			iconDrawableId = R.drawable.icn_t_iconlib_c19_b1_xl;
		}
		//Otros
		else
		{
			// The final else keeps iconDrawableId definitely assigned on every path, which the
			// compiler requires before the return.
			iconDrawableId = R.drawable.icn_t_iconlib_b07_b1_xl;
		}

		return iconDrawableId;
	}
	
	public BigDecimal getAccountBalanceAfterMovement()
    {
        return accountBalanceAfterMovement;
    }

    
    public BigDecimal getAccountBalanceBeforeMovement()
    {
        return accountBalanceBeforeMovement;
    }

    
    public String getAccountId()
    {
        return accountId;
    }

    public String getAdditionalInfo()
    {
        return additionalInfo;
    }
    
    public BigDecimal getAmount()
    {
        return amount;
    }


	public String getBase64Detail() {
		return base64Detail;
	}

    public Bt19ListMovementDetail getBt19MovementDetail()
    {
        return bt19MovementDetail;
    }

    
    public String getClaveDetalle()
    {
        return claveDetalle;
    }
    

    public String getClaveOperaciones()
    {
        return claveOperaciones;
    }
    
    /**
     * An unmapped code is still returned here unchanged even though getTypeCode gives UNKNOWN for
     * it, so both values are needed to tell which code caused the fallback.
     */
    public String getCode() {
        return this.code;
    }

    public String getConceptCode()
    {
        return conceptCode;
    }
    
    
    public BankAccountMovementFamily getFamilyCode()
    {
        return familyCode;
    }
    
    public String getConceptDescription() {
        return conceptDescription;
    }

    
    public Cu5cMovementDetail getCu5cMovementDetail()
    {
        return cu5cMovementDetail;
    }

    
    public String getCurrency()
    {
        return this.currency;
    }
    
    
    public DataNetMovementDetail getDataNetMovementDetail()
    {
        return dataNetMovementDetail;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    
    public String getDocumentId()
    {
        return documentId;
    }
    
    public String getDocumento()
    {
        return documento;
    }
    
    
    public String getExtractCardDate()
    {
        return extractCardDate;
    }

    
    public String getExtractCardId()
    {
        return extractCardId;
    }
    
    
    public String getFuc()
    {
        return fuc;
    }
    
    public Object getFucPoi()
    {
        return fucPoi;
    }
    
    public String getOficina()
    {
        return oficina;
    }
    
    public String getOriginalCurrency()
    {
        return originalCurrency;
    }
    
    
    public Omf3ListMovementDetail getOmf3MovementDetail()
    {
        return omf3MovementDetail;
    }

    public String getOriginAppKey()
    {
        return originAppKey;
    }

    public BigDecimal getOriginalAmount()
    {
        return originalAmount;
    }
    
    
    public Date getOperationDate()
    {
        return operationDate;
    }
    
    public String getIban()
    {
        return iban;
    }
    
    public String getNroCheque()
    {
        return nroCheque;
    }

    
    public long getOriginalOrder()
    {
        return originalOrder;
    }
    
    public JSONObject getInfoTransferencia()
    {
        return infoTransferencia;
    }

	public JSONObject getInfoCheque()
	{
		return infoCheque;
	}
    
    public String getTipoMovimiento()
    {
        return tipoMovimiento;
    }
    
    public String getTransaccionDetalle()
    {
        return transaccionDetalle;
    }
    
    
    /**
     * In this class only the constructor assigns this field, looking it up from the code there.
     */
    public BankAccountMovementType getTypeCode()
    {
        return typeCode;
    }
    
    
    public String getTypeDescription()
    {
        return this.typeDescription;
    }
    
    
    public U5fnMovementDetail getU5fnMovementDetail()
    {
        return u5fnMovementDetail;
    }
    
    
    public Date getValueDate()
    {
        return valueDate;
    }
    
    /**
     * Parses as (hasBt19MovementDetail() && detail != null) ? true : false, because && binds
     * tighter than the conditional operator, so it equals the plain conjunction. It is true only
     * when hasDetail is set, transaccionDetalle is "BT19" and setBt19MovementDetail stored a
     * non-null object, which tells a caller whether the expected detail has been supplied yet.
     */
    public boolean hasBt19DetailFromServer()
    {
        return hasBt19MovementDetail() && getBt19MovementDetail() != null ? true : false;
    }

    
    /**
     * Calling equals on the literal makes a null transaccionDetalle give false instead of throwing
     * a NullPointerException.
     */
    public boolean hasBt19MovementDetail()
    {
        return this.hasDetail && "BT19".equals(transaccionDetalle);
    }
    
    
    /**
     * Same pattern as hasBt19DetailFromServer for "CU5C": false while hasCu5cMovementDetail is
     * false, even if a Cu5cMovementDetail was stored.
     */
    public boolean hasCu5CDetailFromServer()
    {
        return hasCu5cMovementDetail() && getCu5cMovementDetail() != null ? true : false;
    }
    
    
    public boolean hasCu5cMovementDetail()
    {
        return this.hasDetail && "CU5C".equals(transaccionDetalle);
    }

    /**
     * Same pattern for "NEDM": a stored DataNetMovementDetail counts only while hasDetail is true
     * and transaccionDetalle is exactly "NEDM".
     */
    public boolean hasDataNetDetailFromServer()
    {
        return hasDataNetMovementDetail() && getDataNetMovementDetail() != null ? true : false;
    }
    
    /**
     * Matches only the exact literal "NEDM"; a value that differs only in letter case, such as
     * "nedm", gives false.
     */
    public boolean hasDataNetMovementDetail()
    {
        return this.hasDetail && "NEDM".equals(transaccionDetalle);
    }
    
    
    
    /**
     * Raw flag, read without transaccionDetalle. It can be true while all five typed checks are
     * false, e.g. when transaccionDetalle is null or holds a value outside the five literals.
     */
    public boolean hasDetail()
    {
        return hasDetail;
    }
    
    public boolean hasExtract()
    {
        return hasExtract;
    }
    
    
    /**
     * Same pattern for "OMF3": needs hasDetail, the exact literal and a non-null
     * Omf3ListMovementDetail all at once.
     */
    public boolean hasOmf3DetailFromServer()
    {
        return hasOmf3MovementDetail() && getOmf3MovementDetail() != null ? true : false;
    }
    
    public boolean hasOmf3MovementDetail()
    {
        return this.hasDetail && "OMF3".equals(transaccionDetalle);
    }
    
    /**
     * Same pattern for "U5FN": needs hasDetail, the exact literal and a non-null
     * U5fnMovementDetail all at once.
     */
    public boolean hasU5fnDetailFromServer()
    {
        return hasU5fnMovementDetail() && getU5fnMovementDetail() != null ? true : false;
    }
    
    public boolean hasU5fnMovementDetail()
    {
        return this.hasDetail && "U5FN".equals(transaccionDetalle);
    }
    


    public boolean isRetained()
    {
        return isRetained;
    }


    /**
     * Returns null before setValidFucPoi runs; assigning that result to a boolean would throw a
     * NullPointerException on unboxing.
     */
    public Boolean isValidFucPoi()
    {
        return validFucPoi;
    }


    public void setBase64Detail(String base64Detail)
    {
        this.base64Detail = base64Detail;
    }
	
    
    /**
     * Storing a detail doesn't by itself make hasBt19DetailFromServer true; setHasDetail(true) and
     * setTransaccionDetalle("BT19") are also needed, in any order, before the check is read.
     */
    public void setBt19MovementDetail(Bt19ListMovementDetail bt19MovementDetail)
    {
		this.bt19MovementDetail = bt19MovementDetail;
	}
	

	public void setClaveDetalle(String claveDetalle)
    {
		this.claveDetalle = claveDetalle;
	}

	
	public void setClaveOperaciones(String claveOperaciones)
    {
		this.claveOperaciones = claveOperaciones;
	}
	

	public void setCu5cMovementDetail(Cu5cMovementDetail cu5cMovementDetail)
    {
		this.cu5cMovementDetail = cu5cMovementDetail;
	}


	public void setDataNetMovementDetail(DataNetMovementDetail dataNetMovementDetail)
    {
    	this.dataNetMovementDetail = dataNetMovementDetail;
    }
    
    
    /**
     * Changes the gate read by all five has...MovementDetail checks at once; setting it false
     * hides stored detail objects from those checks without clearing them.
     */
    public void setHasDetail(boolean hasDetail)
    {
		this.hasDetail = hasDetail;
	}
    
    
    public void setFuc(String fuc)
    {
    	this.fuc = fuc;
    }
    
    
    public void setFucPoi(Object fucPoi)
    {
        this.fucPoi = fucPoi;
    }
    
    
    /**
     * Replaces the IBAN passed to the constructor.
     */
    public void setIban(String iban)
    {
		this.iban = iban;
	}
    
    public void setNroCheque(String nroCheque)
    {
		this.nroCheque = nroCheque;
	}
    
    
    public void setOmf3MovementDetail(Omf3ListMovementDetail omf3MovementDetail)
    {
        this.omf3MovementDetail = omf3MovementDetail;
    }
    
    
    /**
     * Changing the value, e.g. from "BT19" to "OMF3", changes which has...MovementDetail check is
     * true. The detail object stored earlier stays in place, so its getter still returns it.
     */
    public void setTransaccionDetalle(String transaccionDetalle)
    {
		this.transaccionDetalle = transaccionDetalle;
	}
	

	public void setU5fnMovementDetail(U5fnMovementDetail u5fnMovementDetail)
    {
		this.u5fnMovementDetail = u5fnMovementDetail;
	}


    /**
     * Accepts null, which puts isValidFucPoi back in the same state as before any call.
     */
    public void setValidFucPoi(Boolean validFucPoi)
    {
        this.validFucPoi = validFucPoi;
    }
}
