/*
 * Collects Bt19MovementDetail entries on a movement-detail result. addDetail appends to a list
 * that starts empty, and setDetalles replaces that list outright.
 */
package com.rensatec.netcashar.model;

import java.util.ArrayList;
import java.util.List;

public class Bt19ListMovementDetail extends MovementDetailOperationResult {
    private List<Bt19MovementDetail> detalles = new ArrayList<>();

    public void addDetail(Bt19MovementDetail detail) {
        this.detalles.add(detail);
    }

    public List<Bt19MovementDetail> getDetalles() {
        return detalles;
    }

    public void setDetalles(List<Bt19MovementDetail> detalles) {
        this.detalles = detalles;
    }
}
