/*
 * Signs orders outside a session. Both constructors pass hostSignature as false, so no sIdSession
 * is sent and the non-session validation codes apply. The second constructor also stores a random
 * number that is sent as sNumeroAleatorio.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.Order;

import java.util.List;

public class SignFileNoSessionOperation extends SignFileOperation {

    public SignFileNoSessionOperation(AppComponents toolbox, List<Order> orders, String password, String physicalPassword, String nif, String reference) {
        super(toolbox, orders, password, nif, reference, false);
        this.physicalPassword = physicalPassword;
    }

    public SignFileNoSessionOperation(AppComponents toolbox, List<Order> orders, String randomNumber, String password, String physicalPassword, String nif, String reference) {
        super(toolbox, orders, password, nif, reference, false);
        this.randomNumber = randomNumber;
        this.physicalPassword = physicalPassword;
    }
}
