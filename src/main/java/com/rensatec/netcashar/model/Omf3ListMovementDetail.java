/*
 * Collects movement details for one operation result in a list that starts empty and grows in the
 * order addDetail is called.
 */
package com.rensatec.netcashar.model;

import java.util.ArrayList;
import java.util.List;

public class Omf3ListMovementDetail extends MovementDetailOperationResult {

	private List<Omf3MovementDetail> detalles;

	public Omf3ListMovementDetail() {
		detalles = new ArrayList<Omf3MovementDetail>();
	}

	public void addDetail(Omf3MovementDetail detail) {
		detalles.add(detail);
	}

    public List<Omf3MovementDetail> getDetalles() {
        return detalles;
    }

}
