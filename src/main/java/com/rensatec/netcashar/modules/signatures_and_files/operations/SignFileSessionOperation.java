package com.rensatec.netcashar.modules.signatures_and_files.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.Order;

import java.util.List;

/**
 * Signs within a session: hostSignature is always true and the session id is sent as sIdSession
 * when it is not empty.
 */
public class SignFileSessionOperation extends SignFileOperation {

    // physicalPassword is not used for session signatures
    public SignFileSessionOperation(AppComponents toolbox, List<Order> orders, String password, String physicalPassword, String sessionId, String nif, String reference) {
        super(toolbox, orders, password, nif, reference, true);
        this.sessionId = sessionId;
    }

    /**
     * The physicalPassword argument is not stored here either; randomNumber is sent as
     * sNumeroAleatorio.
     */
    public SignFileSessionOperation(AppComponents toolbox, List<Order> orders, String randomNumber, String password, String physicalPassword, String sessionId, String nif, String reference) {
        super(toolbox, orders, password, nif, reference, true);
        this.randomNumber = randomNumber;
        this.sessionId = sessionId;
    }
}
