/*
 * Stores CU5C detail fields as two parallel lists of titles and values. addCampo appends to both
 * lists, so index i of each list forms one title-value pair.
 */
package com.rensatec.netcashar.model;

import java.util.ArrayList;
import java.util.List;

public class Cu5cMovementDetail extends MovementDetailOperationResult {

    /**
     * List of the tittles for CU5C.
     */
    private List<String> titulosCampos;

    /**
     * List of the values titles for CU5C.
     */
    private  List<String> valoresCampos;

    /**
     * Constructor
     */
    public Cu5cMovementDetail() {

        this.titulosCampos = new ArrayList<String>();
        this.valoresCampos = new ArrayList<String>();
    }

    public void addCampo(String cu5cTitle, String cu5cValue) {
        titulosCampos.add(cu5cTitle);
        valoresCampos.add(cu5cValue);
    }

    /**
     * Returns the live list; adding to it directly breaks its pairing with getValoresCampos.
     */
    public List<String>  getTitulosCampos(){
        return titulosCampos;
    }

    public List<String>  getValoresCampos(){
        return valoresCampos;
    }

}
