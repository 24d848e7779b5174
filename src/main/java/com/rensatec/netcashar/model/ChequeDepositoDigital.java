/*
 * Plain holder for one digital deposit cheque. It holds the CMC7 line with its cmc7Leido flag, the
 * account, the front and back images as strings with their checksums, the amount, the date, and
 * front and back bitmaps. It repeats most of Cheque's fields without extending it, so values move
 * between the two only through their accessors.
 */
package com.rensatec.netcashar.model;

import android.graphics.Bitmap;

import java.math.BigDecimal;

public class ChequeDepositoDigital {
    //region campos
    private String cmc7;
    private String cuenta;
    private String imgFrente;
    private String imgDorso;
    private String checkSumFrente;
    private String checkSumDorso;
    /**
     * Defaults to false until setCmc7Leido runs; nothing here ties it to whether cmc7 is set.
     */
    private boolean cmc7Leido;
    /**
     * Null until set, and no scale is applied here, unlike Cedente's amounts.
     */
    private BigDecimal importe;
    private String fecha;
    /**
     * The bitmaps are independent of imgFrente and imgDorso, so setting one does not fill the
     * other.
     */
    private Bitmap bitmapFrente;
    private Bitmap bitmapDorso;
    //endregion

    //region getters
    public Bitmap getBitmapDorso() {
        return bitmapDorso;
    }

    public Bitmap getBitmapFrente() {
        return bitmapFrente;
    }

    public String getCheckSumDorso() {
        return checkSumDorso;
    }

    public String getCheckSumFrente() {
        return checkSumFrente;
    }

    public String getCmc7() {
        return cmc7;
    }

    public String getCuenta() {
        return cuenta;
    }

    public String getFecha() {
        return fecha;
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

    public boolean isCmc7Leido() {
        return cmc7Leido;
    }
    //endregion

    //region setters
    public void setBitmapDorso(Bitmap bitmapDorso) {
        this.bitmapDorso = bitmapDorso;
    }

    public void setBitmapFrente(Bitmap bitmapFrente) {
        this.bitmapFrente = bitmapFrente;
    }

    public void setCheckSumDorso(String checkSumDorso) {
        this.checkSumDorso = checkSumDorso;
    }

    public void setCheckSumFrente(String checkSumFrente) {
        this.checkSumFrente = checkSumFrente;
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

    public void setFecha(String fecha) {
        this.fecha = fecha;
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
    //endregion
}
