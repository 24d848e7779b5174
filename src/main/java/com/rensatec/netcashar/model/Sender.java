/*
 * A MessageUser fixed to UserType.SENDER; every other argument is forwarded unchanged to the
 * superclass constructor.
 */
package com.rensatec.netcashar.model;

public class Sender extends MessageUser {

    public Sender(Boolean active, Integer recipients, String state, Boolean authorized, String type, Integer roles, Integer totalResults, Boolean hasMoreRegisters) {
        super(UserType.SENDER, active, recipients, state, authorized, type, roles, totalResults, hasMoreRegisters);
    }
}
