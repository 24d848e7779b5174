/*
 * Holds one scanned cheque through capture and simulation. It carries the CMC7 line, encoded front
 * and back images with their checksums, bitmaps, the amount as BigDecimal and as text, the date
 * and cuitEmisor. It also links the cheque to its proposal, presimulation and simulation results.
 * An instance built with the boolean constructor is only an end-of-array marker and carries no
 * data. hasBeenCaptured judges capture from the two image strings, not from the bitmaps.
 */
package com.rensatec.netcashar.model;

import android.graphics.Bitmap;

import java.math.BigDecimal;

public class Cheque {
    /**
     * True only for marker instances. The default constructor leaves it false and the
     * five-argument constructor sets it false.
     */
    private boolean esChequeMarcadorDeFinDeArray;

    protected String cmc7;

    private String cuitEmisor;
    protected String cuenta;


    protected String checkSumFrente;
    protected String checkSumDorso;

    protected String imgFrente;
    protected String imgDorso;

    protected BigDecimal importe;
    protected String fecha;

    protected boolean cmc7Leido;

    private Propuesta propuesta;
    private Integer secuencia;
    /**
     * Starts false, and only setFound changes it.
     */
    private boolean found = false;
    /**
     * Kept apart from importe; nothing in this class keeps the two in step.
     */
    private String importeStr;

    private PresimulacionCheque chequePreSimulado;
    private ChequeSimulado chequeSimulado;




    private Bitmap imageBitmapFront;
    private Bitmap imageBitmapBack;

    /**
     * Package-private and set only by the five-argument constructor; otherwise it stays 0.
     */
    int chequeId;

    // Marks the end of a cheque array; the argument is not used.
    public Cheque(boolean esChequeMarcadorDeFinDeArray) {
        this.esChequeMarcadorDeFinDeArray = true;
    }

    public Cheque() {
    }

    /**
     * Fills the amount, its text form, the date, cuitEmisor and the id. CMC7, images, secuencia
     * and the linked results stay null until their setters run.
     */
    public Cheque(BigDecimal importe, String importeStr, String fecha, String cuitEmisor, int chequeId) {
        this.importe = importe;
        this.importeStr = importeStr;
        this.fecha = fecha;
        this.cuitEmisor = cuitEmisor;
        this.chequeId = chequeId;
        this.esChequeMarcadorDeFinDeArray = false;
    }

    public String getCheckSumDorso() {
        return checkSumDorso;
    }

    public String getCheckSumFrente() {
        return checkSumFrente;
    }

    public int getChequeId() {
        return chequeId;
    }

    public PresimulacionCheque getChequePreSimulado() {
        return chequePreSimulado;
    }

    public ChequeSimulado getChequeSimulado() {
        return chequeSimulado;
    }

    public String getCmc7() {
        return cmc7;
    }

    public String getCuenta() {
        return cuenta;
    }

    public String getCuitEmisor() {
        return cuitEmisor;
    }

    public String getFecha() {
        return fecha;
    }

    public Bitmap getImageBitmapBack() {
        return imageBitmapBack;
    }

    public Bitmap getImageBitmapFront() {
        return imageBitmapFront;
    }

    public String getImgDorso() {
        return imgDorso;
    }

    public String getImgFrente() {
        return imgFrente;
    }

    public BigDecimal getImporte() {
        return importe;
    }

    public String getImporteStr() {
        return importeStr;
    }

    public Propuesta getPropuesta() {
        return propuesta;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    /**
     * Both encoded image strings must be set; the bitmaps are not checked. A cheque that has
     * bitmaps but no encoded images reports false.
     */
    public boolean hasBeenCaptured() {
        return (imgFrente != null && imgDorso != null);
    }

    public boolean isCmc7Leido() {
        return cmc7Leido;
    }

    public boolean isEsChequeMarcadorDeFinDeArray() {
        return esChequeMarcadorDeFinDeArray;
    }

    public boolean isFound() {
        return found;
    }

    public void setCheckSumDorso(String checkSumDorso) {
        this.checkSumDorso = checkSumDorso;
    }

    public void setCheckSumFrente(String checkSumFrente) {
        this.checkSumFrente = checkSumFrente;
    }

    public void setChequePreSimulado(PresimulacionCheque chequePreSimulado) {
        this.chequePreSimulado = chequePreSimulado;
    }

    public void setChequeSimulado(ChequeSimulado chequeSimulado) {
        this.chequeSimulado = chequeSimulado;
    }

    public void setCmc7(String cmc7) {
        this.cmc7 = cmc7;
    }

    public void setCmc7Leido(boolean cmc7Leido) {
        this.cmc7Leido = cmc7Leido;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public void setCuitEmisor(String cuitEmisor) {
        this.cuitEmisor = cuitEmisor;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setImageBitmapBack(Bitmap imageBitmapBack) {
        this.imageBitmapBack = imageBitmapBack;
    }

    public void setImageBitmapFront(Bitmap imageBitmapFront) {
        this.imageBitmapFront = imageBitmapFront;
    }

    public void setImgDorso(String imgDorso) {
        this.imgDorso = imgDorso;
    }

    public void setImgFrente(String imgFrente) {
        this.imgFrente = imgFrente;
    }

    public void setImporte(BigDecimal importe) {
        this.importe = importe;
    }

    public void setImporteStr(String importeStr) {
        this.importeStr = importeStr;
    }

    public void setPropuesta(Propuesta propuesta) {
        this.propuesta = propuesta;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }
}
