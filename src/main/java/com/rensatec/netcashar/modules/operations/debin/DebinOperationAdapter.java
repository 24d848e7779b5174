/*
 * Empty subclass that adds nothing and so behaves exactly like DigitalDepositProcess.
 */
package com.rensatec.netcashar.modules.operations.debin;

import com.rensatec.netcashar.modules.operations.digitaldeposit.DigitalDepositProcess;

public class DebinOperationAdapter extends DigitalDepositProcess {
}
