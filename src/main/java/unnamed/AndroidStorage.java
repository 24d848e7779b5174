package unnamed;

import android.content.Context;

import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;

/**
 * Storage of an Android device: the endpoints are checked with a NetworkReachabilityChecker.
 */
public class AndroidStorage implements Storage {

	private ReachabilityChecker checker;

	public AndroidStorage(Context context) {
		this.checker = new NetworkReachabilityChecker(context);
	}

	/**
	 * True at the first reachable endpoint. When none is, the last error is thrown, or false is
	 * returned if the device has no connection at all.
	 */
	@Override
	public boolean checkConnection(String endpoints) throws ConnectionException {
		if (endpoints == null || endpoints.trim().length() == 0) {
			throw new ConnectionException(3113, 1, "No sts server endpoints defined.");
		}
		ConnectionException lastError = null;
		for (String endpoint : endpoints.split(";")) {
			try {
				if (checker.isReachable(endpoint)) {
					return true;
				}
			} catch (ConnectionException e) {
				lastError = e;
			}
		}
		if (lastError != null) {
			throw lastError;
		}
		return false;
	}

}
