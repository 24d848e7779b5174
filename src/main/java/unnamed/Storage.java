package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;

/**
 * Device services the SDK engines use; checkConnection tells whether the enroll server can be
 * reached through one of the ';'-separated endpoints.
 */
public interface Storage {

	public boolean checkConnection(String endpoints) throws ConnectionException;

}
