/*
 * Adds nothing to BaseNetCashProcess; subclasses inherit its helpers unchanged.
 */
package com.rensatec.netcashar.io.process;

public abstract class BaseNetCashLoggedProcess extends BaseNetCashProcess {

}
