/*
 * Contract for testing whether a server at a URL can be reached.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;

public interface ReachabilityChecker {

	public boolean isReachable(String url) throws ConnectionException;

}
