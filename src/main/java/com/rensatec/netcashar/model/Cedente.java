/*
 * Carries one cedente record with two decimal amounts and ten string attributes. The
 * SerializedName annotations give Gson the JSON keys. loadFromJson reads the same keys by hand
 * through JsonResponseBase helpers, so both paths fill the same fields. Only loadFromJson rounds
 * the two amounts to two decimals; values Gson sets directly keep the scale they arrived with.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

import com.google.gson.annotations.SerializedName;
import app.xml.JsonResponseBase;

import org.json.JSONObject;

public class Cedente{

    @SerializedName("tasaCedente")
    private BigDecimal tasaCedente;

    @SerializedName("montoCalificacion")
    private BigDecimal	montoCalificacion;

    @SerializedName("numCedente")
    private String numCedente;

    @SerializedName("estadoCedente")
    private String estadoCedente;

    @SerializedName("subproducto")
    private String subproducto;

    @SerializedName("descSubproducto")
    private String descSubproducto;

    @SerializedName("indCalificacion")
    private String indCalificacion;

    @SerializedName("obsCalificacion")
    private String obsCalificacion;

    @SerializedName("plazoMaximo")
    private String plazoMaximo;

    @SerializedName("plazoMin")
    private String plazoMin;

    @SerializedName("marcaPyme")
    private String marcaPyme;

    @SerializedName("mensajeTasa")
    private String mensajeTasa;

    public String getDescSubproducto() {
        return descSubproducto;
    }

    public String getEstadoCedente() {
        return estadoCedente;
    }

    public String getIndCalificacion() {
        return indCalificacion;
    }

    public String getMarcaPyme() {
        return marcaPyme;
    }

    public String getMensajeTasa() {
        return mensajeTasa;
    }

    public BigDecimal getMontoCalificacion() {
        return montoCalificacion;
    }

    public String getNumCedente() {
        return numCedente;
    }

    public String getObsCalificacion() {
        return obsCalificacion;
    }

    public String getPlazoMaximo() {
        return plazoMaximo;
    }

    public String getPlazoMin() {
        return plazoMin;
    }

    public String getSubproducto() {
        return subproducto;
    }

    public BigDecimal getTasaCedente() {
        return tasaCedente;
    }

    /**
     * Overwrites every field from the given object, each key matching its field name. How an
     * absent key is handled is up to the JsonResponseBase opt helpers.
     */
    public void loadFromJson(JSONObject jsonObject) {
        this.tasaCedente = JsonResponseBase.optBigDecimal(jsonObject, "tasaCedente");
        this.montoCalificacion = JsonResponseBase.optBigDecimal(jsonObject, "montoCalificacion");
        this.numCedente = JsonResponseBase.optString(jsonObject, "numCedente");
        this.estadoCedente = JsonResponseBase.optString(jsonObject, "estadoCedente");
        this.subproducto = JsonResponseBase.optString(jsonObject, "subproducto");
        this.descSubproducto = JsonResponseBase.optString(jsonObject, "descSubproducto");
        this.indCalificacion = JsonResponseBase.optString(jsonObject, "indCalificacion");
        this.obsCalificacion = JsonResponseBase.optString(jsonObject, "obsCalificacion");
        this.plazoMaximo = JsonResponseBase.optString(jsonObject, "plazoMaximo");
        this.plazoMin = JsonResponseBase.optString(jsonObject, "plazoMin");
        this.marcaPyme = JsonResponseBase.optString(jsonObject, "marcaPyme");
        this.mensajeTasa = JsonResponseBase.optString(jsonObject, "mensajeTasa");
        // Rounding mode 6 is ROUND_HALF_EVEN, so ties go to the even last digit: 12.345 becomes
        // 12.34 and 12.355 becomes 12.36. This runs only after both amounts have been read, on the
        // values just assigned.
        this.tasaCedente = this.tasaCedente.setScale(2, 6);
        this.montoCalificacion = this.montoCalificacion.setScale(2, 6);
    }
}
