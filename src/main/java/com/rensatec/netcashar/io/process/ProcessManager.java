package com.rensatec.netcashar.io.process;

import com.rensatec.netcashar.util.Tools;

import java.util.Hashtable;

/**
 * GTS Process Manager
 * It creates, keeps track of and removes the processes of the application
 */
public class ProcessManager {
	/**
	 * Class debugging tag.
	 */
	private static final String TAG = "ProcessManager";

	/**
	 * Hash Table containing the application's processes
	 */
	private Hashtable<String, BaseProcess> processTable;

	/**
	 * Constructor method
	 */
	public ProcessManager() {
		processTable = new Hashtable<String, BaseProcess>();
	}

	/**
	 * Instantiates a child GTC process
	 * @param processClass Class of the process we are being requested
	 * @param processId Id of the child process
	 * @param parentProcessId Id of the parent process
	 * @return Child GTC process
	 */
	public BaseProcess createChildProcess(Class<? extends BaseProcess> processClass, String processId, String parentProcessId) {
		BaseProcess process;


		try {
			// newInstance needs an accessible no-argument constructor. Otherwise the exception is
			// logged and null is returned.
			process = processClass.newInstance();

			synchronized (processTable) {
				if (process != null) {
					BaseProcess parentProcess = getProcess(parentProcessId);

					if (parentProcess != null) {
						// The child is only attached to its parent. It is not put in processTable
						// and is not started.
						parentProcess.addChildProcess(process);
					}
				}

				return process;
			}

		} catch (InstantiationException e) {
			Tools.logError(TAG, e);
		} catch (IllegalAccessException e) {
			Tools.logError(TAG, e);
		}

		return null;
	}

	/**
	 * Instantiates a Process and registers it
	 * @param processClass Process class
	 * @param processId String identifying this particular process
	 * @return Process instance
	 */
	public BaseProcess createProcess(Class<? extends BaseProcess> processClass, String processId) {
		BaseProcess process;

		try {
			process = processClass.newInstance();

			synchronized (processTable) {
				// An existing process under the same id is replaced without being stopped.
				processTable.put(processId, process);
			}

		} catch (InstantiationException e) {
			Tools.logError(TAG, e);
			return null;
		} catch (IllegalAccessException e) {
			Tools.logError(TAG, e);
			return null;
		}

		return process;
	}

	/**
	 * Instantiates a Process and creates it if it isn't already in memory
	 * @param processClass Process class
	 * @param processId String identifying this particular process
	 * @return Process instance
	 */
	public BaseProcess getOrCreateProcess(Class<? extends BaseProcess> processClass, String processId) {
		BaseProcess process = processTable.get(processId);

		// Only a missing entry leads to creation. An existing process is returned even if it was
		// stopped.
		if (process == null) {
			process = createProcess(processClass, processId);
		}

		return process;
	}

	/**
	 * Gets a Process from memory
	 * @param processId String identifying this particular process
	 * @return Process instance
	 */
	public BaseProcess getProcess(String processId) {
		return processTable.get(processId);
	}

	/**
	 * Removes a process from process table.
	 * @param id Id of the process to be removed.
	 */
	public void removeProcess(String id) {
		BaseProcess process = getProcess(id);
		if (process != null) {
			synchronized (processTable) {
				// The process is unregistered before it is stopped. stop also stops its children
				// and cancels its works.
				processTable.remove(id);
			}
			process.stop();
		}
	}
}
