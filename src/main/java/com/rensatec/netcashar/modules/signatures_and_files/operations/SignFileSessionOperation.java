package com.rensatec.netcashar.modules.signatures_and_files.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.Order;

import java.util.List;

/**
 * Signs within a session: hostSignature is always true and the session id is sent as sIdSession
 * when it is not empty. The SMS code travels as the physical password, as in session deletion.
 */
public class SignFileSessionOperation extends SignFileOperation {

    public SignFileSessionOperation(AppComponents toolbox, List<Order> orders, String password, String physicalPassword, String sessionId, String nif, String reference) {
        super(toolbox, orders, password, nif, reference, true);
        this.physicalPassword = physicalPassword;
        this.sessionId = sessionId;
    }

    /**
     * Same as above, and randomNumber is sent as sNumeroAleatorio.
     */
    public SignFileSessionOperation(AppComponents toolbox, List<Order> orders, String randomNumber, String password, String physicalPassword, String sessionId, String nif, String reference) {
        super(toolbox, orders, password, nif, reference, true);
        this.randomNumber = randomNumber;
        this.physicalPassword = physicalPassword;
        this.sessionId = sessionId;
    }
}
