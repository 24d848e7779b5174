package com.rensatec.netcashar.io.process;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.Session;

/**
 * Process manager for the NetCash platform.
 */
public class NetCashProcessManager extends ProcessManager {

	/**
	 * Class debugging tag.
	 */
	private static final String TAG = "NetCashProcessManager";
	
	/**
	 * Creates a process identified by the specified ID.
	 * Processes requiring a logged session are only created when the session is logged in.
	 * @param processClass Class of the process to be created.
	 * @param id Unique ID identifying the process.
	 * @return Created process or null if such process could not be created.
	 */
	@Override
	public BaseProcess createProcess(Class<? extends BaseProcess> processClass, String id) {
		boolean processCreated = true;
		
		// Subclasses of BaseNetCashLoggedProcess are created only while the session reports
		// isBusy(). With no session, nothing is created, registered or returned.
		if (BaseNetCashLoggedProcess.class.isAssignableFrom(processClass)) {
			Session session = NetCashApplication.getSession();
			
			processCreated = session != null ? session.isBusy() : false;
		}
		return processCreated ? super.createProcess(processClass, id) :  null;
	}
	
	/**
	 * Removes all processes that can contain sensitive content.
	 */
	public void removeAllLoggedProcesses() {
		// Ids must match those used at creation; an id with no registered process is ignored. Each
		// removed process is also stopped.
		removeProcess("GlobalPositionProcess");
		removeProcess("SignaturesAndFilesProcess");
		removeProcess("OperationsProcess");
		removeProcess("DomesticTransfersProcess");
		removeProcess("UsersAdminProcess");
		removeProcess("ConfirmingProcess");
		removeProcess("AlertsProcess");
		removeProcess("MessagesProcess");
		removeProcess("MessagesAndAlertsProcess");
		removeProcess("ContactManagerProcess");
		removeProcess("DepDigProcess");
		removeProcess("DebinProcess");
		removeProcess("DescuentoProcess");
		removeProcess("BaseForeignCurrencyProcess");
	}
}
